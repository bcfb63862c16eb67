/*
 * Reads and overwrites the logged text files of one XDS transaction for the debug client. Each
 * getter or setter picks a file by date, node and a header file id, with a pattern naming the
 * exception, request or response sibling, or null for the header itself; _isInside confines every
 * path to the base directory.
 */
package com.lanbelor.xds.gwt.service.server.debug;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.xds.gwt.service.client.debug.rpc.Textrpc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class TextrpcImpl extends RemoteServiceServlet implements Textrpc {

  /**
   * Returns the file's whole content decoded as UTF-8, an empty string when it is missing or
   * outside dir, or a message starting with File read error on failure; the buffer is sized from
   * the file length.
   */
  private String _getText(String dir, String date, String node, String id, String pattern) {

  	  String ext=id;
  	  if (pattern!=null) {
  		  int index=id.indexOf("header_");
  	  	ext=id.substring(0,index)+pattern;
  	  }
  	  System.out.println("EXT:"+ext);

  	  File f=new File(dir+File.separatorChar+date+File.separatorChar+node+File.separatorChar+ext);
  	  if (!f.exists() || !_isInside(f, dir)) return "";
  	  try {
  		  byte buf[]=null;
  		  int size=(int)f.length();
  		  buf=new byte[size];
  		  try (FileInputStream fin=new FileInputStream(f)) {
  		    fin.read(buf);
  		  }
  		  return new String(buf,"utf-8");
  		
  	  } catch (Exception e) {
  	    e.printStackTrace();
  	    return "File read error:"+e.getMessage(); 
  	  }
  }
  
  
  // date, node and id name a file below dir; one that leads out of dir is not read or written
  static boolean _isInside(File f, String dir) {
  	  // Normalizing removes . and .. segments before comparing, and Path.startsWith matches whole
  	  // name elements, so a sibling named XDS2 does not count as inside XDS.
  	  return f.toPath().normalize().startsWith(new File(dir).toPath().normalize());
  }

  private static DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();  
  private static DocumentBuilder builder=null;
  
  /**
   * Overwrites only a file that already exists inside dir, writing txt as UTF-8; returns an empty
   * string on success or when skipped, and a Write Error message on failure.
   */
  private String _setText(String txt, String dir, String date, String node, String id, String pattern) {
  	  

	    String ext=id;
	    if (pattern!=null) {
		    int index=id.indexOf("header_");
	    	  ext=id.substring(0,index)+pattern;
	    }
	    System.out.println("EXT:"+ext);

	    File f=new File(dir+File.separatorChar+date+File.separatorChar+node+File.separatorChar+ext);
	    if (!f.exists() || !_isInside(f, dir)) return "";
	
	    try {
	    	
	    	byte source[]=txt.getBytes("utf-8");
	    	try (FileOutputStream fout=new FileOutputStream(f)) {
	    	  fout.write(source);
	    	}

	    } catch (Exception e) {
	      e.printStackTrace();
	      return "Write Error:"+e.getMessage(); 
	    }
	    return "";
  }


  @Override
  public String getExceptionText(String dir, String date, String node, String id) {
    return this._getText(dir, date, node, id, "exception.txt");
  }


  public String getMimeText(String dir, String date, String node, String id) {
    return this._getText(dir, date, node, id, null);
  }


  public String getRequestText(String dir, String date, String node, String id) {
    return this._getText(dir, date, node, id, "request.txt");
  }
  public String setRequestText(String txt, String dir, String date, String node, String id) {
	  return this._setText(txt, dir, date, node, id, "request.txt");
  }
  public String setMimeText(String txt, String dir, String date, String node, String id) {
    return this._setText(txt, dir, date, node, id, null);
  }


  public String getResponseText(String dir, String date, String node, String id) {
    return this._getText(dir, date, node, id, "response.txt");
  }


}
