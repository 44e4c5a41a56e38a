package dfki.km.simrec.jade;

import de.dfki.km.horst.graph.Vertex;

import dfki.km.simrec.GlobalConstants;

import java.util.HashSet;
import java.util.Set;

/**
 * The path weights of the recommendation: those of PathLengthShrinkingWeightCalculator, with results only of the picked node
 * types (names of GlobalConstants.NodeTypes.hsNodeTypeName2Id), or of any type when none is picked.
 */
public class TypePickingWeightCalculator extends PathLengthShrinkingWeightCalculator
{
	protected Set<String> m_sNodeTypes4Results;



	public TypePickingWeightCalculator(Set<String> sNodeTypes4Results, HashSet<Vertex> hsBlockedVertices)
	{
		super(hsBlockedVertices);
		m_sNodeTypes4Results = sNodeTypes4Results;
	}



	@Override
	public boolean isResult(TypedVertex vertex)
	{
		// A null or empty set makes every vertex a result.
		if (m_sNodeTypes4Results == null || m_sNodeTypes4Results.isEmpty())
			return true;
		for (String strNodeType : m_sNodeTypes4Results)
			if (Short.valueOf(vertex.getType()).equals(GlobalConstants.NodeTypes.hsNodeTypeName2Id.get(strNodeType)))
				return true;
		return false;
	}
}
