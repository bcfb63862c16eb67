package com.lanbelor.xds.impl.misc.mpq.utils;

import com.lanbelor.translog.log.msg.STL;

/**
 * One value of the referenceIdList (urn:ihe:iti:xds:2013:referenceIdList), a CX value such as
 * "123^^^&amp;1.2.3&amp;ISO^urn:ihe:iti:xds:2013:accession". The name is the identifier type
 * (CX.5, the fifth '^' component); the value is the whole CX string, which is what the slot, the
 * mpqdoc column and the subscription column hold and what a query compares against.
 */
public class RefID {

	private String value = null;
	private String name = null;

	/**
	 * The value is taken as given; a value with fewer than five '^' components has no identifier
	 * type, and getName() then returns null.
	 */
	public RefID(String value, STL stl) {
		this.value = value;
		if (value == null) {
			stl.warn("RefID: got value [null].");
			return;
		}
		// -1 keeps trailing empty components, so "a^^^&1.2&ISO^type" has 5 of them.
		String[] comps = value.split("\\^", -1);
		if (comps.length >= 5 && comps[4].trim().length() > 0) {
			this.name = comps[4].trim();
		} else {
			stl.warn("RefID: value [" + value + "] has no identifier type (CX.5).");
		}
		stl.debug("RefID: name [" + name + "] value [" + this.value + "]");
	}

	/**
	 * Strips what a stored-query parameter wraps around a value: blanks, the list parentheses and
	 * the quotes, e.g. " ('123^^^&amp;1.2&amp;ISO^type') " gives "123^^^&amp;1.2&amp;ISO^type". A
	 * null value gives null.
	 */
	public static String cleanValue(String value) {
		if (value == null)
			return null;
		String v = value.trim();
		int start = 0;
		int end = v.length();
		while (start < end && _isWrapper(v.charAt(start)))
			start++;
		while (end > start && _isWrapper(v.charAt(end - 1)))
			end--;
		return v.substring(start, end);
	}

	private static boolean _isWrapper(char c) {
		return c == '(' || c == ')' || c == '\'' || c == '"' || Character.isWhitespace(c);
	}

	/**
	 * The identifier type (CX.5), or null when the value has none.
	 */
	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "RefID name [" + name + "] value [" + value + "]";
	}
}
