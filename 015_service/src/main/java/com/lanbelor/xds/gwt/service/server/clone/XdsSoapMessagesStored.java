/*
 * Builds ebXML AdhocQueryRequest XML text for three stored queries and escapes user-supplied
 * values before they enter the markup. Each public method fills a Hashtable that maps slot names
 * to values that are already quoted, then hands it to _createXML, which writes one Slot per entry.
 * Patient ids go through _getPatID first, which turns "*" wildcards into "%".
 */
package com.lanbelor.xds.gwt.service.server.clone;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builder Query message
 * Creates the XML of the XDS stored query requests and fills in the request parameters
 */
public class XdsSoapMessagesStored {

	/**
	 * Returns {operator, escaped id}: null or empty becomes "%" with " like ", "12*" gives {" like
	 * ", "12%"}, and "123" gives {" = ", "123"}.
	 */
	protected String[] _getPatID(String patid) {
		if (patid == null || patid.length() == 0) {
			patid = "*";
		}
		String sqltype = " = ";
		if (patid.indexOf("*") != -1) {
			patid = patid.replace('*', '%');
			sqltype = " like ";
		}
		patid = (String)convertToPrint(patid);
		return new String[] {sqltype, patid};
	}

	/**
	 * null and non-String values are returned unchanged. replaceAll takes regexes, but none of
	 * these patterns contain metacharacters, so each one matches literally; e.g. "Müller & Co"
	 * becomes "M&#252;ller &amp; Co".
	 */
	public Object convertToPrint(Object o) {
		if (o == null) return o;
		if (o instanceof String) {
			String val = (String)o;
			// "&" must be replaced first; otherwise the "&" in the references added below would be
			// escaped again, e.g. "&lt;" would become "&amp;lt;".
			val = val.replaceAll("&", "&amp;");
	        val = val.replaceAll("'", "&apos;");
	        val = val.replaceAll("<", "&lt;");
	        val = val.replaceAll(">", "&gt;");
	        val = val.replaceAll("\"", "&quot;");

	        // German umlauts as numeric character references
	        val = val.replaceAll("Ä", "&#196;");
	        val = val.replaceAll("Ö", "&#214;");
	        val = val.replaceAll("Ü", "&#220;");
	        val = val.replaceAll("ä", "&#228;");
	        val = val.replaceAll("ö", "&#246;");
	        val = val.replaceAll("ü", "&#252;");
	        val = val.replaceAll("ß", "&#223;");
			return val;
		} else {
			return o;
		}
	}


	public StringBuffer getSubsetAndContent(String sid, String homeid, boolean isLeafClass) {
		Hashtable values = new Hashtable();
		// The id is escaped before it is wrapped in single quotes, so a "'" inside it arrives as
		// &apos;.
		values.put("$XDSSubmissionSetEntryUUID", "'" + convertToPrint(sid) + "'");
		// The level is a plain number, so it is neither quoted nor escaped.
		values.put("$MetadataLevel", "2");
		return _createXML("urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83", values, homeid, isLeafClass);
	}
	
	public StringBuffer getSubset(String patid, String homeid, boolean isLeafClass) {
		String[] id = _getPatID(patid);
		Hashtable values = new Hashtable();
		// id[1] was already escaped by _getPatID, so it is not escaped again here.
		values.put("$XDSSubmissionSetPatientId", "'" + id[1] + "'");
		values.put("$XDSSubmissionSetStatus", "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved','urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated')");
		return _createXML("urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9", values, homeid, isLeafClass);
	}

	public StringBuffer getAll(String patid, String homeid, boolean isLeafClass) {
		String[] id = _getPatID(patid);

		Hashtable values = new Hashtable();
		values.put("$patientId", "'" + id[1] + "'");
		values.put("$XDSDocumentEntryStatus", "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved','urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated')");
		values.put("$XDSSubmissionSetStatus", "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved','urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated')");
		values.put("$XDSFolderStatus", "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved','urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated')");
		return _createXML("urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3", values, homeid, isLeafClass);
	
	}

	/**
	 * LeafClass asks for full objects and ObjectRef asks for references only. Slot order follows
	 * Hashtable enumeration rather than insertion order. Values are inserted as given, so callers
	 * escape them beforehand.
	 */
	private StringBuffer _createXML(String queryId, Hashtable values, String homeID, boolean isLeafClass) {
		String returnType = "LeafClass";
		if (isLeafClass == false) returnType = "ObjectRef";

		String homeField = "";
		if (homeID != null && homeID.length() > 0) {
			// The attribute uses single quotes; convertToPrint turns any "'" in homeID into
			// &apos;, so the value stays inside the attribute.
			homeField = "home='" + convertToPrint(homeID) + "'";
		}
		StringBuffer mess = new StringBuffer(
				 "<query:AdhocQueryRequest xmlns=\"urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0\" xmlns:query=\"urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0\" xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\">\n"
				+"<query:ResponseOption returnComposedObjects=\"true\" returnType=\""+returnType+"\"></query:ResponseOption>\n"
				+"	<rim:AdhocQuery "+ homeField +" id=\""+queryId + "\">\n");
		Enumeration keys = values.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			mess
				.append("<rim:Slot name=\"" + key + "\">\n")
				.append("\t\t\t  <rim:ValueList>\n")
				.append("\t\t\t\t<rim:Value>" + (String)values.get(key) + "</rim:Value>\n")
				.append("\t\t\t  </rim:ValueList>\n")
				.append("\t\t\t</rim:Slot>\n");
		}
		mess
			.append("   </rim:AdhocQuery>\n")
			.append("</query:AdhocQueryRequest>");
		return mess;
	}

}
