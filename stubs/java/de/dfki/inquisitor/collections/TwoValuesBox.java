/* Stand-in for the maker's de.dfki.inquisitor library: only the members this project calls. */
package de.dfki.inquisitor.collections;

public class TwoValuesBox<A, B>
{
	protected final A m_first;

	protected final B m_second;



	public TwoValuesBox(A first, B second)
	{
		m_first = first;
		m_second = second;
	}



	public A getFirst()
	{
		return m_first;
	}



	public B getSecond()
	{
		return m_second;
	}



	@Override
	public String toString()
	{
		return "(" + m_first + ", " + m_second + ")";
	}
}
