/* Stand-in for the maker's RPC library de.dfki.delight: only the members this project calls. */
package de.dfki.delight;

import de.dfki.delight.common.ParameterConversionManager;
import de.dfki.delight.server.DefaultInvocationManager;
import de.dfki.delight.server.InvocationManager;
import de.dfki.delight.transport.MethodCallSender;

/** the handlers of one server type, how its parameters are converted and how calls are sent; the base has no transport */
public class DelightConfig
{
	protected InvocationManager m_invocationManager = new DefaultInvocationManager();



	public InvocationManager getInvocationManager()
	{
		return m_invocationManager;
	}



	public ParameterConversionManager getParameterConversionManager()
	{
		return null;
	}



	public MethodCallSender getMethodCallSender()
	{
		return null;
	}
}
