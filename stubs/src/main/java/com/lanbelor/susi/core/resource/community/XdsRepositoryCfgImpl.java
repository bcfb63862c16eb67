/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * repository of a community; attributes uniqueId and removeUrl (its ITI-86 endpoint).
 */
package com.lanbelor.susi.core.resource.community;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;

public class XdsRepositoryCfgImpl extends SusiResourceImpl implements XdsRepositoryResource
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

	/** Endpoint from attribute removeUrl, using the settings of a configured WSE with that url if any. */
	public WSE getRemoveDocumentEndpoint()
	{
		String url = getAttrVal("removeUrl");
		if (url == null)
		{
			return null;
		}
		WSE configured = filter().wsEndoint4Url(url);
		return configured != null ? configured : new WSEImpl(url);
	}
}
