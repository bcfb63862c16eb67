/*
 * Stand-in for the maker's DTO layer (com.melvitro.dto), which no registry serves: a fetch filter,
 * one element per DTO table to fetch.
 */
package com.melvitro.dto.filter;

import com.melvitro.dto.xds.XdsPatientDtoHandle;

import java.util.ArrayList;
import java.util.List;

public class Filter
{
	private final List<FilterElement> elements = new ArrayList<FilterElement>();

	public FilterElement createFetchResultAndRelation(XdsPatientDtoHandle handle)
	{
		FilterElement element = new FilterElement(handle);
		elements.add(element);
		return element;
	}

	public List<FilterElement> getElements()
	{
		return elements;
	}
}
