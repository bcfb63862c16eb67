/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: an
 * integrated source of a community; attribute uniqueId.
 */
package com.lanbelor.susi.core.resource.community;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.xds.XdsISourceResource;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class XdsISourceCfgImpl extends SusiResourceImpl implements XdsISourceResource
{
	private static final long serialVersionUID = 1L;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		getAttrValNotNull("uniqueId");
	}

	public String getUniqueID()
	{
		return getAttrVal("uniqueId");
	}
}
