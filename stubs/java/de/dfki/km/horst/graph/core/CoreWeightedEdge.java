/* Stand-in for the maker's graph library (de.dfki.km.horst.graph, also known as de.dfki.km.jade.graph): only the members this project calls. */
package de.dfki.km.horst.graph.core;

import de.dfki.km.horst.graph.Vertex;

import java.io.Serializable;

/**
 * A directed edge from a source to a target vertex, with a weight (its cost for the searches) and an index set by the caller.
 */
public class CoreWeightedEdge<V extends Vertex> implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected V m_source;

	protected V m_target;

	protected float m_fWeight;

	protected int m_iIndex = -1;



	public CoreWeightedEdge(V source, V target, float fWeight)
	{
		m_source = source;
		m_target = target;
		m_fWeight = fWeight;
	}



	public V getSource()
	{
		return m_source;
	}



	public V getTarget()
	{
		return m_target;
	}



	/** the end of this edge that is not the given vertex */
	public V getOtherVertex(Vertex vertex)
	{
		return m_source.equals(vertex) ? m_target : m_source;
	}



	public float getWeight()
	{
		return m_fWeight;
	}



	public void setWeight(float fWeight)
	{
		m_fWeight = fWeight;
	}



	public int getIndex()
	{
		return m_iIndex;
	}



	public void setIndex(int iIndex)
	{
		m_iIndex = iIndex;
	}
}
