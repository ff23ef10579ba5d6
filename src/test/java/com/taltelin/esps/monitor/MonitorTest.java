/*
 * Tests a Monitor end to end over loopback sockets, with TestApplication as the monitored
 * application. Before each test, a Monitor starts for a fresh application on a free port and a
 * MonitorClient is pointed at it. After each test, the monitor is interrupted and joined. The
 * tests cover single and batched calls, failures returned as MonitorException results, the raw
 * HTTP and text answers, connections that carry no method, and SocketHelper.getObject on a silent
 * stream.
 */
package com.taltelin.esps.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltelin.esps.monitor.control.Monitor;
import com.taltelin.esps.monitor.method.EnableMonitorMethod;
import com.taltelin.esps.monitor.method.GetLogMonitorMethod;
import com.taltelin.esps.monitor.method.GetStatusMonitorMethod;
import com.taltelin.esps.monitor.method.MonitorMethod;
import com.taltelin.esps.monitor.method.RefreshCacheMonitorMethod;
import com.taltelin.esps.monitor.method.SetMaximumThreadsMonitorMethod;
import com.taltelin.esps.monitor.util.MonitorException;
import com.taltelin.esps.monitor.util.SocketHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MonitorTest
{
	/** A monitored application with raw text and HTML on; it has no getLog. */
	public static class TestApplication extends MonitoredApplicationV2Base
	{
		public boolean enabled = true;
		/**
		 * Public fields let the tests check what the handlers changed; maxThreads starts at 1,
		 * which the error test expects to survive a rejected call.
		 */
		public int maxThreads = 1;
		public String refreshed;

		public boolean isRawTextRequestSupported()
		{
			return(true);
		}

		public boolean isHTMLRequestSupported()
		{
			return(true);
		}

		public Object getStatus(MonitorMethod method)
		{
			return("running");
		}

		public Object enable(MonitorMethod method)
		{
			enabled = ((EnableMonitorMethod)method).isEnable();
			return(Boolean.valueOf(enabled));
		}

		public Object setMaximumThreads(MonitorMethod method)
		{
			int max = ((SetMaximumThreadsMonitorMethod)method).getMaxThreads();
			// Values below 1 are rejected before the assignment, so a failed call leaves
			// maxThreads as it was.
			if (max < 1) throw new IllegalArgumentException("maxThreads " + max);
			maxThreads = max;
			return(Integer.valueOf(maxThreads));
		}

		public Object refreshCache(MonitorMethod method)
		{
			RefreshCacheMonitorMethod refresh = (RefreshCacheMonitorMethod)method;
			refreshed = refresh.getSpecific() + "=" + refresh.getValue();
			return(refreshed);
		}
	}

	/**
	 * JUnit 4 builds a new test instance for every test method, so each test starts with enabled
	 * true and maxThreads 1.
	 */
	private TestApplication app = new TestApplication();
	private int port;
	private Monitor monitor;
	private MonitorClient client;

	private static int freePort() throws Exception
	{
		// Port 0 lets the system pick an unused port; the socket is closed before returning, so
		// nothing listens there until a test binds it, which the closed-port check relies on.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return(port);
	}

	@Before
	public void startMonitor() throws Exception
	{
		port = freePort();
		monitor = new Monitor(app, port);
		monitor.start();
		// Waits at most 100 × 50 ms = 5 s for the monitor to become active, then continues
		// regardless.
		for (int wait = 0; !monitor.isActive() && wait < 100; wait++) Thread.sleep(50);
		client = new MonitorClient("127.0.0.1", port);
	}

	@After
	public void stopMonitor() throws Exception
	{
		// Interrupting asks the monitor to stop; the join is capped at 5 s so a monitor that keeps
		// running cannot stall teardown.
		monitor.interrupt();
		monitor.join(5000);
	}

	@Test
	public void oneMethodReachesTheApplication()
	{
		assertEquals("running", client.invoke(new GetStatusMonitorMethod()));
	}

	@Test
	public void batchComesBackInOrderWithInvalidMethod()
	{
		// An array goes out as one batch and comes back as a List with one result per method in
		// array order. TestApplication has no getLog, so the fourth entry is a MonitorException in
		// its slot, while the first three calls still take effect.
		List results = (List)client.invoke(new MonitorMethod[] {
			new EnableMonitorMethod("all", false),
			new SetMaximumThreadsMonitorMethod("all", 25),
			new RefreshCacheMonitorMethod("users", "42"),
			new GetLogMonitorMethod(0) });

		assertEquals(false, app.enabled);
		assertEquals(25, app.maxThreads);
		assertEquals("users=42", app.refreshed);
		assertEquals(Boolean.FALSE, results.get(0));
		assertEquals(Integer.valueOf(25), results.get(1));
		assertEquals("users=42", results.get(2));
		assertEquals("Invalid method: getLog", ((MonitorException)results.get(3)).getMessage());
		assertEquals(4, results.size());
	}

	@Test
	public void errorsComeBackAsMonitorExceptions() throws Exception
	{
		// Passing 0 trips the handler's IllegalArgumentException; invoke hands back a
		// MonitorException instead of throwing, and maxThreads keeps its starting value of 1.
		assertTrue(client.invoke(new SetMaximumThreadsMonitorMethod(null, 0)) instanceof MonitorException);
		assertEquals(1, app.maxThreads);

		int closedPort = freePort();
		// Nothing listens on closedPort, so the connection fails and invoke again returns, rather
		// than throws, a MonitorException naming the host and port.
		Object result = new MonitorClient("127.0.0.1", closedPort).invoke(new GetStatusMonitorMethod());
		assertEquals("Could not connect to 127.0.0.1:" + closedPort, ((MonitorException)result).getMessage());
	}

	private String exchange(String request) throws Exception
	{
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
		// Encoded here and decoded below with the platform default charset; the requests and
		// expected answers are ASCII.
		socket.getOutputStream().write(request.getBytes());
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		InputStream in = socket.getInputStream();
		// Reads to end of stream, so exchange returns only after the monitor closes the
		// connection.
		for (int c = in.read(); c >= 0; c = in.read()) response.write(c);
		socket.close();
		return(response.toString());
	}

	@Test
	public void v2AnswersHttpAndRawText() throws Exception
	{
		String http = exchange("GET / HTTP/1.0\r\n\r\n");
		// The status line ends in a bare \n rather than \r\n, and the HTML body ends the response;
		// a plain text line gets a one-line text answer.
		assertTrue(http, http.startsWith("HTTP/1.1 200 OK\n"));
		assertTrue(http, http.endsWith("<html><body>The application is alive</body></html>"));
		assertEquals("The application is alive.\n", exchange("status\n"));
	}

	@Test
	public void connectionsWithNoMethodCloseUnanswered() throws Exception
	{
		ByteArrayOutputStream date = new ByteArrayOutputStream();
		new ObjectOutputStream(date).writeObject(new Date());
		// An empty stream, and a serialized Date, which is a readable object but not a
		// MonitorMethod.
		byte[][] requests = { new byte[0], date.toByteArray() };
		for (int i = 0; i < requests.length; i++)
		{
			Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
			// With this timeout, a monitor that kept the connection open makes read throw after 5
			// s instead of blocking forever.
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(requests[i]);
			// Half-closing lets the monitor see end of stream after the bytes; read returning -1
			// then shows the monitor closed the connection without writing anything.
			socket.shutdownOutput();
			assertEquals(-1, socket.getInputStream().read());
			socket.close();
		}
	}

	@Test
	public void getObjectGivesNullWhenNothingArrives() throws Exception
	{
		// A backlog of 1 lets the client connect although accept is never called, so the stream is
		// open but no byte ever arrives; getObject must then return null.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		assertNull(SocketHelper.getObject(socket.getInputStream(), 1));
		socket.close();
		server.close();
	}
}
