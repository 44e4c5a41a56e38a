/* Stand-in for the maker's RPC library de.dfki.delight: only the members this project calls. */
package de.dfki.delight;

import de.dfki.delight.server.DefaultInvocationManager;
import de.dfki.delight.server.InvocationManager;

/** gives the invocation manager of a config, wired to the config's parameter conversion */
public class Delight
{
	protected final DelightConfig m_config;



	protected Delight(DelightConfig config)
	{
		m_config = config;
		if (config.getInvocationManager() instanceof DefaultInvocationManager)
			((DefaultInvocationManager) config.getInvocationManager()).setParameterConversionManager(config.getParameterConversionManager());
	}



	public static Delight getInstance(DelightConfig config)
	{
		return new Delight(config);
	}



	public InvocationManager getInvocationManager()
	{
		return m_config.getInvocationManager();
	}
}
