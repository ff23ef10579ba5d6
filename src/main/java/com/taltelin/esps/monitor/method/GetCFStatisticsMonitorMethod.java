/*
 * Reads part of a log through GetLogMonitorMethod and turns the lines that contain the specific
 * text into a table. extractMetricsFromLog scans lines backward until numSamples matches are
 * found. The newest match supplies the column names, and every match supplies a row made of its
 * timestamp and values. The result is a Vector of String arrays: the header first, then the rows
 * in file order.
 */
package com.taltelin.esps.monitor.method;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class GetCFStatisticsMonitorMethod extends GetLogMonitorMethod
{
	/**
	 * Serial UID for consistent serialization of Client side structures between versions.
	 * The same Serial UID is used for all classes. 
	 */
	private static final long serialVersionUID = -1L;
	
	private String specific;
	private int numSamples;
	
	/**
	 * Evaluates to 288.
	 */
	public static int TWENTY_FOUR_HOURS = 60 / 5 * 24;
	
	/**
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Prints the header and rows taken from the last 50000 characters of a fixed local file.
		GetCFStatisticsMonitorMethod cmm = new GetCFStatisticsMonitorMethod("ADSPortal", TWENTY_FOUR_HOURS);
		cmm.setPosition(GetLogMonitorMethod.POSITION_END);
		cmm.setLength(50000);
		Collection rows = (Collection)cmm.getLog("C:\\TMP\\CFPORTAL.HEARTBEAT");
		for (Iterator it = rows.iterator(); it.hasNext(); )
		{
			System.out.println(Arrays.asList((Object[])it.next()));
		}
	}

	
	public GetCFStatisticsMonitorMethod()
	{
	}
	
	public GetCFStatisticsMonitorMethod(String specific, int numSamples)
	{
		super(1);
		this.specific = specific;
		this.numSamples = numSamples;
	}
	
	public Object getLog(String filename)
	{
		String logContents = (String)super.getLog(filename);
		
		return(extractMetricsFromLog(logContents));
	}

	private Collection extractMetricsFromLog(String log)
	{
		Vector results = new Vector();
		int end = log.length();
		if (end > 1 && log.charAt(end-1) != '\n')
		{
			log += '\n';
		}
		
		int samples = 0;
		// Each pass takes the line ending at position and moves end to just before its start. At
		// the first line, begin becomes 0 and end becomes -1, so lastIndexOf returns -1 and the
		// loop stops; an empty log gives an empty Vector. Later matches are inserted at index 1,
		// so if the last two matching lines are A then B, the result is header, A, B.
		for (int position=log.lastIndexOf("\n", end); position > 0 && samples < numSamples; position=log.lastIndexOf("\n", end))
		{
			int begin = log.lastIndexOf("\n", position-1);
			if (begin < 0)
			{
				begin = 0;
			}
			else
			{
				begin ++;
			}
			
			String line = log.substring(begin, position);
			end = begin-1;
			
			if (line.indexOf(specific) >= 0)
			{
				if (samples == 0)
				{
					results.add(0, extractHeaderLine(line));
				}
				results.add(1, extractDetailLine(line));
				samples++;
			}
		}
		
		return(results);
	}

	/**
	 * Example: for "[10:00] S cpu=5 mem=7" the tokens are "[10:00] S cpu", "5 mem" and "7". The
	 * word after the last space or tab of each gives cpu and mem, and "7" has no space or tab, so
	 * it is dropped.
	 */
	private Object extractHeaderLine(String line)
	{
		StringTokenizer tk = new StringTokenizer(line, "=");
		String val;
		ArrayList detail = new ArrayList();
		while (tk.hasMoreTokens())
		{
			val = tk.nextToken();
			int tab = val.lastIndexOf("\t");
			int space = val.lastIndexOf(" "); 
			if (space > tab && space >= 0) tab = space;
			if (tab >= 0)
			{
				val = val.substring(tab+1);
			    detail.add(val);
			}
		}
	    return(detail.toArray(new String[0]));
	}

	/**
	 * The same line gives 10:00, 5 and 7: the first token is skipped, and each later token is cut
	 * at its first space or tab.
	 */
	private Object extractDetailLine(String line)
	{
		String timestamp = extractTimestamp(line);
		StringTokenizer tk = new StringTokenizer(line, "=");
		String val;
		ArrayList detail = new ArrayList();
		detail.add(timestamp);
		
		if (tk.hasMoreTokens()) tk.nextToken();	// Bypass First Token
		
		while (tk.hasMoreTokens())
		{
			val = tk.nextToken();
			int tab = val.indexOf("\t");
			int space = val.indexOf(" "); 
			if (space >= 0 && (space < tab || tab < 0)) tab = space;
			if (tab >= 0)
			{
				val = val.substring(0, tab);
			}
		    detail.add(val);
		}
		
	    return(detail.toArray(new String[0]));
	}

	private String extractTimestamp(String line)
	{
		
		int begin = line.indexOf("[");
		int end = line.indexOf("]");
		
		if (begin >= 0 && end > begin)
		{
			return line.substring(begin+1, end);
		}
		
		return "Unknown";
	}

}
