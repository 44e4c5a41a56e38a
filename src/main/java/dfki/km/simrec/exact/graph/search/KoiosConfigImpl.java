package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUWeighter;

import java.util.HashMap;

/**
 * Values are kept as strings and parsed on every getter call, so a malformed value throws
 * NumberFormatException only when it is read, not when it is put.
 */
public class KoiosConfigImpl implements KoiosConfig {

	private final HashMap<String, String> mValues = new HashMap<String, String>();
	private final EUWeighter mWeighter;
	private final CostCauser mCostCauser;

	private KoiosConfigImpl(EUWeighter weighter, CostCauser costCauser) {
		mWeighter = weighter;
		mCostCauser = costCauser;
	}

	/**
	 * @param light whether the graph file is in the light format of EUGraphLightIO (kept as
	 *            "light-graph")
	 * @param graphLocation the graph file
	 * @param weighter weights of the graph's entities
	 * @param costCauser hook for the cost of the search's steps
	 */
	public static KoiosConfig getConfig(boolean light, String graphLocation, EUWeighter weighter, CostCauser costCauser) {
		KoiosConfigImpl config = new KoiosConfigImpl(weighter, costCauser);
		config.put("light-graph", String.valueOf(light));
		// There is no default for this key; if it is not put, the getter returns null.
		config.put("graph-location", graphLocation);
		return config;
	}

	@Override
	public void put(String key, String value) {
		mValues.put(key, value);
	}

	@Override
	public String get(String key) {
		return mValues.get(key);
	}

	private String get(String key, String defaultValue) {
		String value = mValues.get(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public EUWeighter getWeighter() {
		return mWeighter;
	}

	@Override
	public CostCauser getCostCauser() {
		return mCostCauser;
	}

	@Override
	public String getGraphLocation() {
		return get("graph-location");
	}

	@Override
	public double getMaxCursorCost() {
		// The default applies only when the key is absent; an empty string throws
		// NumberFormatException.
		return Double.parseDouble(get("max-cursor-cost", "5"));
	}

	@Override
	public long getMaxThreadTime() {
		return Long.parseLong(get("max-thread-time", "10000"));
	}

	@Override
	public int getMinTraceNumber() {
		return Integer.parseInt(get("min-trace-number", "50"));
	}

	@Override
	public boolean isInitWeighter() {
		// Any value other than "true" in any case, a typo included, turns the weighter off.
		return Boolean.parseBoolean(get("init-weighter", "true"));
	}
}
