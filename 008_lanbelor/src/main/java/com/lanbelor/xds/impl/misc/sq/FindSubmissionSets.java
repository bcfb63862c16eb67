/*
 * Turns the parameters of a submission set query into one prepared SQL statement, or, for a
 * subscription, into compiled XPath filters. _parse(Document) reads every parameter first, then
 * appends joins to sqlFrom, conditions to sqlWhere and sort terms to sqlOrderBy, while the helpers
 * collect the bound values. At the end these buffers and values become the single PrepareSQLData.
 * _isStatusRequired and _createPatientQuery are hooks that a subclass can override to relax the
 * status and patient rules. The ids-based _parse is not supported and throws.
 */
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
 * FindSubmissionSets: the submission sets of one patient that match the status and the optional
 * source id, submission time, author, content type and intended recipient filters. Results are
 * registry packages (REGISTRY_PACKAGE_RT). Also builds the XPath filters of a submission set
 * subscription (DSUB).
 */
public class FindSubmissionSets extends AbstractQuery {

	/**
	 * Fixed ids bound as query values: the classification node that marks a registry package as a
	 * submission set, and the schemes of its patient id, source id, author and content type.
	 */
	protected static final String SUBMISSION_SET_NODE = "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";
	protected static final String PATIENT_ID_SCHEME = "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446";
	protected static final String SOURCE_ID_SCHEME = "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832";
	protected static final String AUTHOR_SCHEME = "urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d";
	protected static final String CONTENT_TYPE_SCHEME = "urn:uuid:aa543740-bdda-424e-8c96-df4873be8500";
	/**
	 * The requested statuses are passed through _filterStatus together with this list before they
	 * are bound.
	 */
	protected static final List<String> ALLOWED_STATUS = Arrays.asList(
			"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved",
			"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_init()
	 */
	protected void _init() {
		
	}

	public int getResultType() {
		return REGISTRY_PACKAGE_RT;
	}

	/**
	 * The map is kept as given, not copied; getMatchingAndValue reads from it later.
	 */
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
		// Submission sets are only found from parameters, so a caller that passes ids gets this
		// exception.
		throw new Exception("Not implemented ! _parse (HashMap) !!");
	}

	/**
	 * One XPath per given filter: patient id (no filter for a '*'), source id, intended recipient,
	 * author and content type.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parseXpath
	 */
	protected void _parseXpath(Element dom) throws Exception {
		Vector<String> xpathV = new Vector<String>();
		String [] PatientId = getMatchingAndValue("$XDSSubmissionSetPatientId");
		String [] SourceId = getMatchingAndValue("$XDSSubmissionSetSourceId");
		String [] IntendedRecipient = getMatchingAndValue("$XDSSubmissionSetIntendedRecipient");
		String [] AuthorPerson = getMatchingAndValue("$XDSSubmissionSetAuthorPerson");
		String [] ContentType = getMatchingAndValue("$XDSSubmissionSetContentType");
		String [] ContentTypeScheme = getMatchingAndValue("$XDSSubmissionSetContentTypeScheme");

		// Index 1 holds the value, index 0 the operator. A '*' anywhere in the value means any
		// patient, so no patient XPath is added.
		if (PatientId != null && PatientId[1].indexOf("*") == -1) {
			xpathV.addElement(_createExternalIdentifierXPath(PatientId, PATIENT_ID_SCHEME));
		}
		if (SourceId != null) {
			xpathV.addElement(_createExternalIdentifierXPath(SourceId, SOURCE_ID_SCHEME));
		}
		if (IntendedRecipient != null) {
			xpathV.addElement(_createIntendedRecipientXPath(IntendedRecipient));
		}
		if (AuthorPerson != null) {
			xpathV.addElement(_createAuthorPersonXPath(AuthorPerson, AUTHOR_SCHEME));
		}
		if (ContentType != null) {
			xpathV.addElement(_createCodeXPath(ContentType, CONTENT_TYPE_SCHEME, ContentTypeScheme));
		}

		// The array has one entry per filter given, so it is empty when no filter parameter is
		// present.
		xpathExpression = new XPathExpression[xpathV.size()];
		for (int i=0;i<xpathV.size();i++) {
			ident.getStl().debug("FindSubmissionSets xpath["+i+"]: "+xpathV.elementAt(i));
			xpathExpression[i] = xpath.compile(xpathV.elementAt(i));
		}
	}

	/**
	 * Registry packages classified as submission set. The status is required unless
	 * _isStatusRequired says otherwise; the patient filter comes from _createPatientQuery.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		String [] PatientId = getMatchingAndValue("$XDSSubmissionSetPatientId");
		String [] Status = getMatchingAndValue("$XDSSubmissionSetStatus");
		String [] SourceId = getMatchingAndValue("$XDSSubmissionSetSourceId");
		String [] SubmissionTimeFrom = getMatchingAndValue("$XDSSubmissionSetSubmissionTimeFrom");
		String [] SubmissionTimeTo = getMatchingAndValue("$XDSSubmissionSetSubmissionTimeTo");
		String [] AuthorPerson = getMatchingAndValue("$XDSSubmissionSetAuthorPerson");
		String [] ContentType = getMatchingAndValue("$XDSSubmissionSetContentType");
		String [] ContentTypeScheme = getMatchingAndValue("$XDSSubmissionSetContentTypeScheme");
		String [] IntendedRecipient = getMatchingAndValue("$XDSSubmissionSetIntendedRecipient");
		String [] SortDesc = getMatchingAndValue("$sort_desc");
		String [] SortAsc = getMatchingAndValue("$sort_asc");

		// Status may be absent only when an override of _isStatusRequired returns false; then the
		// status condition below is skipped.
		if (Status == null && _isStatusRequired()) {
			throw new Exception("Missing Paramater $XDSSubmissionSetStatus, it is required!");
		}
		checkCodeAndScheme(ContentType, ContentTypeScheme, "$XDSSubmissionSetContentType");

		// The classification condition opens the WHERE clause, so every later filter starts with AND.
		sqlFrom.append(",Classification ssCl ");
		sqlWhere.append(" WHERE ssCl.classifiedObject = rp.id AND ssCl.classificationNode "+_setParams(SUBMISSION_SET_NODE)+" ");
		if (Status != null) {
			sqlWhere.append(" AND rp.status "+_setParams(_filterStatus(Status, ALLOWED_STATUS))+" ");
		}
		// This runs after the WHERE clause has been opened, because the hook only appends AND
		// conditions. It is also the point where a subclass can make the patient optional.
		_createPatientQuery(PatientId);
		if (SourceId != null) {
			sqlFrom.append(",ExternalIdentifier srcId ");
			sqlWhere.append(" AND srcId.registryObject = rp.id AND srcId.identificationScheme "+_setParams(SOURCE_ID_SCHEME)+" AND (srcId.value "+_setParamsMultiValues(SourceId, "srcId.value")+") ");
		}
		// timeActive is also passed on to _handleSortBy, telling it whether a submission time
		// filter was already added.
		boolean timeActive = (SubmissionTimeFrom != null || SubmissionTimeTo != null);
		if (timeActive) {
			_createTime(SubmissionTimeFrom == null ? null : SubmissionTimeFrom[1], SubmissionTimeTo == null ? null : SubmissionTimeTo[1], "submissionTime", false, "rp");
		}
		if (AuthorPerson != null) {
			_createAuthorPerson("rp", AuthorPerson, AUTHOR_SCHEME);
		}
		if (ContentType != null) {
			_createCode(ContentType, CONTENT_TYPE_SCHEME, "ctCode", _removeSchemeQuery() ? null : ContentTypeScheme, "ctCode_sl", "rp");
		}
		if (IntendedRecipient != null) {
			// one value per array element, so that each becomes one ORed LIKE
			List<String> recipientsL = new Vector<String>();
			// Starting at 1 skips the operator at index 0. For example, an element whose list
			// splits into two values gives recipients of length 3, with "like" first and one value
			// in each later slot.
			for (int i=1;i<IntendedRecipient.length;i++) {
				recipientsL.addAll(_splitValueList(IntendedRecipient[i]));
			}
			String [] recipients = new String[recipientsL.size()+1];
			recipients[0] = "like";
			for (int i=0;i<recipientsL.size();i++) {
				recipients[i+1] = recipientsL.get(i);
			}
			_createMultiSubmissionSlotQuery(recipients, "intRecip", "intendedRecipient");
		}
		if (SortDesc != null || SortAsc != null) {
			String [] sort = SortDesc != null ? SortDesc : SortAsc;
			// Quotes and parentheses are stripped, so ('submissionTime') compares as
			// submissionTime. Any other name throws.
			String name = sort[1].replace("'", "").replace("(", "").replace(")", "").trim();
			if (!"submissionTime".equals(name)) {
				throw new Exception("Sorting by ["+name+"] is not supported, allowed is [submissionTime]");
			}
			_handleSortBy(SortDesc, SortAsc, timeActive, "submissionTime", "rp");
		}

		// DISTINCT drops rows repeated by the joins; it is left out with ORDER BY, whose column is
		// not selected.
		String sql = "SELECT DISTINCT rp.* FROM RegistryPackage rp ";
		if (sqlOrderBy.length() > 0) {
			sql = "SELECT rp.* FROM RegistryPackage rp ";
		}
		sqlStmt = new PrepareSQLData[1];
		// The placeholders in the text are bound in the order the helpers appended their values,
		// so the order of the steps above must stay in line with the parameter list.
		sqlStmt[0] = new PrepareSQLData(sql+sqlFrom.toString()+sqlWhere.toString()+sqlOrderBy.toString(), getPrepareStmtQueryParamsList());
	}

	/**
	 * Default rule: status is required. Override this to make it optional.
	 */
	protected boolean _isStatusRequired() {
		return true;
	}

	/**
	 * The patient ExternalIdentifier of the submission set; required here.
	 */
	protected void _createPatientQuery(String [] PatientId) throws Exception {
		// This version requires exactly one patient, bound with _setParams rather than as an IN
		// list.
		if (PatientId == null) {
			throw new Exception("Missing Paramater $XDSSubmissionSetPatientId, it is required!");
		}
		sqlFrom.append(",ExternalIdentifier patId ");
		sqlWhere.append(" AND patId.registryObject = rp.id AND patId.identificationScheme "+_setParams(PATIENT_ID_SCHEME)+" AND patId.value "+_setParams(PatientId)+" ");
	}

}
