package com.lanbelor.xds.gwt.service.server.debug;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.xds.gwt.service.client.debug.rpc.Filerpc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FilerpcImpl extends RemoteServiceServlet implements Filerpc {

  /**
   * Retrieves the error messages from the local XDS3 service.
   * @param iserror Passed to the service as the "error" request parameter.
   * @return The response of the service as string, or the exception message on failure.
   */
  public String getXDSErrors(boolean iserror) {
    String message="";
    
  	try {
  	  
  		int port=getThreadLocalRequest().getLocalPort();
  		URL u=new URL("http://localhost:"+port+"/XDS3?error="+iserror);
  		System.out.println("URL:"+u.toString());
  		HttpURLConnection httpConnection = (HttpURLConnection) u.openConnection();
  		httpConnection.setRequestMethod("GET");
  		httpConnection.setDoOutput (false);
  		httpConnection.setDoInput (true);
  		httpConnection.setUseCaches (false);
  		HttpURLConnection.setFollowRedirects(true);
  		InputStream result=null;
  		
      int respCode=httpConnection.getResponseCode();
      if (respCode == 404)
  			result=httpConnection.getErrorStream();
  		else
  			result=httpConnection.getInputStream();
        
  		byte[] result_buffer=new byte[16384];
  		ByteArrayOutputStream response=new ByteArrayOutputStream();
  		
  		int bytes=0; 
  		while ( (bytes=result.read(result_buffer))!=-1) {
  			response.write(result_buffer, 0, bytes);
  		}
  		
  		message=new String(response.toByteArray());
  		
    	} catch (Exception e) {
  		message= e.getMessage();
    }
  		
	  return message;
	  
  }

  /** Returns the ids and labels of the available header files for this node in the XDS-log directory as string-array with following structure: <br>
   * [file id] [file label] [file id] [file label].  
   * @param dir The XDS-log base directory.
   * @param date The date directory as YYYYMMDD.
   * @param node The node (IP address) directory.
   * @return The ids and labels of the available header files for this node.
   */
  public String[] getFileValues(String dir,String date, String node) {
    String base=dir+File.separatorChar+date+File.separatorChar+node;
    
    File f=new File(base);
    
    String values[]=f.list();
    if (values==null) values=new String[0];
    
    Map mymap=new HashMap();
    
    for (int i=0;i<values.length;i++) {
      
      int index=values[i].indexOf("header_");
      if (index==-1) continue;
      
      String id=values[i];
      String comment=values[i].substring(index+"header_".length(),values[i].length()-4);
      comment=comment.replace("_",  " ");
      String isexcp="";
      if (new File(base+File.separatorChar+id.substring(0,index)+"exception.txt").exists()) isexcp=" --> contains Exception !";
    
      int t=values[i].indexOf("_");
      String label=values[i].substring(t+1,index).replace("_",":")+" "+comment+" "+isexcp;
      
      mymap.put(id.substring(t+1),new String[] {id,label});
    }
    
    int i=0;
    int max=mymap.size()*2;
    String res[]=new String[max];

    Map sortedMap=new TreeMap(mymap);
    Iterator it=sortedMap.keySet().iterator();
    while (it.hasNext()) {
      String key=(String)it.next();
      String val[]=(String[])sortedMap.get(key);
      i++;res[max-i]=val[1];
      i++;res[max-i]=val[0];
      
    }
       
    return res;
  }

}
