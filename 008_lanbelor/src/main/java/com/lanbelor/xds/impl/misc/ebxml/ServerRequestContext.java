package com.lanbelor.xds.impl.misc.ebxml;

import com.lanbelor.xds.utils.base.IdentC;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of one registry request while it is processed: the bound request, its IdentC, the ?
 * parameters of an SQL query, the map from the symbolic ids of a submission to the ids the
 * registry gave them, and the select connection the request's queries run on.
 */
public class ServerRequestContext {

	private final String contextId;
	private final Object request;
	private final IdentC ident;
	private List storedQueryParams = null;
	private HashMap<String, String> idMap = new HashMap<String, String>();
	private Connection selectConn = null;

	public ServerRequestContext(String contextId, Object request, IdentC ident) {
		this.contextId = contextId;
		this.request = request;
		this.ident = ident;
	}

	public String getContextId() {
		return contextId;
	}

	public Object getRequest() {
		return request;
	}

	public IdentC getIdent() {
		return ident;
	}

	public void setStoredQueryParams(List params) {
		storedQueryParams = params;
	}

	/**
	 * The values (String or Long) of the ? markers of an AdhocQuery's SQL, or null.
	 */
	public List getStoredQueryParams() {
		return storedQueryParams;
	}

	/**
	 * The map the request adds its id replacements to (symbolic id -> urn:uuid id). Null keeps the
	 * context's own map.
	 */
	public void setIdToLidMap(HashMap<String, String> map) {
		if (map != null) {
			idMap = map;
		}
	}

	public Map getIdMap() {
		return idMap;
	}

	/**
	 * The registry select connection of IdentC, taken on first use.
	 */
	public Connection getSelectDBConnection() throws Exception {
		if (selectConn == null) {
			selectConn = ident.getRegistrySelectDBConnection();
		}
		return selectConn;
	}

	/**
	 * Ends this context's use of the select connection: a read transaction left open on it (when
	 * it does not auto-commit) is ended, and the next query takes the connection anew.
	 */
	public void closeSelectDBConnect() throws Exception {
		if (selectConn == null) {
			return;
		}
		try {
			if (!selectConn.isClosed() && !selectConn.getAutoCommit()) {
				selectConn.rollback();
			}
		} finally {
			ident.getStl().debug(contextId + ": select connection released");
			selectConn = null;
		}
	}
}
