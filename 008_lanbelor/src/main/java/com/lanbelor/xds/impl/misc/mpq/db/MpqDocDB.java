/*
 * Writes one document entry into a query table as one or more SQL insert rows, but only when its
 * class code matches one of the configured regular expressions. insert builds a base row of scalar
 * columns with the inner row builder SLi. It then multiplies that row into a cartesian product
 * over the reference ids (grouped by mapped column), author persons, confidentiality codes and
 * event codes, so each combination becomes its own row. The optional column restriction and the
 * reference-id name map, both fixed at construction, decide which values SLi appends. Rows are
 * bound and executed through the given IdentC on its registry-modify connection.
 */
package com.lanbelor.xds.impl.misc.mpq.db;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.impl.misc.mpq.store.MPQDocEntry;
import com.lanbelor.xds.impl.misc.mpq.utils.RefID;
import com.lanbelor.xds.utils.base.IdentC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MpqDocDB {

	/**
	 * Column names used both in the generated SQL and as the entries a caller may list in
	 * usedDbColumns; the From/To pairs hold the two ends of each time range.
	 */
	public static final String XDSDocumentEntryID = "id";
	public static final String XDSDocumentEntryClassCode = "eCC";
	public static final String XDSDocumentEntryClassCodeScheme = "eCCscheme";
	public static final String XDSDocumentEntryTypeCode = "eTC";
	public static final String XDSDocumentEntryTypeCodeScheme = "eTCscheme";
	public static final String XDSDocumentEntryPracticeSettingCode = "ePC";
	public static final String XDSDocumentEntryPracticeSettingCodeScheme = "ePCscheme";
	public static final String XDSDocumentEntryCreationTime = "XDSDocumentEntryCreationTime";
	public static final String XDSDocumentEntryServiceStartTime = "XDSDocumentEntryServiceStartTime";
	public static final String XDSDocumentEntryServiceStopTime = "XDSDocumentEntryServiceStopTime";
	public static final String XDSDocumentEntryCreationTimeFrom = "eCTstart";
	public static final String XDSDocumentEntryCreationTimeTo = "eCTstop";
	public static final String XDSDocumentEntryServiceStartTimeFrom = "eSSTstart";
	public static final String XDSDocumentEntryServiceStartTimeTo = "eSSTstop";
	public static final String XDSDocumentEntryServiceStopTimeFrom = "eSETstart";
	public static final String XDSDocumentEntryServiceStopTimeTo = "eSETstop";
	public static final String XDSDocumentEntryHealthcareFacilityTypeCode = "eHTC";
	public static final String XDSDocumentEntryHealthcareFacilityTypeCodeScheme = "eHTCscheme";
	public static final String XDSDocumentEntryFormatCode = "eFC";
	public static final String XDSDocumentEntryFormatCodeScheme = "eFCscheme";
	public static final String XDSDocumentEntryStatus = "status";
	public static final String XDSDocumentEntryType = "eType";
	public static final String XDSDocumentEntryPatientId = "epat";
	public static final String XDSDocumentEntryMPQTable = "mpqdoc";
	public static final String XDSDocumentEntryMPQTableAlias = "doc";
	public static final String XDSDocumentEntryEventCodeList = "eEC";
	public static final String XDSDocumentEntryEventCodeListScheme = "eECscheme";
	public static final String XDSDocumentEntryConfidentialityCode = "eCONFC";
	public static final String XDSDocumentEntryConfidentialityCodeScheme = "eCONFCscheme";
	public static final String XDSDocumentEntryAuthorPerson = "eAUTH";

	private STL stl = null;
	private MPQDocEntry entry = null;
	/**
	 * Null or empty means every column is stored. Otherwise only values whose column is listed get
	 * appended; for code pairs and time ranges only the first column is checked.
	 */
	private List<String> usedDbColumns = null;
	/**
	 * Keys are reference-id names in upper case and values are the DB column each name is written
	 * to; during insert a name missing here is dropped, not reported as an error.
	 */
	private Map<String,String> refIdListDbMap = null;
	/**
	 * Regular expressions tried against the class code; an empty list lets nothing be stored.
	 */
	private List<String> classCodeFilter = null;
	private String dbTableName = null;

	/**
	 * Checks the column restriction only when it is non-empty: at least one of the facility type,
	 * class or type code columns must be listed, and the status column too, else an Exception is
	 * thrown before the remaining fields are set.
	 */
	public MpqDocDB(MPQDocEntry entry, List<String> classCodeFilter, String dbTableName, List<String> usedDbColumns, Map<String,String> refIdListDb, STL _stl) throws Exception {
		this.stl = _stl;
		this.entry = entry;
		this.dbTableName = dbTableName;
		//if columns are restricted, at least one code column and the status column must be stored
		if ((usedDbColumns != null) && (usedDbColumns.size() > 0)) {
			if (!usedDbColumns.contains(MpqDocDB.XDSDocumentEntryHealthcareFacilityTypeCode) && !usedDbColumns.contains(MpqDocDB.XDSDocumentEntryClassCode) && !usedDbColumns.contains(MpqDocDB.XDSDocumentEntryTypeCode)) {
				throw new Exception("Either XDSDocumentEntryHealthcareFacilityTypeCode"+
									" or XDSDocumentEntryClassCode"+
									" or XDSDocumentEntryTypeCode"+
									" must be part of the to be stored DB Columns.");
			} //if - no columns to base on
			if (!usedDbColumns.contains(MpqDocDB.XDSDocumentEntryStatus)) {
				throw new Exception("XDSDocumentEntryStatus must be part of the to be stored DB Columns.");
			} //if - no status
		} //if - no columns specified
		
		this.usedDbColumns = usedDbColumns;
		this.refIdListDbMap = refIdListDb;
		this.classCodeFilter = classCodeFilter;
	} //MpqDocDB

	//---------------------- PRIVATE SQL DATA --------------------------------
	private class SLi {
		/**
		 * Column list, placeholder list and params grow together, so the n-th column, n-th '?' and
		 * n-th param always correspond; both strings start with the id column and its placeholder
		 * while params starts empty, so the caller must add the id value first.
		 */
		public String sqlValueCol = "(id";
		public String sqlValues = "(?";
		public List<Object> params = new ArrayList<>();

		/* empty one */
		public SLi() {}

		/**
		 * Copies the params into a new list so rows branched from the same parent can append
		 * different values without seeing each other's; the strings are immutable and can be
		 * shared.
		 */
		public SLi(String col, String values, List<Object> params) {
			this.sqlValueCol = col; this.sqlValues = values;
			this.params = new ArrayList<>(params.size());
			this.params.addAll(params);
		} //SLi

		/**
		 * Returns true only when the value was appended; callers use this to tell whether a branch
		 * row actually gained a column.
		 */
		public boolean addString(String word, String colname) {
			if ((word == null) || (word.length() == 0)) {
				return false;
			} //if

			if ((usedDbColumns != null) && (usedDbColumns.size() > 0))
				if (!usedDbColumns.contains(colname)) {
					stl.info("Don't store value ["+word+"] for DB-Column ["+colname+"]");
					return false;
				} //if - is usedDBcolumns specified then must contain it
			
			sqlValueCol = sqlValueCol.concat(","+colname);
			sqlValues = sqlValues.concat(",?");
			params.add(word);
			return true;
		} //addString

		/**
		 * Appends a code and its scheme as two columns only when both are non-empty; the
		 * restriction check looks at the code column alone, so the scheme column follows whatever
		 * is decided for the code.
		 */
		public boolean addString(String code, String codeScheme, String colname, String colscheme) {
			if ((code == null) || (code.length() == 0)) {
				return false;
			} //if

			if ((codeScheme == null) || (codeScheme.length() == 0)) {
				return false;
			} //if

			if ((usedDbColumns != null) && (usedDbColumns.size() > 0))
				if (!usedDbColumns.contains(colname)) {
					stl.info("Don't store Code value ["+code+"] for DB-Column ["+colname+"]");
					return false;
				} //if - is usedDBcolumns specified then must contain it
			
			sqlValueCol = sqlValueCol.concat(","+colname+","+colscheme);
			sqlValues = sqlValues.concat(",?,?");
			params.add(code);
			params.add(codeScheme);
			return true;
		} //addString

		/**
		 * E.g. after id, epat and status this gives 'insert into T  (id,epat,status) VALUES
		 * (?,?,?)'; the closing parentheses are added here rather than stored.
		 */
		public String getSQL() {
			String sql="insert into "+dbTableName+" ";
			return sql + " " + sqlValueCol+") VALUES "+sqlValues+")";
		} //getSQL

		public List<Object> getParams() { return params; }

		/**
		 * Repeats the name checks done while grouping, then maps the name to its column through
		 * the upper-cased lookup; usedDbColumns is not consulted, so reference columns are
		 * governed by refIdListDbMap alone.
		 */
		private void addRefIdString(String value, String Name)  throws Exception {
			if ((value == null) || (value.length() == 0)) {
				return;
			}

			if ((Name == null)) {
				stl.warn("addRefIdString: got name [null] for value ["+value+"] -> don't store.");
				return;
			}

			if (!refIdListDbMap.containsKey(Name.toUpperCase())) {
				stl.info("Don't store value ["+value+"] for Name ["+Name+"]");
				return;
			} //if
			Name = _convertRefIdListColumnName(Name);
			sqlValueCol = sqlValueCol.concat(","+Name);
			sqlValues = sqlValues.concat(",?");
			params.add(value);
		} //addRefIdString

		private void addNumber(long from, long to, String colFrom, String colTo) {
			// A start value of -1 marks a missing range and adds nothing; the end value is not
			// checked.
			if (from == -1) return; //ensure, exists a valid number

			if ((usedDbColumns != null) && (usedDbColumns.size() > 0))
				if (!usedDbColumns.contains(colFrom)) {
					stl.info("Don't store Time value ["+from+"/"+to+"] for DB-Column ["+colFrom+"/"+colTo+"]");
					return;
				} //if - is used column
			
			sqlValueCol = sqlValueCol.concat(","+colFrom+","+colTo);
			sqlValues = sqlValues.concat(",?,?");
			params.add(new Long(from));
			params.add(new Long(to));
		} //addNumber
	} //SLi

	/**
	 * The lookup ignores the name's case because keys are compared in upper case; an unmapped or
	 * null name throws instead of being skipped.
	 */
	private String _convertRefIdListColumnName(String refIdListName) throws Exception {
		if ((refIdListName == null)) {
			throw new Exception("_convertRefIdListColumnName refIdListName ["+refIdListName+"]");
		} //if
		if (!refIdListDbMap.containsKey(refIdListName.toUpperCase())) {
			throw new Exception("Missing refIdList DB Column Name for ["+refIdListName+"]");
		} //if
		return refIdListDbMap.get(refIdListName.toUpperCase());
	} //_convertRefIdListColumnName

	private boolean _filter(List<String> classCodeFilter) throws Exception {
		stl.info("start filter");

		String cc = entry.getXDSDocumentEntryClassCode();
		if ((cc == null) || (cc.length() == 0)) {
			return false;
		} //if no classcode specified -> no mpq store

		// String.matches must match the whole class code, e.g. filter '1234.*' accepts '1234-5'
		// but filter '234' does not; the first match wins.
		for (String string : classCodeFilter) {
			if (cc.matches(string)) {
				stl.info("Found matching ClassCode Filter ["+string+"] classCode ["+cc+"]");
				return true;
			} //true
		} //for
		stl.info("end filter, Doc ["+cc+"] doesn't match ClassCode Filter");
		return false;
	} //_filter

	
	//-------------------- INSERT --------------------------------
	public void insert(IdentC ident) throws Exception {
		//check filter
		if (!_filter(this.classCodeFilter)) {
			stl.info("Document ClassCode doesn't match the ClassCode Filter -> no mpq store.");
			return;
		} //if don't store

		// Base row: the id goes straight into params because SLi already holds the id column and
		// placeholder, and it must come first so it binds to parameter 1; each later add skips
		// empty values or restricted columns.
		SLi sqbase = new SLi();

		sqbase.getParams().add(entry.getXDSDocumentEntryId());
		sqbase.addString(entry.getXDSDocumentEntryPatientId(),MpqDocDB.XDSDocumentEntryPatientId);
		sqbase.addString(entry.getXDSDocumentEntryClassCode(), entry.getXDSDocumentEntryClassCodeScheme(), MpqDocDB.XDSDocumentEntryClassCode, MpqDocDB.XDSDocumentEntryClassCodeScheme);
		sqbase.addString(entry.getXDSDocumentEntryTypeCode(), entry.getXDSDocumentEntryTypeCodeScheme(), MpqDocDB.XDSDocumentEntryTypeCode, MpqDocDB.XDSDocumentEntryTypeCodeScheme);
		sqbase.addString(entry.getXDSDocumentEntryPracticeSettingCode(), entry.getXDSDocumentEntryPracticeSettingCodeScheme(), MpqDocDB.XDSDocumentEntryPracticeSettingCode, MpqDocDB.XDSDocumentEntryPracticeSettingCodeScheme);
		sqbase.addNumber(entry.getXDSDocumentEntryCreationTimeFrom(), entry.getXDSDocumentEntryCreationTimeTo(), MpqDocDB.XDSDocumentEntryCreationTimeFrom, MpqDocDB.XDSDocumentEntryCreationTimeTo);
		sqbase.addNumber(entry.getXDSDocumentEntryServiceStartTimeFrom(),entry.getXDSDocumentEntryServiceStartTimeTo(), MpqDocDB.XDSDocumentEntryServiceStartTimeFrom, MpqDocDB.XDSDocumentEntryServiceStartTimeTo);
		sqbase.addNumber(entry.getXDSDocumentEntryServiceStopTimeFrom(),entry.getXDSDocumentEntryServiceStopTimeTo(), MpqDocDB.XDSDocumentEntryServiceStopTimeFrom, MpqDocDB.XDSDocumentEntryServiceStopTimeTo);
		sqbase.addString(entry.getXDSDocumentEntryHealthcareFacilityTypeCode(), entry.getXDSDocumentEntryHealthcareFacilityTypeCodeScheme(), MpqDocDB.XDSDocumentEntryHealthcareFacilityTypeCode, MpqDocDB.XDSDocumentEntryHealthcareFacilityTypeCodeScheme);
		sqbase.addString(entry.getXDSDocumentEntryFormatCode(), entry.getXDSDocumentEntryFormatCodeScheme(), MpqDocDB.XDSDocumentEntryFormatCode, MpqDocDB.XDSDocumentEntryFormatCodeScheme);
		sqbase.addString(entry.getXDSDocumentEntryStatus(),MpqDocDB.XDSDocumentEntryStatus);
		sqbase.addString(entry.getXDSDocumentEntryType(), MpqDocDB.XDSDocumentEntryType);

		//group the reference ids by name; each value of a name results in its own row
		HashMap<String,Vector<RefID>> refmapH = new HashMap<>();
		// Entries with an empty value, a null name or a name absent from refIdListDbMap are
		// dropped here, so every vector put into refmapH holds at least one id and the expansion
		// below never empties the row list.
		for (RefID refid : entry.getXDSDocumentEntryRefIdList()) {

			if ((refid.getValue() == null) || (refid.getValue().length() == 0))
				continue;

			if ((refid.getName() == null)) {
				stl.warn("addRefIdString: got name [null] for value ["+refid.getValue()+"] -> don't store.");
				continue;
			}

			if (!refIdListDbMap.containsKey(refid.getName().toUpperCase())) {
				stl.info("Don't store value ["+refid.getValue()+"] for Name ["+refid.getName()+"]");
				continue;
			} //if

			// Grouped by the DB column the name maps to, so each column appears once per row.
			String refCol = _convertRefIdListColumnName(refid.getName());
			// Two names mapping to the same column land in one vector, so they become alternative
			// rows instead of a duplicate column in one row.
			Vector<RefID> refV = refmapH.get(refCol);
			if (refV == null) {
				refV = new Vector<>();
				refmapH.put(refCol, refV);
			} //if new
			refV.add(refid);
		} //for within sql refid list 
		

		//start with a list holding only the base row
		List<SLi> sliL = new ArrayList<>();
		// Works on a copy so the expansion never modifies the base row.
		SLi sq = new SLi(sqbase.sqlValueCol, sqbase.sqlValues, sqbase.params);
		sliL.add(sq);
		stl.info("start) sliL.size():"+sliL.size());
		
		Set<String> s = refmapH.keySet();
		// Each mapped column multiplies the rows by its number of values: with one column holding
		// 2 ids and another holding 3, the single base row becomes 2 and then 6 rows. HashMap
		// order decides the column order in the SQL, which is harmless since columns and values
		// are appended together.
		for (String name : s) {
			Vector<RefID> v = refmapH.get(name);
			
			List<SLi> newSliL = new ArrayList<>();
			for (SLi sLi : sliL) {
				for (RefID refid : v) {
					sq = new SLi(sLi.sqlValueCol, sLi.sqlValues, sLi.params);
					sq.addRefIdString(refid.getValue(), refid.getName());
					newSliL.add(sq);
				} //for
			} //for sli
			sliL = new ArrayList<>(newSliL.size());
			sliL.addAll(newSliL);
		} //for
		stl.info("after ReferenceIdList sliL.size():"+sliL.size());

		// -------------- Author Persons --------------
		List<SLi> newSliL = new ArrayList<>();
		// Each author person branches every row; a branch whose author was not appended (empty
		// value or restricted column) is discarded, so 6 rows and authors ['A',''] give 6 rows,
		// all carrying 'A'.
		for (SLi sLi : sliL) {
			for (String person : entry.getXDSDocumentEntryAuthorPerson()) {
				sq = new SLi(sLi.sqlValueCol, sLi.sqlValues, sLi.params);
				if (sq.addString(person, MpqDocDB.XDSDocumentEntryAuthorPerson))
					newSliL.add(sq);
			} //for person
		} //for sli
		// When no author was appended to any row the previous rows are kept, instead of the row
		// list being replaced by an empty one.
		if (newSliL.size() == 0) {
			stl.info("No Author.Persons to store.");
		} else {
			sliL = new ArrayList<>(newSliL.size());
			sliL.addAll(newSliL);
		} //change query L
		stl.info("after Author.Persons sliL.size():"+sliL.size());

		//-------------- ConfidentialityCodes ---------------
		newSliL = new ArrayList<>();
		for (SLi sLi : sliL) {
			// Same expansion for confidentiality codes; a code lacking either its code or its
			// scheme produces no row, and if none qualify the rows stay as they were.
			for (MPQDocEntry.Code confcode : entry.getXDSDocumentEntryConfidentialityCode()) {
				sq = new SLi(sLi.sqlValueCol, sLi.sqlValues, sLi.params);
				if (sq.addString(confcode.getCode(), confcode.getScheme(), MpqDocDB.XDSDocumentEntryConfidentialityCode, MpqDocDB.XDSDocumentEntryConfidentialityCodeScheme))
					newSliL.add(sq);
			} //for
		} //for sli

		if (newSliL.size() == 0) {
			stl.info("No ConfidentialityCodes to store.");
		} else {
			sliL = new ArrayList<>(newSliL.size());
			sliL.addAll(newSliL);
		} //change query L
		stl.info("after ConfidentialityCodes sliL.size():"+sliL.size());
		
		//-------------- EventCodeList ---------------
		newSliL = new ArrayList<>();
		for (SLi sLi : sliL) {
			// Same expansion for event codes, the last factor in the row count.
			for (MPQDocEntry.Code entryCode : entry.getXDSDocumentEntryEventCodeList()) {
				sq = new SLi(sLi.sqlValueCol, sLi.sqlValues, sLi.params);
				if (sq.addString(entryCode.getCode(), entryCode.getScheme(), MpqDocDB.XDSDocumentEntryEventCodeList, MpqDocDB.XDSDocumentEntryEventCodeListScheme))
					newSliL.add(sq);
			} //for
		} //for sli

		if (newSliL.size() == 0) {
			stl.info("No EventCodeList to store.");
		} else {
			sliL = new ArrayList<>(newSliL.size());
			sliL.addAll(newSliL);
		} //change query L
		stl.info("after EventCodeList sliL.size():"+sliL.size());

		//all rows are built, write them to the DB
		Connection conn = ident.getRegistryModifyDBConnection();
		// One prepared statement per row; params are bound in list order starting at index 1, so
		// the id is always parameter 1.
		for (SLi sLi : sliL) {
			PreparedStatement prp = ident.prepareStatement(conn, sLi.getSQL());
			try {
				int i = 1;
				for (Object o : sLi.getParams()) {
					// Only String and Long values are bound; any other type throws before this
					// row's statement runs.
					if (o instanceof String) {
						stl.info("parameter as string ["+i+"] -> ["+(String)o+"]");
						prp.setString(i++, (String)o);
					} else if (o instanceof Long) {
						stl.info("parameter as Long ["+i+"] -> ["+(Long)o+"]");
						prp.setLong(i++, (Long)o);
					} else {
						throw new Exception("insert: create preparestmt found parameter of ["+o.getClass()+"] value ["+o.toString()+"]");
					} //if
				} //for
				
				ident.execute(prp);
			} finally {
				// Closing in finally releases the statement even when binding or execution throws;
				// this method issues no rollback, so rows executed before a failure are not undone
				// here.
				ident.closeStatement(prp);
			} //try
		} //for
	} //insert

} //MpqDocDB
