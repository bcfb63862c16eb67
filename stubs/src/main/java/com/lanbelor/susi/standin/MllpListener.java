/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * HL7 v2 listener of a service. It accepts MLLP connections on 127.0.0.1 (frames 0x0B message
 * 0x1C 0x0D), hands each message to the service (processV2) and sends its acknowledgement back
 * in a frame. Messages are read as UTF-8, or ISO-8859-1 when MSH-18 names 8859.
 */
package com.lanbelor.susi.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

final class MllpListener
{
	private static final int START = 0x0B;
	private static final int END = 0x1C;
	private static final int CR = 0x0D;

	private final SusiService service;
	private final STL stl;
	private final ServerSocket server;
	private final ExecutorService threads;
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private volatile boolean closed;

	/** Binds 127.0.0.1:port (0: a free port); start() begins accepting. */
	MllpListener(SusiService service, int port, STL stl) throws IOException
	{
		this.service = service;
		this.stl = stl;
		server = new ServerSocket(port, 50, InetAddress.getByName(SusiHost.HOST));
		threads = Executors.newCachedThreadPool(SusiHost.threads("susi-mllp-" + server.getLocalPort()));
	}

	int port()
	{
		return server.getLocalPort();
	}

	void start()
	{
		threads.execute(this::accept);
	}

	void close()
	{
		closed = true;
		try
		{
			server.close();
		}
		catch (IOException e)
		{
			stl.debug("closing MLLP listener: " + e);
		}
		for (Socket s : open)
		{
			try
			{
				s.close();
			}
			catch (IOException e)
			{
				stl.debug("closing MLLP connection: " + e);
			}
		}
		threads.shutdownNow();
	}

	private void accept()
	{
		while (!closed)
		{
			try
			{
				final Socket s = server.accept();
				open.add(s);
				threads.execute(() -> serve(s));
			}
			catch (IOException e)
			{
				if (!closed)
				{
					stl.error("MLLP accept on port " + port() + " failed", e);
				}
			}
		}
	}

	private void serve(Socket s)
	{
		String remote = s.getInetAddress().getHostAddress();
		try (Socket socket = s)
		{
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] frame;
			while ((frame = readFrame(in)) != null)
			{
				String latin = new String(frame, StandardCharsets.ISO_8859_1).replaceFirst("^\\s+", "");
				V2TransactionData data;
				Charset cs;
				try
				{
					cs = new V2TransactionData(latin, remote).field("MSH", 18).contains("8859") ? StandardCharsets.ISO_8859_1
							: StandardCharsets.UTF_8;
					data = new V2TransactionData(new String(frame, cs).replaceFirst("^\\s+", ""), remote);
				}
				catch (IllegalArgumentException e)
				{
					stl.warn("MLLP from " + remote + ": " + e.getMessage() + "; closing the connection");
					return;
				}
				try
				{
					service.processV2(data);
				}
				catch (RuntimeException e)
				{
					stl.error("HL7 v2 message " + data.rqMsgID() + " failed", e);
					data.setErrorRsp(String.valueOf(e));
				}
				if (data.rspMessage() == null)
				{
					data.setSuccessRsp();
				}
				out.write(START);
				out.write(data.rspMessage().getBytes(cs));
				out.write(END);
				out.write(CR);
				out.flush();
			}
		}
		catch (IOException e)
		{
			if (!closed)
			{
				stl.warn("MLLP connection from " + remote + ": " + e);
			}
		}
		finally
		{
			open.remove(s);
		}
	}

	/** The next frame's content, or null at the end of the stream before a frame starts. */
	private static byte[] readFrame(InputStream in) throws IOException
	{
		int b;
		while ((b = in.read()) != START)
		{
			if (b < 0)
			{
				return null;
			}
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		while (true)
		{
			b = in.read();
			if (b < 0)
			{
				throw new EOFException("MLLP frame without end");
			}
			if (b == END)
			{
				int next = in.read();
				if (next == CR || next < 0)
				{
					return buf.toByteArray();
				}
				buf.write(b);
				b = next;
			}
			buf.write(b);
		}
	}
}
