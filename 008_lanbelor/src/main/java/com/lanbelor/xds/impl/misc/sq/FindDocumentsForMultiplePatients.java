package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;
import com.lanbelor.xds.impl.misc.mpq.query.MPQDocSelect;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * FindDocumentsForMultiplePatients: FindDocuments with an optional list of patient ids, where at
 * least one of class code, event code or healthcare facility type code is required. When the MPQ
 * index is active for queries (MPQDefinition/MPQDocuments isQueryActive) the index table is
 * queried, otherwise the RIM tables. Also builds the XPath filters of a multi-patient document
 * subscription (DSUB).
 */
public class FindDocumentsForMultiplePatients extends FindDocuments {

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		if (getMatchingAndValue("$XDSDocumentEntryClassCode") == null
				&& getMatchingAndValue("$XDSDocumentEntryEventCodeList") == null
				&& getMatchingAndValue("$XDSDocumentEntryHealthcareFacilityTypeCode") == null) {
			throw new Exception("Missing Paramater $XDSDocumentEntryClassCode, $XDSDocumentEntryEventCodeList or $XDSDocumentEntryHealthcareFacilityTypeCode, one of are required!");
		}
		MPQDocSelect mpq = new MPQDocSelect(ident);
		if (mpq.inUse()) {
			_parseMPQ(mpq);
		} else {
			super._parse(results);
		}
	}

	/**
	 * The patient ids are optional; a list becomes an IN list.
	 */
	protected void _createPatientQuery(String [] PatientId) throws Exception {
		if (PatientId == null) {
			return;
		}
		sqlFrom.append(",ExternalIdentifier patId ");
		sqlWhere.append(" AND patId.registryObject = doc.id AND patId.identificationScheme "+_setParams(PATIENT_ID_SCHEME)+" AND (patId.value "+_setParamsMultiValues(PatientId, "patId.value")+") ");
	}

	/**
	 * One XPath matching any of the patient ids; a '*' in the ids gives no filter.
	 */
	protected void _createPatientXPath(String [] PatientId, Vector<String> xpathV) throws Exception {
		if (PatientId == null || PatientId[1].indexOf("*") != -1) {
			return;
		}
		List<String> patidsL = _splitValueList(PatientId[1]);
		StringBuffer sb = new StringBuffer();
		for (String patid : patidsL) {
			if (sb.length() > 0) {
				sb.append(" or ");
			}
			sb.append("@value="+_xpathLiteral(patid));
		}
		xpathV.addElement("//rim:ExtrinsicObject/rim:ExternalIdentifier[@identificationScheme='"+PATIENT_ID_SCHEME+"' and ("+sb.toString()+")]");
	}

	/**
	 * The same filters on the MPQ index table (alias doc, one row per code combination). Times
	 * are compared as yyyyMMddHHmmss numbers with the start of the entry's time. The document
	 * availability is not part of the index and is not filtered here.
	 */
	private void _parseMPQ(MPQDocSelect mpq) throws Exception {
		String [] PatientId = getMatchingAndValue("$XDSDocumentEntryPatientId");
		String [] Status = getMatchingAndValue("$XDSDocumentEntryStatus");
		String [] DocType = getMatchingAndValue("$XDSDocumentEntryType");
		String [] AuthorPerson = getMatchingAndValue("$XDSDocumentEntryAuthorPerson");
		String [] RefIdList = getMatchingAndValue("$XDSDocumentEntryReferenceIdList");
		String [] SortDesc = getMatchingAndValue("$sort_desc");
		String [] SortAsc = getMatchingAndValue("$sort_asc");

		if (Status == null) {
			throw new Exception("Missing Paramater $XDSDocumentEntryStatus, it is required!");
		}
		if (DocType == null) {
			DocType = new String [] { "=", "'"+STABLE_DOCUMENT_TYPE+"'" };
		}
		if (getMatchingAndValue("$XDSDocumentEntryDocumentAvailability") != null) {
			ident.getStl().warn("$XDSDocumentEntryDocumentAvailability is not part of the MPQ index -> ignored as filter.");
		}
		Status = _filterStatus(Status, ALLOWED_STATUS);
		String alias = mpq.getTableAlias();

		sqlWhere.append(" WHERE "+alias+".status "+_setParams(Status)+" ");
		if (PatientId != null) {
			sqlWhere.append(" AND ("+alias+".epat "+_setParamsMultiValues(PatientId, alias+".epat")+") ");
		}
		sqlWhere.append(" AND "+alias+".eType "+_setParams(DocType)+" ");

		_createMPQCode("$XDSDocumentEntryClassCode", CLASS_CODE_SCHEME, "classCode", mpq);
		_createMPQCode("$XDSDocumentEntryTypeCode", TYPE_CODE_SCHEME, "typeCode", mpq);
		_createMPQCode("$XDSDocumentEntryPracticeSettingCode", PRACTICE_SETTING_CODE_SCHEME, "psCode", mpq);
		_createMPQCode("$XDSDocumentEntryHealthcareFacilityTypeCode", HEALTHCARE_FACILITY_TYPE_CODE_SCHEME, "hcftCode", mpq);
		_createMPQCode("$XDSDocumentEntryEventCodeList", EVENT_CODE_SCHEME, "evCode", mpq);
		_createMPQCode("$XDSDocumentEntryConfidentialityCode", CONFIDENTIALITY_CODE_SCHEME, "confCode", mpq);
		_createMPQCode("$XDSDocumentEntryFormatCode", FORMAT_CODE_SCHEME, "formCode", mpq);

		_createMPQTime("$XDSDocumentEntryCreationTimeFrom", ">=", alias+".eCTstart", mpq);
		_createMPQTime("$XDSDocumentEntryCreationTimeTo", "<", alias+".eCTstart", mpq);
		_createMPQTime("$XDSDocumentEntryServiceStartTimeFrom", ">=", alias+".eSSTstart", mpq);
		_createMPQTime("$XDSDocumentEntryServiceStartTimeTo", "<", alias+".eSSTstart", mpq);
		_createMPQTime("$XDSDocumentEntryServiceStopTimeFrom", ">=", alias+".eSETstart", mpq);
		_createMPQTime("$XDSDocumentEntryServiceStopTimeTo", "<", alias+".eSETstart", mpq);

		if (AuthorPerson != null) {
			_createAuthorPerson(alias, AuthorPerson, AUTHOR_SCHEME, mpq);
		}
		_createReferenceIdListQuery(RefIdList, "refId", alias+".id", mpq);

		String sortSlot = _getSortSlot(SortDesc, SortAsc, SORT_SLOTS);
		String sql = "SELECT DISTINCT "+alias+".* FROM "+mpq.getdbTableName()+" "+alias+" ";
		if (sortSlot != null) {
			String column = "creationTime".equals(sortSlot) ? "eCTstart" : ("serviceStartTime".equals(sortSlot) ? "eSSTstart" : "eSETstart");
			sqlOrderBy.append(" ORDER BY "+alias+"."+column+" "+(SortDesc != null ? "DESC" : "ASC"));
			sql = "SELECT "+alias+".* FROM "+mpq.getdbTableName()+" "+alias+" ";
		}
		sqlStmt = new PrepareSQLData[1];
		sqlStmt[0] = new PrepareSQLData(sql+sqlWhere.toString()+sqlOrderBy.toString(), getPrepareStmtQueryParamsList());
	}

	private void _createMPQCode(String name, String scheme, String alias, MPQDocSelect mpq) throws Exception {
		String [] code = getMatchingAndValue(name);
		String [] codingScheme = getMatchingAndValue(name+"Scheme");
		checkCodeAndScheme(code, codingScheme, name);
		if (code == null) {
			return;
		}
		if (_removeSchemeQuery()) {
			codingScheme = null;
		}
		_createCode(code, scheme, alias, codingScheme, alias+"_sl", mpq.getTableAlias(), mpq);
	}

	/**
	 * Binds the time as a Long (yyyyMMddHHmmss) taken from the start of the given value.
	 */
	private void _createMPQTime(String name, String op, String column, MPQDocSelect mpq) throws Exception {
		String [] time = getMatchingAndValue(name);
		if (time == null) {
			return;
		}
		sqlWhere.append(" AND "+column+" "+op+" ? ");
		prepareStmtQueryParamsL.add(Long.valueOf(mpq.getStartTime(time[1])));
	}

}
