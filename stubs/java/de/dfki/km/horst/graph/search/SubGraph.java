/* Stand-in for the maker's graph library (de.dfki.km.horst.graph, also known as de.dfki.km.jade.graph): only the members this project calls. */
package de.dfki.km.horst.graph.search;

import de.dfki.km.horst.graph.Vertex;
import de.dfki.km.horst.graph.core.CoreWeightedEdge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A result of a search: vertices and the edges joining them (for a path: in walk order), with its weight. Ordered cheapest
 * first; two subgraphs with the same edges are the same result.
 */
public class SubGraph<V extends Vertex, E extends CoreWeightedEdge<V>> implements Comparable<SubGraph<V, E>>
{
	protected List<V> m_lVertices = new ArrayList<V>();

	protected List<E> m_lEdges = new ArrayList<E>();

	protected float m_fWeight;



	/** the walked path, from its origin to its last vertex */
	public SubGraph(PathWalker.Path<V, E> path)
	{
		m_fWeight = path.fWeight;
		for (PathWalker.Path<V, E> step = path; step != null; step = step.previous)
		{
			m_lVertices.add(0, step.vertex);
			if (step.edge != null)
				m_lEdges.add(0, step.edge);
		}
	}



	/** both subgraphs joined, with the sum of their weights */
	public SubGraph(SubGraph<V, E> subGraph1, SubGraph<V, E> subGraph2)
	{
		LinkedHashSet<V> hsVertices = new LinkedHashSet<V>(subGraph1.m_lVertices);
		hsVertices.addAll(subGraph2.m_lVertices);
		LinkedHashSet<E> hsEdges = new LinkedHashSet<E>(subGraph1.m_lEdges);
		hsEdges.addAll(subGraph2.m_lEdges);
		m_lVertices.addAll(hsVertices);
		m_lEdges.addAll(hsEdges);
		m_fWeight = subGraph1.m_fWeight + subGraph2.m_fWeight;
	}



	public List<V> getVertices()
	{
		return m_lVertices;
	}



	public List<E> getEdges()
	{
		return m_lEdges;
	}



	public float getWeight()
	{
		return m_fWeight;
	}



	@Override
	public int compareTo(SubGraph<V, E> other)
	{
		int iCompare = Float.compare(m_fWeight, other.m_fWeight);
		return iCompare != 0 ? iCompare : Arrays.compare(edgeIndices(), other.edgeIndices());
	}



	protected int[] edgeIndices()
	{
		return m_lEdges.stream().mapToInt(edge -> edge.getIndex()).sorted().toArray();
	}
}
