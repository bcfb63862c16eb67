package com.lanbelor.xds.query.stored.parameter;

/**
 * An id argument. It behaves like StoredQueryArgument, and a null combination becomes "or".
 */
public class EntryId extends StoredQueryArgument{
	
	/**
	 * Constructor for a single id value.
	 * 
	 * @param argumentName is the name
	 * @param argumentValue is a single id value
	 */
	public EntryId(String argumentName,  String argumentValue) {
		// Wraps a single id into a one-element array.
		super(argumentName, argumentValue);
	}
	
	/**
	 * Constructor for some id values.
	 * 
	 * @param argumentName is the name
	 * @param argumentValues is an array of id values (only for entry uuis possible)
	 */
	public EntryId(String argumentName, String[] argumentValues) {
		super(argumentName, argumentValues);
	}
	
	/**
	 * Constructor for some id values.
	 * 
	 * @param argumentName is the name
	 * @param argumentValues is an array of id values (only for entry uuis possible)
	 * @param combination is the combination like OR or AND
	 */
	public EntryId(String argumentName, String[] argumentValues, String combination) {
		super(argumentName, argumentValues, combination);
	}
}
