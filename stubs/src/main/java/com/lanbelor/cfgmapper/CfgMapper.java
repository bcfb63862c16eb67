/*
 * Stand-in for the maker's configuration mapper (com.lanbelor.cfgmapper.CfgMapper), which no
 * registry serves: replaces the configuration variables $NAME and ${NAME} in a value by the value
 * in ConfigProps, else the system property or environment variable of that name. An unknown
 * variable stays as it is; null stays null.
 */
package com.lanbelor.cfgmapper;

import com.melvitro.cfg.ConfigProps;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CfgMapper
{
	private static final Pattern VAR = Pattern.compile("\\$\\{([A-Za-z0-9_.]+)\\}|\\$([A-Za-z0-9_]+)");

	public static String rplc(String value)
	{
		if (value == null)
			return null;
		Matcher m = VAR.matcher(value);
		StringBuffer out = new StringBuffer();
		while (m.find())
		{
			String name = m.group(1) != null ? m.group(1) : m.group(2);
			String v = ConfigProps.getProp(name);
			if (v == null)
				v = System.getProperty(name, System.getenv(name));
			m.appendReplacement(out, Matcher.quoteReplacement(v != null ? v : m.group()));
		}
		m.appendTail(out);
		return out.toString();
	}
}
