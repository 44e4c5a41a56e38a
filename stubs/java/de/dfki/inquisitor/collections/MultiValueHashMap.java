/* Stand-in for the maker's de.dfki.inquisitor library: only the members this project calls. */
package de.dfki.inquisitor.collections;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Maps a key to a collection of values. The collection class (e.g. LinkedList, HashSet) is chosen by the constructor.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MultiValueHashMap<K, V> implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected final Map<K, Collection<V>> m_hsKey2Values;

	protected final Class<? extends Collection> m_collectionClass;



	public MultiValueHashMap()
	{
		this(LinkedList.class);
	}



	public MultiValueHashMap(Class<? extends Collection> collectionClass)
	{
		this(collectionClass, new LinkedHashMap<K, Collection<V>>());
	}



	/** copy constructor: the values of each key are copied into a new collection of the given class */
	public MultiValueHashMap(Map<K, ? extends Collection<V>> map, Class collectionClass)
	{
		this(collectionClass);
		for (Map.Entry<K, ? extends Collection<V>> key2Values : map.entrySet())
			for (V value : key2Values.getValue())
				add(key2Values.getKey(), value);
	}



	/** for subclasses that bring their own backing map */
	protected MultiValueHashMap(Class<? extends Collection> collectionClass, Map<K, Collection<V>> backingMap)
	{
		m_collectionClass = collectionClass;
		m_hsKey2Values = backingMap;
	}



	protected Collection<V> newCollection()
	{
		try
		{
			return m_collectionClass.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("Can not instantiate value collection " + m_collectionClass, e);
		}
	}



	public void add(K key, V value)
	{
		Collection<V> values = m_hsKey2Values.get(key);
		if (values == null)
		{
			values = newCollection();
			m_hsKey2Values.put(key, values);
		}
		values.add(value);
	}



	/** the values for the key, an empty (unmodifiable) collection if there are none - never null */
	public Collection<V> get(K key)
	{
		Collection<V> values = m_hsKey2Values.get(key);
		if (values == null)
			return Collections.emptyList();
		return values;
	}



	/** the first value for the key; if there is none defaults[0] if given, else null */
	@SafeVarargs
	public final V getFirst(K key, V... defaults)
	{
		Collection<V> values = m_hsKey2Values.get(key);
		if (values != null && !values.isEmpty())
			return values.iterator().next();
		if (defaults != null && defaults.length > 0)
			return defaults[0];
		return null;
	}



	/** the first value for the key, parsed as Double; if there is none defaults[0] if given, else null */
	public Double getFirstAsDouble(K key, Double... defaults)
	{
		V value = getFirst(key);
		if (value == null)
			return defaults != null && defaults.length > 0 ? defaults[0] : null;
		return Double.valueOf(String.valueOf(value));
	}



	/** all values of all keys, in key order of the backing map */
	public Collection<V> values()
	{
		LinkedList<V> llValues = new LinkedList<V>();
		for (Collection<V> values : m_hsKey2Values.values())
			llValues.addAll(values);
		return llValues;
	}



	/** one entry per (key, value) pair */
	public List<Map.Entry<K, V>> entryList()
	{
		ArrayList<Map.Entry<K, V>> lEntries = new ArrayList<Map.Entry<K, V>>();
		for (Map.Entry<K, Collection<V>> key2Values : m_hsKey2Values.entrySet())
			for (V value : key2Values.getValue())
				lEntries.add(new AbstractMap.SimpleImmutableEntry<K, V>(key2Values.getKey(), value));
		return lEntries;
	}



	/** the backing map itself (not a copy) */
	public Map<K, Collection<V>> internalHashMap()
	{
		return m_hsKey2Values;
	}



	public boolean containsValue(K key, V value)
	{
		Collection<V> values = m_hsKey2Values.get(key);
		return values != null && values.contains(value);
	}



	/** removes one occurrence of the value; the key is dropped when it has no values left */
	public boolean remove(K key, V value)
	{
		Collection<V> values = m_hsKey2Values.get(key);
		if (values == null)
			return false;
		boolean bRemoved = values.remove(value);
		if (values.isEmpty())
			m_hsKey2Values.remove(key);
		return bRemoved;
	}



	@Override
	public String toString()
	{
		return m_hsKey2Values.toString();
	}
}
