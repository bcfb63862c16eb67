package com.lanbelor.xds.impl.misc.sq;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * Holds either a DOM Document or a byte array, optionally with
 * counts of documents, associations and registry packages and
 * a map of ids.
 */
public class XDSDocument 
{
	/**
	 * Exactly one of doc and sbdoc is set by each constructor.
	 */
	private Document doc=null;
	private byte [] sbdoc=null;
	//---a iti18 document
	public int numdocs=0;
	public int numassoc=0;
	public int numrp=0;
	//----a list of iti18 ids
	public HashMap<String,String> allIdsH=null;
	

	public XDSDocument(Document doc)
	{
		this.doc=doc;
	}
	//---a iti18 document
	public XDSDocument(Document doc,int numdocs,int numassoc,int numrp)
	{
		this.doc=doc;this.numdocs=numdocs;this.numassoc=numassoc;this.numrp=numrp;
	}
	public XDSDocument(byte [] sbdoc,int numdocs,int numassoc,int numrp)
	{
		this.sbdoc=sbdoc;this.numdocs=numdocs;this.numassoc=numassoc;this.numrp=numrp;
	}
	//----a list of iti18 ids * a iti18 document
	public XDSDocument(byte [] sbdoc,int numdocs,int numassoc,int numrp,HashMap<String,String> allIdsH)
	{
		this.sbdoc=sbdoc;this.numdocs=numdocs;this.numassoc=numassoc;this.numrp=numrp;
		this.allIdsH=allIdsH;
	}
	
	public XDSDocument(byte [] sbdoc)
	{
		this.sbdoc=sbdoc;
	}
	
	
	/**
	 * False for every byte-array constructor, even if the bytes hold XML.
	 */
	public boolean isDocument()
	{
		 if (doc!=null) return(true);
		 return(false);
	}
	
	/**return a Document or a byte array*/
	public Object get()
	{
		if (isDocument()==true) return(doc);
		return(sbdoc);
	}
	
	public String documentToString() throws Exception
	{
		// Bytes are decoded as UTF-8, as is the serialized DOM below.
		if (sbdoc!=null) return(new String(sbdoc,"UTF-8"));
		
		ByteArrayOutputStream bout=new ByteArrayOutputStream();
	
		OutputFormat format=new OutputFormat();
		format.setLineWidth(65);
		format.setIndenting(false);
		format.setIndent(2);
		format.setEncoding("UTF-8");
		format.setMediaType("application/xml");
		format.setOmitComments(true);
		format.setOmitXMLDeclaration(true);
		format.setVersion("1.0");
		format.setStandalone(true);
		XMLSerializer serializer=new XMLSerializer(bout,format);
		serializer.setNamespaces(true);
		// Serializes only the document element, so no XML declaration or comments appear in the
		// result.
		serializer.serialize(doc.getDocumentElement());
		String mess=new String(bout.toByteArray(),"UTF-8");
		return(mess);
	}
	
	
}
