/* Stand-in for the maker's graph library (de.dfki.km.horst.graph, also known as de.dfki.km.jade.graph): only the members this project calls. */
package de.dfki.km.horst.graph;

import java.io.Serializable;

/**
 * A graph vertex. Its index is its position in the graph; two vertices are equal when their indices are, so a fresh vertex
 * carrying only an index stands for the graph's vertex with that index.
 */
public class Vertex implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected int m_iIndex = -1;



	public int getIndex()
	{
		return m_iIndex;
	}



	public void setIndex(int iIndex)
	{
		m_iIndex = iIndex;
	}



	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof Vertex && ((Vertex) obj).m_iIndex == m_iIndex;
	}



	@Override
	public int hashCode()
	{
		return m_iIndex;
	}
}
