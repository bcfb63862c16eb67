package com.lanbelor.xds.impl.misc.ebxml;

import com.lanbelor.xds.utils.base.IdentC;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Finds the patient ids linked to a patient id through the XPID links of the xpid table (written
 * by the HL7 v2 XPID handler: each row links a new XAD-PID newxad to the previous XAD-PID oldxad).
 * A link counts in both directions, so documents registered under an earlier or a later XAD-PID of
 * the same patient are accepted as the same patient.
 */
public class FindPatients {

	private static final String SQL = "select newxad, oldxad from xpid where newxad = ? or oldxad = ?";

	/** upper bound of ids a search follows, against link tables grown wild */
	private static final int MAX_IDS = 1000;

	private IdentC ident = null;

	public FindPatients(IdentC ident) {
		this.ident = ident;
	}

	/**
	 * Returns patId itself first, then every XAD-PID linked to it. With followLinks true the links
	 * are followed further (a chain old -> mid -> new gives all three for any of them); with false
	 * only the ids linked directly to patId are added. A null or empty patId gives an empty
	 * Vector.
	 */
	public Vector<String> getLinkedPatientIDs(String patId, boolean followLinks) throws Exception {
		Vector<String> ids = new Vector<String>();
		if (patId == null || patId.length() == 0) {
			return ids;
		}
		ids.addElement(patId);

		LinkedList<String> todo = new LinkedList<String>();
		todo.add(patId);

		PreparedStatement stmt = null;
		try {
			stmt = ident.prepareStatement(ident.getRegistrySelectDBConnection(), SQL);
			while (!todo.isEmpty() && ids.size() < MAX_IDS) {
				String id = todo.removeFirst();
				stmt.setString(1, id);
				stmt.setString(2, id);
				ResultSet rs = ident.executeQuery(stmt);
				try {
					while (rs.next()) {
						_add(rs.getString(1), ids, todo, followLinks);
						_add(rs.getString(2), ids, todo, followLinks);
					}
				} finally {
					rs.close();
				}
				// without followLinks only the first round (patId's own links) is read
				if (!followLinks) {
					break;
				}
			}
		} finally {
			ident.closeStatement(stmt);
		}
		if (ids.size() >= MAX_IDS) {
			ident.getStl().warn("FindPatients: stopped after " + MAX_IDS + " linked patient ids for [" + patId + "].");
		}
		ident.getStl().debug("FindPatients: linked patient ids for [" + patId + "]: " + ids);
		return ids;
	}

	private void _add(String id, Vector<String> ids, LinkedList<String> todo, boolean followLinks) {
		if (id == null || id.length() == 0 || ids.contains(id)) {
			return;
		}
		ids.addElement(id);
		if (followLinks) {
			todo.add(id);
		}
	}
}
