package com.lanbelor.xds.gwt.service.server.config;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.cfgmapper.CfgMapper;
import com.lanbelor.xds.gwt.service.client.config.rpc.ConfigRPC;

import java.net.HttpURLConnection;
import java.net.URL;

public class ConfigRPCImpl extends RemoteServiceServlet implements ConfigRPC 
{
	@Override
	public String reloadConfig(String url) throws Exception
	{
		try
		{
			url = CfgMapper.rplc(url);

			URL u = new URL(url+"?init=init");
			HttpURLConnection con = (HttpURLConnection)u.openConnection();

			con.setRequestMethod("GET");
			con.getContentLength();
			con.getResponseCode();
			System.out.println(con.getResponseMessage());

			con.disconnect();
			
			return "Success";
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage(), e.getCause());
		}		
	}

	@Override
	public String[] getOrganizations() throws Exception
	{
		return (new ConfigTool()).getOrganizations();
	}

	@Override
	public String[] getXDSConfig() throws Exception 
	{
		int port = getThreadLocalRequest().getLocalPort(); 
			
		return (new ConfigTool()).getXDSUrls( port );
	}

	@Override
	public String doDropCreate(String url, String dbid)	throws Exception
	{
		try
		{
			url = CfgMapper.rplc(url);
			URL u = new URL(url+"?initdb="+dbid);
			HttpURLConnection con = (HttpURLConnection)u.openConnection();

			con.setRequestMethod("DELETE");
			con.getContentLength();
			int stat = con.getResponseCode();
			if(stat != 200)
			{
				throw new Exception("Error: "+stat+" "+con.getResponseMessage());
			}
			con.disconnect();
			
			return "Success";
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage(), e.getCause());
		}		
	}

}
