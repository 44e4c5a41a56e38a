/*
 * Configures the REST-JSON server type with a default invocation manager, a REST sender for
 * outgoing calls and JSON parameter conversion.
 */
package dfki.km.simrec.remote;

import de.dfki.delight.DelightConfig;
import de.dfki.delight.common.ParameterConversionManager;
import de.dfki.delight.server.DefaultInvocationManager;
import de.dfki.delight.server.InvocationManager;
import de.dfki.delight.transport.MethodCallSender;

public class RestJsonDelightConfig extends DelightConfig
{

	/**
	 * All three fields are static, so every instance of this config shares one handler registry,
	 * one sender and one converter.
	 */
	protected static InvocationManager			invocationManager			= new DefaultInvocationManager();
	protected static MethodCallSender			methodCallSender			= new RestMethodCallSender();
	protected static ParameterConversionManager	parameterConversionManager	= new JsonParameterConversionManager();

	@Override
	public InvocationManager getInvocationManager()
	{
		return invocationManager;
	}

	public MethodCallSender getMethodCallSender()
	{
		return methodCallSender;
	}

	public ParameterConversionManager getParameterConversionManager()
	{
		return parameterConversionManager;
	}
}
