/*
 * Opens the console's online log with a start request on another thread, prints twenty numbered
 * lines to standard output, then sends stop from this thread. The start request's body is read
 * only after stop, and it must begin with the start marker and contain the last printed line.
 */
package com.lanbelor.xds.gwt.service.server.onlinelog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.xds.gwt.service.server.Console;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The logging page: the console's output lines stream while the log is started, and stop ends the stream. */
class OnlineLogTest {
	@Test
	void linesWrittenWhileStartedAreStreamedUntilStop() throws Exception {
		Console.port();
		CompletableFuture<String> log = CompletableFuture.supplyAsync(() -> {
			try {
				return Console.get("OnlineLog?action=start");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		for (int i = 0; i < 20; i++) {
			System.out.println("console line " + i);
			Thread.sleep(100);
		}
		assertEquals("log stopped\n", Console.get("OnlineLog?action=stop"));
		String lines = log.get(10, TimeUnit.SECONDS);
		assertTrue(lines.startsWith("log started\n") && lines.contains("console line 19\n"), lines);
	}
}
