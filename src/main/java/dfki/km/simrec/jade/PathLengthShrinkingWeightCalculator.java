package dfki.km.simrec.jade;

import de.dfki.km.horst.graph.Vertex;
import de.dfki.km.horst.graph.search.ShrinkingWeightCalculator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;

/**
 * The path weights of the tool's searches: a path cannot pass a blocked vertex, and each edge adds its weight (1 - relevancy/100)
 * plus 1, so the cost grows with the edge weights and with the path length. The labels of the double entry filter are the node
 * names in the tool's index.
 */
public class PathLengthShrinkingWeightCalculator extends ShrinkingWeightCalculator<TypedVertex, TypedWeightedEdge>
{
	protected HashSet<Vertex> m_hsBlockedVertices;



	public PathLengthShrinkingWeightCalculator(HashSet<Vertex> hsBlockedVertices)
	{
		m_hsBlockedVertices = hsBlockedVertices;
	}



	@Override
	public float calculateWeight(float fPathWeight, TypedWeightedEdge edge, TypedVertex next)
	{
		// An infinite weight rules out every path that reaches a blocked vertex.
		if (m_hsBlockedVertices.contains(next))
			return Float.POSITIVE_INFINITY;
		// The added 1 makes each step cost extra: two edges of weight 0.2 cost 2.4, while one edge
		// of weight 0.9 costs 1.9.
		return fPathWeight + edge.getWeight() + 1;
	}



	@Override
	protected String getVertexLabel(TypedVertex vertex)
	{
		try
		{
			// This uses the tool's static index searcher, which must be set before any vertex is
			// labelled.
			return Simplifier.node2SimpleStrings(vertex, GraphPathExplanationTool.m_indexSearcher).getFirst("name");
		}
		catch (IOException e)
		{
			// Rethrown unchecked, as this override declares no IOException.
			throw new UncheckedIOException(e);
		}
	}
}
