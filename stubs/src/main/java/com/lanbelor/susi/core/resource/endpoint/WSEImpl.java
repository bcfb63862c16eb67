/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * web-service endpoint, made from a URL or configured (attribute url; attributes named
 * "header.<Name>" become fixed HTTP headers).
 */
package com.lanbelor.susi.core.resource.endpoint;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.WSEConnectProperties;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class WSEImpl extends SusiResourceImpl implements WSE
{
	private static final long serialVersionUID = 1L;

	private String url;
	private final WSEConnectPropertiesImpl props = new WSEConnectPropertiesImpl();

	/** A configured endpoint (the loader sets its attributes). */
	public WSEImpl()
	{
	}

	public WSEImpl(String url)
	{
		this.url = url;
	}

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		url = getAttrValNotNull("url");
		try
		{
			URL();
		}
		catch (MalformedURLException e)
		{
			throw new CodeSystemException("bad url in " + buildCfgHierarchyInfo(), e);
		}
		for (Map.Entry<String, String> a : attributes().entrySet())
		{
			if (a.getKey().startsWith("header."))
			{
				String name = a.getKey().substring("header.".length());
				props.connectProperties().put(name, WSEConnectPropertiesImpl.fixed(name, a.getValue()));
			}
		}
	}

	public String url()
	{
		return url != null ? url : getAttrVal("url");
	}

	public URL URL() throws MalformedURLException
	{
		return new URL(url());
	}

	public WSEConnectProperties connectionProperties()
	{
		return props;
	}

	@Override
	public String toString()
	{
		return "WSE[" + url() + "]";
	}
}
