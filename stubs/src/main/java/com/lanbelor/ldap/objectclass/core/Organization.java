/*
 * Stand-in for the maker's LDAP object classes (com.lanbelor.ldap.objectclass.core), which no
 * registry serves: an LDAP organization entry as attribute name -> values (o = its names).
 */
package com.lanbelor.ldap.objectclass.core;

import java.util.Map;

public class Organization {
	private final Map<String, String[]> attributes;

	public Organization(Map<String, String[]> attributes) {
		this.attributes = attributes;
	}

	public String[] getO() {
		return attributes.get("o");
	}

	public String[] getAttribute(String name) {
		return attributes.get(name);
	}
}
