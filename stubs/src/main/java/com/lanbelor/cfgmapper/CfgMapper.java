/*
 * Stand-in for the maker's configuration variable mapper (com.lanbelor.cfgmapper), which no
 * registry serves: replaces ${NAME} and $NAME in a value by the system property or environment
 * variable NAME; an unknown variable stays as written, null stays null.
 */
package com.lanbelor.cfgmapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CfgMapper {
	private static final Pattern VAR = Pattern.compile("\\$\\{([A-Za-z0-9_.]+)\\}|\\$([A-Za-z_][A-Za-z0-9_]*)");

	public static String rplc(String value) {
		if (value == null)
			return null;
		Matcher m = VAR.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1) != null ? m.group(1) : m.group(2);
			String v = System.getProperty(name, System.getenv(name));
			m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
