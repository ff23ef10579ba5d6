/*
 * Serializable command base. getResults looks up a public method on the application's class, named
 * by getMethodName and taking exactly one MonitorMethod parameter, and invokes it with this
 * object. Failures come back as a MonitorException result rather than being thrown.
 */
package com.taltelin.esps.monitor.method;

import com.taltelin.esps.monitor.MonitoredApplication;
import com.taltelin.esps.monitor.util.MonitorException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class MonitorMethod implements Serializable
{
	/**
	 * Serial UID for consistent serialization of Client side structures between versions.
	 * The same Serial UID is used for all classes. 
	 */
	private static final long serialVersionUID = -1L;

	public abstract String getMethodName();

	protected Method getMethod(MonitoredApplication app, String methodName) {
		Method method = null;
		
		try {
			// The parameter type must be MonitorMethod itself. A method declared with a subclass
			// parameter is not found, and the call yields "Invalid method".
			method = app.getClass().getMethod(methodName, new Class[] {MonitorMethod.class} );
		}
		catch (Exception e) {} // InvalidMethod
		return(method);
	}
	
	public Object getResults(MonitoredApplication app)
	{
		Method method = getMethod(app, getMethodName());
		
		if (method == null) return(new MonitorException("Invalid method: "+getMethodName()));
		
		Object result = null;
		
		try
		{
			result = method.invoke(app, new Object[] {this});
		}
		catch (InvocationTargetException e)
		{
			result = new MonitorException(e.getTargetException().toString());
		}
		catch (Exception e)
		{
			result = new MonitorException(e.getMessage());
		}
		return(result);
	}
}
