package com.lanbelor.xds.query.stored.parameter;

/**
 * This class describes a Number type.
 *
 */
public class Number extends StoredQueryArgument {
	
	/**
	 * Create a number parameter
	 * 
	 * @param argumentName is the name
	 * @param argumentValue is the number value (as string)
	 */
	public Number(String argumentName, String argumentValue) {
		// The number is kept as a string and never parsed, so a value that is not numeric passes
		// through unchanged.
		super(argumentName, argumentValue);
	}
	
}
