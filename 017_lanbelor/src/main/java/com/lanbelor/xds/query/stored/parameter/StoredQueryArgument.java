package com.lanbelor.xds.query.stored.parameter;

/**
 * The parameter class for the queries.
 * The class has a name, values and a combination description of the arguments.
 *
 */
public class StoredQueryArgument {

	/**
	 * Name, values and combination are only set through the setters, so subclasses that use the
	 * no-argument constructor set all three themselves.
	 */
	private String argumentName = null;
	private String[] argumentValues = null;
	private String combination = null;
	
	// some combinations
	public static final String OR  = "or";	
	public static final String AND = "and";
	
	
	/**
	 * Constructor without values; subclasses set name, values and combination themselves.
	 */
	public StoredQueryArgument() {
	}
	
	/**
	 * Constructor when we have a single value
	 * 
	 * @param argumentName is the argument name
	 * @param argumentValue is a single argument value
	 */
	public StoredQueryArgument(String argumentName,  String argumentValue) {
		// A null value still gives a one-element array containing null, not an empty array.
		this(argumentName, new String[]{argumentValue} , StoredQueryArgument.OR);
	}
	
	/**
	 * Constructor for an argument name and some values.
	 * The default combination is OR.
	 * 
	 * @param argumentName is the argument name
	 * @param argumentValues are the different argument values
	 */
	public StoredQueryArgument(String argumentName, String[] argumentValues) {
		this(argumentName, argumentValues, StoredQueryArgument.OR);
	}
	
	/**
	 * Constructor for an argument name and some values
	 * 
	 * @param argumentName is the argument name
	 * @param argumentValues are the different argument values
	 * @param combination is the argument combination like or, and, nothing
	 */
	public StoredQueryArgument(String argumentName, String[] argumentValues, String combination) {
		this.setArgumentName(argumentName);
		this.setArgumentValues(argumentValues);
		this.setCombination(combination);
	}	

	/**
	 * Sets the argument name.
	 * 
	 * @param argumentName is the argument name 
	 */
	public void setArgumentName(String argumentName) {
		this.argumentName = argumentName;
	}

	/**
	 * Returns the current argument name.
	 */
	public String getArgumentName() {
		return argumentName;
	}

	/**
	 * Set an argument value (single).
	 * 
	 * @param argumentValue is a single argument value
	 */
	public void setArgumentValues(String argumentValue) {
		// Replaces any earlier values with one element, for example "a" becomes {"a"}.
		this.setArgumentValues(new String[]{argumentValue});
	}

	/**
	 * Set an array of argument values.<br>
	 * All set argument values get described with the same parameter name.
	 * 
	 * @param argumentValues are the different argument values
	 */
	public void setArgumentValues(String[] argumentValues) {
		// Keeps the given array itself, not a copy.
		this.argumentValues = argumentValues;
	}

	
	/**
	 * Returns the stored array itself, so changes by the caller alter this argument.
	 */
	public String[] getArgumentValues() {
		return argumentValues;
	}

	/**
	 * Set the combination for the arguments (or, and, nothing).
	 * 
	 * @param combination sets the combination to or if null, otherweise the combination parameter
	 */
	public void setCombination(String combination) {
		// Null falls back to OR. Any other string is kept unchecked, so values other than "or" and
		// "and" are possible.
		if (combination == null) {
			this.combination= StoredQueryArgument.OR;
		}
		else {
			this.combination = combination;
		}
	}

	/**
	 * Get the combination
	 * 
	 * @return combination (or, and, nothing)
	 */
	public String getCombination() {
		return combination;
	}
	
}
