/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * configured communities; the local one is the child named by attribute localCommunity, or the
 * only one.
 */
package com.lanbelor.susi.core.resource.community;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class CommunitiesCfgImpl extends SusiResourceImpl implements Communities
{
	private static final long serialVersionUID = 1L;

	public Community localCommunityNN() throws CodeSystemException
	{
		String local = getAttrVal("localCommunity");
		List<Community> all = new ArrayList<Community>();
		for (CodeObject c : getChilds())
		{
			if (c.isActive() && c instanceof Community)
			{
				if (local != null && local.equals(c.getKey()))
				{
					return (Community) c;
				}
				all.add((Community) c);
			}
		}
		if (local == null && all.size() == 1)
		{
			return all.get(0);
		}
		throw new CodeSystemException("no local community " + (local != null ? "'" + local + "' " : "")
				+ "among " + all.size() + " in " + buildCfgHierarchyInfo());
	}
}
