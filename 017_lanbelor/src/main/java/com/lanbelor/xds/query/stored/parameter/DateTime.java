package com.lanbelor.xds.query.stored.parameter;

/**
 * A DateTime parameter and functions
 */
public class DateTime extends StoredQueryArgument {
	
	/**
	 * Create a DateTime parameter
	 * 
	 * @param argumentName is the name
	 * @param argumentValue is the value
	 */
	public DateTime(String argumentName, String argumentValue) {
		// The value is stored unchanged as one element with an "or" combination.
		super(argumentName, argumentValue);
	}
	
}
