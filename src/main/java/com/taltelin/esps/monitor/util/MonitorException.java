package com.taltelin.esps.monitor.util;

import java.io.Serializable;

/**
 * Allows Exceptions to be thrown across serialized streams
 */
public class MonitorException extends Exception implements Serializable
{
	/**
	 * Both ends must use the same value, or sending this exception over a stream fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -1L;

	public MonitorException(Exception e)
	{
		super(e);
	};

	public MonitorException(String s)
	{
		super(s);
	}
}
