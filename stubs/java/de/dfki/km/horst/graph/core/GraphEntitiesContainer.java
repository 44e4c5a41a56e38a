/* Stand-in for the maker's graph library (de.dfki.km.horst.graph, also known as de.dfki.km.jade.graph): only the members this project calls. */
package de.dfki.km.horst.graph.core;

import de.dfki.km.horst.graph.Vertex;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Collects the vertices and edges of a graph. A vertex gets its position as its index; edges keep the index the caller gave
 * them. save writes both lists (Java serialization) for {@link CoreBiGraph#load(String)}.
 */
public class GraphEntitiesContainer<V extends Vertex, E extends CoreWeightedEdge<V>>
{
	protected ArrayList<V> m_alVertices = new ArrayList<V>();

	protected ArrayList<E> m_alEdges = new ArrayList<E>();



	public void addVertex(V vertex)
	{
		vertex.setIndex(m_alVertices.size());
		m_alVertices.add(vertex);
	}



	public void addEdge(E edge)
	{
		m_alEdges.add(edge);
	}



	/** null for an unknown index */
	public V getVertex(int iIndex)
	{
		return iIndex >= 0 && iIndex < m_alVertices.size() ? m_alVertices.get(iIndex) : null;
	}



	public Iterable<E> getEdges()
	{
		return m_alEdges;
	}



	public void save(String strPath) throws IOException
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(strPath))))
		{
			// the edges refer to the vertices written before them
			out.writeObject(m_alVertices);
			out.writeObject(m_alEdges);
		}
	}
}
