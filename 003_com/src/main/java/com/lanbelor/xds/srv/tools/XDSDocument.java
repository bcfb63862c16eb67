/*
 * Holds a request either as a parsed DOM Document or as raw bytes, so callers can skip parsing or
 * serializing it. Three public counters can be set at construction. get returns whichever form was
 * set. documentToString decodes the bytes directly, or serializes the DOM root element without
 * declaration or comments.
 */
package com.lanbelor.xds.srv.tools;

import java.io.ByteArrayOutputStream;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/** wrapper for the document to reduce parsing time */
public class XDSDocument {
  private Document doc = null;
  private byte[] sbdoc = null;
  // stats
  public int numdocs = 0;
  public int numassoc = 0;
  public int numrp = 0;


  public XDSDocument(Document doc) {
    this.doc = doc;
  }

  public XDSDocument(Document doc,int numdocs,int numassoc,int numrp) {
    this.doc = doc;
    this.numdocs= numdocs;
    this.numassoc=numassoc;
    this.numrp=numrp;

  }

  public XDSDocument(byte[] sbdoc,int numdocs,int numassoc,int numrp) {
    this.sbdoc = sbdoc;
    this.numdocs= numdocs;
    this.numassoc=numassoc;
    this.numrp=numrp;
  }

  public XDSDocument(byte[] sbdoc) {
    this.sbdoc = sbdoc;
  }

  public boolean isDocument() {
    // Built from a null Document, this is false and get returns the still-null byte array.
    return doc != null;
  }

  public Object get() {
    if (isDocument()) {
      return doc;
    }
    else {
      return sbdoc;
    }
  }

   public String documentToString() throws Exception{
    if(sbdoc!=null) {
      // Raw bytes are decoded as UTF-8, like the DOM path, which writes
      // and reads UTF-8.
      return new String(sbdoc, "UTF-8");
    }
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    OutputFormat format = new OutputFormat();
    // Set line width to 65
    format.setLineWidth(65);
    format.setIndenting(false);  //true for non-compressed xml
    format.setIndent(2);
    format.setEncoding("UTF-8");
    format.setMediaType("application/xml");

    format.setOmitComments(true);
    format.setOmitXMLDeclaration(true);
    format.setVersion("1.0");
    format.setStandalone(true);

    // create the XMLSerializer
    XMLSerializer ser = new XMLSerializer(bout, format);
    ser.setNamespaces(true);

    org.w3c.dom.Document doc = this.doc;

    // serialize it
    ser.serialize(doc.getDocumentElement());
     String mess = new String(bout.toByteArray(), "UTF-8");
    return mess;
  }

}
