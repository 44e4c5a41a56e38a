package dfki.km.simrec.exact;

import dfki.km.simrec.exact.graph.search.GraphSearch;
import dfki.km.simrec.exact.graph.search.GraphSearchImpl;
import dfki.km.simrec.exact.graph.search.SearchControl;

/**
 * Stops a graph search once it found the wanted number of traces (the search itself counts them:
 * the control sets that number on it) or after a maximum number of rounds, whichever comes first.
 */
public class CombinedSearchControl implements SearchControl {

	protected final int m_iMinTraceNumber;
	protected final int m_iMaxRounds;
	protected int m_iRounds = 0;

	public CombinedSearchControl(int iMinTraceNumber, int iMaxRounds,
			GraphSearch graphSearch) {
		m_iMinTraceNumber = iMinTraceNumber;
		m_iMaxRounds = iMaxRounds;
		// The search counts the traces against this limit itself; this control only counts rounds.
		graphSearch.setMaxQueryNumber(iMinTraceNumber);
	}

	/**
	 * A control with the same limits, and its own round count, for another search.
	 */
	public CombinedSearchControl clone2OtherGraphSearch(
			GraphSearchImpl graphSearch) {
		return new CombinedSearchControl(m_iMinTraceNumber, m_iMaxRounds,
				graphSearch);
	}

	@Override
	public boolean proceed() {
		// The count rises on every call: with iMaxRounds 3 it answers true three times and then
		// false; with 0 or less it never proceeds.
		return m_iRounds++ < m_iMaxRounds;
	}
}
