/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * received HL7 v2 message (ER7: segments, fields, repetitions, components as its MSH declares),
 * its sender's address, and the acknowledgement to send back (AA or AE).
 */
package com.lanbelor.susi.hl7.v2.srv.transaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;

public class V2TransactionData extends SusiTransactionData
{
	private final String message;
	private final String remoteAddress;
	private final List<String[]> segments = new ArrayList<String[]>();
	private final char field;
	private final String component;
	private final String repetition;
	private final String subcomponent;
	private String rsp;

	public V2TransactionData(String message, String remoteAddress)
	{
		this.message = message;
		this.remoteAddress = remoteAddress;
		if (message == null || !message.startsWith("MSH") || message.length() < 8)
		{
			throw new IllegalArgumentException("not an HL7 v2 message (no MSH segment first)");
		}
		field = message.charAt(3);
		String enc = message.substring(4, message.indexOf(field, 4));
		component = enc.length() > 0 ? enc.substring(0, 1) : "^";
		repetition = enc.length() > 1 ? enc.substring(1, 2) : "~";
		subcomponent = enc.length() > 3 ? enc.substring(3, 4) : "&";
		for (String s : message.split("[\r\n]+"))
		{
			if (!s.isEmpty())
			{
				segments.add(s.split(Pattern.quote(String.valueOf(field)), -1));
			}
		}
	}

	/** Field n (HL7 numbering) of the first segment with this name, "" when absent. */
	public String field(String segment, int n)
	{
		for (String[] s : segments)
		{
			if (s[0].equals(segment))
			{
				int i = segment.equals("MSH") ? n - 1 : n;
				return i >= 0 && i < s.length ? s[i] : "";
			}
		}
		return "";
	}

	private String comp(String value, int n)
	{
		String[] c = value.split(Pattern.quote(component), -1);
		return n <= c.length ? c[n - 1] : "";
	}

	public String rqMsgID()
	{
		return field("MSH", 10);
	}

	public String rqSndApp()
	{
		return field("MSH", 3);
	}

	public String rqSndFac()
	{
		return field("MSH", 4);
	}

	public String rqRecApp()
	{
		return field("MSH", 5);
	}

	public String rqRecFac()
	{
		return field("MSH", 6);
	}

	/** Message code and trigger event, e.g. "ADT^A01". */
	public String rqMsgType()
	{
		String t = field("MSH", 9);
		String trigger = comp(t, 2);
		return trigger.isEmpty() ? comp(t, 1) : comp(t, 1) + "^" + trigger;
	}

	public String rqRemoteAddress()
	{
		return remoteAddress;
	}

	/** The repetitions of a CX field (e.g. PID-3, MRG-1) as patient ids. */
	public List<PatID> patIDs(String segment, int n)
	{
		List<PatID> l = new ArrayList<PatID>();
		for (String cx : repetitions(segment, n))
		{
			String hd = comp(cx, 4);
			String[] sub = hd.split(Pattern.quote(subcomponent), -1);
			l.add(new PatIdImpl(comp(cx, 1), sub.length > 1 && !sub[1].isEmpty() ? sub[1] : null, sub[0].isEmpty() ? null : sub[0]));
		}
		return l;
	}

	/** The non-empty repetitions of a field. */
	public List<String> repetitions(String segment, int n)
	{
		List<String> l = new ArrayList<String>();
		for (String r : field(segment, n).split(Pattern.quote(repetition), -1))
		{
			if (!r.isEmpty())
			{
				l.add(r);
			}
		}
		return l;
	}

	/** The patient ids of PID-3. */
	public List<PatID> rqMsgPIDs()
	{
		return patIDs("PID", 3);
	}

	/** Acknowledges the message as accepted (MSA AA). */
	public void setSuccessRsp()
	{
		rsp = ack("AA", null);
	}

	/** Acknowledges the message as failed (MSA AE) with a text. */
	public void setErrorRsp(String text)
	{
		rsp = ack("AE", text);
	}

	/** The acknowledgement to send back, or null. */
	public String rspMessage()
	{
		return rsp;
	}

	private String ack(String code, String text)
	{
		String f = String.valueOf(field);
		String enc = message.substring(4, message.indexOf(field, 4));
		String trigger = comp(field("MSH", 9), 2);
		StringBuilder sb = new StringBuilder();
		sb.append("MSH").append(f).append(enc).append(f).append(rqRecApp()).append(f).append(rqRecFac()).append(f)
				.append(rqSndApp()).append(f).append(rqSndFac()).append(f)
				.append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).append(f).append(f).append("ACK")
				.append(trigger.isEmpty() ? "" : component + trigger).append(component).append("ACK").append(f)
				.append(UUID.randomUUID().toString().replace("-", "").substring(0, 20)).append(f).append(field("MSH", 11))
				.append(f).append(field("MSH", 12)).append('\r');
		sb.append("MSA").append(f).append(code).append(f).append(rqMsgID());
		if (text != null)
		{
			sb.append(f).append(text.replace(f, " ").replace(component, " ").replace(repetition, " ")
					.replace(subcomponent, " ").replace('\r', ' ').replace('\n', ' '));
		}
		sb.append('\r');
		return sb.toString();
	}
}
