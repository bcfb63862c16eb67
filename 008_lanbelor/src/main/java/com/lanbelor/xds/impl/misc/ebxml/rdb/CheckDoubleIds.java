package com.lanbelor.xds.impl.misc.ebxml.rdb;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.utils.excpetion.XDSException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Refuses a submission whose object ids are already in the registry.
 */
public class CheckDoubleIds {

	/** The tables of identifiable objects; an id is unique across them. */
	static final String[] RIM_TABLES = { "ExtrinsicObject", "RegistryPackage", "Association", "Classification",
			"ExternalIdentifier" };

	/** Ids per statement, so that the IN lists stay short. */
	private static final int CHUNK = 200;

	/**
	 * Throws an XDSException (XDSDuplicateUniqueIdInRegistry) naming the ids that any RIM table
	 * already holds. Nothing to check for an empty list.
	 */
	public void checkEbxmlIds(Connection conn, List<String> ids, STL stl) throws Exception {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		List<String> found = new ArrayList<String>();
		for (int from = 0; from < ids.size(); from += CHUNK) {
			List<String> chunk = ids.subList(from, Math.min(ids.size(), from + CHUNK));
			_select(conn, chunk, found, stl);
		}
		if (!found.isEmpty()) {
			throw new XDSException("Objects with these ids are already stored in the registry: " + found,
					"XDSDuplicateUniqueIdInRegistry");
		}
		stl.debug("checkEbxmlIds: none of " + ids.size() + " ids is stored yet.");
	}

	private void _select(Connection conn, List<String> ids, List<String> found, STL stl) throws Exception {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		StringBuilder sql = new StringBuilder();
		for (String table : RIM_TABLES) {
			if (sql.length() > 0) {
				sql.append(" UNION ALL ");
			}
			sql.append("SELECT id FROM ").append(table).append(" WHERE id IN (").append(marks).append(")");
		}
		stl.debug("checkEbxmlIds: " + sql);
		PreparedStatement stmt = conn.prepareStatement(sql.toString());
		try {
			int p = 1;
			for (int t = 0; t < RIM_TABLES.length; t++) {
				for (String id : ids) {
					stmt.setString(p++, id);
				}
			}
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				found.add(rs.getString(1));
			}
			rs.close();
		} finally {
			stmt.close();
		}
	}
}
