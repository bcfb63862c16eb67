/*
 * Builds ebXML registry query messages as XML text in StringBuffers. Each public query method
 * fills a Hashtable that maps slot names to preformatted values, then passes it with a fixed query
 * id, an optional home id and a return-type flag to _createXML (one value per slot) or
 * _createSpecXML (a Vector of values per slot). The two constructor flags affect every query built
 * later: isODD adds a document-entry type slot to the document queries, and isMetadataLevel adds a
 * $MetadataLevel slot. Patient ids pass through _getPatID and other text through convertToPrint
 * before being placed in the XML. getRemoveObjectsRequest builds a separate lcm
 * RemoveObjectsRequest listing object references.
 */
package com.lanbelor.xds.gwt.service.server.service;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class XdsSoapMessagesStored {

	/**
	 * When true, both builders append a $MetadataLevel slot with value 2, except for the query id
	 * used by getSubmissionSetsForPatient.
	 */
	private boolean isMetadataLevel = false;
	/**
	 * When true, the document-entry queries add a $XDSDocumentEntryType slot holding two uuid
	 * literals.
	 */
	private boolean isODD = false;

	/**
	 * Nothing in this class changes either flag after construction, so they apply to every message
	 * this instance builds.
	 */
	public XdsSoapMessagesStored(boolean isMetadataLevel, boolean isODD) {
		this.isMetadataLevel = isMetadataLevel;
		this.isODD = isODD;
		System.out
				.println("isMetadataLevel:" + isMetadataLevel + " ODD:" + isODD);
	}

	/**
	 * Returns {operator, escaped pattern}, using element 1 as the slot value. Examples: "123*"
	 * gives {" like ", "123%"}; "123" gives {" = ", "123"}; null or "" becomes "*" and so gives {"
	 * like ", "%"}.
	 */
	protected String[] _getPatID(String patid) {
		if (patid == null || patid.length() == 0) {
			patid = "*";
		}
		String sqltype = " = ";
		if (patid.indexOf("*") != -1) {
			// Every '*' is replaced, not only a trailing one, so "1*2*" becomes "1%2%".
			patid = patid.replace('*', '%');
			sqltype = " like ";
		}
		// Escaping runs after the wildcard swap; '%' is not touched by convertToPrint.
		patid = (String) convertToPrint(patid);

		return new String[] { sqltype, patid };
	}

	/**
	 * Returns null and non-String objects unchanged. Strings are escaped for XML, and the German
	 * umlauts and sharp s become numeric references, e.g. "Müller & Co" becomes "M&#252;ller &amp;
	 * Co".
	 */
	public Object convertToPrint(Object o) {
		if (o == null) {
			return o;
		} else if (o instanceof String) {
			String val = (String) o;
			// The ampersand is replaced first so the entities added by the later lines keep their
			// own '&'. Example: "<" becomes "&lt;", not "&amp;lt;".
			val = val.replaceAll("&", "&amp;"); //$NON-NLS-1$ //$NON-NLS-2$
			// Escaping the apostrophe means the single quotes that callers wrap around values stay
			// the only unescaped ones; "O'Neil" becomes "O&apos;Neil".
			val = val.replaceAll("'", "&apos;"); //$NON-NLS-1$ //$NON-NLS-2$
			val = val.replaceAll("<", "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$
			val = val.replaceAll(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$
			val = val.replaceAll("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$
			// umlauts as numeric character references (us-ascii)
			val = val.replaceAll("\u00c4", "&#196;");
			val = val.replaceAll("\u00d6", "&#214;");
			val = val.replaceAll("\u00dc", "&#220;");
			val = val.replaceAll("\u00e4", "&#228;");
			val = val.replaceAll("\u00f6", "&#246;");
			val = val.replaceAll("\u00fc", "&#252;");
			val = val.replaceAll("\u00df", "&#223;");
			return val;
		} else {
			return o;
		}
	}

	/**
	 * list all Submission Sets by Patient Id
	 * 
	 * @param patid
	 * @return
	 */
	public StringBuffer getAllPatientIDs(String patid) {
		// Fixes isLeafClass to true, so full submission set objects are requested, filtered to
		// Approved status only.
		return getSubmissionSetsForPatient(patid, true);
	}

	/**
	 * get all matching documents (exclusive deleted ones)
	 * 
	 * @param patid
	 * @return
	 */
	public StringBuffer getAll(String patid, String homeid, boolean isLeafClass) {
		String[] id = _getPatID(patid);
		Hashtable values = new Hashtable();
		// Single values are wrapped in quotes, while list-valued slots such as the status slots
		// below are parenthesized, comma-separated quoted literals.
		values.put("$patientId", "'" + id[1] + "'");
		values.put("$XDSDocumentEntryStatus",
				"('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved'"
						+ ",'urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated')");
		if (isODD) {
			values
					.put(
							"$XDSDocumentEntryType",
							"('urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1',"
									+ "'urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248')");
		}
		values
				.put(
						"$XDSSubmissionSetStatus",
						"('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved'"
								+ ",'urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated')");
		values
				.put(
						"$XDSFolderStatus",
						"('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved'"
								+ ",'urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated')");
		// Requests Approved and Deprecated entries for documents, submission sets and folders.
		// isLeafClass chooses between the LeafClass and ObjectRef return types.
		return _createXML("urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3",
				values, homeid, isLeafClass);
	}

	/**
	 * get all matching folders (exclusive deleted ones)
	 * 
	 * @param patid
	 * @return
	 */
	public StringBuffer getAllFolderForPatient(String patid,
			boolean isLeafClass) {
		String[] id = _getPatID(patid);
		Hashtable values = new Hashtable();
		values.put("$XDSFolderPatientId", "'" + id[1] + "'");
		values.put("$XDSFolderStatus",
				"('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved'"
						+ ",'urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated')");
		// A null home id means no home attribute is written.
		return _createXML("urn:uuid:958f3006-baad-4929-a4de-ff1114824431",
				values, null, isLeafClass);
	}

	/**
	 * get all extrinsic objects for a submission set
	 * 
	 * @param id
	 * @param homeID
	 * @return
	 */
	public StringBuffer getExtrinsicObjectsForSubmissionSet(String id,
			String homeID) {
		Hashtable values = new Hashtable();
		// This slot takes a single quoted value, not the parenthesized list form used for
		// entry-UUID slots.
		values.put("$XDSSubmissionSetEntryUUID", "'" + convertToPrint(id) + "'");
		if (isODD) {
			values
					.put(
							"$XDSDocumentEntryType",
							"('urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1',"
									+ "'urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248')");
		}
		return _createXML("urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83",
				values, homeID, true);
	}

	/**
	 * get extrinsic objects by entryUUID
	 * 
	 * @param id
	 * @return
	 */
	public StringBuffer getExtrinsicObjectsWithID(String id, String homeID) {
		Hashtable values = new Hashtable();
		// The id is written as a one-element list, e.g. "abc" becomes "('abc')".
		values.put("$XDSDocumentEntryEntryUUID", "('" + convertToPrint(id) + "')");
		return _createXML("urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4",
				values, homeID, true);
	}

	public StringBuffer getHistoryExtrinsicObjectsWithID(String id,
			String homeID) {
		Hashtable values = new Hashtable();
		// Same query id as getExtrinsicObjectsWithID, but matches on the logical id slot instead
		// of the entry UUID.
		values.put("$XDSDocumentEntryLogicalID", "('" + convertToPrint(id) + "')");
		return _createXML("urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4",
				values, homeID, true);
	}

	public StringBuffer getHistoryFolderObjectsWithID(String id, String homeID) {
		Hashtable values = new Hashtable();
		// Folder counterpart of getHistoryExtrinsicObjectsWithID, keyed by the folder logical id.
		values.put("$XDSFolderLogicalID", "('" + convertToPrint(id) + "')");
		return _createXML("urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4",
				values, homeID, true);

	}

	/**
	 * get all extrinsic objects with IDs in a list
	 * 
	 * @param idsV
	 * @param homeID
	 * @return
	 */
	public StringBuffer getAllExtrinsicObjectsWithIDs(Vector idsV,
			String homeID) {
		Hashtable values = new Hashtable();
		String ids = "";
		// Joins the ids into a quoted, comma-separated list: ["a","b"] gives "('a','b')", and an
		// empty Vector gives "()".
		for (int i = 0; i < idsV.size(); i++) {
			ids += "'" + convertToPrint(idsV.elementAt(i)) + "'";
			// The comma is added only between elements, so there is no trailing separator.
			if (i + 1 < idsV.size())
				ids += ",";
		}
		values.put("$XDSDocumentEntryEntryUUID", "(" + ids + ")");
		return _createXML("urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4",
				values, homeID, true);
	}

	/**
	 * get all extrinsic objects for a folder
	 * 
	 * @param id
	 * @param homeID
	 * @return
	 */
	public StringBuffer getExtrinsicObjectsForFolder(String id, String homeID) {
		Hashtable values = new Hashtable();
		values.put("$XDSFolderEntryUUID", "'" + convertToPrint(id) + "'");
		if (isODD) {
			values
					.put(
							"$XDSDocumentEntryType",
							"('urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1',"
									+ "'urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248')");
		}
		return _createXML("urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7",
				values, homeID, true);
	}

	/**
	 * get objectrefs by refID
	 * 
	 * @param ids
	 * @param homeid
	 * @param isLeafClass
	 * @return
	 */
	public StringBuffer getAssociations(String[] ids, String homeid,
			boolean isLeafClass) {
		Hashtable values = new Hashtable();
		Vector v = new Vector();
		// Each id becomes its own one-element list, e.g. {"a","b"} gives ["('a')", "('b')"], and
		// _createSpecXML writes one rim:Value per entry.
		for (int i = 0; i < ids.length; i++) {
			v.addElement("('" + convertToPrint(ids[i]) + "')");
		}
		values.put("$uuid", v);
		// _createSpecXML is required here because the slot value is a Vector; _createXML casts
		// each value to String and would throw ClassCastException.
		return _createSpecXML("urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155",
				values, homeid, isLeafClass);
	}

	/**
	 * get objectrefs by refID
	 * 
	 * @param id
	 * @param homeid
	 * @return
	 */
	public StringBuffer getAssociations(String id, String homeid) {
		Hashtable values = new Hashtable();
		// Single-id form with a plain String value. The return type is fixed to LeafClass.
		values.put("$uuid", "('" + convertToPrint(id) + "')");
		return _createXML("urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155",
				values, homeid, true);
	}

	/**
	 * get all extrinsic objects for a patient id
	 * 
	 * @param patid
	 * @return
	 */
	public StringBuffer getExtrinsicObjectsForPatient(String patid,
			boolean isLeafClass) {
		String[] id = _getPatID(patid);
		Hashtable values = new Hashtable();
		values.put("$XDSDocumentEntryPatientId", "'" + id[1] + "'");
		values.put("$XDSDocumentEntryStatus",
				"('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved'"
						+ ",'urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated')");
		if (isODD) {
			values
					.put(
							"$XDSDocumentEntryType",
							"('urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1',"
									+ "'urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248')");
		}
		return _createXML("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d",
				values, null, isLeafClass);
	}

	/**
	 * get all submissionSets for patientId
	 */
	public StringBuffer getSubmissionSetsForPatient(String patid,
			boolean isLeafClass) {
		String[] id = _getPatID(patid);

		Hashtable values = new Hashtable();
		values.put("$XDSSubmissionSetPatientId", "'" + id[1] + "'");
		// Unlike the other status slots, this one asks for Approved entries only.
		values
				.put(
						"$XDSSubmissionSetStatus",
						"('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')"

				);
		// This is the one query id for which the builders skip the $MetadataLevel slot.
		return _createXML("urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9",
				values, null, isLeafClass);
	}

	/**
	 * getSubmissionSets
	 * 
	 * @param targetUUID
	 * @param homeID
	 * @param isLeafClass
	 * @return
	 */
	public StringBuffer getSubmissionSets(String targetUUID, String homeID,
			boolean isLeafClass) {
		Hashtable values = new Hashtable();
		values.put("$uuid", "('" + convertToPrint(targetUUID) + "')");
		return _createXML("urn:uuid:51224314-5390-4169-9b91-b1980040715a",
				values, homeID, isLeafClass);
	}

	/**
	 * getSubmissionSets and its extrinsicObjects
	 * 
	 * @param subuuid
	 * @param homeID
	 * @param isLeafClass
	 * @return
	 */
	public StringBuffer getSubmissionSetsAndContents(String subuuid,
			String homeID, boolean isLeafClass) {
		Hashtable values = new Hashtable();
		// Same query and slots as getExtrinsicObjectsForSubmissionSet; the only difference is that
		// the caller chooses the return type.
		values.put("$XDSSubmissionSetEntryUUID", "'" + convertToPrint(subuuid) + "'");
		if (isODD) {
			values
					.put(
							"$XDSDocumentEntryType",
							"('urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1',"
									+ "'urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248')");
		}
		return _createXML("urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83",
				values, homeID, isLeafClass);
	}

	//
	// lcm functions
	//
	public StringBuffer getRemoveObjectsRequest(Vector<String> idsV) {
		StringBuffer sb = new StringBuffer();
		sb
				.append("<lcm:RemoveObjectsRequest xmlns:lcm=\"urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0\">");

		sb
				.append("\n   <ObjectRefList xmlns=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\" >");
		for (int i = 0; i < idsV.size(); i++) {
			// The escaping turns double quotes into &quot;, so an id cannot end the id attribute
			// early.
			sb.append("\n      <ObjectRef  id=\"" + convertToPrint(idsV.elementAt(i)) + "\"/>");
		}
		sb.append("\n   </ObjectRefList>");
		sb.append("\n</lcm:RemoveObjectsRequest>");
		return sb;
	}

	/**
	 * Wraps the slots in an AdhocQueryRequest with returnComposedObjects true. Every value in the
	 * Hashtable must be a String. Hashtable key order is unspecified, so the slot order can differ
	 * between calls.
	 */
	private StringBuffer _createXML(String queryId, Hashtable values,
			String homeID, boolean isLeafClass) {
		String returnType = "LeafClass"; // or ObjectRef
		if (!isLeafClass)
			returnType = "ObjectRef";
		String homeField = "";
		// The home attribute is added only for a non-empty home id, escaped and single-quoted;
		// null or "" leaves it out.
		if (homeID != null && homeID.length() > 0) {
			homeField = "home='" + convertToPrint(homeID) + "'";
		}
		StringBuffer mess = new StringBuffer(
				"<query:AdhocQueryRequest xmlns=\"urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0\" xmlns:query=\"urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0\" xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\">\n"
						+ "<query:ResponseOption returnComposedObjects=\"true\" returnType=\""
						+ returnType
						+ "\"></query:ResponseOption>\n"
						+ "\t<rim:AdhocQuery "
						+ homeField
						+ " id=\"" + queryId + "\">\n");

		for (Enumeration en = values.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			// Values are inserted exactly as given, so callers must have escaped and quoted them
			// already.
			mess.append("<rim:Slot name=\"" + key + "\">\n"
					+ "\t\t\t  <rim:ValueList>\n" + "\t\t\t\t<rim:Value>"
					+ (String) values.get(key) + "</rim:Value>\n"
					+ "\t\t\t  </rim:ValueList>\n" + "\t\t\t</rim:Slot>\n");
		}
		if (isMetadataLevel) {
			// do not send for submission set queries
			if (!"urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9".equals(queryId)) {
				mess
						.append("<rim:Slot name=\"$MetadataLevel\">\n\t\t\t  <rim:ValueList>\n\t\t\t\t<rim:Value>2</rim:Value>\n\t\t\t  </rim:ValueList>\n\t\t\t</rim:Slot>\n");
			}
		}
		mess.append("   </rim:AdhocQuery>\n</query:AdhocQueryRequest>");
		return mess;
	}

	/**
	 * Produces the same envelope as _createXML, but each Hashtable value must be a Vector of
	 * Strings, and each element becomes its own rim:Value inside a single slot.
	 */
	private StringBuffer _createSpecXML(String queryId, Hashtable values,
			String homeID, boolean isLeafClass) {
		String returnType = "LeafClass"; // or ObjectRef
		if (!isLeafClass)
			returnType = "ObjectRef";
		String homeField = "";
		if (homeID != null && homeID.length() > 0) {
			homeField = "home='" + convertToPrint(homeID) + "'";
		}
		StringBuffer mess = new StringBuffer(
				"<query:AdhocQueryRequest xmlns=\"urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0\" xmlns:query=\"urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0\" xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\">\n"
						+ "<query:ResponseOption returnComposedObjects=\"true\" returnType=\""
						+ returnType
						+ "\"></query:ResponseOption>\n"
						+ "\t<rim:AdhocQuery "
						+ homeField
						+ " id=\"" + queryId + "\">\n");

		for (Enumeration en = values.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			mess.append("<rim:Slot name=\"" + key + "\">\n"
					+ "\t\t\t  <rim:ValueList>\n");

			// A String value here would throw ClassCastException, so only Vector-valued tables may
			// be passed in.
			Vector v = (Vector) values.get(key);
			// An empty Vector produces a slot with an empty ValueList.
			for (int i = 0; i < v.size(); i++) {
				mess.append("\t\t\t\t<rim:Value>" + (String) v.elementAt(i)
						+ "</rim:Value>\n");
			}
			mess.append("\t\t\t  </rim:ValueList>\n" + "\t\t\t</rim:Slot>\n");
		}
		// Same $MetadataLevel rule as in _createXML, skipped for the submission-set-by-patient
		// query id.
		if (isMetadataLevel) {
			// do not send for submission set queries
			if (!"urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9".equals(queryId)) {
				mess.append("<rim:Slot name=\"$MetadataLevel\">\n\t\t\t  <rim:ValueList>\n\t\t\t\t<rim:Value>2</rim:Value>\n\t\t\t  </rim:ValueList>\n\t\t\t</rim:Slot>\n");
			}
		}
		mess.append("   </rim:AdhocQuery>\n</query:AdhocQueryRequest>");
		return mess;
	}

}
