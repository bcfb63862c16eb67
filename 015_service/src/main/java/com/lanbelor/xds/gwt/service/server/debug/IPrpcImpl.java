package com.lanbelor.xds.gwt.service.server.debug;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.xds.gwt.service.client.debug.rpc.IPrpc;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class IPrpcImpl extends RemoteServiceServlet implements IPrpc {

  /**
   * Retrieves all IP addresses within the given directory for the given date as string array.
   * @param dir The XDS-log base directory.
   * @param date the date of the IP's as YYYYMMDD.
   * @return The sorted list of IP address directory entries.
   */
  public String[] getIPvalues(String dir, String date) {
    File f=new File(dir+File.separatorChar+date);
    Map mymap=new HashMap();
    
    String values[]=f.list();
    if (values==null) values=new String[0];
    for (int i=0;i<values.length;i++) {
      String txt=values[i];
      if (txt.length()>15)  continue;
      
      try { Long.parseLong(txt.replace(".","")); } catch (Exception e) { continue;}
      
      mymap.put(txt, "");
      
    }
    
    int i=0;
    String res[]=new String[mymap.size()];

    
    Map sortedMap=new TreeMap(mymap);
    Iterator it=sortedMap.keySet().iterator();
    while (it.hasNext()) {
      String key=(String)it.next();
      res[i]=key;
      i++;
      
    }
    
    return res;
  }

}
