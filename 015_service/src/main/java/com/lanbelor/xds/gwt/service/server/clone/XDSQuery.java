/*
 * Registry and repository helpers used by the copy. Each query method builds a stored-query text
 * with XdsSoapMessagesStored, sends it through XdsSoap with the WSDL and SOAP 1.2 flags set, and
 * returns the raw response. storeDocsLocal retrieves each document from the source repository,
 * writes it under path and maps the file path to its MIME type. Static helpers read slot values,
 * serialize elements and find the first body element. Their tag lookups use the rim 3.0 namespace
 * first and fall back to the plain tag name.
 */
package com.lanbelor.xds.gwt.service.server.clone;

import com.lanbelor.xds.gwt.service.server.attach.WsdlComm;
import com.lanbelor.xds.gwt.service.server.service.XMLTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XDSQuery {

	/**
	 * Same request path as querySubset, with the query text from getAll.
	 */
	public SOAPMessage queryAll(String regurl, String patID, boolean useFastInfoSet) throws Exception {

		XdsSoapMessagesStored mess = new XdsSoapMessagesStored();
		StringBuffer sb = mess.getAll(patID, null, true);

		String user = null;
		String pwd = null;
		boolean isWSDL = true;
		boolean isSOAP12 = true;

		XdsSoap soap = new XdsSoap(user, pwd, regurl, isWSDL, isSOAP12);
		SOAPMessage responseM = soap.SoapQueryRequest(sb, useFastInfoSet);
		return responseM;
	}

	/**
	 * isLeafClass is passed to getSubset. fetch passes false and reads the submission set ids from
	 * the ObjectRef elements of the response.
	 */
	public SOAPMessage querySubset(String regurl, String patID, boolean useFastInfoSet, boolean isLeafClass)
			throws Exception {

		XdsSoapMessagesStored mess = new XdsSoapMessagesStored();
		StringBuffer sb = mess.getSubset(patID, null, isLeafClass);

		String user = null;
		String pwd = null;
		boolean isWSDL = true;
		boolean isSOAP12 = true;

		XdsSoap soap = new XdsSoap(user, pwd, regurl, isWSDL, isSOAP12);
		SOAPMessage responseM = soap.SoapQueryRequest(sb, useFastInfoSet);
		return responseM;
	}

	/**
	 * Keyed by one submission set id rather than a patient id; XDSCopy reads the
	 * RegistryObjectList from its response.
	 */
	public SOAPMessage querySubsetAndContent(String regurl, String sid, boolean useFastInfoSet) throws Exception {

		XdsSoapMessagesStored mess = new XdsSoapMessagesStored();
		StringBuffer sb = mess.getSubsetAndContent(sid, null, true);

		String user = null;
		String pwd = null;
		boolean isWSDL = true;
		boolean isSOAP12 = true;

		XdsSoap soap = new XdsSoap(user, pwd, regurl, isWSDL, isSOAP12);
		SOAPMessage responseM = soap.SoapQueryRequest(sb, useFastInfoSet);
		return responseM;
	}

	/**
	 * Only ExtrinsicObjects whose id equals their lid are retrieved; others are skipped. Returns
	 * an empty map, not null, when there are none.
	 */
	public HashMap<String, String> storeDocsLocal(Element mess, String sRepUrl, String path, boolean isxua)
			throws Exception {
		HashMap<String, String> dataH = new HashMap<String, String>();

		NodeList nl = XDSQuery.getElementsByTagName(mess, "ExtrinsicObject");

		if (nl == null || nl.getLength() == 0) {
			return dataH;
		}

		for (int i = 0; i < nl.getLength(); i++) {
			Element ex = (Element) nl.item(i);
			String id = ex.getAttribute("id");
			String lid = ex.getAttribute("lid");
			if (id.equals(lid)) { // normal document
				String mime = ex.getAttribute("mimeType");
				byte[] docdata = fetchDocument(ex, sRepUrl, isxua);
				// For example, "urn:uuid:abc" becomes the file name "urn_uuid_abc"; XDSCopy
				// reverses this mapping to build the cid.
				id = id.replace(":", "_");
				String fname = path + File.separatorChar + id;
				File f = new File(fname);
				// Rejects an id whose file would resolve outside path, for example one with ".."
				// segments.
				if (!_isInside(new File(path), f)) {
					throw new Exception("Invalid document id:" + id);
				}
				FileOutputStream fout = new FileOutputStream(f);
				try {
					fout.write(docdata);
				} finally {
					fout.close();
				}

				// A written length that differs from the buffer aborts the whole copy with an
				// exception.
				if (f.length() != docdata.length) {
					// ERROR
					throw new Exception("SizeCheckError: Can't write file:" + fname + " Size is diff. to source buffe");
				}
				dataH.put(fname, mime);
				System.out.println("ID:" + id + " mime:" + mime + " len:" + docdata.length);
			}
		}

		return dataH;
	}

	/**
	 * Compares canonical paths with a separator appended to the base, so /a/bc is not counted as
	 * inside /a/b.
	 */
	private static boolean _isInside(File base, File f) throws Exception {
		String b = base.getCanonicalPath();
		String p = f.getCanonicalPath();
		if (!b.endsWith(File.separator)) {
			b += File.separator;
		}
		return p.startsWith(b);
	}

	public byte[] fetchDocument(Element ex, String sRepUrl, boolean isxua) throws Exception {

		// The repository unique id comes from the Slot and the document unique id from the
		// ExternalIdentifier with the scheme given here; both go to WsdlComm's retrieve call.
		String repuid = XDSQuery.getSlotValue(ex, "repositoryUniqueId");
		String docUniqueID = XMLTool.getExternalIdentifierValue(ex, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab",
				"value");

		WsdlComm wsdl = new WsdlComm(sRepUrl);
		byte[] buf = wsdl.retreiveDocument(docUniqueID, repuid, isxua, null);
		return buf;

	}

	/**
	 * Serializes an Element or else casts to Document, so any other type throws
	 * ClassCastException. Output is UTF-8 with no declaration, comments or indenting.
	 */
	public static byte[] getElementAsByte(Object request) throws Exception {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		OutputFormat format = new OutputFormat();
		format.setLineWidth(100);
		format.setIndenting(false);
		format.setIndent(2);
		format.setEncoding("UTF-8");
		format.setMediaType("application/xml");
		format.setOmitComments(true);
		format.setOmitXMLDeclaration(true);
		format.setVersion("1.0");
		format.setStandalone(true);

		XMLSerializer serializer = new XMLSerializer(bout, format);
		serializer.setNamespaces(true);
		if (request instanceof Element) {
			serializer.serialize((Element) request);
		} else {
			serializer.serialize((Document) request);
		}
		return bout.toByteArray();
	}

	/**
	 * The loop does not stop at a match, so the last Slot with that name wins; "" when none
	 * matches. Slots are searched among all descendants of e.
	 */
	public static String getSlotValue(Element e, String slotName) throws Exception {
		String value = "";

		NodeList nl = XDSQuery.getElementsByTagName(e, "Slot");
		if (nl == null || nl.getLength() == 0) {
			return value;
		}
		for (int i = 0; i < nl.getLength(); i++) {
			Element el = (Element) nl.item(i);
			String name = el.getAttribute("name");
			if (slotName.equals(name)) {
				value = readValue(el);
			}
		}
		return value;
	}

	/**
	 * Returns the text after the first '|', e.g. "a|b" gives "b"; input without '|' comes back
	 * unchanged.
	 */
	private static String _readValue(String s) {
		// urn:uuid||value
		if (s == null) {
			return s;
		}
		int index = s.indexOf("|");
		if (index == -1) {
			return s;
		}
		return s.substring(index + 1);
	}

	private static String readValue(Element slot) throws Exception {
		String value = "";

		NodeList list = XDSQuery.getElementsByTagName(slot, "Value");

		for (int i = 0; i < list.getLength(); i++) {
			Element el = (Element) list.item(i);
			// Values are joined with no separator, e.g. "x" and "y" give "xy".
			String str = _readValue(el.getFirstChild().getNodeValue());
			value = value.concat(str);
		}

		return value;
	}

	public static SOAPElement getFirstSoapBodyElement(SOAPMessage msg) throws Exception {

		// Text nodes are skipped; the result is null when the body has no element child.
		Iterator<?> iter = msg.getSOAPBody().getChildElements();

		SOAPElement elem = null;
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof SOAPElement) {
				elem = (SOAPElement) obj;
				break;
			}
		}
		return elem;
	}

	/**
	 * The namespaced lookup is tried first; the plain tag-name lookup is used only when it finds
	 * nothing.
	 */
	public static NodeList getElementsByTagName(Element e, String elName) {
		NodeList nl = e.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", elName);
		if (nl != null && nl.getLength() > 0) {
			return nl;
		}
		nl = e.getElementsByTagName(elName);
		return nl;
	}

}
