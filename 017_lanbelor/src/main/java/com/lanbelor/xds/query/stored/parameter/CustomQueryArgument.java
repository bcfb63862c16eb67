package com.lanbelor.xds.query.stored.parameter;

/**
 * This class is for unknown custom parameters with a different schema.
 * We can send some parameters with their values.
 * 
 * Also a combination is possible 
 *
 */
public class CustomQueryArgument extends StoredQueryArgument{
	
	/**
	 * Constructor for a single value
	 * 
	 * @param argumentName is the name
	 * @param argumentValue is the value
	 */
	public CustomQueryArgument(String argumentName,  String argumentValue) {
		// The single value is wrapped in a one-element array, and the combination is "or".
		super(argumentName, argumentValue);
	}
	
	/**
	 * Constructor for multiple values
	 * 
	 * @param argumentName is the name
	 * @param argumentValues are the values
	 */
	public CustomQueryArgument(String argumentName, String[] argumentValues) {
		super(argumentName, argumentValues);
	}
	
	/**
	 * Constructor for multiple values
	 * 
	 * @param argumentName is the name
	 * @param argumentValues are the values
	 * @param combination is the combination of the values (it can be or, and)
	 */
	public CustomQueryArgument(String argumentName, String[] argumentValues, String combination) {
		// A null combination is turned into "or" by the superclass setter.
		super(argumentName, argumentValues, combination);
	}
}
