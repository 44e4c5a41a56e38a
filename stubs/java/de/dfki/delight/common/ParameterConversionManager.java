/* Stand-in for the maker's RPC library de.dfki.delight: only the members this project calls. */
package de.dfki.delight.common;

import java.util.List;

/** converts parameters and return values between their Java (API) and their wire (transport) form */
public interface ParameterConversionManager
{
	public List<Object> convertMethodParametersToApiRepresentation(MethodSignature sig, List<ParameterValue> parametersInTransportRepresentation) throws Exception;

	public List<ParameterValue> convertMethodParametersToTransportRepresentation(MethodSignature sig, List<Object> parametersInApiRepresentation) throws Exception;

	public Object convertToApiRepresentation(ParameterInfo parameterInfo, ParameterValue valueInTransportRepresentation);

	public ParameterValue convertToTransportRepresentation(ParameterInfo parameterInfo, Object valueInApiRepresentation);
}
