/* Stand-in for the maker's de.dfki.inquisitor library: only the members this project calls. */
package de.dfki.inquisitor.collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeMap;

/**
 * A MultiValueHashMap with sorted keys: values() comes in key order.
 */
@SuppressWarnings("rawtypes")
public class MultiValueTreeMap<K, V> extends MultiValueHashMap<K, V>
{
	private static final long serialVersionUID = 1L;



	public MultiValueTreeMap(Comparator<? super K> comparator, Class<? extends Collection> collectionClass)
	{
		super(collectionClass, new TreeMap<K, Collection<V>>(comparator));
	}
}
