package com.lanbelor.xds.codes.mapping;

/**
 * Small text helpers of the code mapping.
 */
public class Util {

	/**
	 * Joins the strings with ", " (for log lines); null gives "null".
	 */
	public static String strAtoStr(String[] a) {
		return a == null ? "null" : String.join(", ", a);
	}
}
