package com.lanbelor.xds.gwt.service.server.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.lanbelor.xds.gwt.service.client.service.RespChild;

/**
 * XML helpers of the console's servlets: parsing and writing, ebXML RIM lookups, and the tree
 * entries (patients, documents, submission sets, folders) built from a stored-query response.
 */
public class XMLTool {
	private static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	private static final String SCHEME_SUB_PATIENT = "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446";
	private static final String SCHEME_DOC_UNIQUEID = "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab";

	public static Document createDocumentFromString(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/** The element or document as UTF-8 XML without declaration. */
	public static byte[] getElementAsByte(Node node) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		OutputFormat format = new OutputFormat();
		format.setEncoding("UTF-8");
		format.setOmitXMLDeclaration(true);
		XMLSerializer serializer = new XMLSerializer(bout, format);
		serializer.setNamespaces(true);
		if (node instanceof Document)
			serializer.serialize((Document) node);
		else
			serializer.serialize((Element) node);
		return bout.toByteArray();
	}

	public static SOAPElement getFirstSoapBodyElement(SOAPMessage msg) throws Exception {
		Iterator<?> iter = msg.getSOAPBody().getChildElements();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof SOAPElement)
				return (SOAPElement) obj;
		}
		return null;
	}

	/** The RIM 3.0 elements of that name below e; without any, those of that name in no namespace. */
	public static NodeList getElementsByTagName(Element e, String name) {
		NodeList nl = e.getElementsByTagNameNS(RIM, name);
		if (nl.getLength() > 0)
			return nl;
		return e.getElementsByTagName(name);
	}

	/** The Value texts of the Slot of that name below e, joined; "" when there is none. */
	public static String getSlotValue(Element e, String slotName) throws Exception {
		NodeList nl = getElementsByTagName(e, "Slot");
		String value = "";
		for (int i = 0; i < nl.getLength(); i++) {
			Element slot = (Element) nl.item(i);
			if (!slotName.equals(slot.getAttribute("name")))
				continue;
			NodeList values = getElementsByTagName(slot, "Value");
			for (int j = 0; j < values.getLength(); j++)
				value = value.concat(values.item(j).getTextContent());
		}
		return value;
	}

	/** The attribute attr of the ExternalIdentifier of that scheme below ex, null when there is none. */
	public static String getExternalIdentifierValue(Element ex, String scheme, String attr) {
		NodeList nl = getElementsByTagName(ex, "ExternalIdentifier");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			if (scheme.equals(e.getAttribute("identificationScheme")))
				return e.getAttribute(attr);
		}
		return null;
	}

	/** One entry (type PAT) per distinct patient id of the submission sets in the response. */
	public static RespChild[] getPatientIDs(SOAPMessage msg) throws Exception {
		LinkedHashSet<String> ids = new LinkedHashSet<String>();
		NodeList nl = getElementsByTagName(getFirstSoapBodyElement(msg), "RegistryPackage");
		for (int i = 0; i < nl.getLength(); i++) {
			String pid = getExternalIdentifierValue((Element) nl.item(i), SCHEME_SUB_PATIENT, "value");
			if (pid != null && pid.length() > 0)
				ids.add(pid);
		}
		ArrayList<RespChild> list = new ArrayList<RespChild>();
		for (String pid : ids) {
			RespChild c = new RespChild();
			c.type = "PAT";
			c.id = pid;
			c.label = pid;
			list.add(c);
		}
		return list.toArray(new RespChild[0]);
	}

	/** One entry per document entry (ExtrinsicObject) of the response. */
	public static RespChild[] getExtrinsicIDsAndHomeIDs(SOAPMessage msg, String type) throws Exception {
		ArrayList<RespChild> list = new ArrayList<RespChild>();
		NodeList nl = getElementsByTagName(getFirstSoapBodyElement(msg), "ExtrinsicObject");
		for (int i = 0; i < nl.getLength(); i++) {
			Element ex = (Element) nl.item(i);
			RespChild c = _child(ex, type);
			c.uri = getSlotValue(ex, "URI");
			c.repuid = getSlotValue(ex, "repositoryUniqueId");
			String uid = getExternalIdentifierValue(ex, SCHEME_DOC_UNIQUEID, "value");
			c.docUniqueID = uid == null ? "" : uid;
			c.mime = ex.getAttribute("mimeType");
			c.formatCode = _classificationCode(ex, "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d");
			list.add(c);
		}
		return list.toArray(new RespChild[0]);
	}

	/** One entry per submission set or folder (RegistryPackage) of the response. */
	public static RespChild[] getRegistryPackageIDsAndHomeIDs(SOAPMessage msg, String type) throws Exception {
		ArrayList<RespChild> list = new ArrayList<RespChild>();
		NodeList nl = getElementsByTagName(getFirstSoapBodyElement(msg), "RegistryPackage");
		for (int i = 0; i < nl.getLength(); i++)
			list.add(_child((Element) nl.item(i), type));
		return list.toArray(new RespChild[0]);
	}

	/** id, lid, home, status, the label (its own name, else id, with the status) and the object as XML. */
	private static RespChild _child(Element o, String type) throws Exception {
		RespChild c = new RespChild();
		c.type = type;
		c.id = o.getAttribute("id");
		c.lid = o.getAttribute("lid");
		c.home = o.getAttribute("home");
		c.status = o.getAttribute("status");
		String name = "";
		for (Node n = o.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "Name".equals(n.getLocalName())) {
				NodeList ls = getElementsByTagName((Element) n, "LocalizedString");
				if (ls.getLength() > 0)
					name = ((Element) ls.item(0)).getAttribute("value");
			}
		String status = c.status.substring(c.status.lastIndexOf(':') + 1);
		c.label = (name.length() > 0 ? name : c.id) + (status.length() > 0 ? " (" + status + ")" : "");
		c.xmlMess = new String(getElementAsByte(o), "UTF-8");
		return c;
	}

	/** The code (nodeRepresentation) of the Classification of that scheme below o, "" without one. */
	private static String _classificationCode(Element o, String scheme) {
		NodeList nl = getElementsByTagName(o, "Classification");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			if (scheme.equals(e.getAttribute("classificationScheme")))
				return e.getAttribute("nodeRepresentation");
		}
		return "";
	}

	/**
	 * Copies src (deep) into target under parent. Each element of the copy that has an id gets a
	 * new urn:uuid id, recorded in oldToNew (old -> new); then every other attribute of the copy
	 * whose value is an old id recorded so far (references such as classifiedObject,
	 * registryObject, sourceObject, targetObject, lid) is changed to the new id.
	 */
	public static void mergeAndChangeIDs(Document target, Element parent, Element src, HashMap oldToNew) {
		Element copy = (Element) target.importNode(src, true);
		parent.appendChild(copy);
		ArrayList<Element> all = new ArrayList<Element>();
		all.add(copy);
		NodeList nl = copy.getElementsByTagName("*");
		for (int i = 0; i < nl.getLength(); i++)
			all.add((Element) nl.item(i));
		for (Element e : all) {
			String id = e.getAttribute("id");
			if (id.length() > 0) {
				String nid = "urn:uuid:" + UUID.randomUUID();
				oldToNew.put(id, nid);
				e.setAttribute("id", nid);
			}
		}
		for (Element e : all) {
			NamedNodeMap attrs = e.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr a = (Attr) attrs.item(i);
				if (!a.getName().equals("id") && oldToNew.containsKey(a.getValue()))
					a.setValue((String) oldToNew.get(a.getValue()));
			}
		}
	}

	/** {address, subscription id} of a Subscribe response; the id is null when the response has none. */
	public static String[] getSubscriptionReferenceURLandID(SOAPMessage msg) throws Exception {
		Element body = msg.getSOAPBody();
		NodeList refs = body.getElementsByTagNameNS("http://docs.oasis-open.org/wsn/b-2", "SubscriptionReference");
		if (refs.getLength() == 0)
			throw new Exception("No SubscriptionReference in the response: "
					+ new String(getElementAsByte(body), "UTF-8"));
		NodeList addr = ((Element) refs.item(0)).getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "Address");
		NodeList ids = msg.getSOAPPart().getEnvelope().getElementsByTagNameNS("*", "SubscriptionId");
		return new String[] { addr.getLength() == 0 ? null : addr.item(0).getTextContent().trim(),
				ids.getLength() == 0 ? null : ids.item(0).getTextContent().trim() };
	}
}
