/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * settings (header properties) of one endpoint used for another URL.
 */
package com.lanbelor.susi.core.resource.endpoint;

import java.net.MalformedURLException;
import java.net.URL;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.WSEConnectProperties;

public class WSEWrapped implements WSE
{
	private final WSE settings;
	private final String url;

	public WSEWrapped(WSE settings, String url)
	{
		this.settings = settings;
		this.url = url;
	}

	public String url()
	{
		return url;
	}

	public URL URL() throws MalformedURLException
	{
		return new URL(url);
	}

	public WSEConnectProperties connectionProperties()
	{
		return settings.connectionProperties();
	}

	@Override
	public String toString()
	{
		return "WSE[" + url + " with settings of " + settings.url() + "]";
	}
}
