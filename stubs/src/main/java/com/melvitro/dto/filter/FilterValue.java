/*
 * Stand-in for the maker's DTO layer (com.melvitro.dto), which no registry serves: one condition
 * of a filter, a column of the DTO's table, a comparison and a value (bound as a parameter).
 */
package com.melvitro.dto.filter;

import java.util.Arrays;
import java.util.List;

public class FilterValue
{
	private static final List<String> OPERATORS = Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=", "LIKE");

	final int column;
	final String operator;
	final String value;

	public FilterValue(int column, String operator, String value)
	{
		if (!OPERATORS.contains(operator.toUpperCase()))
			throw new IllegalArgumentException("unknown filter operator " + operator);
		this.column = column;
		this.operator = operator.toUpperCase();
		this.value = value;
	}
}
