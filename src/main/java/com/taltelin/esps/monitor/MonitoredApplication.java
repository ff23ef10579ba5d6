package com.taltelin.esps.monitor;

import com.taltelin.esps.monitor.method.MonitorMethod;

/**
 * GetStatusMonitorMethod reaches getStatus by reflection, matched by name and a single
 * MonitorMethod parameter.
 */
public interface MonitoredApplication
{
	/**
	 * Returns the status of the application
	 * 
	 * @return
	 * @param method
	 */
	public abstract Object getStatus(MonitorMethod method);
}
