/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * domain look-ups over a list of configured domains.
 */
package com.lanbelor.susi.core.resource.community;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;

public class DomainList implements Domains
{
	private final CodeObject owner;
	private final List<Domain> domains;

	public DomainList(CodeObject owner, List<Domain> domains)
	{
		this.owner = owner;
		this.domains = domains;
	}

	public Domain singleDomain(Domain.DomainType type, boolean mustExist, boolean unique) throws CodeSystemException
	{
		List<Domain> found = new ArrayList<Domain>();
		for (Domain d : domains)
		{
			if (d.types().contains(type))
			{
				found.add(d);
			}
		}
		if (found.isEmpty())
		{
			if (mustExist)
			{
				throw new CodeSystemException("no domain of type " + type + " in " + owner.buildCfgHierarchyInfo());
			}
			return null;
		}
		if (unique && found.size() > 1)
		{
			throw new CodeSystemException(found.size() + " domains of type " + type + " in "
					+ owner.buildCfgHierarchyInfo() + ": " + found);
		}
		return found.get(0);
	}

	public List<Domain> list()
	{
		return Collections.unmodifiableList(domains);
	}

	public Domain domain(String id)
	{
		for (Domain d : domains)
		{
			if (d.domain().equals(id))
			{
				return d;
			}
		}
		return null;
	}
}
