/*
 * Search threads register with each other and exchange vertex notices to settle exclusivity.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUVertex;

public interface Thread {

	public void inform(EUVertex vertex);

	public void update(EUVertex vertex);

	public void register(Thread thread);

	public boolean isExclusive(EUVertex vertex);
}
