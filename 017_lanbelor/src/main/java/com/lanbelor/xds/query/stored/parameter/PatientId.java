package com.lanbelor.xds.query.stored.parameter;

/**
 * A patient id argument. Every constructor ends up with a non-null combination, defaulting to
 * "or".
 */
public class PatientId extends StoredQueryArgument{
	
	/**
	 * Constructor for a single value
	 * 
	 * @param argumentName is the name
	 * @param argumentValue is the value
	 */
	public PatientId(String argumentName,  String argumentValue) {
		// Wraps the single id into a one-element array.
		super(argumentName, argumentValue);
	}
	
	/**
	 * Constructor for multiple values
	 * 
	 * @param argumentName is the name
	 * @param argumentValue are the values
	 */
	public PatientId(String argumentName, String[] argumentValue) {
		super(argumentName, argumentValue);
	}
	
	/**
	 * Constructor for multiple values
	 * 
	 * @param argumentName is the name
	 * @param argumentValue are the values
	 * @param combination is the combination of the values (it can be or, and)
	 */
	public PatientId(String argumentName, String[] argumentValue, String combination) {
		super(argumentName, argumentValue, combination);
	}

}
