package com.lanbelor.xds.query.stored.parameter;

/**
 * One code of a code query argument: the code value and its coding scheme. Its toString is the
 * ITI-18 form of a coded value, code^^scheme.
 */
public class CodeSchema {

	private String code = null;
	private String scheme = null;

	public CodeSchema(String code, String scheme) {
		this.code = code;
		this.scheme = scheme;
	}

	@Override
	public String toString() {
		return this.code + "^^" + this.scheme;
	}
}
