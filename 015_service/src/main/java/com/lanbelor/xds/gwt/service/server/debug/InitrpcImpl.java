/*
 * Supplies the debug client's startup values: the XDS log directory below the server log
 * directory, and XDS URLs from the config tool for this request's local port.
 */
package com.lanbelor.xds.gwt.service.server.debug;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.xds.gwt.service.client.debug.rpc.Initrpc;
import com.lanbelor.xds.gwt.service.server.config.ConfigTool;

import java.io.File;

public class InitrpcImpl extends RemoteServiceServlet   implements Initrpc {
  
  // serverside call
  public String getLogBaseDir() {
    String baseDir=System.getProperty("jboss.server.log.dir");
    return baseDir+File.separatorChar+"XDS";
  }
  
  public String[] getXDSurls() { 
	  getThreadLocalRequest().getRequestURL().toString();
	  int port=getThreadLocalRequest().getLocalPort();
	  try {
		  String values[]=new ConfigTool().getXDSUrls(port);
	  	return values;
    } catch (Exception e) { 
    	e.printStackTrace();
    }
	  // A config tool failure yields an empty array instead of an error.
	  return new String[] {};
  }  
  
}
