package com.taltelin.esps.monitor.method;

/**
 * Dispatched by reflection to the application's setMaximumThreads(MonitorMethod). The no-argument
 * form gives a null specific and 0 maxThreads.
 */
public class SetMaximumThreadsMonitorMethod extends MonitorMethod
{
	/**
	 * Serial UID for consistent serialization of Client side structures between versions.
	 * The same Serial UID is used for all classes. 
	 */
	private static final long serialVersionUID = -1L;

	private String specific;
	private int maxThreads;
	
	public String getMethodName()
	{
		return("setMaximumThreads");
	}
	
	public SetMaximumThreadsMonitorMethod()
	{
		this(null, 0);
	}
	public SetMaximumThreadsMonitorMethod(String specific, int maxThreads)
	{
		setSpecific(specific);
		setMaxThreads(maxThreads);
	}
	
	/**
	 * @return Returns the maxThreads.
	 */
	public int getMaxThreads()
	{
		return maxThreads;
	}
	/**
	 * @param maxThreads The maxThreads to set.
	 */
	public void setMaxThreads(int maxThreads)
	{
		this.maxThreads = maxThreads;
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
