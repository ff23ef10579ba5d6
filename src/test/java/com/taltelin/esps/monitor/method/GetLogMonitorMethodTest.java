/*
 * Checks GetLogMonitorMethod.getLog against small files written under a TemporaryFolder that JUnit
 * clears after each test. The tests cover how the position constant, starting offset and length
 * pick a region, and how substring and regular-expression filters report the byte range they
 * scanned. They also cover the text returned for a missing file and the rows that
 * GetCFStatisticsMonitorMethod parses from statistics lines.
 */
package com.taltelin.esps.monitor.method;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetLogMonitorMethodTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String write(String content) throws Exception
	{
		File file = folder.newFile();
		FileWriter writer = new FileWriter(file);
		writer.write(content);
		writer.close();
		return(file.getPath());
	}

	/**
	 * Sets the three values that choose the region getLog reads.
	 */
	private static GetLogMonitorMethod method(int position, long starting, long length)
	{
		GetLogMonitorMethod method = new GetLogMonitorMethod(0);
		method.setPosition(position);
		method.setStarting(starting);
		method.setLength(length);
		return(method);
	}

	/**
	 * The log is 32 bytes long, and its lines start at offsets 0, 9, 17 and 23, which the
	 * expectations below are measured against.
	 */
	private static final String LOG = "line one\nerr two\nthree\nerr four\n";

	@Test
	public void positions() throws Exception
	{
		String file = write(LOG);
		// The expected texts run to the end of the line where the read stops: 0+12 and 9+5 both
		// end inside "err two". FROM_END 6 with length 9 starts at 32−6−9 = 17 ("three"), and END
		// with length 9 starts at 32−9 = 23.
		assertEquals("line one\nerr two\n", method(GetLogMonitorMethod.POSITION_BEGIN, 0, 12).getLog(file));
		assertEquals("err two\n", method(GetLogMonitorMethod.POSITION_FROM_BEGIN, 9, 5).getLog(file));
		assertEquals("three\nerr four\n", method(GetLogMonitorMethod.POSITION_FROM_END, 6, 9).getLog(file));
		assertEquals("err four\n", method(GetLogMonitorMethod.POSITION_END, 0, 9).getLog(file));
	}

	@Test
	public void filtersGiveTheirOffsets() throws Exception
	{
		String file = write(LOG);
		GetLogMonitorMethod substring = method(GetLogMonitorMethod.POSITION_BEGIN, 0, 1000);
		substring.setFilterString("err");
		// The header gives the range scanned, from 0 to the file end at 32, followed by only the
		// lines containing "err".
		assertEquals(">>> Filtered content from offset 0 to offset 32 <<<\nerr two\nerr four\n", substring.getLog(file));

		GetLogMonitorMethod regExp = method(GetLogMonitorMethod.POSITION_FROM_BEGIN, 9, 1000);
		regExp.setFilterString("e.*o");
		regExp.setFilterByRegExp(true);
		// From offset 9 only "err two" is kept, although "err four" also contains an e followed by
		// an o, so the expectation requires the pattern to match a whole line; the scan still ends
		// at 32.
		assertEquals(">>> Filtered content from offset 9 to offset 32 <<<\nerr two\n", regExp.getLog(file));
		assertEquals(32, regExp.getProcessedEndLocation());

		GetLogMonitorMethod crlf = method(GetLogMonitorMethod.POSITION_BEGIN, 0, 7);
		crlf.setFilterString("err");
		// With CRLF endings, "err two" ends at offset 19, the reported end, and it comes back with
		// a bare \n.
		assertEquals(">>> Filtered content from offset 0 to offset 19 <<<\nerr two\n", crlf.getLog(write(LOG.replace("\n", "\r\n"))));
	}

	@Test
	public void missingFile() throws Exception
	{
		String file = new File(folder.getRoot(), "missing.log").getPath();
		// A missing file yields this message as the log text instead of an exception.
		assertEquals("** Log File not found: " + file + " **", method(GetLogMonitorMethod.POSITION_END, 0, 500).getLog(file));
	}

	private String statistics(String file, int numSamples)
	{
		List rows = new ArrayList();
		// Each element is an Object[] row; Arrays.asList makes each row print its values.
		Collection results = (Collection)new GetCFStatisticsMonitorMethod("ADSPortal", numSamples).getLog(file);
		for (Iterator it = results.iterator(); it.hasNext(); )
		{
			rows.add(Arrays.asList((Object[])it.next()));
		}
		return(rows.toString());
	}

	@Test
	public void cfStatisticsWithTabsOrSpaces() throws Exception
	{
		String [] separators = {"\t", " "};
		for (int loop=0; loop<separators.length; loop++)
		{
			String s = separators[loop];
			String file = write("[2024-01-01 10:00]" + s + "ADSPortal" + s + "sessions=5" + s + "requests=10" + s + "errors=0\n"
				+ "[2024-01-01 10:05]" + s + "Other" + s + "sessions=1" + s + "requests=1" + s + "errors=1\n"
				+ "[2024-01-01 10:10]" + s + "ADSPortal" + s + "sessions=7" + s + "requests=12" + s + "errors=1\n");
			// The first row holds the key names, and later rows hold the timestamp without
			// brackets followed by the values. The Other line is skipped, and with numSamples 1
			// only the last ADSPortal row remains; tabs and spaces separate fields alike.
			assertEquals("[[sessions, requests, errors], [2024-01-01 10:00, 5, 10, 0], [2024-01-01 10:10, 7, 12, 1]]",
				statistics(file, 10));
			assertEquals("[[sessions, requests, errors], [2024-01-01 10:10, 7, 12, 1]]", statistics(file, 1));
		}
	}
}
