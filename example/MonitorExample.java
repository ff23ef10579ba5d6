/*
 * Runs a small monitored application behind a Monitor on a port and drives it with a MonitorClient
 * from the same process. The handlers read or change three settings held in fields, and getStatus
 * reports them, so those fields are the state shared between calls. main starts the monitor and
 * waits for it to become active. It then sends one call, a batch and two log requests, prints each
 * result, and blocks to keep serving.
 */
import com.taltelin.esps.monitor.MonitorClient;
import com.taltelin.esps.monitor.MonitoredApplicationV2Base;
import com.taltelin.esps.monitor.control.Monitor;
import com.taltelin.esps.monitor.method.EnableMonitorMethod;
import com.taltelin.esps.monitor.method.GetCFStatisticsMonitorMethod;
import com.taltelin.esps.monitor.method.GetLogMonitorMethod;
import com.taltelin.esps.monitor.method.GetStatusMonitorMethod;
import com.taltelin.esps.monitor.method.MonitorMethod;
import com.taltelin.esps.monitor.method.RefreshCacheMonitorMethod;
import com.taltelin.esps.monitor.method.SetMaximumThreadsMonitorMethod;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * An application monitored on a port, and a console that calls it.
 * Run from the project's root after the build:
 * java -cp target/classes example/MonitorExample.java PORT APPLOG HEARTBEATLOG
 */
public class MonitorExample extends MonitoredApplicationV2Base
{
	private String appLog;
	private String heartbeatLog;
	private boolean enabled = true;
	private int maximumThreads = 10;
	/**
	 * Stays null until refreshCache runs, so getStatus prints refreshed=null before then.
	 */
	private String refreshed = null;

	public MonitorExample(String appLog, String heartbeatLog)
	{
		this.appLog = appLog;
		this.heartbeatLog = heartbeatLog;
	}

	/**
	 * Both flags return true, the same setting under which the test application answers plain HTTP
	 * and raw-text requests as well as serialized calls; the curl hint in main relies on this.
	 */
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
		return("enabled=" + enabled + " maximumThreads=" + maximumThreads + " refreshed=" + refreshed);
	}

	public Object enable(MonitorMethod method)
	{
		// The cast requires the dispatched method to be an EnableMonitorMethod; the new value is
		// also returned as the call's result.
		enabled = ((EnableMonitorMethod)method).isEnable();
		return(Boolean.valueOf(enabled));
	}

	public Object setMaximumThreads(MonitorMethod method)
	{
		maximumThreads = ((SetMaximumThreadsMonitorMethod)method).getMaxThreads();
		return(Integer.valueOf(maximumThreads));
	}

	public Object refreshCache(MonitorMethod method)
	{
		RefreshCacheMonitorMethod refresh = (RefreshCacheMonitorMethod)method;
		refreshed = refresh.getSpecific() + "=" + refresh.getValue();
		return(refreshed);
	}

	public Object getLog(MonitorMethod method)
	{
		GetLogMonitorMethod getLog = (GetLogMonitorMethod)method;
		// Log index 0 selects the application log path, and any other index selects the heartbeat
		// log; the same GetLogMonitorMethod then reads that path, so its position, length and
		// filter settings apply.
		return(getLog.getLog(getLog.getLog() == 0 ? appLog : heartbeatLog));
	}

	private static void print(String label, Object result)
	{
		System.out.println(label + ":");
		// Batch results arrive as a collection and print one per line; Object[] rows are wrapped
		// with Arrays.asList because an array's own toString shows only its type and hash.
		if (result instanceof Collection)
		{
			for (Iterator it = ((Collection)result).iterator(); it.hasNext(); )
			{
				Object row = it.next();
				System.out.println("  " + (row instanceof Object[] ? Arrays.asList((Object[])row) : row));
			}
		}
		else
		{
			System.out.println("  " + result);
		}
	}

	public static void main(String[] args) throws Exception
	{
		// Expects the port, the application log path and the heartbeat log path; a missing or
		// non-numeric argument throws before anything starts.
		int port = Integer.parseInt(args[0]);
		Monitor monitor = new Monitor(new MonitorExample(args[1], args[2]), port);
		monitor.start();
		// Polls every 100 ms with no upper limit, so the client connects only after the monitor
		// reports itself active.
		while (!monitor.isActive())
		{
			Thread.sleep(100);
		}

		MonitorClient client = new MonitorClient("localhost", port);
		print("getStatus", client.invoke(new GetStatusMonitorMethod()));
		// The four calls travel as one batch and come back as one result per call; getStatus is
		// placed last so its status can show the values the first three set, e.g. enabled=false
		// maximumThreads=25 refreshed=users=all.
		print("batch", client.invoke(new MonitorMethod[] {
			new EnableMonitorMethod(null, false),
			new SetMaximumThreadsMonitorMethod(null, 25),
			new RefreshCacheMonitorMethod("users", "all"),
			new GetStatusMonitorMethod() }));
		// Index 0 picks the application log, args[1], which matches the label.
		print("getLog " + args[1], client.invoke(new GetLogMonitorMethod(0)));
		print("CF statistics " + args[2], client.invoke(new GetCFStatisticsMonitorMethod("ADSPortal", 5)));

		System.out.println("Serving on port " + port + " until stopped (curl http://localhost:" + port + "/)");
		// Blocks main until the monitor stops, so the process keeps serving after the demo calls.
		monitor.join();
	}
}
