/*
 * Stand-in for the maker's SOAP library (com.lanbelor.soap), which no registry serves: reads a
 * SOAP fault element: SOAP 1.2 (Code/Value, Reason/Text, Detail) or SOAP 1.1 (faultcode,
 * faultstring, detail).
 */
package com.lanbelor.soap.fault;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Fault
{
	private final Element element;
	private final Code code;
	private final Detail detail;

	public Fault(Element fault)
	{
		this.element = fault;
		Element code12 = child(fault, "Code");
		String codeValue = code12 != null ? text(child(code12, "Value")) : text(child(fault, "faultcode"));
		this.code = new Code(codeValue);
		Element reason12 = child(fault, "Reason");
		String reason = reason12 != null ? text(child(reason12, "Text")) : text(child(fault, "faultstring"));
		Element detailElem = child(fault, "Detail");
		if (detailElem == null)
		{
			detailElem = child(fault, "detail");
		}
		this.detail = new Detail(reason != null ? new Reason(reason) : null, detailElem);
	}

	/** The fault element itself. */
	public Element getElement()
	{
		return element;
	}

	/** The fault code, e.g. soap:Sender. */
	public Code getCode()
	{
		return code;
	}

	/** The reason text and the detail element of the fault. */
	public Detail getDetail()
	{
		return detail;
	}

	/** The first child element with that local name, or null. */
	private static Element child(Element parent, String localName)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
				if (name.equals(localName))
				{
					return (Element) n;
				}
			}
		}
		return null;
	}

	private static String text(Element e)
	{
		return e != null ? e.getTextContent().trim() : null;
	}

	/** The fault code. */
	public static class Code
	{
		private final String value;

		Code(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}

	/** The human-readable reason of the fault. */
	public static class Reason
	{
		private final String value;

		Reason(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}

	/** The reason (null when the fault has none) and the detail element (null when absent). */
	public static class Detail
	{
		private final Reason reason;
		private final Element element;

		Detail(Reason reason, Element element)
		{
			this.reason = reason;
			this.element = element;
		}

		public Reason getReason()
		{
			return reason;
		}

		public Element getElement()
		{
			return element;
		}
	}
}
