package com.lanbelor.xds.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormater
{
	/**
	 * Erzeugt ein Formatiertes Datum im XDS Zeitstempel Format
	 * (yyyyMMddHHmmss in UTC)
	 * 
	 * @param calendar
	 * @return Zeitstempel
	 */
	public static String formatDate(Calendar calendar)
	{
		if (calendar == null)
		{
			return null;
		}
		
		return formatDate(calendar.getTime());
	}
	
	/**
	 * Erzeugt ein Formatiertes Datum im XDS Zeitstempel Format
	 * (yyyyMMddHHmmss in UTC)
	 * 
	 * @param date
	 * @return Zeitstempel
	 */
	public static String formatDate(Date date)
	{
		if (date == null)
		{
			return null;
		}
		
		// A new SimpleDateFormat is made per call because instances are not thread-safe. Output is
		// always UTC: 17:59:29 at UTC+2 on 2011-04-11 gives 20110411155929.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}
	
	/**
	 * Liest einen Zeitstempel in UTC und gibt ihn im gleichen Format
	 * in der angegebenen Zeitzone aus (ohne Zeitzone in UTC).
	 * 
	 * @param date_time
	 * @param timezone
	 * @return formatiertes Datum
	 */
	public static String formatDate(String date_time, String timezone)
	{
		if (date_time == null || date_time.length() == 0)
		{
			return null;
		}
		
		//Format auswählen
		String format = getTimeFormat(date_time);
		
		//Daten in UTC parsen
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date date = null;

		try
		{
			//parsen
			date = sdf.parse(date_time);
		}
		catch (ParseException e)
		{
			// Unparseable input returns null rather than throwing.
			e.printStackTrace();
			return null;
		}

		//Als String in der angegebenen Zeitzone ausgeben
		if (timezone != null)
		{
			// The same pattern keeps the precision: "201104111559" with "Europe/Berlin" gives
			// "201104111759". An unknown zone ID falls back to GMT.
			sdf = new SimpleDateFormat(format);
			sdf.setTimeZone(TimeZone.getTimeZone(timezone));
			return sdf.format(date);
		}
		else
		{
			return sdf.format(date);
		}
	}
	
	/**
	 * Testmethode für DateFormat Class
	 * @param args
	 */
	public static void main(String[] args) throws Exception
	{
		System.out.println( DateFormater.parseDate("20110411155929") ) ;
		System.out.println( DateFormater.parseDate("20110411155929").getTime()) ;
		
		
		String date="20110411155929"; //yyyyMMddHHmmss
		String format = getTimeFormat(date);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		System.out.println( sdf.parse(date) );
		
		System.out.println( DateFormater.formatDate(date, null) );
	}
	
	/**
	 * Liest das Datum und gibt ein Calendar Object aus.
	 * 
	 * Das Datum wird so geparst wie es angeliefert wird! und aus
	 * der Default Zeitzone UTC angegeben!
	 * Achtung: Es wird jede Zeitangabe geparst und aufgefuellt. Damit erhält
	 * man nur dann das gewuenschte richtige Calendar-Objekt wenn das ein Faktor
	 * 2 ist. Z.B. Jahr, Monat, Tag, Stunde, Minute, Sekunde etc., da sonst
	 * inkorrekte Kalenderobjekte erhalten werden, die aufgefuellt wurden.
	 * 
	 * @param date_time
	 * @return calendar Objekt
	 */
	public static Calendar parseDate(String date_time)
	{
		return parseDate(date_time, "UTC");
	}

	/**
	 * Liest das Datum und gibt ein Calendar Object aus. Das Datum wird so geparst wie es
	 * angeliefert wird.
	 * 
	 * Achtung: Es wird jede Zeitangabe geparst und aufgefuellt (d.h. wir erhalten immer
	 * ein gueltiges Calendar-Objekt). Damit erhält man nur dann das gewuenschte richtige Calendar-Objekt
	 * wenn das ein Faktor 2 ist. Z.B. Jahr, Monat, Tag, Stunde, Minute, Sekunde etc., da sonst
	 * ein inkorrektes Calendarobjekt erhalten wird, das aufgefuellt wurde.
	 * 
	 * @param date_time
	 * @param timezone
	 * @return calendar Objekt
	 */
	public static Calendar parseDate(String date_time, String timezone)
	{
		if (date_time == null || date_time.length() == 0)
		{
			return null;
		}
		
		// The length picks the pattern, and missing fields start at their lowest value in the
		// given zone, e.g. "201104" is 1 April 2011 00:00. Parsing is lenient, so out-of-range
		// values roll over, e.g. "20110230" becomes 2 March.
		String format = DateFormater.getTimeFormat(date_time);
		
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(TimeZone.getTimeZone(timezone));
		
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timezone));
				
		try
		{
			c.setTime(formatter.parse(date_time));
			return c;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Gibt ein passendes Format zu einer Zeitangabe aus
	 * @param date_time
	 * @return
	 */
	private static String getTimeFormat(String date_time)
	{
		//Format auswählen
		String format = null;
		// Precision follows length only: 4, 6, 8, 10, 12 or 14 digits. Any other length falls back
		// to the 14-digit pattern with a warning. A null argument throws, so callers check first.
		switch (date_time.length())
		{
			case 4:
				format = "yyyy";
				break;
			case 6:
				format = "yyyyMM";
				break;
			case 8:
				format = "yyyyMMdd";
				break;
			case 10:
				format = "yyyyMMddHH";
				break;
			case 12:
				format = "yyyyMMddHHmm";
				break;
			case 14:
				format = "yyyyMMddHHmmss";
				break;
			default:
				System.out.println("WARNING invalid Date "
						+ date_time
						+ " expected 'yyyyMMddHHmmss' try to parse!");
				format = "yyyyMMddHHmmss";
				break;
		}
		
		return format;
	}
	

}
