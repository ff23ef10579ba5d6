/*
 * Sends one serialized MonitorMethod or MonitorMethod array to a monitoring server over a new
 * socket and returns the deserialized reply. Both invoke overloads go through invokeGenerically,
 * which connects, writes the request, polls for a reply and closes the socket in finally. Failures
 * are not thrown but returned as a MonitorException, so callers must check the type of the result.
 */
package com.taltelin.esps.monitor;

import com.taltelin.esps.monitor.method.MonitorMethod;
import com.taltelin.esps.monitor.util.MonitorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class MonitorClient {
	/**
	 * Serial UID for consistent serialization of Client side structures between versions.
	 * The same Serial UID is used for all classes. 
	 */
	private static final long serialVersionUID = -1L;

	private String host = "localhost";
	private int port = 1019;
	
    /**
     * One lock shared by all instances, so address construction in getInetSocketAddress runs on
     * only one thread at a time.
     */
    private static final Integer sync = new Integer(1);
    private static final int TIMEOUT_VALUE = 30000;
	
	/**
	 * Constructor
	 */
	public MonitorClient(String host, int port) 
	{
		this.host = host;
		this.port = port;
	}
	
	public Object invoke(MonitorMethod method)
	{
		return invokeGenerically(method);
	}
	
	public Object invoke(MonitorMethod [] methods)
	{
		return invokeGenerically(methods);
	}
	
	private Object invokeGenerically(Object request)
	{
		Socket socket = null;
		Object response = null;
		
		try
		{
			socket = new Socket();
            InetSocketAddress address = getInetSocketAddress(host, port);
            // Waits at most 30000 ms. An unresolved host is reported here as UnknownHostException,
            // which must be caught before its superclass IOException.
            socket.connect(address, TIMEOUT_VALUE);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(request);
			byte [] buffer = bos.toByteArray();
			socket.getOutputStream().write(buffer);
			socket.getOutputStream().flush();

			try {
				// Allows up to ten sleeps of 500 ms, about five seconds, until the reply starts to
				// arrive; if bytes are already waiting, no sleep happens.
				int timeLapse = 0;
				while (socket.getInputStream().available() <= 0 && timeLapse++ < 10) Thread.sleep(500);
				Thread.sleep(200);	// catch any stragglers
				// This exception, like any read or deserialization error, is caught just below and
				// returned as a MonitorException.
				if (socket.getInputStream().available() < 1) {
					throw new Exception("Can't communicate with "+host+":"+port);
				}
				ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
				response = ois.readObject();
				try { ois.close(); } catch (Exception e) {}
			}
			catch (Exception e)
			{
				// When there is no message, the class name is used instead.
				String msg = e.getMessage();
                if (msg != null && msg.length() > 0) {
                    response = new MonitorException(e.getMessage());
                }
                else {
                    response = new MonitorException(e.getClass().toString());
                }
			}
		}
		catch (UnknownHostException ue)
		{
			response =  new MonitorException("Could not find "+host+":"+port);
		}
		catch (IOException ioe)
		{
			response =  new MonitorException("Could not connect to "+host+":"+port);
		}
		finally {
			try { if (socket != null) socket.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		
		return(response);
	}
    
    private InetSocketAddress getInetSocketAddress(final String host, final int port) {
        InetSocketAddress address = null;
        synchronized(sync) {
            address = new InetSocketAddress(host, port); 
        }
    	return address;
    }

	/**
	 * @return Returns the host.
	 */
	public String getHost() {
		return host;
	}
	/**
	 * @return Returns the port.
	 */
	public int getPort() {
		return port;
	}
}
