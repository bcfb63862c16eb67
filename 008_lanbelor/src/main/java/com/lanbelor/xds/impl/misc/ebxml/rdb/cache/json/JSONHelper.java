/*
 * Converts between XML text and JSON objects, handing each direction to the XML class and
 * formatting output with a fixed indent. The main method chains the steps into a round trip: it
 * reads an XML file, converts it to JSON, pretty-prints it, parses the printed text back, turns
 * that into XML under an INFO root, and reparses the result as a DOM to print it.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json;

import com.lanbelor.json.JSONObject;
import com.lanbelor.json.XML;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlDumpUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.w3c.dom.Document;

public class JSONHelper {
	
	/**
	 * Passes the empty-object flag straight through to the converter and returns the compact
	 * string form.
	 */
	public static String Xml2JSON(String xmlData, boolean removeEmptyJsonObjects ) throws Exception{
		JSONObject jsonobj = XML.toJSONObject( xmlData, removeEmptyJsonObjects );
		return jsonobj.toString();
		
	}
	
	public static JSONObject Xml2JSONObject(String xmlData, boolean removeEmptyJsonObjects ) throws Exception{
		JSONObject jsonobj = XML.toJSONObject( xmlData, removeEmptyJsonObjects );
		return jsonobj;
		
	}
	
	/**
	 * Serializes the object as XML under the given element name and returns it encoded with the
	 * platform default charset.
	 */
	public static byte[] JSON2Xml(String elementName, JSONObject jsonData ) throws Exception{
		return XML.toString(jsonData, elementName, true ).getBytes() ;
	}
	
	/**
	 * Indent width used by toPrettyPrint and main; because it is public and non-final, any caller
	 * can change it for all later calls.
	 */
	public static int PRETTY_PRINT_INDENT_FACTOR = 4;
	public static String TEST_XML_STRING =
	"<?xml version=\"1.0\" ?><test attrib=\"moretest\">Turn this to JSON</test>";

	
	public static String toPrettyPrint( JSONObject jsonobj ) throws Exception {
		return jsonobj.toString(PRETTY_PRINT_INDENT_FACTOR);
	}
	
	public static void main( String[] args ){
		
        try {
        	
        	File f = new File("/Users/developer/eclipse-workspace/project/svn/5.x/SpiritXDSUtil/src/main/java/com/lanbelor/xds/impl/misc/ebxml/rdb/cache/test.xml");
        	int len = (int) f.length();
        	byte[] buf = new byte[len];
        	FileInputStream fin = new FileInputStream(f);
        	fin.read(buf);
        	fin.close();
        	
        	String uuid = "urn:uuid:1bb2712b-9a85-4f21-8597-d4f4a0950c85";
        	String resourceType = "SXExtrinsicObject";
        	// This attribute-style text is placed in front of the file contents, so the converter
        	// receives it ahead of the file's XML.
        	String header = "id='"+uuid+"' resourceType='"+resourceType+"' ";
        	
             JSONObject jsonobj = XML.toJSONObject(header+new String( buf ), true);
            
            String jsonPrettyPrintString = jsonobj.toString(PRETTY_PRINT_INDENT_FACTOR);
            System.out.println("JSON Format:" + "\n" + jsonPrettyPrintString);
            System.out.println("*****************************");
            
            double time = System.currentTimeMillis();
            // Parses the pretty-printed text back into an object, so the time printed below covers
            // this parse plus the XML serialization.
            JSONObject xmljsonobj = new JSONObject(jsonPrettyPrintString);
            String xmlmess = XML.toString(xmljsonobj, "INFO", true );
            System.out.println("XML Format:\n" + xmlmess );
            System.out.println("in :" + (System.currentTimeMillis()-time));
            
            ByteArrayInputStream bin = new ByteArrayInputStream(xmlmess.getBytes() );
	        
	        XmlReader xmlReader = new XmlReader();
	        
	        Document doc = xmlReader.read( bin );
	       System.out.println("xml:" + XmlDumpUtil.xmlToString(doc) );

        } catch (Exception je) {
            // Any failure anywhere in the chain is printed, and main then returns normally.
            System.out.println(je.toString());
            }
		
	}

}
