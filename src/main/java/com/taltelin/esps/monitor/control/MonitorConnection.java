/*
 * Serves a single request on one accepted socket, then closes it. run waits for the first byte and
 * peeks at the start of the stream to choose between Java object serialization and the text or
 * HTTP handlers of a MonitoredApplicationV2. processObjectRequest runs the received MonitorMethod
 * or array against the application and writes back one serialized result.
 */
package com.taltelin.esps.monitor.control;

import com.taltelin.esps.monitor.MonitoredApplication;
import com.taltelin.esps.monitor.MonitoredApplicationV2;
import com.taltelin.esps.monitor.method.MonitorMethod;
import com.taltelin.esps.monitor.util.MonitorException;
import com.taltelin.esps.monitor.util.SocketHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamConstants;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

public class MonitorConnection extends Thread
{
	private Socket socket;
	private boolean interrupted;
	private MonitoredApplication app;
    protected static final boolean DEBUG = true;

	public MonitorConnection(MonitoredApplication app, Socket socket)
	{
		super();
		this.socket = socket;
		this.app = app;
	}
	
	public void run()
	{
		InputStream inStream = null;
		
		while (!interrupted && !isInterrupted())
		{
			try
			{
				if (inStream == null)
				{
                    // The buffered wrapper is needed because the peeks below rely on mark and
                    // reset.
                    inStream = new BufferedInputStream(socket.getInputStream());
				}
				if (socket.isBound() && ! socket.isClosed() && socket.isConnected())
				{
					if (inStream.available() <= 0)
					{
						// wait for data; a connection closed by the client gives -1
						inStream.mark(1);
						// The one-byte read blocks until data arrives or the client closes. After
						// reset that byte is read again, so the next pass sees available() above
						// zero.
						if (inStream.read() < 0) break;
						inStream.reset();
						sleep(500);
						continue;
					}
                    // peek at the first bytes of data to determine if an object is expected or HTTP/raw data;
                    // an object stream starts with the serialization magic number
                    final int numPeeks = 4;
                    inStream.mark(numPeeks);
                    int [] peekRead = new int[numPeeks-1];
                    peekRead[0] = (inStream.available() > 0) ? inStream.read() : 0;
                    peekRead[1] = (inStream.available() > 0) ? inStream.read() : 0;
                    peekRead[2] = (inStream.available() > 0) ? inStream.read() : 0;
                    inStream.reset();
                    // A serialized object starts with the bytes 0xAC and 0xED, giving (0xAC << 8)
                    // + 0xED = 0xACED, which cast to short equals STREAM_MAGIC.
                    short magicShort = (short)((peekRead[0] << 8) + peekRead[1]);
					// Any other start goes to the V2 handlers: a leading GET selects HTTP when
					// that is supported, otherwise raw text when that is supported, and if neither
					// is supported nothing is written. An application that is not V2 always takes
					// the object path.
					if (app instanceof MonitoredApplicationV2 && magicShort != ObjectStreamConstants.STREAM_MAGIC)
					{
						MonitoredApplicationV2 appV2 = (MonitoredApplicationV2)app;
						if (appV2.isHTMLRequestSupported() && peekRead[0] == 'G' && peekRead[1] == 'E' && peekRead[2] == 'T')
						{
							appV2.processHTTPRequest(inStream, socket.getOutputStream());
						}
						else if (appV2.isRawTextRequestSupported())
						{
							appV2.processRawTextRequest(inStream, socket.getOutputStream());
						}
					}
					else
					{
                        processObjectRequest(inStream, socket.getOutputStream());
                    }
				}
			}
			catch (Exception e)
			{
				System.err.println("Accept failed.: "+e.getMessage());
				e.printStackTrace();
				interrupted = true;
				// Setting interrupted makes the loop exit at its next check. The break below ends
				// the loop after one handled request.
				continue;
			}
			break;
		}
		
		closeSocket(socket);
	}

	/**
	 * Array elements run in order, and each result, or a MonitorException for a thrown exception,
	 * is added to a list of the same length. An empty array yields an empty list.
	 */
	protected void processObjectRequest(final InputStream inStream, OutputStream outStream) throws Exception {
		Object obj = SocketHelper.getObject(inStream);
							    
		Object results = null;
		dumpRequests(obj);
							    
		if (obj instanceof MonitorMethod)
		{
		    MonitorMethod method = (MonitorMethod)obj;
			
		    try {
				results = method.getResults(app);
			}
			catch (Exception e) {
				results = new MonitorException(e);
			}
		}
		else if (obj instanceof MonitorMethod[])
		{
			MonitorMethod [] methods = (MonitorMethod [])obj; 
			ArrayList array = new ArrayList();
								    
			for (int loop=0; loop<methods.length; loop++)
			{
				try {
					results = methods[loop].getResults(app);
				}
				catch (Exception e) {
					results = new MonitorException(e);
				}
				array.add(results);
			}
			results=array;
	    }
							    
	    // Invalid object type
		if (results == null)
		{
			// Reached for an object of any other type, and also when a single method returns null,
			// since both leave results null.
			results = new MonitorException("Invalid request Type: "+(obj == null ? null : obj.getClass()));
		}
							    
		// Marshall objects into byte array
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Serializing into memory and then writing once sends the whole reply stream in a single
		// write.
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(results);
		outStream.write(bos.toByteArray());
	}

	private void dumpRequests(Object obj) {
	    if (obj instanceof MonitorMethod) {
	        System.err.println(socket.getInetAddress()+" Request: "+((obj == null) ? "null" : obj.getClass().toString()));
		}
	    else if (obj instanceof MonitorMethod[]) {
			MonitorMethod [] methods = (MonitorMethod [])obj; 
			StringBuffer buff = new StringBuffer(500);
			for (int loop=0; loop<methods.length; loop++) {
		        if (loop > 0) {
		            buff.append(", ");
		        }
				buff.append(methods[loop].getClass().toString());
			}
			System.err.println(socket.getInetAddress()+" Requests: "+buff.toString());
		}
	}

	private Socket closeSocket(Socket socket)
	{
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			socket = null;
		}
		return socket;
	}
}
