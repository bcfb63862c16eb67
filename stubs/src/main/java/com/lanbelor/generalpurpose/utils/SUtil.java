/*
 * Stand-in for the maker's general-purpose utilities (com.lanbelor.generalpurpose), which no
 * registry serves.
 */
package com.lanbelor.generalpurpose.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SUtil
{
	private SUtil()
	{
	}

	/** The class name without its package. */
	public static String classNameFromClass(Class<?> c)
	{
		String n = c.getName();
		return n.substring(n.lastIndexOf('.') + 1);
	}

	/** The stack trace as printStackTrace writes it. */
	public static String stacktraceToString(Throwable e)
	{
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w));
		return w.toString();
	}

	private static final Pattern PERIOD_PART = Pattern.compile("(\\d+)\\s*([yMwdhms])");

	/**
	 * Now minus a period written as numbers with units: y years, M months, w weeks, d days,
	 * h hours, m minutes, s seconds; e.g. "10y", "6M", "1y 6M", "30d". IllegalArgumentException
	 * for anything else.
	 */
	public static Date toPastDate(String period)
	{
		String p = period == null ? "" : period.trim();
		Matcher m = PERIOD_PART.matcher(p);
		Calendar c = Calendar.getInstance();
		int end = 0;
		while (m.find() && p.substring(end, m.start()).trim().isEmpty())
		{
			int n = Integer.parseInt(m.group(1));
			int field = switch (m.group(2))
			{
				case "y" -> Calendar.YEAR;
				case "M" -> Calendar.MONTH;
				case "w" -> Calendar.WEEK_OF_YEAR;
				case "d" -> Calendar.DAY_OF_MONTH;
				case "h" -> Calendar.HOUR_OF_DAY;
				case "m" -> Calendar.MINUTE;
				default -> Calendar.SECOND;
			};
			c.add(field, -n);
			end = m.end();
		}
		if (end == 0 || !p.substring(end).trim().isEmpty())
		{
			throw new IllegalArgumentException("Not a period such as 10y, 6M or 30d: " + period);
		}
		return c.getTime();
	}
}
