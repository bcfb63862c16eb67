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
 * FindFolders: the folders of one patient that match the status and the optional last update
 * time and code list filters. Results are registry packages (REGISTRY_PACKAGE_RT). Also builds
 * the XPath filters of a folder subscription (DSUB).
 */
public class FindFolders extends AbstractQuery {

	protected static final String FOLDER_NODE = "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";
	protected static final String PATIENT_ID_SCHEME = "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a";
	protected static final String UNIQUE_ID_SCHEME = "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a";
	protected static final String CODE_LIST_SCHEME = "urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5";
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
	 * One XPath per given filter: patient id (no filter for a '*'), folder unique id and code list.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parseXpath
	 */
	protected void _parseXpath(Element dom) throws Exception {
		Vector<String> xpathV = new Vector<String>();
		String [] PatientId = getMatchingAndValue("$XDSFolderPatientId");
		String [] UniqueId = getMatchingAndValue("$XDSFolderUniqueId");
		String [] CodeList = getMatchingAndValue("$XDSFolderCodeList");
		String [] CodeListScheme = getMatchingAndValue("$XDSFolderCodeListScheme");

		if (PatientId != null && PatientId[1].indexOf("*") == -1) {
			xpathV.addElement(_createExternalIdentifierXPath(PatientId, PATIENT_ID_SCHEME));
		}
		if (UniqueId != null) {
			xpathV.addElement(_createExternalIdentifierXPath(UniqueId, UNIQUE_ID_SCHEME));
		}
		if (CodeList != null) {
			xpathV.addElement(_createCodeXPath(CodeList, CODE_LIST_SCHEME, CodeListScheme));
		}

		xpathExpression = new XPathExpression[xpathV.size()];
		for (int i=0;i<xpathV.size();i++) {
			ident.getStl().debug("FindFolders xpath["+i+"]: "+xpathV.elementAt(i));
			xpathExpression[i] = xpath.compile(xpathV.elementAt(i));
		}
	}

	/**
	 * Registry packages classified as folder, with the required status; the patient filter comes
	 * from _createPatientQuery.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		String [] PatientId = getMatchingAndValue("$XDSFolderPatientId");
		String [] Status = getMatchingAndValue("$XDSFolderStatus");
		String [] LastUpdateTimeFrom = getMatchingAndValue("$XDSFolderLastUpdateTimeFrom");
		String [] LastUpdateTimeTo = getMatchingAndValue("$XDSFolderLastUpdateTimeTo");
		String [] CodeList = getMatchingAndValue("$XDSFolderCodeList");
		String [] CodeListScheme = getMatchingAndValue("$XDSFolderCodeListScheme");
		String [] UniqueId = getMatchingAndValue("$XDSFolderUniqueId");
		String [] SortDesc = getMatchingAndValue("$sort_desc");
		String [] SortAsc = getMatchingAndValue("$sort_asc");

		if (Status == null) {
			throw new Exception("Missing Paramater $XDSFolderStatus, it is required!");
		}
		checkCodeAndScheme(CodeList, CodeListScheme, "$XDSFolderCodeList");

		// The classification condition opens the WHERE clause, so every later filter starts with AND.
		sqlFrom.append(",Classification folCl ");
		sqlWhere.append(" WHERE folCl.classifiedObject = rp.id AND folCl.classificationNode "+_setParams(FOLDER_NODE)+" ");
		sqlWhere.append(" AND rp.status "+_setParams(_filterStatus(Status, ALLOWED_STATUS))+" ");
		_createPatientQuery(PatientId);
		if (UniqueId != null) {
			sqlFrom.append(",ExternalIdentifier uniqId ");
			sqlWhere.append(" AND uniqId.registryObject = rp.id AND uniqId.identificationScheme "+_setParams(UNIQUE_ID_SCHEME)+" AND (uniqId.value "+_setParamsMultiValues(UniqueId, "uniqId.value")+") ");
		}
		boolean timeActive = (LastUpdateTimeFrom != null || LastUpdateTimeTo != null);
		if (timeActive) {
			_createTime(LastUpdateTimeFrom == null ? null : LastUpdateTimeFrom[1], LastUpdateTimeTo == null ? null : LastUpdateTimeTo[1], "lastUpdateTime", false, "rp");
		}
		if (CodeList != null) {
			_createCode(CodeList, CODE_LIST_SCHEME, "codeList", _removeSchemeQuery() ? null : CodeListScheme, "codeList_sl", "rp");
		}
		if (SortDesc != null || SortAsc != null) {
			String [] sort = SortDesc != null ? SortDesc : SortAsc;
			String name = sort[1].replace("'", "").replace("(", "").replace(")", "").trim();
			if (!"lastUpdateTime".equals(name)) {
				throw new Exception("Sorting by ["+name+"] is not supported, allowed is [lastUpdateTime]");
			}
			_handleSortBy(SortDesc, SortAsc, timeActive, "lastUpdateTime", "rp");
		}

		// DISTINCT drops rows repeated by the joins; it is left out with ORDER BY, whose column is
		// not selected.
		String sql = "SELECT DISTINCT rp.* FROM RegistryPackage rp ";
		if (sqlOrderBy.length() > 0) {
			sql = "SELECT rp.* FROM RegistryPackage rp ";
		}
		sqlStmt = new PrepareSQLData[1];
		sqlStmt[0] = new PrepareSQLData(sql+sqlFrom.toString()+sqlWhere.toString()+sqlOrderBy.toString(), getPrepareStmtQueryParamsList());
	}

	/**
	 * The patient ExternalIdentifier of the folder; required here.
	 */
	protected void _createPatientQuery(String [] PatientId) throws Exception {
		if (PatientId == null) {
			throw new Exception("Missing Paramater $XDSFolderPatientId, it is required!");
		}
		sqlFrom.append(",ExternalIdentifier patId ");
		sqlWhere.append(" AND patId.registryObject = rp.id AND patId.identificationScheme "+_setParams(PATIENT_ID_SCHEME)+" AND patId.value "+_setParams(PatientId)+" ");
	}

}
