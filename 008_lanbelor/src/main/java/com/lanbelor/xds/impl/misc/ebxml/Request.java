/*
 * Every request gets its own ServerRequestContext, which all steps share: it holds the symbolic-id
 * map, the ? parameters of queries and the lazily taken select connection. process picks _submit,
 * _remove or _query by the message's class. Whatever the outcome, it then releases that connection
 * and logs the prepared-statement statistics. Submit runs in a fixed order: flatten the composed
 * objects, replace the ids, fill the defaults, check for duplicates, deprecate older versions,
 * then insert, cache and MPQ-index. Remove gathers ids from ObjectRefs and a query, deletes the
 * rows, resolves associations still pointing at them, and then cleans the cache, the MPQ rows and
 * the document data.
 */
package com.lanbelor.xds.impl.misc.ebxml;

import com.lanbelor.translog.log.msg.STLPart;
import com.lanbelor.xds.impl.misc.ebxml.delete.DeleteRegRepData;
import com.lanbelor.xds.impl.misc.ebxml.rdb.CheckDoubleIds;
import com.lanbelor.xds.impl.misc.ebxml.rdb.SQLPersistenceManagerImpl;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheConnection;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheHanlder;
import com.lanbelor.xds.impl.misc.ebxml.uuid.UUIDUtility;
import com.lanbelor.xds.impl.misc.mpq.store.MPQDocModifications;
import com.lanbelor.xds.impl.misc.mpq.store.MPQStore;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.lanbelor.xds.utils.excpetion.XDSException;

import java.math.BigInteger;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.oasis.ebxml.registry.bindings.lcm.RemoveObjectsRequest;
import org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest;
import org.oasis.ebxml.registry.bindings.query.AdhocQueryRequest;
import org.oasis.ebxml.registry.bindings.query.AdhocQueryResponse;
import org.oasis.ebxml.registry.bindings.query.ResponseOption;
import org.oasis.ebxml.registry.bindings.query.ReturnType;
import org.oasis.ebxml.registry.bindings.rim.AdhocQueryType;
import org.oasis.ebxml.registry.bindings.rim.Association;
import org.oasis.ebxml.registry.bindings.rim.AssociationType1;
import org.oasis.ebxml.registry.bindings.rim.ClassificationType;
import org.oasis.ebxml.registry.bindings.rim.ExternalIdentifierType;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.ObjectRefType;
import org.oasis.ebxml.registry.bindings.rim.QueryExpressionType;
import org.oasis.ebxml.registry.bindings.rim.RegistryObjectListType;
import org.oasis.ebxml.registry.bindings.rim.RegistryObjectType;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;
import org.oasis.ebxml.registry.bindings.rim.VersionInfoType;

/**
 * One bound registry request and its processing against the relational store:
 * SubmitObjectsRequest (store the objects, their cache entries and MPQ index rows),
 * RemoveObjectsRequest (delete them again) and AdhocQueryRequest with an SQL-92 query. Errors are
 * thrown; the caller's transaction then rolls back.
 */
public class Request {

	public static final String STATUS_APPROVED = "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
	public static final String SQL_92 = "urn:oasis:names:tc:ebxml-regrep:QueryLanguage:SQL-92";
	/**
	 * _setDefaults appends the table name to this prefix, so an Association without an objectType
	 * gets the prefix followed by "Association".
	 */
	private static final String OT = "urn:oasis:names:tc:ebxml-regrep:ObjectType:RegistryObject:";

	private final Object message;
	private final IdentC ident;
	private final ServerRequestContext context;
	private final BindingUtility bu = BindingUtility.getInstance();

	public Request(Object message, IdentC ident) {
		this.message = message;
		this.ident = ident;
		// A null message gives the context id "Request.null"; process then throws, because null
		// matches none of the instanceof checks.
		String name = message == null ? "null" : message.getClass().getSimpleName();
		context = new ServerRequestContext("Request." + name, message, ident);
	}

	public ServerRequestContext getServerRequestContext() {
		return context;
	}

	public Object getMessage() {
		return message;
	}

	/**
	 * A Success RegistryResponse for submit and remove, an AdhocQueryResponse for a query.
	 */
	public Response process() throws Exception {
		// The part is started before the dispatch, so the finally block can stop it even when a
		// step throws.
		STLPart part = ident.getStl().startPart(getClass(), "process " + context.getContextId());
		try {
			if (message instanceof SubmitObjectsRequest) {
				_submit((SubmitObjectsRequest) message);
				return new Response(Utility.getInstance().createRegistryResponseSuccess());
			} else if (message instanceof RemoveObjectsRequest) {
				_remove((RemoveObjectsRequest) message);
				return new Response(Utility.getInstance().createRegistryResponseSuccess());
			} else if (message instanceof AdhocQueryRequest) {
				return new Response(_query((AdhocQueryRequest) message));
			}
			// Reached only for a message of another type; the finally block still releases the
			// connection and stops the part.
			throw new Exception("Can't process request " + message);
		} finally {
			// Rolls back a read transaction left open on the select connection and drops it, so
			// the connection is not kept beyond this request.
			context.closeSelectDBConnect();
			StringBuffer stat = ident.showPreparedStatmentMap();
			if (stat != null) {
				ident.getStl().info(stat.toString());
			}
			ident.getStl().stopPart(part);
		}
	}

	// ------------------------------------------------------------------------------------------
	// submit

	private void _submit(SubmitObjectsRequest req) throws Exception {
		// The list is a copy of the request's objects and can also hold ObjectRefs, which
		// _withComposed skips.
		List objs = bu.getRegistryObjectList(req.getRegistryObjectList());
		List<RegistryObjectType> all = _withComposed(objs);
		// Ids are assigned before the defaults are filled, so an object without an id first gets a
		// generated urn:uuid id and then a lid equal to that id instead of null.
		_assignIds(all);
		_setDefaults(objs);

		Connection conn = ident.getRegistryModifyDBConnection();
		// The check is on unless configured off, and it covers the composed classifications and
		// external identifiers as well.
		if (ident.getAttrValBool(ConfigKeys.checkIfIdentifiablesExist, true)) {
			List<String> ids = new ArrayList<String>();
			for (RegistryObjectType o : all) {
				ids.add(o.getId());
			}
			new CheckDoubleIds().checkEbxmlIds(conn, ids, ident.getStl());
		}
		// This must run before the insert: the new objects are Approved and carry the same lid, so
		// selecting after the insert would deprecate them too.
		_deprecatePreviousVersions(conn, objs);
		SQLPersistenceManagerImpl.getRegistryDBInstance(ident).insert(conn, objs);

		// Each top-level type goes to its own cache store; only ExtrinsicObjects are also passed
		// to the MPQ index.
		CacheHanlder<?> cache = CacheConnection.getCacheHandler(conn, ident);
		List<ExtrinsicObject> docs = new ArrayList<ExtrinsicObject>();
		for (Object o : objs) {
			if (o instanceof ExtrinsicObject) {
				cache.storeExtrinsicObject((ExtrinsicObject) o);
				docs.add((ExtrinsicObject) o);
			} else if (o instanceof RegistryPackage) {
				cache.storeRegistryPackage((RegistryPackage) o);
			} else if (o instanceof Association) {
				cache.storeAssocObject((Association) o);
			}
		}
		new MPQStore().addDocs(docs, ident, ident.getStl());
		ident.getStl().info("stored " + all.size() + " objects, new ids: " + context.getIdMap());
	}

	/**
	 * ITI-57: a document or folder whose lid names another object is its new version; the approved
	 * versions with that lid become Deprecated (IHEVersion.setDBObjectStatus, MPQ index too).
	 */
	private void _deprecatePreviousVersions(Connection conn, List objs) throws Exception {
		IHEVersion versions = new IHEVersion(ident);
		for (Object o : objs) {
			if (!(o instanceof ExtrinsicObject || o instanceof RegistryPackage)) {
				continue;
			}
			RegistryObjectType ro = (RegistryObjectType) o;
			// A null lid, or a lid equal to the object's own id, marks a first version with
			// nothing to deprecate. With id urn:uuid:B and lid urn:uuid:A, every Approved row
			// whose lid is urn:uuid:A becomes Deprecated.
			if (ro.getLid() == null || ro.getLid().equals(ro.getId())) {
				continue;
			}
			String table = o instanceof ExtrinsicObject ? "ExtrinsicObject" : "RegistryPackage";
			// The table name comes only from the two fixed strings above; lid and status are bound
			// as parameters.
			for (HashMap<String, String> row : SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident,
					"select id from " + table + " where lid = ? and status = ?", table, new String[] { "id" },
					new String[] { ro.getLid(), STATUS_APPROVED })) {
				versions.setDBObjectStatus(conn, table, row.get("id"), STATUS_APPROVED,
						"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
			}
		}
	}

	/**
	 * The objects of the list with their classifications and external identifiers (and theirs),
	 * without ObjectRefs.
	 */
	private List<RegistryObjectType> _withComposed(List objs) {
		List<RegistryObjectType> all = new ArrayList<RegistryObjectType>();
		for (Object o : objs) {
			if (o instanceof RegistryObjectType) {
				RegistryObjectType ro = (RegistryObjectType) o;
				all.add(ro);
				// The recursion also picks up classifications of classifications, so their ids are
				// mapped and checked as well.
				all.addAll(_withComposed(ro.getClassification()));
				all.addAll(_withComposed(ro.getExternalIdentifier()));
			}
		}
		return all;
	}

	/**
	 * Gives every object with a symbolic id (not urn:uuid:) a new urn:uuid id, noted in the id map
	 * of the context, and rewrites all ids and references (lid, sourceObject, targetObject,
	 * classifiedObject, registryObject ...) of the submission accordingly.
	 */
	@SuppressWarnings("unchecked")
	private void _assignIds(List<RegistryObjectType> all) {
		Map<String, String> idMap = context.getIdMap();
		// First pass: the map is built completely before any reference is rewritten.
		for (RegistryObjectType o : all) {
			String id = o.getId();
			if (id == null || id.length() == 0) {
				// An empty id gets a fresh id directly and no map entry, since no symbolic value
				// exists that could refer to it.
				o.setId(UUIDUtility.getInstance().createId());
			} else if (!id.startsWith("urn:uuid:") && !idMap.containsKey(id)) {
				idMap.put(id, UUIDUtility.getInstance().createId());
			}
		}
		// Second pass: because the map is already complete, a reference to an object that comes
		// later in the list, such as an association placed before its document, is still resolved.
		for (RegistryObjectType o : all) {
			o.setId(_mapped(idMap, o.getId()));
			o.setLid(_mapped(idMap, o.getLid()));
			if (o instanceof AssociationType1) {
				AssociationType1 a = (AssociationType1) o;
				a.setSourceObject(_mapped(idMap, a.getSourceObject()));
				a.setTargetObject(_mapped(idMap, a.getTargetObject()));
			} else if (o instanceof ClassificationType) {
				ClassificationType c = (ClassificationType) o;
				c.setClassifiedObject(_mapped(idMap, c.getClassifiedObject()));
				c.setClassificationScheme(_mapped(idMap, c.getClassificationScheme()));
				c.setClassificationNode(_mapped(idMap, c.getClassificationNode()));
			} else if (o instanceof ExternalIdentifierType) {
				ExternalIdentifierType e = (ExternalIdentifierType) o;
				e.setRegistryObject(_mapped(idMap, e.getRegistryObject()));
				e.setIdentificationScheme(_mapped(idMap, e.getIdentificationScheme()));
			}
		}
	}

	/**
	 * Ids that are not in the map, urn:uuid ids among them, come back unchanged, and null stays
	 * null.
	 */
	private static String _mapped(Map<String, String> idMap, String id) {
		return id != null && idMap.containsKey(id) ? idMap.get(id) : id;
	}

	/**
	 * Documents, packages and associations get what the RIM gives a first version: lid = id,
	 * versionName 1, their objectType, and status Approved.
	 */
	private void _setDefaults(List objs) {
		for (Object o : objs) {
			String type = o instanceof ExtrinsicObject ? "ExtrinsicObject"
					: o instanceof RegistryPackage ? "RegistryPackage" : o instanceof Association ? "Association" : null;
			if (type == null) {
				continue;
			}
			RegistryObjectType ro = (RegistryObjectType) o;
			// A lid already given, as for a new version, is kept.
			if (ro.getLid() == null) {
				ro.setLid(ro.getId());
			}
			if (ro.getObjectType() == null) {
				ro.setObjectType(OT + type);
			}
			// An empty status counts as missing, just like null.
			if (ro.getStatus() == null || ro.getStatus().length() == 0) {
				ro.setStatus(STATUS_APPROVED);
			}
			if (ro.getVersionInfo() == null) {
				VersionInfoType vi = bu.rimFac.createVersionInfoType();
				vi.setVersionName("1");
				ro.setVersionInfo(vi);
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// remove

	/**
	 * Deletes the referenced objects with their composed objects, cache entries and MPQ rows, and
	 * hands the removed documents to DeleteRegRepData. An id not in the registry is an
	 * UnresolvedReferenceException (unless throwDeleteExceptionForAlreadyDeletetObjects is false).
	 * Associations left pointing at removed objects are a ReferencesExistException (unless
	 * checkAssocAfterDelete is false: then they are removed too).
	 */
	private void _remove(RemoveObjectsRequest req) throws Exception {
		SQLPersistenceManagerImpl pm = SQLPersistenceManagerImpl.getRegistryDBInstance(ident);
		List<String> ids = new ArrayList<String>();
		if (req.getObjectRefList() != null) {
			for (ObjectRefType ref : req.getObjectRefList().getObjectRef()) {
				// Duplicates are dropped while the request order is kept.
				if (!ids.contains(ref.getId())) {
					ids.add(ref.getId());
				}
			}
		}
		if (req.getAdhocQuery() != null) {
			ResponseOption refs = bu.queryFac.createResponseOption();
			// With the OBJECT_REF return type the query yields ObjectRefType results, which is
			// what the cast below relies on.
			refs.setReturnType(ReturnType.OBJECT_REF);
			for (Object ref : pm.executeSQLQuery(context, _sql(req.getAdhocQuery()), context.getStoredQueryParams(), refs,
					null, null)) {
				if (!ids.contains(((ObjectRefType) ref).getId())) {
					ids.add(((ObjectRefType) ref).getId());
				}
			}
		}

		Connection conn = ident.getRegistryModifyDBConnection();
		// Off only by configuration: unknown ids are then logged and skipped instead of failing
		// the remove.
		boolean throwNotFound = ident.getAttrValBool(ConfigKeys.throwDeleteExceptionForAlreadyDeletetObjects, true);
		Map<String, String> tables = new LinkedHashMap<String, String>();
		Vector<String> docIds = new Vector<String>();
		for (String id : ids) {
			String table = pm.findTable(conn, id);
			if (table == null) {
				if (throwNotFound) {
					throw new XDSException("Object to remove not found in the registry: " + id, "UnresolvedReferenceException");
				}
				ident.getStl().warn("Object to remove not found in the registry (already deleted?): " + id);
				continue;
			}
			// A LinkedHashMap keeps the request order for the deletes and for the cleanup below.
			tables.put(id, table);
			if ("ExtrinsicObject".equals(table)) {
				docIds.addElement(id);
			}
		}
		// The documents are loaded before their rows are deleted, because DeleteRegRepData needs
		// them afterwards.
		List docs = pm.loadObjects(conn, "ExtrinsicObject", docIds, true);
		for (Map.Entry<String, String> e : tables.entrySet()) {
			pm.delete(conn, e.getValue(), e.getKey());
		}

		boolean checkAssocs = ident.getAttrValBool(ConfigKeys.checkAssocAfterDelete, true);
		// dangling holds what selectAssociations returns for the removed ids. With the check on,
		// any hit throws and the transaction rolls back.
		List<String> dangling = pm.selectAssociations(conn, new ArrayList<String>(tables.keySet()));
		while (!dangling.isEmpty()) {
			if (checkAssocs) {
				throw new XDSException("Associations not part of the request refer to removed objects: " + dangling,
						"ReferencesExistException");
			}
			for (String a : dangling) {
				ident.getStl().info("remove association " + a + " of a removed object");
				pm.delete(conn, "Association", a);
				tables.put(a, "Association");
			}
			// With the check off, each round removes the associations found and then searches for
			// associations referring to them. If D is removed, A1 refers to D and A2 refers to A1,
			// the rounds find A1, then A2, then nothing.
			dangling = pm.selectAssociations(conn, dangling);
		}

		CacheHanlder<?> cache = CacheConnection.getCacheHandler(conn, ident);
		// The loop also covers the associations removed above; Classification and
		// ExternalIdentifier rows have no cache entry to drop.
		for (Map.Entry<String, String> e : tables.entrySet()) {
			if ("ExtrinsicObject".equals(e.getValue())) {
				cache.deleteExtrinsicObjectFromStore(e.getKey());
				MPQDocModifications.remove(conn, e.getKey(), ident);
			} else if ("RegistryPackage".equals(e.getValue())) {
				cache.deleteRegistryPackageFromStore(e.getKey());
			} else if ("Association".equals(e.getValue())) {
				cache.deleteAssocObject(e.getKey());
			}
		}
		new DeleteRegRepData(ident, ident.getStl()).delete(docs, docIds);
		ident.getStl().info("removed " + tables.size() + " objects: " + tables.keySet());
	}

	// ------------------------------------------------------------------------------------------
	// query

	/**
	 * Runs the SQL-92 QueryExpression with the ? parameters of the context; startIndex and
	 * maxResults select a page of the result.
	 */
	private AdhocQueryResponse _query(AdhocQueryRequest req) throws Exception {
		List l = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(context, _sql(req.getAdhocQuery()),
				context.getStoredQueryParams(), req.getResponseOption(), null, null);
		int total = l.size();
		// start is clamped to the result size, so subList never starts past the end: 5 results
		// with startIndex 10 give start 5 and an empty page.
		int start = Math.min(total, req.getStartIndex().intValue());
		int max = req.getMaxResults().intValue();
		// A negative maxResults means all remaining results. With 25 results, start 10 and max 10
		// the page holds entries 10 to 19.
		l = l.subList(start, max < 0 ? total : Math.min(total, start + max));

		AdhocQueryResponse rsp = bu.queryFac.createAdhocQueryResponse();
		rsp.setStatus(Utility.STATUS_SUCCESS);
		RegistryObjectListType rol = bu.rimFac.createRegistryObjectListType();
		rol.getIdentifiable().addAll(l);
		rsp.setRegistryObjectList(rol);
		// startIndex and totalResultCount are set only when paging was requested.
		if (start > 0 || max >= 0) {
			rsp.setStartIndex(BigInteger.valueOf(start));
			rsp.setTotalResultCount(BigInteger.valueOf(total));
		}
		return rsp;
	}

	/**
	 * The SQL text of an AdhocQuery's SQL-92 QueryExpression.
	 */
	private String _sql(AdhocQueryType query) throws Exception {
		QueryExpressionType qe = query == null ? null : query.getQueryExpression();
		if (qe == null || !SQL_92.equals(qe.getQueryLanguage())) {
			throw new Exception("Only AdhocQueries with an SQL-92 QueryExpression can be run here: "
					+ (qe == null ? "no QueryExpression" : qe.getQueryLanguage()));
		}
		StringBuilder sb = new StringBuilder();
		// Only the text parts of the mixed content are joined; element children are ignored, and
		// the joined text is trimmed.
		for (Object o : qe.getContent()) {
			if (o instanceof String) {
				sb.append((String) o);
			}
		}
		return sb.toString().trim();
	}
}
