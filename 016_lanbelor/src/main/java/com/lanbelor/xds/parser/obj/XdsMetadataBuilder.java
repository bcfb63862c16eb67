/*
 * Static helpers that build ebRIM 3.0 Slot elements, each holding a ValueList with one Value per
 * given string.
 */
package com.lanbelor.xds.parser.obj;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class XdsMetadataBuilder
{
	private XdsMetadataBuilder() {}

	/**
	 * Creates the Slot/ValueList/Value nodes with doc as their owner but leaves the slot
	 * unattached, so the caller must append it where it belongs.
	 */
	public static Element createSlot(Document doc, String name, String value)
	{
		Element slot = doc.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","Slot");
		slot.setAttribute("name",name);
		Element list = doc.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","ValueList");
		slot.appendChild(list);
		Element valueE = doc.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","Value");
		list.appendChild(valueE);
		valueE.setTextContent(value);
		return slot;
	}

	/**
	 * Builds the same shape with one Value per list entry, in list order; an empty list gives a
	 * Slot with an empty ValueList.
	 */
	public static Element createSlot(Document doc, String name, List<String> valuesList)
	{
		Element slot = doc.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","Slot");
		slot.setAttribute("name",name);
		Element list = doc.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","ValueList");
		slot.appendChild(list);
		for(String val:valuesList)
		{
			Element value = doc.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","Value");
			list.appendChild(value);
			value.setTextContent(val);
		}
		return slot;
	}


}
