/*
 * Stand-in for the maker's DTO layer (com.melvitro.dto), which no registry serves: the registry of
 * DTO groups, to which a part adds the creator factory of its group at start.
 */
package com.melvitro.dto.base;

import com.melvitro.dto.creator.DtoCreatorFacXDS;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DtoGroupUtil
{
	private static final List<DtoCreatorFacXDS> GROUPS = new CopyOnWriteArrayList<DtoCreatorFacXDS>();

	public static void init(DtoCreatorFacXDS factory)
	{
		GROUPS.add(factory);
	}

	/** The handle of a table from the first group that has it, or null. */
	public static Object createHandle(String table)
	{
		for (DtoCreatorFacXDS f : GROUPS)
		{
			Object h = f.createHandle(table);
			if (h != null)
				return h;
		}
		return null;
	}
}
