package com.taltelin.esps.monitor.util;

import com.taltelin.esps.monitor.method.MonitorMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * This class abstracts many of the underlying issues with Sockets from the
 * client
 */
public class SocketHelper
{

	private static final long serialVersionUID = -1L;

	/**
	 * Waits for an Object from a SocketInputStream.
	 * 
	 * <p>
	 * This is a wrapper method around
	 * {@link #getObject(InputStream, int) getObject(InputStream,int)}, which
	 * waits for one minute before timing out an object. For the longest wait
	 * (one hour), use the <code>getObject(InputStream,-1)</code> method.
	 * </p>
	 * 
	 * @param i
	 *            the SocketInputStream to get an Object from
	 * @return the MonitorMethod, or array of them, passed in on the InputStream
	 * 
	 * @see java.io.InputStream
	 * @see #getObject(InputStream, int)
	 */
	public static Object getObject(InputStream i) throws Exception
	{
		return getObject(i, 60);
	}

	/**
	 * Waits for an Object from a SocketInputStream.
	 * 
	 * <p>
	 * A wait of zero or less waits up to one hour.
	 * </p>
	 * 
	 * @param i
	 *            the SocketInputStream to get an Object from
	 * @param wait
	 *            how many seconds to wait for an Object before timing out.
	 * @return the MonitorMethod, or array of them, passed in on the
	 *         SocketInputStream, or null if a
	 *         timeout occurred.
	 * 
	 * @see java.io.InputStream
	 */
	public static Object getObject(InputStream i, int wait) throws Exception
	{
		// polls every half second, so the count is twice the seconds
		int msToWait =500, maxWait = (wait<=0 ? 3600 * 2 : wait * 2), numTimesToWait = maxWait;
		// Example: a wait of 60 gives 120 polls of 500 ms. The loop ends early once any byte is
		// available.
		while (numTimesToWait > 0 && i.available() < 1)
		{
			Thread.sleep(msToWait);
			numTimesToWait--;
		}
		// Checked again because data may arrive during the final sleep.
		if (i.available() < 1)
		{
			System.err.println("Socket Timed out after "+maxWait/2+" seconds");
			return null;
		}
		// The constructor reads the stream header, so it may block if only part of the header has
		// arrived.
		ObjectInputStream ois = new ObjectInputStream(i)
		{
			// only monitor methods, alone or in an array, are read
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				Class c = super.resolveClass(desc);
				// This runs for every class descriptor in the stream, so any object in the graph
				// that is not a MonitorMethod fails the whole read. Only one array level is
				// unwrapped, so MonitorMethod[][] is rejected.
				if (!MonitorMethod.class.isAssignableFrom(c.isArray() ? c.getComponentType() : c))
				{
					throw new InvalidClassException(desc.getName(), "not a monitor method");
				}
				return(c);
			}
		};

		return ois.readObject();
	}

}
