/* Stand-in for the maker's RPC library de.dfki.delight: only the members this project calls. */
package de.dfki.delight.common;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;

/** the parameters of a method in their declared order (names need javac -parameters) and its return value */
public class MethodSignature
{
	protected final List<ParameterInfo> m_lParameterInfos = new ArrayList<ParameterInfo>();

	protected final ParameterInfo m_returnInfo;



	public MethodSignature(Method method)
	{
		for (Parameter parameter : method.getParameters())
			m_lParameterInfos.add(new ParameterInfo(parameter.getName(), parameter.getType(), parameter.getParameterizedType()));
		m_returnInfo = new ParameterInfo("return", method.getReturnType(), method.getGenericReturnType());
	}



	public List<ParameterInfo> getParameterInfos()
	{
		return m_lParameterInfos;
	}



	public ParameterInfo getReturnInfo()
	{
		return m_returnInfo;
	}
}
