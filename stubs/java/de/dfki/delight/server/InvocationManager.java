/* Stand-in for the maker's RPC library de.dfki.delight: only the members this project calls. */
package de.dfki.delight.server;

import de.dfki.delight.common.ParameterValue;

import java.util.List;

/** calls methods of registered handler objects by handler name, method name and named parameters */
public interface InvocationManager
{
	public void addHandler(String strHandlerName, Object handler);

	public ParameterValue performCall(String strHandlerName, String strMethodName, List<ParameterValue> lParameters) throws Exception;
}
