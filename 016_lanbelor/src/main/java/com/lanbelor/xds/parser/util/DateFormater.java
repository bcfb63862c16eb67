/*
 * Converts between Date or Calendar values and digit strings whose length picks the pattern, from
 * yyyy to yyyyMMddHHmmss. Dates and calendars are formatted as 14 digits in UTC. Strings are
 * parsed with the pattern chosen by getTimeFormat. Null or empty input returns null. A
 * ParseException is printed and yields null. Each call builds its own SimpleDateFormat.
 */
package com.lanbelor.xds.parser.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class  DateFormater {
	
	

	/**
	 * Formats as yyyyMMddHHmmss in UTC.
	 * @param cal
	 */
	public static String formatDate(Calendar cal)
	{
		if(cal == null)
		{
			return null;
		}
		return formatDate(cal.getTime());
	}
	
	/**
	 * Formats as yyyyMMddHHmmss in UTC.
	 * @param date
	 */
	public static String formatDate(Date date)
	{
		if(date == null)
		{
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}
		
	public static String formatDate(String date_time, String timezone)
	{
		if(date_time == null || date_time.length() == 0)
		{
			return null;
		}
		// Reads the digits as UTC, then rewrites them with the same pattern in the given zone. For
		// example, "20110411155929" with "GMT+02:00" becomes "20110411175929". With null, the
		// parsed UTC fields are formatted back in UTC.
		String format = getTimeFormat(date_time);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;
		try {
			date = sdf.parse(date_time);			
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		if(timezone!=null)
		{
			sdf = new SimpleDateFormat(format);
			sdf.setTimeZone(TimeZone.getTimeZone(timezone));
			return sdf.format(date);
		}
		return sdf.format(date);
		
	}
	
	public static void main(String[] args) throws Exception {		
		System.out.println(parseDate("20110411155929"));
		System.out.println(parseDate("20110411155929").getTime());
		String format = getTimeFormat("20110411155929");
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		System.out.println(sdf.parse("20110411155929"));
		
		System.out.println(formatDate("20110411155929",null));
	}
	public static Calendar parseDate(String date_time){
		return parseDate(date_time, "UTC");
	}
	
	public static Calendar parseDate(String date_time, String timezone){
		if(date_time == null || date_time.length() == 0)
		{
			return null;
		}
		String format = getTimeFormat(date_time);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone(timezone));		
		// The Calendar gets the same zone the string was parsed in, so its field getters report
		// the digits as given.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timezone));		
		try {
			c.setTime(sdf.parse(date_time));
			return c;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}		
	}

	/**
	 * Maps digit count to pattern, so an 8-digit string uses yyyyMMdd. Any other length prints a
	 * warning and falls back to the 14-digit pattern. If that parse fails, the callers return
	 * null.
	 */
	private static String getTimeFormat(String date_time) {
		switch (date_time.length())
		{
			case 14 : return "yyyyMMddHHmmss";
			case 12 : return "yyyyMMddHHmm";
			case 10 : return "yyyyMMddHH";
			case 8 : return "yyyyMMdd";
			case 6 : return "yyyyMM";
			case 4 : return "yyyy";
			default : System.out.println("WARNING invalid Date "+date_time+" expected 'yyyyMMddHHmmss' try to parse!");
		}
		return "yyyyMMddHHmmss";
	}
}
