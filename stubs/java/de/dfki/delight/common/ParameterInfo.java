/* Stand-in for the maker's RPC library de.dfki.delight: only the members this project calls. */
package de.dfki.delight.common;

import java.lang.reflect.Type;

/** name and type of a method parameter or return value; a parameter sent over the wire only has its name */
public class ParameterInfo
{
	protected String m_strParameterName;

	protected Class<?> m_apiRepresentationClass;

	protected Type m_apiRepresentationType;



	public ParameterInfo()
	{
	}



	public ParameterInfo(String strParameterName, Class<?> apiRepresentationClass, Type apiRepresentationType)
	{
		m_strParameterName = strParameterName;
		m_apiRepresentationClass = apiRepresentationClass;
		m_apiRepresentationType = apiRepresentationType;
	}



	public String getParameterName()
	{
		return m_strParameterName;
	}



	public void setParameterName(String strParameterName)
	{
		m_strParameterName = strParameterName;
	}



	public Class<?> getApiRepresentationClass()
	{
		return m_apiRepresentationClass;
	}



	/** the generic type, e.g. Set&lt;Integer&gt; */
	public Type getApiRepresentationType()
	{
		return m_apiRepresentationType;
	}
}
