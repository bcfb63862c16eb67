package com.lanbelor.xds.gwt.service.server.debug;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.xds.gwt.service.client.debug.rpc.Daterpc;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DaterpcImpl extends RemoteServiceServlet implements Daterpc {
  
  private static String dateFormatPattern="EE, dd.MMMM yyyy";
  private static SimpleDateFormat tableDateFormat=new SimpleDateFormat(dateFormatPattern);

  /** Returns the dates of the available log directories as string-array with following structure, newest first: <br>
   *  [YYYYMMDD date] [formatted date label] [YYYYMMDD date] etc.
   *  @param dir The XDS-log base directory. 
   *  @return The dates available in the base directory together with their formatted labels.
   * */  
  public String[] getDates(String dir) {
    File f=new File(dir);
    Map mymap=new HashMap();
    
    String values[]=f.list();
    if (values==null) values=new String[0];
    for (int i=0;i<values.length;i++) {
      String txt=values[i];
      if (txt.length()!=8) continue;
      try { Integer.parseInt(txt); } catch (Exception e) { continue; }
      String d=new SimpleDateFormat(dateFormatPattern).format(
          new Date(
            Integer.parseInt(txt.substring(0,4))-1900,
            Integer.parseInt(txt.substring(4,6))-1,
            Integer.parseInt(txt.substring(6,8))
          )
      );
      mymap.put(txt,d);
    }
    
    int i=0;
    int max=mymap.size()*2;
    String res[]=new String[max];
    
    Map sortedMap=new TreeMap(mymap);
    Iterator it=sortedMap.keySet().iterator();
    while (it.hasNext()) {
      String key=(String)it.next();
      String label=(String)sortedMap.get(key);
      
      i++;res[max-i]=label;
      i++;res[max-i]=key;
      
    }
    
    return res;
  }


}
