package com.taltelin.esps.monitor.method;

import java.io.File;
import java.io.FileReader;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Reads part of a log file as text, optionally keeping only matching lines, and records the file
 * offsets it covered.
 */
public class GetLogMonitorMethod extends MonitorMethod
{
	/**
	 * Serial UID for consistent serialization of Client side structures between versions.
	 * The same Serial UID is used for all classes. 
	 */
	private static final long serialVersionUID = -1L;
    public static final int POSITION_END = 0;
	public static final int POSITION_BEGIN = 1;
	public static final int POSITION_FROM_BEGIN = 2;
	public static final int POSITION_FROM_END = 3;
	public static final int DEFAULT_LENGTH = 500;

	
	private int log;
	private int position = POSITION_END;
	private long starting;
	private long length = DEFAULT_LENGTH;
    private String filterString = null;
    private boolean filterByRegExp = false;
    
    private long processedBegin = 0; // offset from beginning of file to filtered content
    private long processedEnd = 0; // offset from beginning of file to end of filtered content

	public String getMethodName()
	{
		return("getLog");
	}
	
	public GetLogMonitorMethod()
	{
	}
	public GetLogMonitorMethod(int log)
	{
		this.log = log;
	}
	/**
	 * @return Returns the log.
	 */
	public int getLog()
	{
		return log;
	}
	/**
	 * @param log The log to set.
	 */
	public void setLog(int log)
	{
		this.log = log;
	}

	/**
	 * @return Returns the length.
	 */
	public long getLength()
	{
		return length;
	}
	/**
	 * @param length The length to set.
	 */
	public void setLength(long length)
	{
		this.length = length;
	}
	/**
	 * @return Returns the position.
	 */
	public int getPosition()
	{
		return position;
	}
	/**
	 * @param position The position to set.
	 */
	public void setPosition(int position)
	{
		this.position = position;
	}
	/**
	 * @return Returns the starting.
	 */
	public long getStarting()
	{
		return starting;
	}
	/**
	 * @param starting The starting to set.
	 */
	public void setStarting(long starting)
	{
		this.starting = starting;
	}
    
    public String getFilterString() {
    	return filterString;
    }
    
    /**
     * Sets the filter string property used when returning the contents of a log file.
     * Note containing a default string will turn on filtering, so normally that property
     * should be set to null unless filtering is to be applied.
     * 
     * @param filter String to search for when returning contents of a log file.
     */
    public void setFilterString(String filter) {
    	filterString = filter;
    }
    
    public boolean getFilterByRegExp() {
    	return filterByRegExp;
    }
    
    /**
     * Sets the type of search to perform when returning the contents of a log file.
     * 
     * @param byRegExp Boolean flag for filter. True = use a regular expression match; False = use a substring match (if a string filter supplied)
     */
    public void setFilterByRegExp(boolean byRegExp) {
    	this.filterByRegExp = byRegExp;
    }
    
    public long getProcessedBeginLocation() {
    	return processedBegin;
    }
    
    protected void setProcessedBeginLocation(long offset) {
    	this.processedBegin = offset;
    }
    
    public long getProcessedEndLocation() {
    	return processedEnd;
    }
    
    protected void setProcessedEndLocation(long offset) {
    	this.processedEnd = offset;
    }

	public Object getLog(String filename)
	{
		FileReader fr = null;
		String filterStr = null;
		Pattern filterPattern = null;
		long length = 0;
		long numToSkip = 0;
		String s = null;
		File file = new File(filename);
		if (!file.exists())
		{
			return "** Log File not found: "+filename+" **";
		}
		StringBuffer buff = new StringBuffer((int)getLength());
		try
		{
			length = file.length();
			// Example for a file of length 10000, length 500, starting 1000: BEGIN skips 0,
			// FROM_BEGIN 1000, FROM_END 8500. END skips 9500 and reads to end of file; the others
			// stop after about 500 kept characters.
			switch (getPosition())
			{
				case GetLogMonitorMethod.POSITION_BEGIN:
				    numToSkip = 0;
				    length = getLength();
					break;
				case GetLogMonitorMethod.POSITION_FROM_BEGIN:
				    numToSkip = getStarting();
				    if (numToSkip > length) numToSkip = length; 
				    length = getLength();
					break;
				case GetLogMonitorMethod.POSITION_FROM_END:
				    numToSkip = length-getLength()-getStarting();
				    length = getLength();
					break;
				case GetLogMonitorMethod.POSITION_END:
				default:
				    numToSkip = length-getLength();
				    length = -1; // we're reading to EOF
					break;
			}
			// A request larger than the file starts at offset 0.
			if (numToSkip < 0)
			{
				numToSkip = 0;
			}
			fr = new FileReader(file);
			fr.skip(numToSkip);
			setProcessedBeginLocation(numToSkip);
			setProcessedEndLocation(numToSkip);
			Scanner sc = new Scanner(fr);
			s = sc.hasNextLine() ? sc.nextLine() : null;
			long soFar = 0;
			long actuallyRead = 0;
			if (getFilterByRegExp()) {
				filterPattern = Pattern.compile(getFilterString());
			}
			else {
				filterStr = getFilterString();
			}
			// The limit is checked before each line, so the last kept line may run past it;
			// newlines are not counted.
			while (s != null && (length < 0 || soFar < length))
			{
				// Counts every line read, filtered or not, with its terminator, so the end offset
				// stays in file terms.
				actuallyRead += sc.match().group().length(); // the line with its line end
				// Regex mode needs the whole line to match; substring mode needs the text anywhere
				// in the line.
				if ((filterStr != null || filterPattern != null) 
				  && ((filterStr != null && s.indexOf(filterStr) < 0) 
				   || (filterPattern != null && !filterPattern.matcher(s).matches()))) {
					s = sc.hasNextLine() ? sc.nextLine() : null;
					continue;
				}
				soFar += s.length();
				buff.append(s);
				buff.append("\n");
				s = sc.hasNextLine() ? sc.nextLine() : null;
			}
			setProcessedEndLocation(getProcessedBeginLocation()+actuallyRead);
			if (filterStr != null || filterPattern != null)
			{
				// Inserted after the loop because the end offset is only known once reading stops.
				buff.insert(0, ">>> Filtered content from offset " + getProcessedBeginLocation() + " to offset " + getProcessedEndLocation() + " <<<\n");
			}
		}
		catch (Exception e)
		{
			// Errors are returned inside the text, after any content already read, and are never
			// thrown.
			buff.append("\n** ERROR **\n" + e.getMessage());
		}
		finally
		{
			if (fr != null) 
			{
				try { fr.close(); }
				catch (Exception e) {}
			}
		}
		return(buff.toString());
	}
}
