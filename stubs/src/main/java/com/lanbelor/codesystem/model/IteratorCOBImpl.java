/*
 * Stand-in for the maker's code-system configuration (com.lanbelor.codesystem), which no registry
 * serves: the nodes of a list that every given filter accepts, in list order.
 */
package com.lanbelor.codesystem.model;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.access.CodeObject;

public class IteratorCOBImpl<T extends CodeObject>
{
	private final List<T> list = new ArrayList<T>();

	@SuppressWarnings("unchecked")
	public IteratorCOBImpl(List<? extends CodeObject> nodes, COBIteratorFilter[] filters)
	{
		for (CodeObject o : nodes)
		{
			boolean ok = true;
			for (int i = 0; filters != null && i < filters.length && ok; i++)
			{
				ok = filters[i].accept(o);
			}
			if (ok)
			{
				list.add((T) o);
			}
		}
	}

	public List<T> getList()
	{
		return list;
	}
}
