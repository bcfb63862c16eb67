/*
 * Stand-in for the maker's electronic-signature library (com.lanbelor.ets), which no registry
 * serves: adds a slot to the ResponseSlotList of the ebRS 3.0 RegistryResponse in a response.
 */
package com.lanbelor.ets;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.lanbelor.translog.log.msg.STL;

public class XdsESignature
{
	private static final String RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	private static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	private final STL stl;

	public XdsESignature(STL stl)
	{
		this.stl = stl;
	}

	/**
	 * Adds the slot name with the one value to the RegistryResponse's ResponseSlotList (made as its
	 * first child when absent); nothing when value is empty. replace: drop a slot of that name first.
	 */
	public void appendRetrieveResponseXmlWithResponseSlotList(Document doc, StringBuffer value, String name, boolean replace)
	{
		if (value == null || value.length() == 0)
		{
			return;
		}
		NodeList l = doc.getElementsByTagNameNS(RS, "RegistryResponse");
		if (l.getLength() == 0)
		{
			stl.warn("no RegistryResponse for slot " + name);
			return;
		}
		Element rr = (Element) l.item(0);
		NodeList sl = rr.getElementsByTagNameNS(RS, "ResponseSlotList");
		Element list = sl.getLength() > 0 ? (Element) sl.item(0) : null;
		if (list == null)
		{
			list = doc.createElementNS(RS, "rs:ResponseSlotList");
			rr.insertBefore(list, rr.getFirstChild());
		}
		for (Node n = list.getFirstChild(); replace && n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && name.equals(((Element) n).getAttribute("name")))
			{
				list.removeChild(n);
				break;
			}
		}
		Element slot = doc.createElementNS(RIM, "rim:Slot");
		slot.setAttribute("name", name);
		Element vl = doc.createElementNS(RIM, "rim:ValueList");
		Element v = doc.createElementNS(RIM, "rim:Value");
		v.setTextContent(value.toString());
		vl.appendChild(v);
		slot.appendChild(vl);
		list.appendChild(slot);
		stl.debug("slot " + name + " added to the RegistryResponse");
	}
}
