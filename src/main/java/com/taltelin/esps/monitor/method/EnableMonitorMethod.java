package com.taltelin.esps.monitor.method;

/**
 * Dispatched by reflection to the application's enable(MonitorMethod). The no-argument form leaves
 * specific null.
 */
public class EnableMonitorMethod extends MonitorMethod
{
	private static final long serialVersionUID = -1L;

	private boolean enable;
	private String specific;
	
	public String getMethodName()
	{
		return("enable");
	}
	
	public EnableMonitorMethod()
	{
		this(null, true);
	}
	
	public EnableMonitorMethod(String specific, boolean enable)
	{
		setSpecific(specific);
		setEnable(enable);	// Note that default constructor will enable
	}
	
	/**
	 * @return Returns the enable.
	 */
	public boolean isEnable()
	{
		return enable;
	}
	/**
	 * @param enable The enable to set.
	 */
	public void setEnable(boolean enable)
	{
		this.enable = enable;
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
}
