/*
 * Runs a daemon thread that listens on one TCP port and hands each accepted connection to a
 * MonitorConnection on its own thread, all sharing the same MonitoredApplication. The server
 * socket is opened inside run, so isActive reports true only after a successful bind, and false
 * again once the loop ends and the socket is closed.
 */
package com.taltelin.esps.monitor.control;

import com.taltelin.esps.monitor.MonitoredApplication;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class Monitor extends Thread
{
	private static final long serialVersionUID = -1L;

	private int port;
	private boolean interrupted = false;
    private MonitoredApplication app;
    private ServerSocket serverSocket;
	
	public Monitor (MonitoredApplication app, int port)
	{
		super();
		this.port = port;
		this.app = app;
		setDaemon(true);
        setName("Monitor_" + port);
	}
	
	public void run()
	{
		// Initialize the server socket.
		try
        {
            serverSocket = new ServerSocket(port);
			System.err.println("Monitoring enabled for port "+port);
        }
		catch (IOException e)
        {
            //Unrecoverable error
            e.printStackTrace();
            // A failed bind skips the accept loop, and closeServerSocket then does nothing because
            // the socket is still null.
            interrupted = true;
        }
		
		while (!interrupted && !isInterrupted())
		{
			Socket socket = null;
            try
            {
                // The one-second accept timeout lets the loop recheck both stop flags about once a
                // second.
                serverSocket.setSoTimeout(1000);
                socket = serverSocket.accept();
				System.err.println("New Client:  "+socket.getInetAddress());
				new Thread(new MonitorConnection(app, socket)).start();
            }
            catch(SocketTimeoutException silence) {
                // check for thread interrupt
            }
            catch (IOException e)
            {
                System.err.println("Accept failed.: "+e.getMessage());
                e.printStackTrace();
                interrupted = true;
            }
		}
        closeServerSocket();
	}
	
    private void closeServerSocket() {
		if (serverSocket != null) {
    		try {
    			serverSocket.close();
    		}
    		catch (IOException e) {
    			e.printStackTrace();
    		}
            serverSocket = null;
		}
    }
    
    public boolean isActive() {
        return serverSocket != null;
    }
}
