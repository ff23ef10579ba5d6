package com.taltelin.esps.monitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Both support flags return false, so a subclass must override them before either handler is ever
 * called.
 */
public abstract class MonitoredApplicationV2Base implements MonitoredApplicationV2 {

	// Provide raw text support.
	// Note that the inStream is not read.
	public boolean isRawTextRequestSupported()
	{
		return(false);
	}

	public void processRawTextRequest(InputStream inStream, OutputStream outStream) throws IOException
	{
		outStream.write("The application is alive.\n".getBytes());
	}

	// Provide HTML support
	// Note that the inStream is not read.
	public boolean isHTMLRequestSupported()
	{
		return(false);
	}

	protected void writeHTTPHeaders(OutputStream outStream) throws IOException
	{
		// Uses bare \n line ends. The blank line ends the headers and must precede the body
		// written next.
		outStream.write("HTTP/1.1 200 OK\nContent-Type: text/html\n\n".getBytes());
	}

	protected void writeHTMLStatus(OutputStream outStream) throws IOException
	{
		outStream.write("<html><body>The application is alive</body></html>".getBytes());
	}

	public void processHTTPRequest(InputStream inStream, OutputStream outStream) throws IOException
	{
		writeHTTPHeaders(outStream);
		writeHTMLStatus(outStream);
	}
}
