package com.taltelin.esps.monitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides support for getting status in
 * either raw text or HTML.
 **/
public interface MonitoredApplicationV2 extends MonitoredApplication
{
	// Provide raw text support
	public abstract boolean isRawTextRequestSupported();
	/**
	 * Used for a connection whose first two bytes are not the serialization header. Neither
	 * handler is called unless its support flag is true.
	 */
	public abstract void processRawTextRequest(InputStream inStream, OutputStream outStream) throws IOException;

	// Provide HTML support
	public abstract boolean isHTMLRequestSupported();
	/**
	 * Takes precedence over raw text when the request begins with "GET".
	 */
	public abstract void processHTTPRequest(InputStream inStream, OutputStream outStream) throws IOException;
}
