/* Stand-in for the maker's RPC library de.dfki.delight: only the members this project calls. */
package de.dfki.delight.server;

import de.dfki.delight.common.MethodSignature;
import de.dfki.delight.common.ParameterConversionManager;
import de.dfki.delight.common.ParameterInfo;
import de.dfki.delight.common.ParameterValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls the public instance method of a handler that has the given name and exactly the given parameter names (so
 * overloads with the same number of parameters are told apart by their names), with the values put into the declared
 * order and converted by the parameter conversion manager; the result comes back converted the same way.
 */
public class DefaultInvocationManager implements InvocationManager
{
	private static final Logger m_logger = LoggerFactory.getLogger(DefaultInvocationManager.class.getName());

	protected final Map<String, Object> m_hsHandlerName2Handler = new HashMap<String, Object>();

	protected ParameterConversionManager m_parameterConversionManager;



	@Override
	public void addHandler(String strHandlerName, Object handler)
	{
		if (m_hsHandlerName2Handler.put(strHandlerName, handler) != null)
			m_logger.warn("handler name {} registered twice, {} replaces the former", strHandlerName, handler.getClass().getName());
	}



	public Map<String, Object> getRegisteredHandlers()
	{
		return m_hsHandlerName2Handler;
	}



	public void setParameterConversionManager(ParameterConversionManager parameterConversionManager)
	{
		m_parameterConversionManager = parameterConversionManager;
	}



	@Override
	public ParameterValue performCall(String strHandlerName, String strMethodName, List<ParameterValue> lParameters) throws Exception
	{
		Object handler = m_hsHandlerName2Handler.get(strHandlerName);
		if (handler == null)
			throw new IllegalArgumentException("no handler " + strHandlerName);

		Map<String, ParameterValue> hsName2Value = new HashMap<String, ParameterValue>();
		for (ParameterValue parameterValue : lParameters)
			hsName2Value.put(parameterValue.getParameterName(), parameterValue);

		for (Method method : handler.getClass().getMethods())
		{
			if (!method.getName().equals(strMethodName) || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class
					|| method.getParameterCount() != lParameters.size())
				continue;
			Set<String> hsDeclaredNames = new HashSet<String>();
			for (Parameter parameter : method.getParameters())
				hsDeclaredNames.add(parameter.getName());
			if (!hsDeclaredNames.equals(hsName2Value.keySet()))
				continue;

			MethodSignature signature = new MethodSignature(method);
			List<ParameterValue> lValuesInDeclaredOrder = new LinkedList<ParameterValue>();
			for (ParameterInfo parameterInfo : signature.getParameterInfos())
				lValuesInDeclaredOrder.add(hsName2Value.get(parameterInfo.getParameterName()));
			List<Object> lArgs = m_parameterConversionManager.convertMethodParametersToApiRepresentation(signature, lValuesInDeclaredOrder);
			Object result;
			try
			{
				result = method.invoke(handler, lArgs.toArray());
			} catch (InvocationTargetException e)
			{
				throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			}
			return m_parameterConversionManager.convertToTransportRepresentation(signature.getReturnInfo(), result);
		}
		throw new NoSuchMethodException(strHandlerName + "." + strMethodName + " with the parameters " + hsName2Value.keySet());
	}
}
