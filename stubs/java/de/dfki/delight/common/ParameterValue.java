/* Stand-in for the maker's RPC library de.dfki.delight: only the members this project calls. */
package de.dfki.delight.common;

public class ParameterValue
{
	protected final ParameterInfo m_parameterInfo;

	protected final Object m_value;



	public ParameterValue(ParameterInfo parameterInfo, Object value)
	{
		m_parameterInfo = parameterInfo;
		m_value = value;
	}



	/** a value without name or type, e.g. an answer read from the wire */
	public ParameterValue(Object value)
	{
		this(new ParameterInfo(), value);
	}



	public ParameterInfo getParameterInfo()
	{
		return m_parameterInfo;
	}



	public String getParameterName()
	{
		return m_parameterInfo.getParameterName();
	}



	public Object getValue()
	{
		return m_value;
	}
}
