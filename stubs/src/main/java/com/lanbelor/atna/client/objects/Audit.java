/*
 * Stand-in for an audit of the maker's older ATNA client (com.lanbelor.atna.client.objects.Audit),
 * which no registry serves. It holds an audit message made from a template by AuditFac; on send,
 * each ${KEY} placeholder in an attribute value or text is replaced by the value of the first
 * resolver that knows the key (by "" when none does), an empty EventDateTime gets the current
 * time, and the message goes to the audit repository through AuditTrail.
 */
package com.lanbelor.atna.client.objects;

import com.lanbelor.KeyValuesResolver;
import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration;
import com.lanbelor.translog.log.msg.STL;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Audit
{
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	private final Document message;
	private final List<KeyValuesResolver> resolvers = new ArrayList<KeyValuesResolver>();

	public Audit(Document message)
	{
		this.message = message;
	}

	/**
	 * The EventIdentification element of the message; added as the first child when the template
	 * has none.
	 */
	public EventIdentification getEventIdentification()
	{
		Element root = message.getDocumentElement();
		NodeList list = root.getElementsByTagNameNS("*", "EventIdentification");
		Element e;
		if (list.getLength() > 0)
			e = (Element) list.item(0);
		else
		{
			e = message.createElementNS(root.getNamespaceURI(), "EventIdentification");
			root.insertBefore(e, root.getFirstChild());
		}
		return new EventIdentification(e);
	}

	public void addValuesResolver(KeyValuesResolver resolver)
	{
		resolvers.add(resolver);
	}

	public void send(STL log) throws Exception
	{
		resolve(message.getDocumentElement());
		Element event = (Element) message.getDocumentElement().getElementsByTagNameNS("*", "EventIdentification").item(0);
		if (event != null && event.getAttribute("EventDateTime").isEmpty())
			event.setAttribute("EventDateTime", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
		AuditTrail.getInstance().send(message, AuditRepositoryClientConfiguration.getInstance());
		log.info("Audit " + message.getDocumentElement().getNodeName() + " sent");
	}

	private void resolve(Node node) throws Exception
	{
		if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
			node.setNodeValue(fill(node.getNodeValue()));
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null)
		{
			for (int i = 0; i < attributes.getLength(); i++)
			{
				Node a = attributes.item(i);
				a.setNodeValue(fill(a.getNodeValue()));
			}
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			resolve(child);
		}
	}

	private String fill(String text) throws Exception
	{
		Matcher m = PLACEHOLDER.matcher(text);
		if (!m.find())
			return text;
		StringBuilder sb = new StringBuilder();
		do
		{
			m.appendReplacement(sb, Matcher.quoteReplacement(valueOf(m.group(1))));
		}
		while (m.find());
		m.appendTail(sb);
		return sb.toString();
	}

	private String valueOf(String key) throws Exception
	{
		for (KeyValuesResolver r : resolvers)
		{
			String value = r.resolveKey(key);
			if (value != null)
				return value;
		}
		return "";
	}
}
