/* Stand-in for the maker's RPC library de.dfki.delight: only the members this project calls. */
package de.dfki.delight.transport;

import de.dfki.delight.common.ParameterValue;

import java.util.List;

/** sends a call of a handler's method to the service at url and gives back its answer */
public interface MethodCallSender
{
	public ParameterValue sendMethodCall(String handlerName, String methodName, List<ParameterValue> parameterValuesInTransportRepresentation, String url) throws Throwable;
}
