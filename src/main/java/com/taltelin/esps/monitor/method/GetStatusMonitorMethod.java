package com.taltelin.esps.monitor.method;

/**
 * Carries no data; dispatched by reflection to the application's getStatus(MonitorMethod).
 */
public class GetStatusMonitorMethod extends MonitorMethod
{
	/**
	 * Serial UID for consistent serialization of Client side structures between versions.
	 * The same Serial UID is used for all classes. 
	 */
	private static final long serialVersionUID = -1L;

	public String getMethodName()
	{
		return("getStatus");
	}
}
