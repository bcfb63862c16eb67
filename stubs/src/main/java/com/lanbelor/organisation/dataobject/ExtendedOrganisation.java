/*
 * Stand-in for the maker's organisation data objects (com.lanbelor.organisation.dataobject),
 * which no registry serves: an organization with its OID (attribute oid).
 */
package com.lanbelor.organisation.dataobject;

import com.lanbelor.ldap.objectclass.core.Organization;

public class ExtendedOrganisation {
	private final Organization org;

	public ExtendedOrganisation(Organization org) {
		this.org = org;
	}

	/** The OID, null when the entry has none. */
	public String getOID() {
		String[] v = org.getAttribute("oid");
		return v == null || v.length == 0 ? null : v[0];
	}
}
