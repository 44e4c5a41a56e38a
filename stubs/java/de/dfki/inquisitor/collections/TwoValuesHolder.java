/* Stand-in for the maker's de.dfki.inquisitor library: only the members this project calls. */
package de.dfki.inquisitor.collections;

/**
 * The older library's name of {@link TwoValuesBox}.
 */
public class TwoValuesHolder<A, B> extends TwoValuesBox<A, B>
{
	public TwoValuesHolder(A first, B second)
	{
		super(first, second);
	}
}
