/* Stand-in for the maker's graph library (de.dfki.km.horst.graph, also known as de.dfki.km.jade.graph): only the members this project calls. */
package de.dfki.km.horst.graph.core;

import de.dfki.inquisitor.collections.TwoValuesBox;
import de.dfki.km.horst.graph.Vertex;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A graph with its edges indexed by source and by target vertex, loaded from what {@link GraphEntitiesContainer#save(String)}
 * wrote.
 */
public class CoreBiGraph<V extends Vertex, E extends CoreWeightedEdge<V>> extends GraphEntitiesContainer<V, E>
{
	protected ArrayList<ArrayList<E>> m_alSourceIndex2Edges = new ArrayList<ArrayList<E>>();

	protected ArrayList<ArrayList<E>> m_alTargetIndex2Edges = new ArrayList<ArrayList<E>>();



	/**
	 * @return the number of vertices and the number of edges of the graph
	 */
	@SuppressWarnings("unchecked")
	public TwoValuesBox<Integer, Integer> load(String strPath) throws IOException, ClassNotFoundException
	{
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(strPath))))
		{
			for (V vertex : (List<V>) in.readObject())
				addVertex(vertex);
			for (E edge : (List<E>) in.readObject())
				addEdge(edge);
		}
		return new TwoValuesBox<Integer, Integer>(m_alVertices.size(), m_alEdges.size());
	}



	@Override
	public void addVertex(V vertex)
	{
		super.addVertex(vertex);
		m_alSourceIndex2Edges.add(new ArrayList<E>(0));
		m_alTargetIndex2Edges.add(new ArrayList<E>(0));
	}



	@Override
	public void addEdge(E edge)
	{
		super.addEdge(edge);
		m_alSourceIndex2Edges.get(edge.getSource().getIndex()).add(edge);
		m_alTargetIndex2Edges.get(edge.getTarget().getIndex()).add(edge);
	}



	/** the edges leaving the vertex, as a new list */
	public List<E> getEdgesWithSource(int iVertexIndex)
	{
		return new ArrayList<E>(m_alSourceIndex2Edges.get(iVertexIndex));
	}



	public List<E> getEdgesWithSource(V vertex)
	{
		return getEdgesWithSource(vertex.getIndex());
	}



	/** the edges entering the vertex, as a new list */
	public List<E> getEdgesWithTarget(int iVertexIndex)
	{
		return new ArrayList<E>(m_alTargetIndex2Edges.get(iVertexIndex));
	}



	public List<E> getEdgesWithTarget(V vertex)
	{
		return getEdgesWithTarget(vertex.getIndex());
	}
}
