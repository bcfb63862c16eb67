/*
 * Stand-in for the maker's general-purpose utilities (com.lanbelor.generalpurpose), which no
 * registry serves: date formatting.
 */
package com.lanbelor.generalpurpose.utils.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class TimeTool
{
	private TimeTool()
	{
	}

	/** The date as yyyyMMddHHmmss in UTC, e.g. 20240229235959; null for null. */
	public static String date2StrgUTC(Date date)
	{
		if (date == null)
		{
			return null;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}
}
