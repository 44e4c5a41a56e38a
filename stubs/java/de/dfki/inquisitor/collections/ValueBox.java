/* Stand-in for the maker's de.dfki.inquisitor library: only the members this project calls. */
package de.dfki.inquisitor.collections;

/**
 * A mutable holder, e.g. for counters changed inside anonymous classes.
 */
public class ValueBox<T>
{
	protected T m_value;



	public ValueBox(T value)
	{
		m_value = value;
	}



	public T getValue()
	{
		return m_value;
	}



	public void setValue(T value)
	{
		m_value = value;
	}
}
