/*
 * Builds a stored-query argument from a code query parameter, storing each code schema as its
 * string and keeping the parameter's combination, which the base setter replaces with or when
 * null.
 */
package com.lanbelor.xds.query.stored.parameter;

/**
 * This class contains a xds classification code.
 */
public class Classification extends StoredQueryArgument {
	
	public Classification(String argumentName, CodeQueryParameter codeQueryParameter) {
		this.setArgumentName(argumentName);
		this.setArgumentValues(this.getCodeSchemaString(codeQueryParameter.getCodeSchema()));
		this.setCombination(codeQueryParameter.getCombination());
	}
	
	
	/**
	 * Keeps the input order, and an empty array gives empty values.
	 */
	private String[] getCodeSchemaString(CodeSchema[] code_schema) {
		String[] code_schema_string = new String[code_schema.length];
		for (int i=0; i < code_schema.length; i++) {
			code_schema_string[i] = code_schema[i].toString();			
		}
		return code_schema_string;
	}

}
