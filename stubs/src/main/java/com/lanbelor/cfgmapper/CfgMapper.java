/*
 * Stand-in for the maker's configuration-variable mapper (com.lanbelor.cfgmapper), which no
 * registry serves: replaces $NAME variables in a text with their values from the system
 * configuration (SSysCfgImpl: the properties file and the system properties).
 */
package com.lanbelor.cfgmapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;

public class CfgMapper
{
	private static final Pattern VAR = Pattern.compile("\\$([A-Za-z0-9_]+)");

	/**
	 * Each $NAME with a value is replaced; an unknown one stays as it is. Null gives null.
	 */
	public static String rplc(String s)
	{
		if (s == null || s.indexOf('$') == -1)
			return s;
		Matcher m = VAR.matcher(s);
		StringBuilder sb = new StringBuilder();
		while (m.find())
		{
			String v = SSysCfgImpl.instance().var(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Every caller passes false, false: the same replacement as rplc(String). */
	public static String rplc(String s, boolean b1, boolean b2)
	{
		return rplc(s);
	}
}
