/* Stand-in for the maker's graph library (de.dfki.km.horst.graph, also known as de.dfki.km.jade.graph): only the members this project calls. */
package de.dfki.km.horst.graph.core;

import de.dfki.km.horst.graph.Vertex;

/**
 * An entity with a weight (a cost: smaller is better). Ordered by weight, then by the entity's index, so entities of equal
 * weight are all kept in a sorted set.
 */
public class WeightedEntityContainer<T extends Vertex> implements Comparable<WeightedEntityContainer<T>>
{
	protected T m_entity;

	protected float m_fWeight;



	public WeightedEntityContainer(T entity, float fWeight)
	{
		m_entity = entity;
		m_fWeight = fWeight;
	}



	public T getEntity()
	{
		return m_entity;
	}



	public float getWeight()
	{
		return m_fWeight;
	}



	@Override
	public int compareTo(WeightedEntityContainer<T> other)
	{
		int iCompare = Float.compare(m_fWeight, other.m_fWeight);
		return iCompare != 0 ? iCompare : Integer.compare(m_entity.getIndex(), other.m_entity.getIndex());
	}
}
