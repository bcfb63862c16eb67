package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * FindDocuments: the document entries of one patient that match the status and the optional
 * code, time, author, type, availability and reference id filters. Results are documents
 * (DOCUMENT_RT). Also builds the XPath filters of a document subscription (DSUB).
 */
public class FindDocuments extends AbstractQuery {

	protected static final String PATIENT_ID_SCHEME = "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427";
	protected static final String CLASS_CODE_SCHEME = "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a";
	protected static final String TYPE_CODE_SCHEME = "urn:uuid:f0306f51-975f-434e-a61c-c59651d33983";
	protected static final String PRACTICE_SETTING_CODE_SCHEME = "urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead";
	protected static final String HEALTHCARE_FACILITY_TYPE_CODE_SCHEME = "urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1";
	protected static final String EVENT_CODE_SCHEME = "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4";
	protected static final String CONFIDENTIALITY_CODE_SCHEME = "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f";
	protected static final String FORMAT_CODE_SCHEME = "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d";
	protected static final String AUTHOR_SCHEME = "urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d";
	protected static final String STABLE_DOCUMENT_TYPE = "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1";
	protected static final List<String> ALLOWED_STATUS = Arrays.asList(
			"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved",
			"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
	/** The slot names that $sort_asc and $sort_desc may name; each is also its table alias. */
	protected static final List<String> SORT_SLOTS = Arrays.asList("creationTime", "serviceStartTime", "serviceStopTime");

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_init()
	 */
	protected void _init() {
		
	}

	public int getResultType() {
		return DOCUMENT_RT;
	}

	public void setParameters(HashMap _h) {
		queryParams = _h;
	}

	public void setQueryID(String _id) {
		queryID = _id;
	}

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(HashMap<String, String> ids,Document dom) throws Exception {
		throw new Exception("Not implemented ! _parse (HashMap) !!");
	}

	/**
	 * One XPath per given filter; a subscription matches when all of them are true. Patient id,
	 * the seven codes, the author and the reference ids are used; status and times are not, since
	 * a submission is checked before it is stored.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parseXpath
	 */
	protected void _parseXpath(Element dom) throws Exception {
		Vector<String> xpathV = new Vector<String>();
		_createPatientXPath(getMatchingAndValue("$XDSDocumentEntryPatientId"), xpathV);
		_addCodeXPath("$XDSDocumentEntryClassCode", CLASS_CODE_SCHEME, xpathV);
		_addCodeXPath("$XDSDocumentEntryTypeCode", TYPE_CODE_SCHEME, xpathV);
		_addCodeXPath("$XDSDocumentEntryPracticeSettingCode", PRACTICE_SETTING_CODE_SCHEME, xpathV);
		_addCodeXPath("$XDSDocumentEntryHealthcareFacilityTypeCode", HEALTHCARE_FACILITY_TYPE_CODE_SCHEME, xpathV);
		_addCodeXPath("$XDSDocumentEntryEventCodeList", EVENT_CODE_SCHEME, xpathV);
		_addCodeXPath("$XDSDocumentEntryConfidentialityCode", CONFIDENTIALITY_CODE_SCHEME, xpathV);
		_addCodeXPath("$XDSDocumentEntryFormatCode", FORMAT_CODE_SCHEME, xpathV);
		String [] AuthorPerson = getMatchingAndValue("$XDSDocumentEntryAuthorPerson");
		if (AuthorPerson != null) {
			xpathV.addElement(_createAuthorPersonXPath(AuthorPerson, AUTHOR_SCHEME));
		}
		String [] RefIdList = getMatchingAndValue("$XDSDocumentEntryReferenceIdList");
		if (RefIdList != null) {
			xpathV.addElement(_createRefIdXPath(RefIdList));
		}

		xpathExpression = new XPathExpression[xpathV.size()];
		for (int i=0;i<xpathV.size();i++) {
			ident.getStl().debug("FindDocuments xpath["+i+"]: "+xpathV.elementAt(i));
			xpathExpression[i] = xpath.compile(xpathV.elementAt(i));
		}
	}

	/**
	 * Adds the XPath for the patient id; a '*' in the id gives no filter.
	 */
	protected void _createPatientXPath(String [] PatientId, Vector<String> xpathV) throws Exception {
		if (PatientId == null) {
			return;
		}
		String patid = _modifyPatientIDForXpath(PatientId[1]);
		if (patid.length() == 0) {
			return;
		}
		xpathV.addElement("//rim:ExtrinsicObject/rim:ExternalIdentifier[@identificationScheme='"+PATIENT_ID_SCHEME+"' and @value="+_xpathLiteral(patid)+"]");
	}

	private void _addCodeXPath(String name, String scheme, Vector<String> xpathV) throws Exception {
		String [] code = getMatchingAndValue(name);
		if (code == null) {
			return;
		}
		String [] codingScheme = getMatchingAndValue(name+"Scheme");
		xpathV.addElement(_createCodeXPath(code, scheme, codingScheme));
	}

	/**
	 * Quotes a value for XPath: 'v', or "v" when it holds an apostrophe.
	 */
	protected static String _xpathLiteral(String v) {
		if (v.indexOf('\'') == -1) {
			return "'"+v+"'";
		}
		return "\""+v.replace("\"", "")+"\"";
	}

	/**
	 * Requires $XDSDocumentEntryStatus; the patient filter comes from _createPatientQuery. Without
	 * $XDSDocumentEntryType only stable documents are matched. Codes of a repeated parameter
	 * (name, name#0#, ...) are ANDed, the values within one parameter ORed.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		String [] PatientId = getMatchingAndValue("$XDSDocumentEntryPatientId");
		String [] Status = getMatchingAndValue("$XDSDocumentEntryStatus");
		String [] DocType = getMatchingAndValue("$XDSDocumentEntryType");
		String [] CreationTimeFrom = getMatchingAndValue("$XDSDocumentEntryCreationTimeFrom");
		String [] CreationTimeTo = getMatchingAndValue("$XDSDocumentEntryCreationTimeTo");
		String [] ServiceStartTimeFrom = getMatchingAndValue("$XDSDocumentEntryServiceStartTimeFrom");
		String [] ServiceStartTimeTo = getMatchingAndValue("$XDSDocumentEntryServiceStartTimeTo");
		String [] ServiceStopTimeFrom = getMatchingAndValue("$XDSDocumentEntryServiceStopTimeFrom");
		String [] ServiceStopTimeTo = getMatchingAndValue("$XDSDocumentEntryServiceStopTimeTo");
		String [] AuthorPerson = getMatchingAndValue("$XDSDocumentEntryAuthorPerson");
		String [] Availability = getMatchingAndValue("$XDSDocumentEntryDocumentAvailability");
		String [] RefIdList = getMatchingAndValue("$XDSDocumentEntryReferenceIdList");
		String [] SortDesc = getMatchingAndValue("$sort_desc");
		String [] SortAsc = getMatchingAndValue("$sort_asc");

		if (Status == null) {
			throw new Exception("Missing Paramater $XDSDocumentEntryStatus, it is required!");
		}
		if (DocType == null) {
			// only stable documents when no type is given
			DocType = new String [] { "=", "'"+STABLE_DOCUMENT_TYPE+"'" };
		}
		boolean isOnDemand = isOnDemandDocQueryFilter(DocType);
		Status = _filterStatus(Status, ALLOWED_STATUS);

		// The status condition opens the WHERE clause, so every later filter starts with AND.
		sqlWhere.append(" WHERE doc.status "+_setParams(Status)+" ");
		_createPatientQuery(PatientId);
		sqlWhere.append(" AND doc.objectType "+_setParams(DocType)+" ");

		_createCodeQuery("$XDSDocumentEntryClassCode", CLASS_CODE_SCHEME, "classCode");
		_createCodeQuery("$XDSDocumentEntryTypeCode", TYPE_CODE_SCHEME, "typeCode");
		_createCodeQuery("$XDSDocumentEntryPracticeSettingCode", PRACTICE_SETTING_CODE_SCHEME, "psCode");
		_createCodeQuery("$XDSDocumentEntryHealthcareFacilityTypeCode", HEALTHCARE_FACILITY_TYPE_CODE_SCHEME, "hcftCode");
		_createCodeQuery("$XDSDocumentEntryEventCodeList", EVENT_CODE_SCHEME, "evCode");
		_createCodeQuery("$XDSDocumentEntryConfidentialityCode", CONFIDENTIALITY_CODE_SCHEME, "confCode");
		_createCodeQuery("$XDSDocumentEntryFormatCode", FORMAT_CODE_SCHEME, "formCode");

		List<String> timeSlotsL = new Vector<String>();
		_createTimeQuery(CreationTimeFrom, CreationTimeTo, "creationTime", isOnDemand, timeSlotsL);
		_createTimeQuery(ServiceStartTimeFrom, ServiceStartTimeTo, "serviceStartTime", isOnDemand, timeSlotsL);
		_createTimeQuery(ServiceStopTimeFrom, ServiceStopTimeTo, "serviceStopTime", isOnDemand, timeSlotsL);

		if (AuthorPerson != null) {
			_createAuthorPerson("doc", AuthorPerson, AUTHOR_SCHEME);
		}
		if (Availability != null) {
			_createSlotQuery(Availability, "docAvail", "documentAvailability");
		}
		_createReferenceIdListQuery(RefIdList, "refId", "doc.id");

		String sortSlot = _getSortSlot(SortDesc, SortAsc, SORT_SLOTS);
		if (sortSlot != null) {
			_handleSortBy(SortDesc, SortAsc, timeSlotsL.contains(sortSlot), sortSlot, "doc");
		}
		_buildStatement();
	}

	/**
	 * The patient filter: the patient ExternalIdentifier, aliased patId so that RegistrySQ can
	 * select its value instead of the status. Throws when the patient id is missing.
	 */
	protected void _createPatientQuery(String [] PatientId) throws Exception {
		if (PatientId == null) {
			throw new Exception("Missing Paramater $XDSDocumentEntryPatientId, it is required!");
		}
		sqlFrom.append(",ExternalIdentifier patId ");
		sqlWhere.append(" AND patId.registryObject = doc.id AND patId.identificationScheme "+_setParams(PATIENT_ID_SCHEME)+" AND patId.value "+_setParams(PatientId)+" ");
	}

	/**
	 * Adds the Classification join for one code parameter. The scheme slot is only joined when
	 * removeSchemeQuery is off.
	 */
	protected void _createCodeQuery(String name, String scheme, String alias) throws Exception {
		String [] code = getMatchingAndValue(name);
		String [] codingScheme = getMatchingAndValue(name+"Scheme");
		checkCodeAndScheme(code, codingScheme, name);
		if (code == null) {
			return;
		}
		if (_removeSchemeQuery()) {
			codingScheme = null;
		}
		_createCode(code, scheme, alias, codingScheme, alias+"_sl", "doc");
	}

	/**
	 * Adds the slot time range when From or To is given and notes the slot for sorting.
	 */
	protected void _createTimeQuery(String [] from, String [] to, String slot, boolean isOnDemand, List<String> timeSlotsL) {
		if (from == null && to == null) {
			return;
		}
		_createTime(from == null ? null : from[1], to == null ? null : to[1], slot, isOnDemand, "doc");
		timeSlotsL.add(slot);
	}

	/**
	 * The slot name to sort by, from $sort_desc or $sort_asc (quotes and brackets removed). It
	 * becomes a table alias, so only the given names are accepted.
	 */
	protected String _getSortSlot(String [] SortDesc, String [] SortAsc, List<String> allowed) throws Exception {
		String [] sort = SortDesc != null ? SortDesc : SortAsc;
		if (sort == null) {
			return null;
		}
		String name = sort[1].replace("'", "").replace("(", "").replace(")", "").trim();
		if (!allowed.contains(name)) {
			throw new Exception("Sorting by ["+name+"] is not supported, allowed are "+allowed);
		}
		return name;
	}

	/**
	 * SELECT doc.* so that RegistrySQ can rewrite the columns. DISTINCT drops rows repeated by the
	 * joins; it is left out with ORDER BY, whose column is not selected.
	 */
	protected void _buildStatement() {
		String sql = "SELECT DISTINCT doc.* FROM ExtrinsicObject doc ";
		if (sqlOrderBy.length() > 0) {
			sql = "SELECT doc.* FROM ExtrinsicObject doc ";
		}
		sqlStmt = new PrepareSQLData[1];
		sqlStmt[0] = new PrepareSQLData(sql+sqlFrom.toString()+sqlWhere.toString()+sqlOrderBy.toString(), getPrepareStmtQueryParamsList());
	}

}
