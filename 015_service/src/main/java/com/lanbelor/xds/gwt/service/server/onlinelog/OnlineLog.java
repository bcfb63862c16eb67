/*
 * Installs once, in init, a tee over System.out and System.err that copies each completed line
 * into a bounded queue shared by all requests while the flag started is set. A start request
 * clears the queue, sets the flag and streams queued lines until the flag drops or the client is
 * gone; any other request clears the flag, which ends every running stream, and answers at once.
 */
package com.lanbelor.xds.gwt.service.server.onlinelog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The console's log page: ?action=start streams the lines the service writes to stdout and
 * stderr (from the request on) as text until ?action=stop; stop answers at once.
 */
public class OnlineLog extends HttpServlet {
	/**
	 * Bounded at 10000 lines; offer drops new lines when full, so writers of stdout never block.
	 */
	private static final BlockingQueue<String> lines = new LinkedBlockingQueue<String>(10000);
	/**
	 * Volatile so a stop from one request thread is seen by the stream loop and the writers.
	 */
	private static volatile boolean started = false;
	private static boolean teeInstalled = false;

	/** stdout and stderr go on as before; each line written is also queued while started. */
	private static synchronized void installTee() {
		if (teeInstalled)
			return;
		System.setOut(tee(System.out));
		System.setErr(tee(System.err));
		teeInstalled = true;
	}

	private static PrintStream tee(final PrintStream orig) {
		return new PrintStream(new OutputStream() {
			private final java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();

			// Synchronized so concurrent writers do not mix bytes in the line buffer; bytes are
			// decoded as UTF-8 only at the line end, and \r is dropped so CRLF and LF lines look
			// alike.
			public synchronized void write(int b) {
				orig.write(b);
				if (b == '\n') {
					if (started)
						lines.offer(new String(line.toByteArray(), java.nio.charset.StandardCharsets.UTF_8));
					line.reset();
				} else if (b != '\r') {
					line.write(b);
				}
			}

			public void flush() {
				orig.flush();
			}
		}, true);
	}

	public void init() {
		installTee();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain; charset=UTF-8");
		PrintWriter out = response.getWriter();
		// A missing or unknown action counts as stop.
		if (!"start".equals(request.getParameter("action"))) {
			started = false;
			out.println("log stopped");
			return;
		}
		lines.clear();
		started = true;
		out.println("log started");
		out.flush();
		try {
			// checkError flushes and turns true once writing to the client fails, ending the loop.
			while (started && !out.checkError()) {
				// The one-second poll lets the loop see a stop within a second even when no line
				// arrives.
				String l = lines.poll(1, TimeUnit.SECONDS);
				if (l != null) {
					out.println(l);
					out.flush();
				}
			}
		} catch (InterruptedException e) {
			// Keeps the interrupt status for the container after leaving the loop.
			Thread.currentThread().interrupt();
		}
	}
}
