/*
 * Serves the configuration RPC: it lists organisation names and configured XDS URLs, and forwards
 * reload and database-reset requests to one of those URLs over HTTP. Both forwarding methods first
 * check the URL against the list that ConfigTool builds for this request's local port. They then
 * pass the URL through CfgMapper.rplc and send a single request.
 */
package com.lanbelor.xds.gwt.service.server.config;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.cfgmapper.CfgMapper;
import com.lanbelor.xds.gwt.service.client.config.rpc.ConfigRPC;
import com.lanbelor.xds.gwt.service.server.attach.XdsInit;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ConfigRPCImpl extends RemoteServiceServlet implements ConfigRPC 
{
	@Override
	public String reloadConfig(String url) throws Exception
	{
		try
		{
			// The check compares the URL as the client sent it with the config keys. Only
			// afterwards is it passed through CfgMapper.rplc, so the rplc form never has to appear
			// in the list.
			if(!isKnownUrl(url))
			{
				throw new Exception("Unknown URL");
			}
			url = CfgMapper.rplc(url);

			URL u = new URL(url+"?init=init");
			HttpURLConnection con = (HttpURLConnection)u.openConnection();

			con.setRequestMethod("GET");
			con.getContentLength();
			// Asking for the status code is what sends the request and waits for the reply.
			// reloadConfig returns "Success" whenever this exchange completes without an
			// exception.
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

	private boolean isKnownUrl(String url) throws Exception
	{
		String[] known = (new ConfigTool()).getXDSUrls( getThreadLocalRequest().getLocalPort() );
		if(url != null && known != null)
		{
			for(String k : known)
			{
				if(url.equals(k))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String doDropCreate(String url, String dbid, String password)	throws Exception
	{
		try
		{
			// The password is checked before the URL, so a wrong password is reported even when
			// the URL is also unknown.
			if(!new XdsInit().isConfirmPassword(password))
			{
				throw new Exception("Wrong password");
			}
			if(!isKnownUrl(url))
			{
				throw new Exception("Unknown URL");
			}
			url = CfgMapper.rplc(url);
			// The database id is URL-encoded so that spaces or '&' stay inside the initdb value;
			// for example "db 1" is sent as initdb=db+1.
			URL u = new URL(url+"?initdb="+URLEncoder.encode(dbid, "UTF-8"));
			HttpURLConnection con = (HttpURLConnection)u.openConnection();

			con.setRequestMethod("DELETE");
			con.getContentLength();
			int stat = con.getResponseCode();
			// Any status other than 200 becomes an exception carrying the status and reason, for
			// example "Error: 500 Internal Server Error".
			if(stat != 200)
			{
				String msg = con.getResponseMessage();
				con.disconnect();
				throw new Exception("Error: "+stat+" "+msg);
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
