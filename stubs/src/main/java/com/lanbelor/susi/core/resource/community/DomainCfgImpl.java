/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * patient-id domain. Attributes: domain (the OID; the key when absent), types (PI, HC_ID, LG_ID,
 * XDS, space- or comma-separated), display, nameSpace, domainType, patientIDPrefix, patientIDType.
 */
package com.lanbelor.susi.core.resource.community;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class DomainCfgImpl extends SusiResourceImpl implements Domain
{
	private static final long serialVersionUID = 1L;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		try
		{
			types();
		}
		catch (IllegalArgumentException e)
		{
			throw new CodeSystemException("bad types in " + buildCfgHierarchyInfo(), e);
		}
	}

	public String domain()
	{
		return getAttrVal("domain", getKey());
	}

	public List<DomainType> types()
	{
		List<DomainType> l = new ArrayList<DomainType>();
		for (String t : getAttrValStrgList("types", new ArrayList<String>()))
		{
			l.add(DomainType.valueOf(t));
		}
		return l;
	}

	public String display()
	{
		return getAttrVal("display", domain());
	}

	public String nameSpace()
	{
		return getAttrVal("nameSpace");
	}

	public String domainType()
	{
		return getAttrVal("domainType");
	}

	public String patientIDPrefix()
	{
		return getAttrVal("patientIDPrefix");
	}

	public String patientIDType()
	{
		return getAttrVal("patientIDType");
	}

	@Override
	public String toString()
	{
		return domain() + types();
	}
}
