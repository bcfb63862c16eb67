/*
 * Runs AppReleaseInfo.main with -t while System.out is captured in a buffer, then checks that the
 * text names the project, version, build number and build date, each value ending its line.
 */
package com.lanbelor.releaseinfo.dtosbase;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

public class AppReleaseInfoTest
{
	@Test
	public void mainWithTextOptionPrintsOwnReleaseInfo() throws Exception
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try
		{
			AppReleaseInfo.main(new String[] { "-t" });
		}
		finally
		{
			// Restored in finally so a throwing main still leaves System.out as before for other
			// tests.
			System.setOut(old);
		}
		String out = buf.toString(StandardCharsets.UTF_8);
		assertTrue(out.matches("(?s).*Project:\\s+DtosBase\\R.*"), out);
		assertTrue(out.matches("(?s).*Version:\\s+6\\.0\\.0\\R.*"), out);
		assertTrue(out.matches("(?s).*Build number:\\s+954\\R.*"), out);
		assertTrue(out.matches("(?s).*Build date:\\s+2023-02-13T14:05:45\\.147Z\\R.*"), out);
	}
}
