package dfki.km.simrec.exact.graph.search;

/**
 * Asked by a search before each round whether to go on.
 */
public interface SearchControl {

	/**
	 * Returning false ends the search before its next round.
	 */
	public boolean proceed();
}
