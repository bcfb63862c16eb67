/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * configured node holding Domain children.
 */
package com.lanbelor.susi.core.resource.community;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class DomainsCfgImpl extends SusiResourceImpl implements Domains
{
	private static final long serialVersionUID = 1L;

	private DomainList view()
	{
		List<Domain> l = new ArrayList<Domain>();
		for (CodeObject c : getChilds())
		{
			if (c.isActive() && c instanceof Domain)
			{
				l.add((Domain) c);
			}
		}
		return new DomainList(this, l);
	}

	public Domain singleDomain(Domain.DomainType type, boolean mustExist, boolean unique) throws CodeSystemException
	{
		return view().singleDomain(type, mustExist, unique);
	}

	public List<Domain> list()
	{
		return view().list();
	}

	public Domain domain(String id)
	{
		return view().domain(id);
	}
}
