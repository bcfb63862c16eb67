/*
 * Stand-in for the maker's DICOM audit message (com.lanbelor.audit.dicomsupp95.Audit), which no
 * registry serves. It holds one built DICOM PS3.15 AuditMessage; the subclasses in
 * com.lanbelor.audit.dicomsupp95.xds build it for the IHE XDS transactions.
 */
package com.lanbelor.audit.dicomsupp95;

import org.w3c.dom.Element;

public class Audit
{
	private final Element message;

	protected Audit(Element message)
	{
		this.message = message;
	}

	/**
	 * The AuditMessage element, the document element of its own document.
	 */
	public Element getXML()
	{
		return message;
	}
}
