/*
 * Audit event outcome levels; getCode renders each number as text, e.g. MINORFAILURE gives "4".
 */
package com.lanbelor.xds.audit;

public enum EventOutcomeIndicator {
	SUCCESS(0), MINORFAILURE(4), SERIOUSFAILURE(8), MAJORFAILURE(12);

	private int code;

	private EventOutcomeIndicator(int c) {
		code = c;
	}

	public String getCode() {
		return String.valueOf(code);
	}
}
