/*
 * Maps ebXML registry objects to and from relational RIM tables over JDBC, with the IdentC helper
 * preparing, running and closing each statement. A read first collects ids from a query's id
 * column and then passes them to loadObjects. loadObjects builds the bound objects with
 * _selectObjects and, when composed is set, attaches classifications, external identifiers, slots,
 * names and descriptions through further keyed selects, split into IN lists of at most CHUNK keys.
 * Writes add rows to batched statements keyed by their SQL text, shared across one insert call and
 * sent at its end; delete removes child rows before the object row. EXTRA_COLUMNS drives the
 * column lists of both selects and inserts and also the set of names accepted as RIM tables, so
 * its column order must match the order in which _insert collects values.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb;

import com.lanbelor.xds.impl.misc.ebxml.BindingUtility;
import com.lanbelor.xds.impl.misc.ebxml.ServerRequestContext;
import com.lanbelor.xds.impl.misc.sq.hint.HintDefinition;
import com.lanbelor.xds.impl.misc.sq.hint.SQReplaceDefinition;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.oasis.ebxml.registry.bindings.query.ResponseOptionType;
import org.oasis.ebxml.registry.bindings.query.ReturnType;
import org.oasis.ebxml.registry.bindings.rim.AssociationType1;
import org.oasis.ebxml.registry.bindings.rim.ClassificationType;
import org.oasis.ebxml.registry.bindings.rim.ExternalIdentifierType;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObjectType;
import org.oasis.ebxml.registry.bindings.rim.InternationalStringType;
import org.oasis.ebxml.registry.bindings.rim.LocalizedString;
import org.oasis.ebxml.registry.bindings.rim.LocalizedStringType;
import org.oasis.ebxml.registry.bindings.rim.ObjectFactory;
import org.oasis.ebxml.registry.bindings.rim.ObjectRef;
import org.oasis.ebxml.registry.bindings.rim.RegistryObjectType;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackageType;
import org.oasis.ebxml.registry.bindings.rim.SlotType1;
import org.oasis.ebxml.registry.bindings.rim.Value;
import org.oasis.ebxml.registry.bindings.rim.VersionInfoType;

/**
 * The relational ebXML store of the registry (xdsreg-rim.sql): the RIM tables ExtrinsicObject,
 * RegistryPackage, Association, Classification and ExternalIdentifier, with the Slot, Name_ and
 * Description rows of their objects. It answers plain selects as rows, SQL queries as bound RIM
 * objects, and inserts and deletes the objects of submissions.
 */
public class SQLPersistenceManagerImpl {

	/**
	 * The seven columns that every object table shares; both _selectObjects and _insert start
	 * their column list with these, and _insert adds its first seven values in exactly this order.
	 */
	private static final String COMMON_COLUMNS = "id, home, lid, objectType, status, versionName, comment_";

	/** The columns of each RIM object table after the common ones. */
	private static final Map<String, String[]> EXTRA_COLUMNS = new LinkedHashMap<String, String[]>();
	static {
		// A LinkedHashMap keeps this insertion order, which findTable uses for the parts of its
		// UNION; each array must list the columns in the same order that _insert appends the
		// matching getters.
		EXTRA_COLUMNS.put("ExtrinsicObject", new String[] { "mimeType", "isOpaque" });
		// An empty array means RegistryPackage rows carry only the common columns, so their insert
		// binds seven values where an ExtrinsicObject binds nine.
		EXTRA_COLUMNS.put("RegistryPackage", new String[] {});
		EXTRA_COLUMNS.put("Association", new String[] { "associationType", "sourceObject", "targetObject" });
		EXTRA_COLUMNS.put("Classification",
				new String[] { "classificationScheme", "classifiedObject", "classificationNode", "nodeRepresentation" });
		EXTRA_COLUMNS.put("ExternalIdentifier", new String[] { "registryObject", "identificationScheme", "value" });
	}

	/** Keys per IN list. */
	private static final int CHUNK = 200;

	/**
	 * Captures the first word after a case-insensitive, word-bounded FROM; for "SELECT eo.* FROM
	 * ExtrinsicObject eo WHERE ..." group 1 is "ExtrinsicObject".
	 */
	private static final Pattern FROM_TABLE = Pattern.compile("\\bfrom\\s+(\\w+)", Pattern.CASE_INSENSITIVE);

	/**
	 * Runs all statements of the private helpers and writes; executeSQLQuery(context, ...) runs
	 * its id query through the context's ident but still loads objects through this one.
	 */
	private final IdentC ident;
	private final ObjectFactory rimFac = BindingUtility.getInstance().rimFac;

	/**
	 * The only constructor is private, so instances come from getRegistryDBInstance.
	 */
	private SQLPersistenceManagerImpl(IdentC ident) {
		this.ident = ident;
	}

	/**
	 * The store on the registry database of ident (its registry select and modify connections).
	 */
	public static SQLPersistenceManagerImpl getRegistryDBInstance(IdentC ident) {
		// Each call builds a new instance holding only ident and the factory, so nothing is shared
		// or cached between calls.
		return new SQLPersistenceManagerImpl(ident);
	}

	// ------------------------------------------------------------------------------------------
	// selects returning rows

	/**
	 * Same as executePreparedSelectSQLQuery.
	 */
	public Vector<HashMap<String, String>> executeSQLQuery(IdentC ident, String sql, String table, String[] columns,
			String[] params) throws Exception {
		return executePreparedSelectSQLQuery(ident, sql, table, columns, params);
	}

	/**
	 * Runs sql with params on the registry select connection. Each row becomes a map from the given
	 * column names to the values: by position when the select has as many columns as names, else by
	 * column label. table only names the query in the log ("ALL" for a UNION).
	 */
	public Vector<HashMap<String, String>> executePreparedSelectSQLQuery(IdentC ident, String sql, String table,
			String[] columns, String[] params) throws Exception {
		Vector<HashMap<String, String>> v = new Vector<HashMap<String, String>>();
		// Uses the registry select connection of the ident argument, not the ident field of this
		// instance.
		PreparedStatement stmt = ident.prepareStatement(ident.getRegistrySelectDBConnection(), sql);
		try {
			// A null params leaves the statement unbound; otherwise each value is bound as a
			// string at its 1-based position.
			for (int i = 0; params != null && i < params.length; i++) {
				stmt.setString(i + 1, params[i]);
			}
			ResultSet rs = ident.executeQuery(stmt);
			// With columns {"id", "name"} and "SELECT a.id, b.x FROM ...", the counts match and
			// values go by position; with "SELECT *" over five columns, each name is looked up as
			// a column label instead.
			boolean byPosition = rs.getMetaData().getColumnCount() == columns.length;
			while (rs.next()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < columns.length; i++) {
					row.put(columns[i], byPosition ? rs.getString(i + 1) : rs.getString(columns[i]));
				}
				v.addElement(row);
			}
			rs.close();
		} catch (SQLException e) {
			// Logs the failing SQL under the table tag and rethrows it; the finally block still
			// closes the statement.
			ident.getStl().error("[" + table + "] " + sql, e);
			throw e;
		} finally {
			ident.closeStatement(stmt);
		}
		// Only reached on success, after the statement has been closed.
		ident.getStl().debug("[" + table + "] " + v.size() + " rows: " + sql);
		return v;
	}

	// ------------------------------------------------------------------------------------------
	// queries returning bound objects

	/**
	 * Runs an SQL query on the context's select connection and returns the objects whose ids it
	 * selects (column "id", else the first column), once each in row order: ObjectRefs for return
	 * type ObjectRef, else the objects of table (or of the first table after FROM; for another table
	 * than a RIM one, the documents, packages and associations with those ids) with their slots,
	 * name, description, classifications and external identifiers when returnComposedObjects is
	 * set. A configured SQ replacement or optimizer hint is applied first. When objectRefs is not
	 * null, an ObjectRef of each object is added to it.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List executeSQLQuery(ServerRequestContext context, String sql, List params, ResponseOptionType responseOption,
			String table, List objectRefs) throws Exception {
		IdentC qident = context.getIdent();
		// Works on a copy: p is what getModifiedSql receives and what is bound and logged
		// afterwards, while the caller's list stays as it was given.
		List<Object> p = params != null ? new ArrayList<Object>(params) : new ArrayList<Object>();
		// Drops everything up to and including the first ":#", so "q1:#SELECT id FROM ..." becomes
		// "SELECT id FROM ...".
		int index = sql.indexOf(":#");
		if (index != -1) {
			sql = sql.substring(index + 2);
		}
		// The replacement is applied before the hint, so the hint sees the replaced SQL, and
		// _tableOfSql later parses this final form.
		sql = SQReplaceDefinition.getStoredQueryReplaceDefinition(qident).getModifiedSql(sql.trim(), qident, p);
		sql = HintDefinition.getHintDefinition(qident).addHintToSql(sql, qident);
		Connection conn = context.getSelectDBConnection();

		// The LinkedHashSet drops repeated ids from joins while keeping first-seen row order,
		// which the result and objectRefs both follow.
		Set<String> idSet = new LinkedHashSet<String>();
		PreparedStatement stmt = qident.prepareStatement(conn, sql);
		try {
			for (int i = 0; i < p.size(); i++) {
				Object po = p.get(i);
				// Long parameters are bound as SQL longs; any other value is bound through its
				// toString, and null as a null string.
				if (po instanceof Long) {
					stmt.setLong(i + 1, ((Long) po).longValue());
				} else {
					stmt.setString(i + 1, po == null ? null : po.toString());
				}
			}
			ResultSet rs = qident.executeQuery(stmt);
			// Picks the column labelled "id" in any case; when no such label exists, _findColumn
			// falls back to column 1.
			int col = _findColumn(rs, "id");
			while (rs.next()) {
				String oid = rs.getString(col);
				// Rows with a null id are skipped, so they never reach the result or objectRefs.
				if (oid != null) {
					idSet.add(oid);
				}
			}
			rs.close();
		} catch (SQLException e) {
			qident.getStl().error(sql + " " + p, e);
			throw e;
		} finally {
			qident.closeStatement(stmt);
		}
		List<String> ids = new ArrayList<String>(idSet);
		qident.getStl().debug(context.getContextId() + ": " + ids.size() + " ids for " + sql + " " + p);

		// A null responseOption means leaf-class objects with composed parts, as the default of
		// composed below also shows.
		ReturnType rt = responseOption != null ? responseOption.getReturnType() : ReturnType.LEAF_CLASS;
		List result = new ArrayList();
		if (rt == ReturnType.OBJECT_REF) {
			result.addAll(_objectRefs(ids));
		} else {
			boolean composed = responseOption == null || responseOption.isReturnComposedObjects();
			// An explicit table wins over the one parsed from the SQL; _tableOfSql throws when the
			// SQL has no FROM.
			String objTable = table != null ? table : _tableOfSql(sql);
			// The RIM check ignores case, and loadObjects maps the name to its canonical spelling.
			if (_isRimTable(objTable)) {
				result.addAll(loadObjects(conn, objTable, ids, composed));
			} else {
				// For any other table, each id is searched in the document, package and
				// association tables.
				result.addAll(_loadFromAnyTable(conn, ids, composed));
			}
		}
		// The refs are built from ids rather than from result, so they also name ids whose objects
		// were not found in the store.
		if (objectRefs != null) {
			objectRefs.addAll(_objectRefs(ids));
		}
		return result;
	}

	/**
	 * The stored objects of table with these ids, in the order of ids; ids not stored are left out.
	 * With composed, each comes with its slots, name, description, classifications and external
	 * identifiers (themselves with slots, name and description).
	 */
	public List<RegistryObjectType> loadObjects(Connection conn, String table, List<String> ids, boolean composed)
			throws Exception {
		// Throws for any name that is not a key of EXTRA_COLUMNS, before any SQL is built from it.
		String t = _canonicalTable(table);
		Map<String, RegistryObjectType> objs = new HashMap<String, RegistryObjectType>();
		_selectObjects(conn, t, "id", ids, objs);
		if (composed && !objs.isEmpty()) {
			// Only the ids actually found are used as parents, so missing ids cost no child
			// selects.
			List<String> parents = new ArrayList<String>(objs.keySet());
			// all collects parents and, below, their classifications and external identifiers, so
			// slots, names and descriptions are fetched for both levels; children of those
			// children are not loaded.
			Map<String, RegistryObjectType> all = new HashMap<String, RegistryObjectType>(objs);
			Map<String, RegistryObjectType> cls = new LinkedHashMap<String, RegistryObjectType>();
			// _selectObjects returns rows ordered by id and the LinkedHashMap keeps that order, so
			// each parent gets its classifications in id order.
			_selectObjects(conn, "Classification", "classifiedObject", parents, cls);
			for (RegistryObjectType o : cls.values()) {
				ClassificationType cl = (ClassificationType) o;
				// The lookup relies on each classification's classifiedObject being one of the
				// loaded parents, since it was selected by exactly those keys.
				objs.get(cl.getClassifiedObject()).getClassification().add(cl);
			}
			Map<String, RegistryObjectType> eis = new LinkedHashMap<String, RegistryObjectType>();
			_selectObjects(conn, "ExternalIdentifier", "registryObject", parents, eis);
			for (RegistryObjectType o : eis.values()) {
				ExternalIdentifierType ei = (ExternalIdentifierType) o;
				objs.get(ei.getRegistryObject()).getExternalIdentifier().add(ei);
			}
			// The children are merged in only after they have been attached, so the child selects
			// above were keyed on parents alone.
			all.putAll(cls);
			all.putAll(eis);
			_selectSlots(conn, all);
			_selectStrings(conn, "Name_", all);
			_selectStrings(conn, "Description", all);
		}
		List<RegistryObjectType> l = new ArrayList<RegistryObjectType>();
		// The result follows the order of ids rather than the unordered map; ids with no stored
		// row are skipped.
		for (String oid : ids) {
			if (objs.containsKey(oid)) {
				l.add(objs.get(oid));
			}
		}
		return l;
	}

	/**
	 * The documents, packages and associations with these ids, in the order of ids: for a query on
	 * another table, such as the MPQ index mpqdoc.
	 */
	private List<RegistryObjectType> _loadFromAnyTable(Connection conn, List<String> ids, boolean composed)
			throws Exception {
		Map<String, RegistryObjectType> found = new HashMap<String, RegistryObjectType>();
		// Each table is loaded with the full id list; if the same id were found in several tables,
		// the later table's object would replace the earlier one in found.
		for (String t : new String[] { "ExtrinsicObject", "RegistryPackage", "Association" }) {
			for (RegistryObjectType o : loadObjects(conn, t, ids, composed)) {
				found.put(o.getId(), o);
			}
		}
		List<RegistryObjectType> l = new ArrayList<RegistryObjectType>();
		for (String oid : ids) {
			if (found.containsKey(oid)) {
				l.add(found.get(oid));
			}
		}
		return l;
	}

	/**
	 * Builds one ObjectRef per id, carrying only the id, in the same order as ids.
	 */
	private List<ObjectRef> _objectRefs(List<String> ids) {
		List<ObjectRef> l = new ArrayList<ObjectRef>();
		for (String oid : ids) {
			ObjectRef ref = rimFac.createObjectRef();
			ref.setId(oid);
			l.add(ref);
		}
		return l;
	}

	/**
	 * Adds the objects of table whose keyColumn is one of keys to objs, by id.
	 */
	private void _selectObjects(Connection conn, String table, String keyColumn, List<String> keys,
			Map<String, RegistryObjectType> objs) throws Exception {
		// table must be a canonical EXTRA_COLUMNS key; the column list is built here so the SELECT
		// covers everything that _fillExtra reads.
		String[] extra = EXTRA_COLUMNS.get(table);
		StringBuilder cols = new StringBuilder(COMMON_COLUMNS);
		for (String c : extra) {
			cols.append(", ").append(c);
		}
		// 450 keys produce three selects, of 200, 200 and 50 placeholders, and all of them add to
		// the same objs map.
		for (int from = 0; from < keys.size(); from += CHUNK) {
			List<String> chunk = keys.subList(from, Math.min(keys.size(), from + CHUNK));
			String sql = "SELECT " + cols + " FROM " + table + " WHERE " + keyColumn + " IN (" + _marks(chunk.size())
					+ ") ORDER BY id";
			PreparedStatement stmt = ident.prepareStatement(conn, sql);
			try {
				_setStrings(stmt, chunk);
				ResultSet rs = ident.executeQuery(stmt);
				while (rs.next()) {
					RegistryObjectType o = _newObject(table);
					o.setId(rs.getString("id"));
					o.setHome(rs.getString("home"));
					o.setLid(rs.getString("lid"));
					o.setObjectType(rs.getString("objectType"));
					o.setStatus(rs.getString("status"));
					// A VersionInfo is attached only when at least one of its two columns is
					// non-null, so objects stored without one read back without one.
					if (rs.getString("versionName") != null || rs.getString("comment_") != null) {
						VersionInfoType vi = rimFac.createVersionInfoType();
						vi.setVersionName(rs.getString("versionName"));
						vi.setComment(rs.getString("comment_"));
						o.setVersionInfo(vi);
					}
					// Fills the type-specific columns, which exist in the result only because the
					// SELECT above included this table's extra columns.
					_fillExtra(o, rs);
					objs.put(o.getId(), o);
				}
				rs.close();
			} finally {
				ident.closeStatement(stmt);
			}
		}
	}

	/**
	 * Any table other than the first four falls through to ExternalIdentifier; callers pass only
	 * canonical table names.
	 */
	private RegistryObjectType _newObject(String table) {
		if ("ExtrinsicObject".equals(table)) {
			return rimFac.createExtrinsicObject();
		} else if ("RegistryPackage".equals(table)) {
			return rimFac.createRegistryPackage();
		} else if ("Association".equals(table)) {
			return rimFac.createAssociation();
		} else if ("Classification".equals(table)) {
			return rimFac.createClassification();
		}
		return rimFac.createExternalIdentifier();
	}

	private void _fillExtra(RegistryObjectType o, ResultSet rs) throws SQLException {
		if (o instanceof ExtrinsicObjectType) {
			ExtrinsicObjectType eo = (ExtrinsicObjectType) o;
			eo.setMimeType(rs.getString("mimeType"));
			// Only a stored 1 sets isOpaque; NULL or any other value leaves the attribute unset.
			if (rs.getInt("isOpaque") == 1) {
				eo.setIsOpaque(Boolean.TRUE);
			}
		} else if (o instanceof AssociationType1) {
			AssociationType1 a = (AssociationType1) o;
			a.setAssociationType(rs.getString("associationType"));
			a.setSourceObject(rs.getString("sourceObject"));
			a.setTargetObject(rs.getString("targetObject"));
		} else if (o instanceof ClassificationType) {
			ClassificationType c = (ClassificationType) o;
			c.setClassificationScheme(rs.getString("classificationScheme"));
			c.setClassifiedObject(rs.getString("classifiedObject"));
			c.setClassificationNode(rs.getString("classificationNode"));
			c.setNodeRepresentation(rs.getString("nodeRepresentation"));
		} else if (o instanceof ExternalIdentifierType) {
			ExternalIdentifierType e = (ExternalIdentifierType) o;
			e.setRegistryObject(rs.getString("registryObject"));
			e.setIdentificationScheme(rs.getString("identificationScheme"));
			e.setValue(rs.getString("value"));
		}
	}

	/**
	 * Adds the slots of the objects (one row per value, in slot name and sequence order).
	 */
	private void _selectSlots(Connection conn, Map<String, RegistryObjectType> objs) throws Exception {
		List<String> parents = new ArrayList<String>(objs.keySet());
		// Chunks are taken over parent ids, so all slot rows of one parent come back in the same
		// select and the grouping below never splits a slot across chunks.
		for (int from = 0; from < parents.size(); from += CHUNK) {
			List<String> chunk = parents.subList(from, Math.min(parents.size(), from + CHUNK));
			String sql = "SELECT parent, name_, slotType, value FROM Slot WHERE parent IN (" + _marks(chunk.size())
					+ ") ORDER BY parent, name_, sequenceId";
			PreparedStatement stmt = ident.prepareStatement(conn, sql);
			try {
				_setStrings(stmt, chunk);
				ResultSet rs = ident.executeQuery(stmt);
				// slot and slotParent persist across rows: rows (A,x,1), (A,x,2), (A,y,1) give
				// slot x with two values and slot y with one, both added to A.
				SlotType1 slot = null;
				String slotParent = null;
				while (rs.next()) {
					String parent = rs.getString("parent");
					String name = rs.getString("name_");
					// A new slot starts when the parent or the name changes; slotType is read only
					// from the first row of each slot.
					if (slot == null || !parent.equals(slotParent) || !name.equals(slot.getName())) {
						slot = rimFac.createSlot();
						slot.setName(name);
						slot.setSlotType(rs.getString("slotType"));
						slot.setValueList(rimFac.createValueList());
						slotParent = parent;
						objs.get(parent).getSlot().add(slot);
					}
					Value v = rimFac.createValue();
					v.setValue(rs.getString("value"));
					slot.getValueList().getValue().add(v);
				}
				rs.close();
			} finally {
				ident.closeStatement(stmt);
			}
		}
	}

	/**
	 * Adds the Name (table Name_) or Description of the objects.
	 */
	private void _selectStrings(Connection conn, String table, Map<String, RegistryObjectType> objs) throws Exception {
		// A parent can own several rows, and each one becomes another localized string of the same
		// InternationalString.
		List<String> parents = new ArrayList<String>(objs.keySet());
		for (int from = 0; from < parents.size(); from += CHUNK) {
			List<String> chunk = parents.subList(from, Math.min(parents.size(), from + CHUNK));
			String sql = "SELECT parent, lang, charset, value FROM " + table + " WHERE parent IN ("
					+ _marks(chunk.size()) + ")";
			PreparedStatement stmt = ident.prepareStatement(conn, sql);
			try {
				_setStrings(stmt, chunk);
				ResultSet rs = ident.executeQuery(stmt);
				while (rs.next()) {
					RegistryObjectType o = objs.get(rs.getString("parent"));
					// table decides whether rows go to the name or the description; any table
					// other than "Name_" is treated as Description.
					InternationalStringType is = "Name_".equals(table) ? o.getName() : o.getDescription();
					// The first row of a parent creates the InternationalString and later rows
					// append to it; the query has no ORDER BY, so the string order follows the
					// database.
					if (is == null) {
						is = rimFac.createInternationalStringType();
						if ("Name_".equals(table)) {
							o.setName(is);
						} else {
							o.setDescription(is);
						}
					}
					LocalizedString ls = rimFac.createLocalizedString();
					ls.setLang(rs.getString("lang"));
					ls.setCharset(rs.getString("charset"));
					ls.setValue(rs.getString("value"));
					is.getLocalizedString().add(ls);
				}
				rs.close();
			} finally {
				ident.closeStatement(stmt);
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// writes (on the connection given, normally the registry modify connection)

	/**
	 * Inserts the objects (ExtrinsicObject, RegistryPackage, Association, Classification,
	 * ExternalIdentifier) with their slots, name, description, version info, classifications and
	 * external identifiers; ObjectRefs only refer to stored objects and are skipped. The objects
	 * must carry their final ids.
	 */
	public void insert(Connection conn, List<?> objs) throws Exception {
		// Keyed by SQL text, so every row with identical INSERT text, such as all Slot rows,
		// shares one prepared statement and one batch.
		Map<String, PreparedStatement> stmts = new HashMap<String, PreparedStatement>();
		// A one-element array lets the recursive _insert calls share and update the same slot row
		// counter.
		int[] slotRows = { 0 };
		// Falls back to 1000 slot rows between early batch sends when the key is not configured.
		int maxSlotRows = ident.getAttrValInt(ConfigKeys.sqlMaxSlotValueInserts, 1000);
		try {
			for (Object o : objs) {
				// ObjectRefs point at objects that are already stored, so they add no rows.
				if (o instanceof ObjectRef) {
					continue;
				}
				// A null or any other type ends the whole call; rows already batched are not sent,
				// because the executeBatch loop is never reached.
				if (!(o instanceof RegistryObjectType)) {
					throw new Exception("Can't store object of type " + (o == null ? null : o.getClass().getName()));
				}
				_insert(conn, stmts, (RegistryObjectType) o, slotRows, maxSlotRows);
			}
			// All remaining batches are sent only after every object has been added; the finally
			// block closes each statement, even when a batch fails.
			for (PreparedStatement stmt : stmts.values()) {
				ident.executeBatch(stmt);
			}
		} finally {
			for (PreparedStatement stmt : stmts.values()) {
				ident.closeStatement(stmt);
			}
		}
	}

	private void _insert(Connection conn, Map<String, PreparedStatement> stmts, RegistryObjectType o, int[] slotRows,
			int maxSlotRows) throws Exception {
		// _tableOf throws for RIM types without a table here, before any row is added.
		String table = _tableOf(o);
		List<Object> values = new ArrayList<Object>();
		// Values are added in COMMON_COLUMNS order and then in the EXTRA_COLUMNS order of the
		// type, so _marks(values.size()) matches the column list built below.
		values.add(o.getId());
		values.add(o.getHome());
		values.add(o.getLid());
		values.add(o.getObjectType());
		values.add(o.getStatus());
		VersionInfoType vi = o.getVersionInfo();
		values.add(vi != null ? vi.getVersionName() : null);
		values.add(vi != null ? vi.getComment() : null);
		if (o instanceof ExtrinsicObjectType) {
			values.add(((ExtrinsicObjectType) o).getMimeType());
			// isOpaque is stored as 1 or NULL, which is the form _fillExtra reads back.
			values.add(((ExtrinsicObjectType) o).isIsOpaque() ? Integer.valueOf(1) : null);
		} else if (o instanceof AssociationType1) {
			AssociationType1 a = (AssociationType1) o;
			values.add(a.getAssociationType());
			values.add(a.getSourceObject());
			values.add(a.getTargetObject());
		} else if (o instanceof ClassificationType) {
			ClassificationType c = (ClassificationType) o;
			values.add(c.getClassificationScheme());
			values.add(c.getClassifiedObject());
			values.add(c.getClassificationNode());
			values.add(c.getNodeRepresentation());
		} else if (o instanceof ExternalIdentifierType) {
			ExternalIdentifierType e = (ExternalIdentifierType) o;
			values.add(e.getRegistryObject());
			values.add(e.getIdentificationScheme());
			values.add(e.getValue());
		}
		StringBuilder cols = new StringBuilder(COMMON_COLUMNS);
		for (String c : EXTRA_COLUMNS.get(table)) {
			cols.append(", ").append(c);
		}
		// A RegistryPackage, having no extra values, yields "INSERT INTO RegistryPackage (id, ...,
		// comment_) VALUES (?, ?, ?, ?, ?, ?, ?)".
		_addRow(conn, stmts, "INSERT INTO " + table + " (" + cols + ") VALUES (" + _marks(values.size()) + ")", values);

		for (SlotType1 slot : o.getSlot()) {
			// sequenceId restarts at 1 for each slot, giving the value order that _selectSlots
			// restores with ORDER BY sequenceId.
			int seq = 1;
			// A slot without a value list produces no rows, so it is not stored and will not read
			// back.
			List<Value> vals = slot.getValueList() != null ? slot.getValueList().getValue() : new ArrayList<Value>();
			for (Value v : vals) {
				List<Object> row = new ArrayList<Object>();
				row.add(o.getId());
				row.add(slot.getName());
				row.add(slot.getSlotType());
				row.add(Integer.valueOf(seq++));
				row.add(v.getValue());
				String sql = "INSERT INTO Slot (parent, name_, slotType, sequenceId, value) VALUES (?, ?, ?, ?, ?)";
				_addRow(conn, stmts, sql, row);
				// The counter runs across the whole insert call, so the 1000th, 2000th and later
				// slot rows each send the Slot batch early, and the rest go with the final
				// executeBatch in insert.
				if (++slotRows[0] % maxSlotRows == 0) {
					ident.executeBatch(stmts.get(sql));
				}
			}
		}
		_insertStrings(conn, stmts, "Name_", o.getId(), o.getName());
		_insertStrings(conn, stmts, "Description", o.getId(), o.getDescription());
		// Child rows go into the same stmts map and counter, so they are batched together with the
		// parent's rows.
		for (ClassificationType cl : o.getClassification()) {
			_insert(conn, stmts, cl, slotRows, maxSlotRows);
		}
		for (ExternalIdentifierType ei : o.getExternalIdentifier()) {
			_insert(conn, stmts, ei, slotRows, maxSlotRows);
		}
	}

	private void _insertStrings(Connection conn, Map<String, PreparedStatement> stmts, String table, String parent,
			InternationalStringType is) throws Exception {
		// A null name or description adds no rows.
		if (is == null) {
			return;
		}
		for (LocalizedStringType ls : is.getLocalizedString()) {
			List<Object> row = new ArrayList<Object>();
			row.add(parent);
			row.add(ls.getLang());
			row.add(ls.getCharset());
			row.add(ls.getValue());
			_addRow(conn, stmts, "INSERT INTO " + table + " (parent, lang, charset, value) VALUES (?, ?, ?, ?)", row);
		}
	}

	/**
	 * Adds one row to the batch of the statement sql, preparing it on first use.
	 */
	private void _addRow(Connection conn, Map<String, PreparedStatement> stmts, String sql, List<Object> values)
			throws SQLException {
		// The statement is prepared on first use of this SQL text and reused for every later row
		// with the same text.
		PreparedStatement stmt = stmts.get(sql);
		if (stmt == null) {
			stmt = ident.prepareStatement(conn, sql);
			stmts.put(sql, stmt);
		}
		for (int i = 0; i < values.size(); i++) {
			// Nulls are bound as VARCHAR nulls, whatever the column type; other values go through
			// setObject, so Integer values stay numeric.
			if (values.get(i) == null) {
				stmt.setNull(i + 1, Types.VARCHAR);
			} else {
				stmt.setObject(i + 1, values.get(i));
			}
		}
		// Adds the row to the batch only; execution is left to insert or to the early Slot send.
		stmt.addBatch();
	}

	/**
	 * The RIM table holding the object with this id (ExtrinsicObject, RegistryPackage, Association,
	 * Classification or ExternalIdentifier), or null when none does.
	 */
	public String findTable(Connection conn, String id) throws Exception {
		// Builds one "SELECT '<table>' FROM <table> WHERE id = ?" per EXTRA_COLUMNS key, joined by
		// UNION ALL, so each row returns the name of a table holding the id.
		StringBuilder sql = new StringBuilder();
		for (String table : EXTRA_COLUMNS.keySet()) {
			if (sql.length() > 0) {
				sql.append(" UNION ALL ");
			}
			sql.append("SELECT '").append(table).append("' FROM ").append(table).append(" WHERE id = ?");
		}
		PreparedStatement stmt = ident.prepareStatement(conn, sql.toString());
		try {
			// One parameter per SELECT in the UNION, all set to the same id.
			for (int i = 1; i <= EXTRA_COLUMNS.size(); i++) {
				stmt.setString(i, id);
			}
			ResultSet rs = ident.executeQuery(stmt);
			// Only the first row is read; no row yields null.
			String table = rs.next() ? rs.getString(1) : null;
			rs.close();
			return table;
		} finally {
			ident.closeStatement(stmt);
		}
	}

	/**
	 * The ids of the associations whose source or target is one of ids.
	 */
	public List<String> selectAssociations(Connection conn, List<String> ids) throws Exception {
		List<String> assocs = new ArrayList<String>();
		for (int from = 0; from < ids.size(); from += CHUNK) {
			List<String> chunk = ids.subList(from, Math.min(ids.size(), from + CHUNK));
			String marks = _marks(chunk.size());
			String sql = "SELECT id FROM Association WHERE sourceObject IN (" + marks + ") OR targetObject IN (" + marks
					+ ")";
			// Each chunk's placeholders appear twice, once for sourceObject and once for
			// targetObject, so 200 ids bind 400 parameters.
			List<String> params = new ArrayList<String>(chunk);
			params.addAll(chunk);
			for (String a : _selectIds(conn, sql, params)) {
				// Drops duplicates across chunks and across an association matching both its
				// source and its target, keeping the first-found order.
				if (!assocs.contains(a)) {
					assocs.add(a);
				}
			}
		}
		return assocs;
	}

	/**
	 * Deletes the object with this id from table, with its slots, name, description,
	 * classifications and external identifiers. Returns the number of object rows deleted (0 or 1).
	 */
	public int delete(Connection conn, String table, String id) throws Exception {
		// Throws for a non-RIM table before anything is deleted.
		String t = _canonicalTable(table);
		List<String> one = new ArrayList<String>();
		one.add(id);
		// Each classification is deleted through this same method, so its own classifications,
		// external identifiers, slots, name and description go first.
		for (String cl : _selectIds(conn, "SELECT id FROM Classification WHERE classifiedObject = ?", one)) {
			delete(conn, "Classification", cl);
		}
		for (String ei : _selectIds(conn, "SELECT id FROM ExternalIdentifier WHERE registryObject = ?", one)) {
			delete(conn, "ExternalIdentifier", ei);
		}
		// Slots, names and descriptions are removed by parent id before the object row itself is
		// removed.
		_update(conn, "DELETE FROM Slot WHERE parent = ?", id);
		_update(conn, "DELETE FROM Name_ WHERE parent = ?", id);
		_update(conn, "DELETE FROM Description WHERE parent = ?", id);
		// Only this last count is returned, so deleted child rows are not counted.
		return _update(conn, "DELETE FROM " + t + " WHERE id = ?", id);
	}

	private int _update(Connection conn, String sql, String id) throws Exception {
		PreparedStatement stmt = ident.prepareStatement(conn, sql);
		try {
			stmt.setString(1, id);
			ident.execute(stmt);
			// The update count of the single statement that was executed.
			return stmt.getUpdateCount();
		} finally {
			ident.closeStatement(stmt);
		}
	}

	/**
	 * Reads the first column of each row, in result order and with duplicates kept.
	 */
	private List<String> _selectIds(Connection conn, String sql, List<String> params) throws Exception {
		List<String> ids = new ArrayList<String>();
		PreparedStatement stmt = ident.prepareStatement(conn, sql);
		try {
			_setStrings(stmt, params);
			ResultSet rs = ident.executeQuery(stmt);
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
			rs.close();
		} finally {
			ident.closeStatement(stmt);
		}
		return ids;
	}

	// ------------------------------------------------------------------------------------------
	// helpers

	private static String _tableOf(RegistryObjectType o) throws Exception {
		// The instanceof checks map a bound object to its table; any other type throws, naming the
		// class and id.
		if (o instanceof ExtrinsicObjectType) {
			return "ExtrinsicObject";
		} else if (o instanceof RegistryPackageType) {
			return "RegistryPackage";
		} else if (o instanceof AssociationType1) {
			return "Association";
		} else if (o instanceof ClassificationType) {
			return "Classification";
		} else if (o instanceof ExternalIdentifierType) {
			return "ExternalIdentifier";
		}
		throw new Exception("Can't store object of type " + o.getClass().getName() + " (id " + o.getId() + ")");
	}

	/**
	 * Compares ignoring case, so "extrinsicobject" and "EXTRINSICOBJECT" both count as RIM tables.
	 */
	private static boolean _isRimTable(String table) {
		for (String t : EXTRA_COLUMNS.keySet()) {
			if (t.equalsIgnoreCase(table)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The RIM object table name as written in EXTRA_COLUMNS, whatever the case given.
	 */
	private static String _canonicalTable(String table) throws Exception {
		// "association" maps to "Association", the spelling used as the EXTRA_COLUMNS key and in
		// the SQL built from it.
		for (String t : EXTRA_COLUMNS.keySet()) {
			if (t.equalsIgnoreCase(table)) {
				return t;
			}
		}
		throw new Exception("Not a table of RIM objects: " + table);
	}

	/**
	 * The first table after FROM, e.g. RegistryPackage for "SELECT rp.* FROM RegistryPackage rp,
	 * Association a ...".
	 */
	private static String _tableOfSql(String sql) throws Exception {
		// Uses only the first FROM found in the whole SQL text.
		Matcher m = FROM_TABLE.matcher(sql);
		if (!m.find()) {
			throw new Exception("Can't find the table of the query: " + sql);
		}
		return m.group(1);
	}

	private static int _findColumn(ResultSet rs, String label) throws SQLException {
		// Compares labels ignoring case and returns the 1-based index; with no match it returns 1.
		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
			if (label.equalsIgnoreCase(rs.getMetaData().getColumnLabel(i))) {
				return i;
			}
		}
		return 1;
	}

	/**
	 * _marks(3) gives "?, ?, ?"; _marks(0) gives an empty string.
	 */
	private static String _marks(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.toString();
	}

	/**
	 * Binds the values as strings at positions 1 onward, in list order.
	 */
	private static void _setStrings(PreparedStatement stmt, List<String> values) throws SQLException {
		for (int i = 0; i < values.size(); i++) {
			stmt.setString(i + 1, values.get(i));
		}
	}
}
