/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * configured community. Attribute communityID; child nodes XdsRepository, XdsISource, Domain (or
 * one Domains node holding them).
 */
package com.lanbelor.susi.core.resource.community;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.config.interfaces.xds.XdsISourceResource;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class CommunityCfgImpl extends SusiResourceImpl implements Community
{
	private static final long serialVersionUID = 1L;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		getAttrValNotNull("communityID");
	}

	public String communityID()
	{
		return getAttrVal("communityID");
	}

	public List<XdsRepositoryResource> repositories()
	{
		return childrenOf(XdsRepositoryResource.class);
	}

	public XdsRepositoryResource repository(String uniqueId)
	{
		for (XdsRepositoryResource r : repositories())
		{
			if (r.getUniqueID().equals(uniqueId))
			{
				return r;
			}
		}
		return null;
	}

	public List<XdsISourceResource> xdsisources()
	{
		return childrenOf(XdsISourceResource.class);
	}

	public XdsISourceResource xdsisource(String uniqueId)
	{
		for (XdsISourceResource r : xdsisources())
		{
			if (r.getUniqueID().equals(uniqueId))
			{
				return r;
			}
		}
		return null;
	}

	public Domains domains()
	{
		List<Domains> l = childrenOf(Domains.class);
		return l.isEmpty() ? new DomainList(this, childrenOf(Domain.class)) : l.get(0);
	}

	private <T> List<T> childrenOf(Class<T> cls)
	{
		List<T> l = new ArrayList<T>();
		for (CodeObject c : getChilds())
		{
			if (c.isActive() && cls.isInstance(c))
			{
				l.add(cls.cast(c));
			}
		}
		return l;
	}
}
