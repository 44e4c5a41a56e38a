package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUWeighter;

/**
 * Settings of a graph search, as strings by name: "graph-location", "index-location",
 * "max-cursor-cost", "max-thread-time", "min-trace-number" and "init-weighter" (whether the
 * weighter's weights are written onto the graph); plus the weighter and the cost hook. A setting
 * not put has the default of GraphSearchImpl, resp. true for "init-weighter".
 */
public interface KoiosConfig {

	public void put(String key, String value);

	/**
	 * Returns null for a key that was never put; the typed getters apply the defaults.
	 */
	public String get(String key);

	public EUWeighter getWeighter();

	public CostCauser getCostCauser();

	public String getGraphLocation();

	public double getMaxCursorCost();

	public long getMaxThreadTime();

	public int getMinTraceNumber();

	/**
	 * Once the key is set, any value but "true" (case ignored) reads as false.
	 */
	public boolean isInitWeighter();
}
