package dfki.km.simrec.remote;

import com.google.gson.Gson;

import de.dfki.delight.common.MethodSignature;
import de.dfki.delight.common.ParameterConversionManager;
import de.dfki.delight.common.ParameterInfo;
import de.dfki.delight.common.ParameterValue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JsonParameterConversionManager implements ParameterConversionManager
{
	protected static Gson	gson	= new Gson();

	public List<Object> convertMethodParametersToApiRepresentation(MethodSignature sig, List<ParameterValue> parametersInTransportRepresentation)
		throws Exception
	{
		LinkedList<Object> llParamsInApiRep = new LinkedList<Object>();
		Iterator<ParameterInfo> parameterInfos = sig.getParameterInfos().iterator();
		for (ParameterValue parameterInTransportRep : parametersInTransportRepresentation)
		{
			// Assumes no more values than declared parameters and matches them by position, not by
			// name.
			ParameterInfo paramInfo = parameterInfos.next();
			Object paramInApiRep = convertToApiRepresentation(paramInfo, parameterInTransportRep);
			llParamsInApiRep.add(paramInApiRep);
		}
		return llParamsInApiRep;
	}

	/**
	 * Mirrors the conversion above in the other direction, also matching by position.
	 */
	public List<ParameterValue> convertMethodParametersToTransportRepresentation(MethodSignature sig, List<Object> parametersInApiRepresentation)
		throws Exception
	{
		LinkedList<ParameterValue> llParamsInTransportRep = new LinkedList<ParameterValue>();
		Iterator<ParameterInfo> parameterInfos = sig.getParameterInfos().iterator();
		for (Object parameterInApiRep : parametersInApiRepresentation)
		{
			ParameterInfo paramInfo = parameterInfos.next();
			ParameterValue paramInTransportRep = convertToTransportRepresentation(paramInfo, parameterInApiRep);
			llParamsInTransportRep.add(paramInTransportRep);
		}
		return llParamsInTransportRep;

	}

	/**
	 * converts a single parameter in transport representation to one in API representation. The second parameter could
	 * also be the return value.
	 * 
	 * @param parameterInfo
	 *            The parameter information of the parameter to convert
	 * @param valueInTransportRepresentation
	 *            The parameter value to convert to API representation.
	 * @return The converted parameter.
	 * 
	 */
	public Object convertToApiRepresentation(ParameterInfo parameterInfo, ParameterValue valueInTransportRepresentation)
	{
		// A null value fails here before any conversion.
		String strParamValue = valueInTransportRepresentation.getValue().toString();
		// String parameters are taken verbatim; JSON-quoting them would force callers to wrap
		// plain text in quotes.
		if (parameterInfo.getApiRepresentationClass().equals(String.class))
			return strParamValue;
		// Uses the generic type so collections like List<Foo> keep their element type.
		return gson.fromJson(valueInTransportRepresentation.getValue().toString(), parameterInfo.getApiRepresentationType());
	}

	/**
	 * converts a single parameter in API representation to one in transport representation. The second parameter could
	 * also be the return value.
	 * 
	 * @param parameterInfo
	 *            The parameter information of the parameter to convert
	 * @param valueInApiRepresentation
	 *            The parameter value in API representation
	 * @return The converted parameter.
	 * 
	 */
	public ParameterValue convertToTransportRepresentation(ParameterInfo parameterInfo, Object valueInApiRepresentation)
	{
		String strParamInJson = null;
		if (valueInApiRepresentation != null && parameterInfo.getApiRepresentationClass().equals(String.class))
		{
			// Must stay the inverse of convertToApiRepresentation: strings unquoted, all else
			// (and a null string) JSON.
			strParamInJson = valueInApiRepresentation.toString();
		} else
			strParamInJson = gson.toJson(valueInApiRepresentation);
		return new ParameterValue(parameterInfo, strParamInJson);
	}
}
