/*
 * Stand-in for the maker's audit trail client (com.lanbelor.audit.client.AuditTrail), which no
 * registry serves. It sends an audit message (DICOM PS3.15 AuditMessage) to the audit record
 * repository as an RFC 5424 syslog message over UDP (RFC 5426), as IHE ATNA specifies.
 */
package com.lanbelor.audit.client;

import com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class AuditTrail
{
	/** Facility 10 (security/authorization) and severity 5 (notice): 10 * 8 + 5. */
	private static final int PRIORITY = 85;
	private static final String APP_NAME = "XDS";
	private static final String MSG_ID = "IHE+RFC-3881";
	private static final byte[] BOM = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

	private static final AuditTrail INSTANCE = new AuditTrail();

	private AuditTrail()
	{
	}

	public static AuditTrail getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Sends one datagram to the configured host and port. A message larger than a UDP datagram,
	 * an unknown host or a network error throws IOException.
	 */
	public void send(Document auditMessage, AuditRepositoryClientConfiguration conf) throws IOException
	{
		byte[] data = toSyslog(auditMessage);
		InetAddress address = InetAddress.getByName(conf.getHost());
		try (DatagramSocket socket = new DatagramSocket())
		{
			socket.send(new DatagramPacket(data, data.length, address, conf.getPort()));
		}
	}

	/**
	 * HEADER (PRI, version 1, time stamp, host name, app name, process id, message id), no
	 * structured data, then the message as UTF-8 with a byte order mark (RFC 5424, MSG-UTF8).
	 */
	private static byte[] toSyslog(Document auditMessage) throws IOException
	{
		String header = "<" + PRIORITY + ">1 " + Instant.now().truncatedTo(ChronoUnit.MILLIS) + " " + hostName()
				+ " " + APP_NAME + " " + ProcessHandle.current().pid() + " " + MSG_ID + " - ";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header.getBytes(StandardCharsets.US_ASCII));
		out.write(BOM);
		out.write(serialize(auditMessage).getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	private static String serialize(Document doc) throws IOException
	{
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(w));
			return w.toString();
		}
		catch (TransformerException e)
		{
			throw new IOException("Cannot serialize the audit message", e);
		}
	}

	/**
	 * The local host name, or "-" (the syslog NILVALUE) when it cannot be found.
	 */
	private static String hostName()
	{
		try
		{
			String name = InetAddress.getLocalHost().getHostName();
			return name == null || name.isEmpty() ? "-" : name.replace(' ', '_');
		}
		catch (UnknownHostException e)
		{
			return "-";
		}
	}
}
