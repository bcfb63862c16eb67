/*
 * Builds stored-query filters from request parameters, either as SQL fragments with bound
 * parameters or as XPath predicates over ebXML result documents. The abstract _parse and
 * _parseXpath methods are expected to call the protected _create* helpers, which append joins to
 * sqlFrom, conditions to sqlWhere and ordering to sqlOrderBy; each _setParams call pushes its bind
 * value onto prepareStmtQueryParamsL in the order the '?' placeholders appear. getSQLQuery and
 * getXPathExpression build their arrays once and then return the cached result. Static helpers
 * split 'code^^scheme' parameter values into separate code and scheme entries. Configuration and
 * logging go through the IdentC given to setIdent, so it must be set before any helper that reads
 * config or logs.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;
import com.lanbelor.xds.impl.misc.mpq.query.MPQDocSelect;
import com.lanbelor.xds.impl.misc.mpq.utils.RefID;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.lanbelor.xds.utils.excpetion.XDSException;
import com.lanbelor.xds.utils.verify.StoredQueryKeys;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Abstract class for a Query
 */
public abstract class AbstractQuery {
	/**
	 * Raw parameter values keyed by parameter name; getONEMatchingAndValue reads them, and
	 * containsLID needs the map to be non-null.
	 */
	protected HashMap<String, String> queryParams = null;
	/**
	 * Cached SQL result; once non-null, getSQLQuery stops calling _parse.
	 */
	protected PrepareSQLData[] sqlStmt = null;
	/**
	 * Cached XPath result; once non-null, getXPathExpression stops calling _parseXpath.
	 */
	protected XPathExpression[] xpathExpression = null;
	protected StringBuffer sqlWhere = new StringBuffer();
	protected StringBuffer sqlFrom = new StringBuffer();
	protected StringBuffer sqlOrderBy = new StringBuffer();
	protected String queryID = "";
	private String returnType = "";
	private String home = "";
	private String returnComposedObjects = "";
	protected boolean isAssoc = false;
	protected XPath xpath;
	protected int startIndex = -1;
	protected int maxResults = -1;
	protected int metadataLevel = 1;
	/**
	 * Bind values in placeholder order. Every _setParams call adds to it, so the order of helper
	 * calls must match the order of '?' in the final SQL.
	 */
	protected List<Object> prepareStmtQueryParamsL=new ArrayList<>();
	protected IdentC ident;

	/**
	 * Scans every Classification under the element, nested ones included, and reports true on the
	 * first whose classificationNode equals the fixed UUID.
	 */
	protected boolean _isFolder(Element rpel) {
		NodeList list = rpel.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Classification");
		int len = list.getLength();
		for (int i = 0; i < len; i++) {
			Element el = (Element) list.item(i);
			String classificationNode = el.getAttribute("classificationNode");
			if ("urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2".equals(classificationNode)) {
				return true;
			}
		}
		return false;
	}

	protected boolean _removeSchemeQuery() {
		// Config flag, true when the key is absent.
		return ident.getAttrValBool(ConfigKeys.RemoveSchemeQuery, true);
	}
	/**
	 * for MPQ queries returns the number of max rows for every based leaf/child table of XDS.b leaf class table
	 */
	public int getMaxRowsForMPQLeafClass() {
        // Falls back to 3000 rows when the key is not configured.
        return ident.getAttrValInt(ConfigKeys.MaxRowsForMPQLeafClass, 3000);
    }


    private int getMaxINCnt() {
        // Largest number of '?' in one IN list before _setParamsToMultiValues opens another "or
        // col IN (" group; the default is 1000.
        return ident.getAttrValInt(ConfigKeys.queryallAssocPackageCnt, 1000);
    }

	public boolean containsLID() {
		// Only the presence of either key counts, not its value. A null queryParams throws a
		// NullPointerException here.
		if (queryParams.containsKey("$XDSDocumentEntryLogicalID") || queryParams.containsKey("$XDSFolderLogicalID") ) {
			return true;
		} else {
			return false;
		}
	}
	public void removePrepareStmtQueryParamsList() {
        // Assigns a new list instead of clearing the old one, so a list obtained earlier through
        // the getter keeps its values.
        prepareStmtQueryParamsL=new ArrayList<>();
    }
	public List<Object> getPrepareStmtQueryParamsList() {
		return prepareStmtQueryParamsL;
	}
	/**
	 * Maps each object id to a type marker: "EX" for ExtrinsicObject, and "SUB", "FOL" or the
	 * empty string for RegistryPackage, decided by the package's identification scheme. Package
	 * entries come second, so they overwrite an ExtrinsicObject with the same id. Lookups by tag
	 * include nested descendants.
	 */
	public HashMap<String, String> getResultIDsArray(Document results, String returnType) throws Exception {
		HashMap<String, String> ids = new HashMap<String, String>();
		String myString = new String();

		NodeList list = results.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ExtrinsicObject");
		int len = list.getLength();
		for (int i = 0; i < len; i++) {
			Element el = (Element) list.item(i);
			String id = el.getAttribute("id");
			ids.put(id, "EX");
		}

		list = results.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "RegistryPackage");
		len = list.getLength();
		for (int i = 0; i < len; i++) {
			Element el = (Element) list.item(i);
			String id = el.getAttribute("id");
			String patIdScheme = _getPatientIdIdentificationScheme(el);

			// patIdScheme may be null; equalsIgnoreCase then returns false and the entry falls
			// through to the empty marker.
			if ("urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446".equalsIgnoreCase(patIdScheme)) {
				ids.put(id, "SUB");
			} else if ("urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a".equalsIgnoreCase(patIdScheme)) {
				ids.put(id, "FOL");
			} else {
				ids.put(id, myString);
			}
		}

		return ids;
	}

	/**
	 * Returns the first ExternalIdentifier scheme that matches either of the two fixed UUIDs, in
	 * document order, or null when none matches.
	 */
	private String _getPatientIdIdentificationScheme(Element element) {
		NodeList list = element.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ExternalIdentifier");
		int cnt = list.getLength();

		for (int i = 0; i < cnt; i++) {
			Element el = (Element) list.item(i);
			String patIDScheme = el.getAttribute("identificationScheme");
			if ("urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446".equals(patIDScheme)) {
				return patIDScheme;
			}

			if ("urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a".equals(patIDScheme)) {
				return patIDScheme;
			}
		}

		return null;
	}

	/**
	 * Each array holds the operator at index 0 and values from index 1. Code without scheme is
	 * accepted, scheme without code fails, and when both are given they must have the same length
	 * and the same comma-separated count in element 1. Example: code[1]="('a','b')" against
	 * scheme[1]="('x')" gives counts 2 and 1, so it throws.
	 */
	public void checkCodeAndScheme(String[] code, String[] scheme,String label) throws Exception {
		// (code missing, but get a scheme this is not FINE!)
		boolean stat = true;
		if (scheme == null && code == null) {
			stat = true; // both null is fine
		} else if (scheme == null && code != null) {
			stat = true; // this is OK Scheme is allowed to be NULL
		} else if (code == null && scheme != null) {
			stat = false; // error
		} else {
			// Reached only with both arrays non-null; a one-element array has no values at index
			// 1, so it is rejected before code[1] is read.
			if (code != null && scheme == null || code == null && scheme != null || code.length == 1 || scheme.length == 1) {
				throw new Exception(label + " 1)Wrong Code and Scheme must have the same Count!");
			}

			// Only the first value group is compared by token count; the later groups are checked
			// only through the array-length test.
			StringTokenizer st = new StringTokenizer(code[1], ",");
			int codecnt = st.countTokens();
			st = new StringTokenizer(scheme[1], ",");
			int schemecnt = st.countTokens();
			if (codecnt != schemecnt) {
				stat = false;
			}

			if (code.length != scheme.length) {
				stat = false;
			}
		}

		if (!stat) {
			// default error message
			throw new Exception(label + " Wrong Code and Scheme must have the same Count!");
		}
	}

	// the current types of objects to be returned
	public static int DOCUMENT_RT = 1;
	public static int REGISTRY_PACKAGE_RT = 3;
	public static int ASSOC_RT = 5;

	public void setIdent(IdentC ident) {
		this.ident= ident;
	}
	public abstract void setParameters(HashMap<String, String> parameters);
	public abstract void setQueryID(String queryId);

	protected abstract void _parseXpath(Element result) throws Exception;
	protected abstract void _parse(Document result) throws Exception;
	protected abstract void _parse(HashMap<String, String> resultIDsH, Document result) throws Exception;
	
	// initialize the query object
	protected abstract void _init();

	public abstract int getResultType();

	/**
	 * _init runs inside this constructor before xpath exists and before any subclass field
	 * initializers, so it must not use xpath, and subclass fields it sets that also have
	 * initializers are overwritten afterwards.
	 */
	public AbstractQuery() {
		_init();
		NamespaceContext nsc = new myNamespaceContext();
		// The namespace context lets the rim: prefixes in the generated expressions resolve when
		// compiled with this XPath.
		xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(nsc);
	}

	/**
	 * Only level 2 activates metadata level handling; 1 and any other value give false.
	 */
	public boolean isMetadataLevelActive() throws Exception {
		if (metadataLevel == 1)
			return false;
		else if (metadataLevel == 2)
			return true;
		else {
			return false;
		}
	}

	public boolean isAssocQuery() {
		return isAssoc;
	}

	public void setMetadataLevel(int metadataLevel) {
		this.metadataLevel = metadataLevel;
	}

	/**
	 * Parses at most once; later calls return the cached array whatever element is passed. An
	 * empty array is reported as null.
	 */
	public XPathExpression[] getXPathExpression(Element result) throws Exception {
		if (xpathExpression == null) {
			_parseXpath(result);
		}

		if (xpathExpression == null || xpathExpression.length == 0)
			return null;
		else
			return xpathExpression;

	}

	/**
	 * Same caching as the XPath getter: the arguments are used only on the first call that finds
	 * sqlStmt null.
	 */
	public PrepareSQLData[] getSQLQuery(HashMap<String, String> resultIDsH, Document result) throws Exception {
		if (sqlStmt == null) {
			_parse(resultIDsH, result);
		}

		if (sqlStmt == null || sqlStmt.length == 0)
			return null;
		else
			return sqlStmt;
	}
	public PrepareSQLData[] getSQLQuery(Document result) throws Exception {
		if (sqlStmt == null) {
			_parse(result);
		}

		if (sqlStmt == null || sqlStmt.length == 0)
			return null;
		else
			return sqlStmt;
	}
	/**
	 * Return a v3 AdhocQueryRequest message wrapping the given SQL
	 */
	public String createV3Message(String sql) {
		// Stays empty, so the root element gets no start/max attributes.
		String startMaxtxt = "";
		// Ampersands are escaped first; doing it after the other replacements would turn "&lt;"
		// into "&amp;lt;".
		sql = sql.replaceAll("&", "&amp;");
		sql = sql.replaceAll("<", "&lt;");
		sql = sql.replaceAll(">", "&gt;");
		sql = sql.replaceAll("\"", "&quot;");
		String mess = "<AdhocQueryRequest xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' "
				+ "xmlns:query='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0'  xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'  " + startMaxtxt + "> "
				+ "<ResponseOption returnType = 'LeafClass' returnComposedObjects='" + getReturnComposedObjects() + "'/> "
				+ "<rim:AdhocQuery id='test'> <rim:QueryExpression queryLanguage='urn:oasis:names:tc:ebxml-regrep:QueryLanguage:SQL-92'> "
				+ sql + " </rim:QueryExpression> </rim:AdhocQuery> </AdhocQueryRequest> ";
		return mess;
	}

	public String getReturnComposedObjects() {
		// A null or empty setting is sent as "true".
		if (returnComposedObjects == null || returnComposedObjects.length() == 0) {
			return "true";
		}
		return returnComposedObjects;
	}

	public void setReturnComposedObjects(String returnComposedObjects) {
		this.returnComposedObjects = returnComposedObjects;
	}

	public String getReturnType() {
		return this.returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public void setHomeID(String home) {
		this.home = home;
	}

	public String getHomeID() {
		return home;
	}

	private boolean _isAuthorPersonCaseInsensitive() throws Exception {
		return ident.getAttrValBool(ConfigKeys.useAuthorPersonCaseInsensitive, false);
	}
	protected void _createAuthorPerson(String tabname, String[] val, String scheme) throws Exception{
		_createAuthorPerson(tabname, val, scheme,null); 
	}
	/**
	 * With isMPQ null, joins a Classification and its authorPerson Slot and matches ap.value;
	 * otherwise it matches the helper's column on its table alias. Each value in val[1] becomes
	 * one '=' or 'like' test, ORed together inside parentheses. Example: "('Smith, J%','Doe')"
	 * gives "(ap.value like ? or ap.value = ? )" with the binds Smith, J% and Doe.
	 */
	protected void _createAuthorPerson(String tabname, String[] val, String scheme, MPQDocSelect isMPQ) throws Exception {
		boolean toUpper=_isAuthorPersonCaseInsensitive();

		if(isMPQ == null) {
			sqlFrom.append(",Classification author, Slot ap");
			// The _setParams calls inside this concatenation run left to right, so the scheme bind
			// comes before "authorPerson", matching the placeholder order.
			sqlWhere.append(" and " + tabname + ".id = author.classifiedObject AND "
					+ " author.classificationScheme " + _setParams(scheme) + " AND "
					+ " ap.parent = author.id AND ap.name_ " + _setParams("authorPerson") + " AND (");
		} else {
			sqlWhere.append(" AND (");
		}
		String t = "";
		// Delimiters are returned as tokens, so text is collected until a token ends with a quote
		// or ')'. This rejoins commas that sit inside a quoted value.
		StringTokenizer st = new StringTokenizer(val[1], ",", true);
		while (st.hasMoreTokens()) {
			String tmp = st.nextToken();
			t = t.concat(tmp);

			if (tmp.endsWith("'") || tmp.endsWith(")")) {
				// Every value after the first starts with the separating comma token, which is
				// dropped here.
				if(t.charAt(0) == ',') {t = t.substring(1);}
				t = _removeOuterParentheses(t, ident.getStl());
				String mode = "=";
				// Both '%' and '*' switch to like, but the value is bound unchanged, '*' included.
				if (t.indexOf("%") != -1 || t.indexOf("*") != -1) {
					mode = "like";
				} 
				if (toUpper) {
					if(isMPQ==null) {
						sqlWhere.append(" UPPER(ap.value) " + mode + " ? ");
					} else {
						sqlWhere.append("  UPPER(" + isMPQ.getTableAlias() + "." + isMPQ.getCodeColumnNameForScheme(scheme) + ") " + mode +" ? ");
					}
					// Upper-casing the bind value matches the UPPER() applied to the column above.
					t = t.toUpperCase();
				} else {
					if(isMPQ==null) {
						sqlWhere.append(" ap.value " + mode + " ? ");
					} else {
						sqlWhere.append(" " + isMPQ.getTableAlias() + "." + isMPQ.getCodeColumnNameForScheme(scheme) + " " + mode +" ? ");
					}
				}
				// Only the bind side effect is needed here; the returned "= ? " text is discarded
				// because the operator was written above.
				_setParams(t);
				if (st.hasMoreTokens()) {
					sqlWhere.append(" or ");
				}
				t = "";
			}
		}
		sqlWhere.append(") ");

	}

	/**
	 * Adds nothing when neither sort key is given and rejects both. Without an active name filter
	 * it joins a Slot under the alias tableName, and the same string is bound as the slot name.
	 * With the filter active, the caller must already have joined that alias.
	 */
	protected void _handleSortBy(String[] sort_desc, String[] sort_asc, boolean filterForNameActive, String tableName, String tableNameParent) throws Exception {
		if (sort_desc == null && sort_asc == null) {
			return;
		}

		if (sort_desc != null && sort_asc != null) {
			throw new Exception("Can't order by ASC and DESC. Only one can be given");
		}

		String orderBy = sort_desc != null ? "DESC" : "ASC";
		String name = sort_desc != null ? sort_desc[1] : sort_asc[1];

		if (!filterForNameActive) {
			sqlFrom.append(",Slot " + tableName);
			sqlWhere.append(" AND " + tableName + ".parent = " + tableNameParent + ".id   and " + tableName + ".name_ " + _setParams(tableName) + " ");
		}

		sqlOrderBy.append(" ORDER BY " + tableName + ".value " + orderBy);
	}

	private static final DateTimeFormatter dtformat = DateTimeFormatter.ofPattern("yyyyMMddHHmm");	
	protected String _createDateTimePlusoneMonth() {
		// The current local time plus one month, as a 12-digit yyyyMMddHHmm string.
		String dt = LocalDateTime.now().plusMonths(1).format(dtformat);
		return dt;
	}

	/**
	 * Joins a Slot named tabl under the parent tabname and bounds its value: the from value is
	 * inclusive and the to value exclusive. Binds are added in placeholder order: slot name, from,
	 * then to. For an on-demand query, rows whose value is null or empty also match.
	 */
	protected void _createTime(String ft, String tt, String tabl, boolean isOnDemandQuery, String tabname) {
		String name = tabl;

		sqlFrom.append(",Slot " + tabl);
		String sql_f = "";
		String sql_t = "";
		String sql = "";
		
		if (ft != null && ft.length() > 0)
			sql_f = tabl + ".value >= ? ";
		if (tt != null && tt.length() > 0)
			sql_t = tabl + ".value < ? ";
		if (sql_f.length() > 0 && sql_t.length() > 0)
			sql = " AND ";

		String tmps = "";
		if (isOnDemandQuery)
			tmps = "(";
		sqlWhere.append(" AND " + tabl + ".parent = " + tabname + ".id   and " + tabl + ".name_ " + _setParams(name) + " and " + tmps + " (" + sql_f + sql + sql_t + ") ");
		if (ft != null && ft.length() > 0) {
			_setParams(ft);
		}
		if (tt != null && tt.length() > 0) {
			_setParams(tt);
		}

		if (isOnDemandQuery)
			sqlWhere.append(" or (" + tabl + ".value is null or " + tabl + ".value = '') )");

	}

	public static void main(String[] args) {
		// Demonstration entry point that prints the intended-recipient XPath for a sample value
		// with commas and parentheses inside the quotes.
		FindSubmissionSets as = new FindSubmissionSets();
		String[] value = new String[] { "Like", "('%SAMPLE ORGANISATION, (323)|N/A|SCCI2075%'),'%Hallo,123%'" };
		String s = as._createIntendedRecipientXPath(value);
		System.out.println(s);
	}

	/**
	 * Joins the delimiters into a regex alternation and splits on it, so a delimiter is consumed
	 * and each piece is trimmed. Null or empty input gives an empty list.
	 */
	private List<String> _splitValue(String value, String[] delim) {
		List<String> l = new ArrayList<String>();
		if (value == null || value.length() == 0)
			return l;

		String delimPattern = "";
		for (int i = 0; i < delim.length; i++) {
			delimPattern = delimPattern.concat(delim[i]);
			if (i + 1 < delim.length) {
				delimPattern = delimPattern.concat("|");
			}
		}
		System.out.println("delim:" + delimPattern);
		String[] tmp = value.split(delimPattern);
		for (int i = 0; i < tmp.length; i++) {
			l.add(tmp[i].trim());
		}
		return l;
	}

	protected String _createIntendedRecipientXPath(String[] val) {
		return _createSlotXPath("intendedRecipient", val);
	}

	/**
	 * Builds a one-value predicate: the surrounding parentheses and all apostrophes are removed, a
	 * value with '%' becomes contains() tests, and any other value uses XPath '>' against the
	 * literal.
	 */
	protected String _createSlotTimeXPath(String slotname, String val) {

		if (val == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		sb.append("//rim:Slot[@name='" + slotname + "']/rim:ValueList/rim:Value[");

		String t = val;
		if (t.startsWith("("))
			t = t.substring(1);
		if (t.endsWith(")"))
			t = t.substring(0, t.length() - 1);
		t = t.replace("'", "");
		if (t.indexOf("%") != -1) {
			_createXPathLike(t, sb);
		} else {
			sb.append(".>" + _toXPathLiteral(t));
		}

		sb.append("]");

		String tmp = sb.toString();
		System.out.println("_createSlotTimeXPath: " + slotname + " -> " + tmp);

		return tmp;
	}

	protected String _createSlotXPath(String slotname, String[] val) {
		if (val == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		sb.append("//rim:Slot[@name='" + slotname + "']/rim:ValueList/rim:Value[");

		for (int i = 1; i < val.length; i++) {
			// split on "')," and "'," so commas inside a value are kept
		    List<String> valuesL = _splitValue(val[i], new String[] { "\\),", "'," });
			for(int valuesCnt=0;valuesCnt<valuesL.size();valuesCnt++) {
				String t = valuesL.get(valuesCnt);
				
				if (t.startsWith("("))
					t = t.substring(1);
				if (t.endsWith(")"))
					t = t.substring(0, t.length() - 1);
				if (t.indexOf("%") != -1) {
					_createXPathLike(t, sb);
				} else {
					sb.append(".=" + _toXPathLiteral(t));
				}

				if ( (valuesCnt+1) < valuesL.size()) {
					sb.append(" or ");
				}
			}
			// Closes the current predicate, then either opens the next group's path or ends the
			// expression.
			sb.append((i + 1) < val.length ? "] and //rim:Slot[@name='" + slotname + "']/rim:ValueList/rim:Value[" : "]");
		}

		String tmp = sb.toString();
		System.out.println("_createSlotXPath: " + slotname + " -> " + tmp);

		return tmp;
	}

	/**
	 * Each non-blank fragment between '%' signs becomes a contains() test, ANDed in order. For
	 * example "a%b" gives "(contains(.,'a') and contains(.,'b'))". Apostrophes are removed first
	 * so a fragment cannot end the literal.
	 */
	private void _createXPathLike(String value, StringBuffer sb) {
		sb.append("(");
		value = value.replace("'", "");
		StringTokenizer st = new StringTokenizer(value, "%");
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			if(t.trim().length()==0) {continue;}
			sb.append("contains(.,'" + t + "')");
			if (st.hasMoreTokens()) {
				sb.append(" and ");
			}
		}
		sb.append(")");
	}

	/**
	 * Strips one leading and one trailing quote of either kind, then picks a quote style the value
	 * does not contain. When both kinds occur it builds concat(). Example: it's "x" becomes
	 * concat('it', "'", 's "x"').
	 */
	private static String _toXPathLiteral(String value) {
		String v = value.trim();
		if (v.length() > 0 && (v.charAt(0) == '\'' || v.charAt(0) == '"')) {
			v = v.substring(1);
		}
		if (v.length() > 0 && (v.endsWith("'") || v.endsWith("\""))) {
			v = v.substring(0, v.length() - 1);
		}
		if (v.indexOf('\'') == -1) {
			return "'" + v + "'";
		}
		if (v.indexOf('"') == -1) {
			return "\"" + v + "\"";
		}
		StringBuilder lit = new StringBuilder("concat(");
		// The -1 limit keeps empty pieces, so apostrophes at the start, at the end or next to each
		// other are all restored.
		String[] parts = v.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				lit.append(", \"'\", ");
			}
			lit.append("'").append(parts[i]).append("'");
		}
		lit.append(")");
		return lit.toString();
	}
	protected String _createRefIdXPath(String[] val) {
		return _createSlotXPath("urn:ihe:iti:xds:2013:referenceIdList", val);
	}

	/**
	 * StringTokenizer treats ")," as a set of two delimiter characters, so the value is cut at
	 * every ')' and every ','. A token with '%' loses all '%' signs and becomes one contains()
	 * test. Example: "('Doe%')" gives contains(.,'Doe').
	 */
	protected String _createAuthorPersonXPath(String[] val, String scheme) {
		StringBuffer sb = new StringBuffer();
		sb.append("//rim:Classification[@classificationScheme='" + scheme + "']/rim:Slot[@name='authorPerson']/rim:ValueList/rim:Value[");

		for (int i = 1; i < val.length; i++) {
			StringTokenizer st = new StringTokenizer(val[i], "),");
			while (st.hasMoreTokens()) {
				String t = st.nextToken();
				t = t.replace("(", "");
				t = t.replace(")", "");
				if (t.indexOf("%") != -1) {
					t = t.replace("%", "");
					sb.append("contains(.," + _toXPathLiteral(t) + ")");
				} else {
					sb.append(".=" + _toXPathLiteral(t));
				}
				if (st.hasMoreTokens()) {
					sb.append(" or ");
				}
			}
			sb.append((i + 1) < val.length ? "] and //rim:Classification[@classificationScheme='" + scheme + "']/rim:Slot[@name='authorPerson']/rim:ValueList/rim:Value[" : "]");
		}

		String tmp = sb.toString();

		ident.getStl().debug("_createAuthorPersonXPath:" + tmp);

		return tmp;
	}

	/**
	 * Only val[1] is read. Tokens are not trimmed, so each comma-separated token must start with a
	 * quote once parentheses are removed; "('a', 'b')" throws because the second token starts with
	 * a space.
	 */
	protected String _createExternalIdentifierXPath(String[] val, String scheme) throws Exception {
		StringBuffer sb = new StringBuffer();

		sb.append("//rim:RegistryPackage/rim:ExternalIdentifier[@identificationScheme='" + scheme + "' and (");

		StringTokenizer st = new StringTokenizer(val[1], ",");
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			t = t.replace("(", "");
			t = t.replace(")", "");
			if (!t.startsWith("\"") && !t.startsWith("'")) {
				throw new Exception("Syntax error for query paramater ExternalIdentifier (" + val[1] + ") !");
			}

			sb.append("@value=" + _toXPathLiteral(t));
			if (st.hasMoreTokens()) {
				sb.append(" or ");
			}
		}
		sb.append(")]");

		return sb.toString();
	}
	/**
	 * Matches the nodeRepresentation of Classifications in the scheme, ORed over val[1]. When
	 * coding schemes are given, the path continues into their codingScheme Slot values. The same
	 * quote-first token rule as the ExternalIdentifier builder applies to both lists.
	 */
	protected String _createCodeXPath(String[] val, String scheme,String[] codingScheme) throws Exception {
		StringBuffer sb = new StringBuffer();

		sb.append("//rim:Classification[@classificationScheme='" + scheme + "' and (");
		StringTokenizer st = new StringTokenizer(val[1], ",");
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			t = t.replace("(", "");
			t = t.replace(")", "");
			if (!t.startsWith("\"") && !t.startsWith("'")) {
				throw new Exception("Syntax error for query paramater Code as 'Code^^Scheme' (" + val[1] + ") !");
			}
			sb.append("@nodeRepresentation=" + _toXPathLiteral(t));
			if (st.hasMoreTokens()) {
				sb.append(" or ");
			}
		} 
		sb.append(")]");
		if(codingScheme!=null && codingScheme.length>0) {
	        sb.append("/rim:Slot[@name='codingScheme']/rim:ValueList/rim:Value[");
	        st = new StringTokenizer(codingScheme[1], ",");
	        while (st.hasMoreTokens()) {
	            String t = st.nextToken();
	            t = t.replace("(", "");
	            t = t.replace(")", "");
	            if (!t.startsWith("\"") && !t.startsWith("'")) {
	                throw new Exception("Syntax error for query paramater Scheme as 'Code^^Scheme' (" + codingScheme[1] + ") !");
	            }
	            
	            sb.append(".=" + _toXPathLiteral(t));
	            if (st.hasMoreTokens()) {
	                sb.append(" or ");
	            }
	        }
	        sb.append("]");
		}
		return sb.toString();
	}

	protected void _createCode(String[] val, String scheme, String tabl, String[] codingScheme, String cstable, String parentTabname) throws Exception {
		_createCode(val, scheme, tabl, codingScheme, cstable, parentTabname,null);
	}	
	/**
	 * Each value group i gets its own alias tabl+i and, with coding schemes, cstable+i, so
	 * codingScheme must have at least as many entries as val. From the second group on, isMulti is
	 * true, which makes the MPQ branch use a correlated sub-select in place of another direct
	 * column test.
	 */
	protected void _createCode(String[] val, String scheme, String tabl, String[] codingScheme, String cstable, String parentTabname, MPQDocSelect isMPQ) throws Exception {
		String[] codeVals = new String[2];
		boolean isMulti=false;
		
		for (int i = 1; i < val.length; i++) {
			String codeTableName = tabl + i;
			codeVals[0] = val[0];
			// codeVals is reused for every group; _createCodeAND may rewrite its element 1, so it
			// is refilled from val each time.
			codeVals[1] = val[i];
			if(i>1) {
				isMulti=true;
			}
			if (codingScheme != null && codingScheme.length > 0) {
				String schemeTableName = cstable + i;
				String schemeVals[] = new String[2];
				schemeVals[0] = codingScheme[0];
				schemeVals[1] = codingScheme[i];

				_createCodeAND(codeVals, scheme, codeTableName, schemeVals, schemeTableName, parentTabname,isMPQ,isMulti);
			} else {
				_createCodeAND(codeVals, scheme, codeTableName, null, null, parentTabname,isMPQ,isMulti);
			}

		}
	}

	protected void _createCodeAND(String[] val, String scheme, String tabl, String[] codingScheme, String cstable, String tabname, MPQDocSelect isMPQ,boolean isMulti) throws Exception {
		// A like value loses all parentheses so that only the quotes are left for _setParams to
		// strip. This writes into the caller's array.
		if("like".equalsIgnoreCase(val[0])) {
			val[1]=val[1].replaceAll("\\(", "");
			val[1]=val[1].replaceAll("\\)", "");			
			
		}
		
		if(isMPQ==null) {
			sqlFrom.append(",Classification " + tabl);
			sqlWhere.append(" and " + tabl + ".classifiedobject = " + tabname + ".id AND " + tabl + ".classificationScheme  " + _setParams(scheme) + " AND " + tabl + ".nodeRepresentation "
					+ _setParams(val) + " ");
			if (codingScheme != null && codingScheme.length > 0) {
				if("like".equalsIgnoreCase(codingScheme[0])) {
					codingScheme[1]=codingScheme[1].replaceAll("\\(", "");
					codingScheme[1]=codingScheme[1].replaceAll("\\)", "");	
				}
				sqlFrom.append(",Slot " + cstable);
				sqlWhere.append(" and " + cstable + ".parent = " + tabl + ".id  and " + cstable + ".name_  " + _setParams("codingScheme") + " and " + cstable + ".value "
						+ _setParams(codingScheme) + " ");
			}
		} else {                                                 

			// MPQ --------------------------------------------------------------------------------------------------		
			if(!isMulti) {
				sqlWhere.append(" AND " + isMPQ.getTableAlias() + "." + isMPQ.getCodeColumnNameForScheme(scheme)+ " "+ _setParams(val) + " ");
				
				if (codingScheme != null && codingScheme.length > 0) {
					if("like".equalsIgnoreCase(codingScheme[0])) {
						codingScheme[1]=codingScheme[1].replaceAll("\\(", "");
						codingScheme[1]=codingScheme[1].replaceAll("\\)", "");	
					}
					sqlWhere.append(" and " + isMPQ.getTableAlias() + "." + isMPQ.getSchemeColumnNameForScheme(scheme)+" " + _setParams(codingScheme) + " ");
				}
			} else {
				// For later groups, the same table is queried again under the alias tabl and tied
				// to the outer row by id. Each group then needs its own match rather than sharing
				// the outer row's columns.
				sqlWhere.append(" AND " + isMPQ.getTableAlias() + ".id IN (select " + tabl + ".id from " + isMPQ.getdbTableName()+" " + tabl + " where " + tabl + "." + isMPQ.getCodeColumnNameForScheme(scheme) + " "+ _setParams(val) + " ");
				if (codingScheme != null && codingScheme.length > 0) {
	                if("like".equalsIgnoreCase(codingScheme[0])) {
	                    codingScheme[1]=codingScheme[1].replaceAll("\\(", "");
	                    codingScheme[1]=codingScheme[1].replaceAll("\\)", ""); 
	                }
	                sqlWhere.append(" and " + tabl + "." + isMPQ.getSchemeColumnNameForScheme(scheme)+" " + _setParams(codingScheme) + " ");
	            }
				// correlate the sub select with the outer table
				sqlWhere.append(" AND " + tabl + ".id = " + isMPQ.getTableAlias() + ".id)");				
			}
		}
	}

	/**
	 * Binds one value with '=' and returns "= ? "; one surrounding quote pair is removed by
	 * _setParamsToMultiValues.
	 */
	protected String _setParams(String val) {
		return _setParamsToMultiValues(new String[] { "=", val },prepareStmtQueryParamsL,null,-1);
	}

	protected String _setParams(String[] val) {
		return _setParamsToMultiValues(val,prepareStmtQueryParamsL,null,-1);
	}
	protected String _setParamsMultiValues(String[] val,String inColumnName) {
		return _setParamsToMultiValues(val,prepareStmtQueryParamsL,inColumnName,getMaxINCnt());
		
	}
	/**
	 * For IN, one '?' is written and one bind added per listed value; when maxINvalues is not -1,
	 * a full group is closed and continued as "or inColumnName IN (". Example with a limit of 2
	 * and values a,b,c: " IN (?,?) or col IN (?)". Otherwise one leading and one trailing quote
	 * are stripped and "op ? " is returned.
	 */
	private String _setParamsToMultiValues(String[] val, List<Object> plist, String inColumnName, int maxINvalues) {
		if ("IN".equalsIgnoreCase(val[0])) {
		    String tmp=" IN (";
		    
		    int lwv=0;
            List<String> valuesL=_splitValueList(val[1]);
            for (Iterator<String> iterator = valuesL.iterator(); iterator.hasNext();) {
                String object = iterator.next();
                tmp=tmp.concat("?");
                plist.add(object);
                
                lwv++;
                if(lwv>=maxINvalues && maxINvalues!=-1 && iterator.hasNext()) {
                    // IN (1,....) or col IN (1,2,3 ...)
                    tmp=tmp.concat(")"+" or "+inColumnName+" IN (");
                    lwv=0;
                } else if(iterator.hasNext()) {
                    tmp=tmp.concat(",");
                }                      
            }
            return tmp+")";
		}

		String tmp = val[1];
		if (tmp.startsWith("'")) {tmp = tmp.substring(1);}
		if (tmp.endsWith("'")) {tmp = tmp.substring(0, tmp.length() - 1);}
		plist.add(tmp);
		
		return val[0] + " ? ";
	}
	
	/**
	 * Keeps only allowed status values from args[1], each once, and returns them as an IN list
	 * such as {"IN", "('a','b')"}. Null or empty input is returned unchanged.
	 */
	protected String[] _filterStatus(String[] args, List<String> allowed) throws Exception {
		if (args == null || args.length == 0) {
			return args;
		}

		try {
			StringBuffer sb = new StringBuffer("(");
			List<String> valuesL=_splitValueList(args[1]);
			for (String string : valuesL) {
				if (allowed.contains(string) && sb.indexOf(string) == -1) {
					// A length above 5 is taken to mean an entry is already present, so a comma is
					// needed before the next one.
					if (sb.length() > 5) {
						sb.append(",'" + string + "'");
					} else {
						sb.append("'" + string + "'");
					}
				}
			}
			sb.append(")");
			// Only "()" can be this short, meaning no value was allowed.
			if (sb.length() < 5) {
				throw new XDSException("Filter Parameter Status [" + args[1] + "] doesn't contain any allowed value.", "XDSRegistryError");
			}

			return new String[] { "IN", sb.toString() };
		} catch (XDSException e) {
			throw e;
		} catch (Exception e) {
			ident.getStl().warn("Can't filter status: " + e.getMessage());
			e.printStackTrace();
		}
		return args;
	}

	/**
	 * The MPQ variant parses each value with RefID and filters on the helper's column for that
	 * name. Names the helper does not store are skipped with a warning, so they do not narrow the
	 * result.
	 */
	protected void _createReferenceIdListQuery(String[] val, String tabName, String parentColName,MPQDocSelect mpqhelper) throws Exception {
		if (val == null ) {
			return;
		}
		String[] sqvals = new String[2];

		String sname = "urn:ihe:iti:xds:2013:referenceIdList";
		for (int i = 1; i < val.length; i++) {
			String tableName = tabName + i;

			sqvals[0] = val[0];
			sqvals[1] = val[i];
							
			String refidValue=RefID.cleanValue(sqvals[1]);
			RefID refID=new RefID(refidValue,ident.getStl());
			if(! mpqhelper.isStoredForQuery(refID.getName())) { // is not filterable
				ident.getStl().warn("!!! [" + refID.getName() +"] not part of the 'RefIdListEntriesStoredToDatabase' cfg ! ignore as Filter !!!");
				continue;
			}
			
			sqlWhere.append(" and " + mpqhelper.getTableAlias() + "."+ mpqhelper.convertRefIdListColumnName(refID.getName()) + " "+ _setParams(sqvals) + " ");
		}
	}
	
	/**
	 * Joins one Slot alias per value group, tabName+i, tied to parentColName. With several groups,
	 * each must match a separate slot row.
	 */
	protected void _createReferenceIdListQuery(String[] val, String tabName, String parentColName) {
		if (val == null ) {
			return;
		}

		String[] sqvals = new String[2];

		String sname = "urn:ihe:iti:xds:2013:referenceIdList";
		for (int i = 1; i < val.length; i++) {
			String tableName = tabName + i;

			sqvals[0] = val[0];
			sqvals[1] = val[i];

			sqlFrom.append(",Slot " + tableName);
			sqlWhere.append(" and ( " + parentColName + " = " + tableName + ".parent and " + tableName + ".name_ " + _setParams(sname) + " and " + tableName + ".value " + _setParams(sqvals) + " ) ");
		}
	}

	/**
	 * Same as the variant above but fixed to the outer alias doc, which the surrounding query must
	 * define.
	 */
	protected void _createReferenceIdListQuery(String[] val, String tabName) {
		if (val == null ) {
			return;
		}

		String[] sqvals = new String[2];

		String sname = "urn:ihe:iti:xds:2013:referenceIdList";
		for (int i = 1; i < val.length; i++) {
			String tableName = tabName + i;

			sqvals[0] = val[0];
			sqvals[1] = val[i];

			sqlFrom.append(",Slot " + tableName);
			sqlWhere.append(" and ( doc.id = " + tableName + ".parent and " + tableName + ".name_ " + _setParams(sname) + " and " + tableName + ".value " + _setParams(sqvals) + " ) ");
		}
	}
	
	

	/**
	 * One Slot join on the alias rp; every value is compared with like and ORed, so any one of
	 * them matching is enough.
	 */
	protected void _createMultiSubmissionSlotQuery(String[] val, String tableName, String slotName) {
		if (val == null) {
			return;
		}

		sqlFrom.append(",Slot " + tableName);
		sqlWhere.append(" and rp.id = " + tableName + ".parent  and " + tableName + ".name_ " + _setParams(slotName) + " and ( ");

		String[] sqvals = new String[2];
		for (int i = 1; i < val.length; i++) {

			sqvals[0] = "like";
			sqvals[1] = val[i];

			sqlWhere.append(tableName + ".value " + _setParams(sqvals) + " ");
			if ((i + 1) < val.length) {
				sqlWhere.append(" or ");
			}
		}

		sqlWhere.append(" ) ");

	}
	
	/**
	 * Requires the outer alias doc; the operator comes from val[0], so an IN list is expanded by
	 * _setParams.
	 */
	protected void _createSlotQuery(String[] val, String tableName, String slotName) {
		if (val == null) {
			return;
		}

		sqlFrom.append(",Slot " + tableName);
		sqlWhere.append(" and doc.id = " + tableName + ".parent  and " + tableName + ".name_ " + _setParams(slotName) + " and " + tableName + ".value " + _setParams(val) + " ");
	}

	public static void checkQueryParamValue(String queryId, String name, String oneValue, IdentC ident) throws Exception {
		String inuse="false";
		if("false".equalsIgnoreCase(inuse)) {
			return;
		}

		if (name.indexOf("Time") > 0) { //$XDSDocumentEntryServiceStartTimeFrom  //$XDSDocumentEntryEventCodeList // check all other time stuff
			if (oneValue != null && oneValue.startsWith("'")) {
				throw new Exception("Time Error: expecting a number but got String! " + oneValue + " -> " + name);

			} 
			if (oneValue == null) {
				throw new Exception("Time Error: Missing Value for " + name);
			}

		} else if (name.endsWith("UUID") || name.equalsIgnoreCase("uuid")) { // check all UUID fields:
																			// $uuid,$XDSDocumentEntryUUID ...
			if (oneValue != null && !oneValue.startsWith("'") && !oneValue.startsWith("(")) {
				throw new Exception("UUID Error: expecting a String but got number! " + oneValue + " -> " + name);
			}

		} else if (name.equalsIgnoreCase("$XDSDocumentEntryFormatCode")) {
			if (oneValue != null && !oneValue.startsWith("('")) {
				throw new Exception("$XDSDocumentEntryFormatCode is required to be a list of String values " + oneValue + " -> " + oneValue);
			}

		}

	}
	/**
	 * True when any non-empty entry contains the fixed UUID as a substring.
	 */
	public boolean isOnDemandDocQueryFilter(String[] DocType) {
		if (DocType == null || DocType.length == 0) {
			return false;
		}

		for (int i = 0; i < DocType.length; i++) {
			if (DocType[i] == null || DocType[i].length() == 0) {
				continue;
			}

			if (DocType[i].indexOf("urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248") >= 0) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Copies every parameter, and rejects a null or empty value. For keys listed in
	 * CodeAndSchemesH, it replaces the 'code^^scheme' value with the codes and adds the schemes
	 * under the mapped scheme key. A key ending in '#', such as "$K#0#", is looked up as "$K" and
	 * the "#0#" suffix is carried over to the scheme key.
	 */
	public static HashMap<String, String> handlCodeAndScheme(String queryid, HashMap<String, String> queryparams, boolean checkCodeAndSchemeFormat, STL sysLog) throws Exception {
		HashMap<String, String> queryparamsNew = new HashMap<String, String>();

		Iterator<String> it = queryparams.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = queryparams.get(key);
			if (value == null || value.length() == 0) {
				throw new Exception(" Stored Query Parameter (" + key + ") for :" + queryid + " is Empty !");
			}
			queryparamsNew.put(key, value);

			String qkey = key;
			String keyExt = "";
			if (key.endsWith("#")) {
				qkey = key.substring(0, key.indexOf("#"));
				keyExt = key.substring(key.indexOf("#"));
				sysLog.debug("Change KEY -> " + qkey);
			}

			String csCodeScheme = StoredQueryKeys.CodeAndSchemesH.get(qkey);
			if (csCodeScheme == null || csCodeScheme.length() == 0) {
				continue;
			}

			// split code and scheme
			if (value.indexOf("^^") == -1) {
				// With the format check off, the unmodified input map is returned at once, and
				// splits already made for earlier keys are dropped.
				if (checkCodeAndSchemeFormat) {
					throw new Exception("Not allowed StoredQuery Code Format:" + value + ", must be ('xxx^^yyy') !");
				} else {
					sysLog.debug("WARNING: Not allowed StoredQuery Code Format:" + value + ", must be ('xxx^^yyy') ! -> but use the old style!");
					return queryparams;
				}
			}

			String scheme = csCodeScheme + keyExt;
			sysLog.debug("s:" + scheme + " qkey:" + qkey + ": key:" + key + ": csCodeScheme:" + csCodeScheme);
			String[] newValues = _splitCodesAndScheme(value, sysLog);
			queryparamsNew.put(key, newValues[0]); // code
			queryparamsNew.put(scheme, newValues[1]); // scheme
		}

		sysLog.debug("handlCodeAndScheme: old" + queryparams);
		sysLog.debug("handlCodeAndScheme: new" + queryparamsNew);

		return queryparamsNew;
	}

	
	/**
	 * Strips one outer parenthesis pair, splits on commas, removes every apostrophe and trims.
	 * Example: "('a', 'b')" gives [a, b]. Commas inside quotes are not protected.
	 */
	protected List<String> _splitValueList(String source) {
		String tmp = source;
		tmp = _removeOuterParentheses(tmp, ident.getStl());
		List<String> l = new ArrayList<String>();
	    StringTokenizer st = new StringTokenizer(tmp, ",");
	    while (st.hasMoreTokens()) {
	        String t = st.nextToken();
	        t = t.replace("'", "");
	        t = t.trim();
	        ident.getStl().debug("val:" + t);
	        l.add(t);
	    }
	    return l;
	}
	/**
	 * Returns {codes, schemes}, each keeping the original list shape. Example: "('a^^b','c^^d')"
	 * gives "('a','c')" and "('b','d')": each token's "^^scheme" is replaced by a quote in the
	 * code string, and its "code^^" by a quote in the scheme string.
	 */
	private static String[] _splitCodesAndScheme(String source, STL sysLog) throws Exception {

		// 'a^^b' 'b^^c' 'd^^e' 'f^^g' 'h^^i' 'j^^k'
		// "codeA^^schemaB,CodeC^^SchemaD,CodeE^^SchemaF"
		String codeValues = source;
		String schemeValues = source;
		String tmp = source;
		tmp = _removeOuterParentheses(tmp, sysLog);
		// Tokens are reused as replaceAll patterns below, so regex metacharacters in them are
		// escaped first.
		tmp = _escapeRegexChars(tmp);
		StringTokenizer st = new StringTokenizer(tmp, ",");
		int cnttokens = st.countTokens();
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			int index = t.indexOf("^^");
			if (index == -1) {
				throw new Exception("Error: Coding of Code/Code-Scheme ('code^^scheme') ! " + source);
			}

			String code = t.substring(0, index);
			String scheme = t.substring((index + 2), t.length());

			// code and scheme still carry the surrounding quote, so a length of 1 means the part
			// between the quote and the ^^ is empty.
			if (code == null || code.length() ==1) {
				throw new XDSException("Missing Code of Code/Code-Scheme ('code^^scheme') ! " + source,"XDSRegistryError");
			}
			
			if (scheme == null || scheme.length()==1) {
				throw new XDSException("Missing Scheme of Code/Code-Scheme ('code^^scheme') ! " + source,"XDSRegistryError");
			} 

			if (cnttokens < 15)
				sysLog.debug("code:" + code + " scheme:" + scheme);

			codeValues = codeValues.replaceAll("\\^\\^" + scheme, "'");
			schemeValues = schemeValues.replaceAll(code + "\\^\\^", "'");
			if (cnttokens < 10)
				sysLog.debug("codeValues:" + codeValues + " schemeValues:" + schemeValues);
		}
		return new String[] { codeValues, schemeValues };
	}

	
	public static void checkFieldDefinitaion(String queryid, HashMap<String, String> queryparams,IdentC ident) throws Exception {
		StoredQueryKeys.queryFieldDef.check(queryid, queryparams, ident);
	}

	/**
	 * Returns "" for null, empty or wildcard ('*') ids. Otherwise it removes the outer
	 * parentheses, turns apostrophes into spaces and trims, so edge quotes vanish.
	 */
	protected String _modifyPatientIDForXpath(String patid) {
		if (null != patid && 0 != patid.length()) {
			patid = _removeOuterParentheses(patid, ident.getStl());
			if (-1 != patid.indexOf("*"))
				return "";

			patid = patid.replace("'", " ");
			patid = patid.trim();

			return patid;
		}

		return "";
	}

	/**
	 * Reads key, then key#0#, key#1# and so on, up to 10 lookups, stopping at the first missing
	 * one. It returns {operator, value1, value2, ...}, where the operator comes from the last
	 * value found. Example: "('x')" then "('y%')" gives {"like", "('x')", "('y%')"}.
	 */
	protected String[] getMatchingAndValue(String key) throws Exception {
		String sqli = "=";
		String skey = key;

		Vector<String> v = new Vector<String>();

		for (int i = 0; i < 10; i++) {
			// A=1, A=2 (also A=*,A=%) -> 'A ? =' 1,'A ? like' 2
			String[] tmp = getONEMatchingAndValue(skey);
			if (tmp == null) {
				break;
			}

			sqli = tmp[0];
			v.addElement(tmp[1]);

			skey = key + "#" + i + "#";
		}

		if (v.size() == 0) {
			return null;
		}

		String res[] = new String[v.size() + 1];
		res[0] = sqli;
		for (int i = 0; i < v.size(); i++) {
			res[i + 1] = v.elementAt(i);
		}

		return res;
	}

	protected String[] getONEMatchingAndValue(String key) throws Exception {
		if (queryParams == null) {
			return null;
		}

		String values = queryParams.get(key);
		if (values == null) {
			return null;
		}

		// replace doubled single quotes by one single quote
		if (values.indexOf("''") > 0) {
			String tmp = values.replace("''", "'");
			ident.getStl().debug(" found double quotes [" + values + "] -> replace by single quote [" + tmp + "].");
			values = tmp;
		}

		// Applies to any key that has "Time" after its first character, such as a
		// ServiceStartTimeFrom key.
		if (key.indexOf("Time") > 0) { //$XDSDocumentEntryServiceStartTimeFrom  //$XDSDocumentEntryEventCodeList // check all other time stuff
			if (values != null && !values.startsWith("'")) {
				values = "'" + values + "'"; // time values are passed quoted
			}
		} 

		String[] res = new String[2];
		res[1] = values;
		// Wildcards take precedence over parentheses: "('a%')" is like, "('a')" is IN, and "'a'"
		// is =.
		if (values.indexOf("*") != -1 || values.indexOf("%") != -1) {
			res[0] = "like";
		} else if (values.indexOf("(") != -1 && values.indexOf(")") != -1) {
			res[0] = "IN";
		} else { // single value
			res[0] = "=";
		}

		return res;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	protected boolean _isEmpty(String[] value) {
		if (value == null)
			return true;
		return false;
	}
	/**
	 * Trims, then removes at most one leading '(' and one trailing ')', each checked on its own,
	 * so an unbalanced value loses only one side. Logging happens only for results under 100
	 * characters.
	 */
	protected static String _removeOuterParentheses(String source, STL stl) {
		if (source == null) {return null;}
		source = source.trim();
		String toReturn = source;
		
		if (source.startsWith("(")) {
			toReturn=toReturn.substring(1);
			if(toReturn.length() < 100){
				stl.debug(" found '(' at the begining -> remove it. [" + toReturn + "]");
			}
		}
		if (source.endsWith(")")) {
			toReturn=toReturn.substring(0,(toReturn.length() - 1));
			if(toReturn.length() < 100){
				stl.debug(" found ')' at the end -> remove it. [" + toReturn + "]");
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Backslash-escapes these regex metacharacters so a code or scheme token matches literally
	 * when used as a replaceAll pattern; characters not listed here are left unescaped.
	 */
	private static String _escapeRegexChars(String source) throws Exception {
		
	    String toReturn = source;
	    
	    if (toReturn.contains("(")) {toReturn = toReturn.replace("(", "\\(");}
	    if (toReturn.contains(")")) {toReturn = toReturn.replace(")", "\\)");}
	    if (toReturn.contains("[")) {toReturn = toReturn.replace("[", "\\[");}
	    if (toReturn.contains("]")) {toReturn = toReturn.replace("]", "\\]");}
	    if (toReturn.contains("{")) {toReturn = toReturn.replace("{", "\\{");}
	    if (toReturn.contains("}")) {toReturn = toReturn.replace("}", "\\}");}
	    if (toReturn.contains("+")) {toReturn = toReturn.replace("+", "\\+");}
	    if (toReturn.contains(".")) {toReturn = toReturn.replace(".", "\\.");}
	    if (toReturn.contains("*")) {toReturn = toReturn.replace("*", "\\*");}
	    if (toReturn.contains("?")) {toReturn = toReturn.replace("?", "\\?");}
	    if (toReturn.contains("$")) {toReturn = toReturn.replace("$", "\\$");}
	    if (toReturn.contains("|")) {toReturn = toReturn.replace("|", "\\|");}
	    
	    return toReturn;
	}
	
}
