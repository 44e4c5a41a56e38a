package dfki.km.simrec.horstgraph;

import de.dfki.km.horst.graph.Vertex;

/**
 * A graph vertex with the id of its node type (GlobalConstants.NodeTypes.hsNodeTypeName2Id).
 */
public class TypedVertex extends Vertex
{
	private static final long serialVersionUID = 1L;

	protected short m_sType;



	/**
	 * The type stays 0.
	 */
	public TypedVertex()
	{
	}



	public TypedVertex(short sType)
	{
		m_sType = sType;
	}



	public short getType()
	{
		return m_sType;
	}
}
