/*
 * Stand-in for the maker's organisation manager (com.lanbelor.organisation.manager), which no
 * registry serves: instead of an LDAP directory it answers from a settings file, a properties
 * file named by -Dorganisation.config (default organisations.properties in the working
 * directory) with the entries <n>.<attribute>=<value>[,<value>...], e.g.
 *   1.o=General Hospital
 *   1.oid=1.2.3.4.5.1
 */
package com.lanbelor.organisation.manager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.lanbelor.ldap.objectclass.core.Organization;

public class OrganisationManager {
	/** The organizations of the file; sorted by their first name when sorted is true. */
	public Organization[] getOrganisationList(boolean sorted) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("organisation.config", "organisations.properties"))) {
			p.load(in);
		}
		Map<String, Map<String, String[]>> entries = new TreeMap<>();
		for (String key : p.stringPropertyNames()) {
			int dot = key.indexOf('.');
			if (dot > 0)
				entries.computeIfAbsent(key.substring(0, dot), k -> new TreeMap<>())
						.put(key.substring(dot + 1), p.getProperty(key).split(","));
		}
		List<Organization> orgs = new ArrayList<>();
		for (Map<String, String[]> attrs : entries.values())
			if (attrs.containsKey("o"))
				orgs.add(new Organization(attrs));
		if (sorted)
			orgs.sort(Comparator.comparing((Organization o) -> o.getO()[0]));
		return orgs.toArray(new Organization[0]);
	}
}
