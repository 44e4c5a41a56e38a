/* Stand-in for the maker's de.dfki.inquisitor library: only the members this project calls. */
package de.dfki.inquisitor.collections;

import java.util.Collection;
import java.util.TreeMap;

/**
 * A MultiValueHashMap with naturally sorted keys. This stand-in keeps everything in memory.
 */
@SuppressWarnings("rawtypes")
public class MultiValueBalancedTreeMap<K, V> extends MultiValueHashMap<K, V>
{
	private static final long serialVersionUID = 1L;



	public MultiValueBalancedTreeMap(Class<? extends Collection> collectionClass)
	{
		super(collectionClass, new TreeMap<K, Collection<V>>());
	}



	/** releases the entries */
	public void close()
	{
		m_hsKey2Values.clear();
	}
}
