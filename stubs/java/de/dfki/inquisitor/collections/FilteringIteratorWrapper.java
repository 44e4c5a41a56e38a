/* Stand-in for the maker's de.dfki.inquisitor library: only the members this project calls. */
package de.dfki.inquisitor.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Wraps an iterator and skips every entry for which {@link #filterEntry(Object)} returns true.
 */
public abstract class FilteringIteratorWrapper<T> implements Iterator<T>
{
	protected final Iterator<T> m_wrappedIterator;

	protected T m_nextEntry;

	protected boolean m_bNextEntryFetched = false;



	public FilteringIteratorWrapper(Iterator<T> wrappedIterator)
	{
		m_wrappedIterator = wrappedIterator;
	}



	/** @return true if the entry should be skipped */
	public abstract boolean filterEntry(T entry);



	@Override
	public boolean hasNext()
	{
		while (!m_bNextEntryFetched && m_wrappedIterator.hasNext())
		{
			T entry = m_wrappedIterator.next();
			if (!filterEntry(entry))
			{
				m_nextEntry = entry;
				m_bNextEntryFetched = true;
			}
		}
		return m_bNextEntryFetched;
	}



	@Override
	public T next()
	{
		if (!hasNext())
			throw new NoSuchElementException();
		T entry = m_nextEntry;
		m_nextEntry = null;
		m_bNextEntryFetched = false;
		return entry;
	}
}
