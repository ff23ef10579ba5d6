package com.taltelin.esps.monitor.method;

/**
 * Dispatched by reflection to the application's refreshCache(MonitorMethod). The no-argument form
 * leaves specific and value null.
 */
public class RefreshCacheMonitorMethod extends MonitorMethod
{
	/**
	 * Serial UID for consistent serialization of Client side structures between versions.
	 * The same Serial UID is used for all classes. 
	 */
	private static final long serialVersionUID = -1L;

	private String specific;
	private String value;
	
	public String getMethodName()
	{
		return("refreshCache");
	}
	
	public RefreshCacheMonitorMethod()
	{
		this(null, null);
	}
	public RefreshCacheMonitorMethod(String specific, String value)
	{
		setSpecific(specific);
		setValue(value);
	}
	
	/**
	 * @return Returns the specific.
	 */
	public String getSpecific()
	{
		return specific;
	}
	/**
	 * @param specific The specific to set.
	 */
	public void setSpecific(String specific)
	{
		this.specific = specific;
	}
	/**
	 * @return Returns the value.
	 */
	public String getValue()
	{
		return value;
	}
	/**
	 * @param value The value to set.
	 */
	public void setValue(String value)
	{
		this.value = value;
	}
}
