/*
 * Stand-in for the factory of the maker's older ATNA client (com.lanbelor.atna.client.AuditFac),
 * which no registry serves. An audit event name stands for an audit message template: the file
 * <name>.xml in the folder that the system property atna.client.events.dir names, or else the
 * class path resource atna/events/<name>.xml. The template is a DICOM AuditMessage whose
 * attribute values and texts may hold ${KEY} placeholders, filled in when the audit is sent.
 */
package com.lanbelor.atna.client;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.translog.log.msg.STL;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class AuditFac
{
	public static final String EVENTS_DIR_PROPERTY = "atna.client.events.dir";
	private static final String EVENTS_RESOURCE = "atna/events/";

	/**
	 * A new audit for the event, or null when no template has that name (a name other than
	 * letters, digits, '.', '_' and '-' is unknown too). A template that does not parse throws.
	 */
	public static Audit create(String auditEvent, STL log) throws Exception
	{
		if (auditEvent == null || !auditEvent.matches("[A-Za-z0-9._-]+") || auditEvent.startsWith("."))
		{
			log.warn("Unknown audit event " + auditEvent);
			return null;
		}
		try (InputStream in = open(auditEvent + ".xml"))
		{
			if (in == null)
			{
				log.warn("Unknown audit event " + auditEvent);
				return null;
			}
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document template = dbf.newDocumentBuilder().parse(in);
			return new Audit(template);
		}
	}

	private static InputStream open(String fileName) throws Exception
	{
		String dir = System.getProperty(EVENTS_DIR_PROPERTY);
		if (dir != null)
		{
			File f = new File(dir, fileName);
			if (f.isFile())
				return new FileInputStream(f);
		}
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null)
			cl = AuditFac.class.getClassLoader();
		return cl.getResourceAsStream(EVENTS_RESOURCE + fileName);
	}
}
