/*
 * Collects the documents of an XDS-b request into a map of SoapAttachment objects. Each Document
 * element either carries its content inline as text, stored under its id attribute, or holds an
 * XOP Include whose href names a MIME part, stored under the decoded content id with no data yet.
 * When any Include was found, the SOAP message attachments are matched by Content-ID to fill those
 * entries. A counter then checks that the number of parts equals the number of Includes.
 */
package com.lanbelor.xds.utils.soap;

import com.lanbelor.generalpurpose.utils.bytes.InputDataSource;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.translog.log.msg.STL;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AttachmentHandler {
  
  
  public AttachmentHandler(){
  }
  
  public HashMap<String,SoapAttachment> handleAttachments(SOAPMessage msg,Element requestBody, STL sysLog) throws Exception{
    HashMap<String,SoapAttachment> attachM= new HashMap<String,SoapAttachment>();
    // fetch all Document Nodes and create empty Soap Attachments !
    NodeList list=requestBody.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007","Document");
    if ((list==null) || (list.getLength()==0) ){
      return attachM;
    }
    int xopcounter=0;
    boolean _searchForAttachments=false;
    
    for (int i=0;i<list.getLength();i++){
      Element el=(Element)list.item(i);
      String docid = el.getAttribute("id");
      SoapAttachment oneatt=null;
      sysLog.debug("_handleAttachments: found document-entry with id:"+docid);
      
      NodeList doclist=el.getElementsByTagNameNS("http://www.w3.org/2004/08/xop/include","Include");
      sysLog.debug("search for Include without  -> "+((doclist!=null)?(doclist.getLength()):doclist));
      if ((doclist==null) || (doclist.getLength()==0) ){
        sysLog.debug("!doclist == null try to get firstchild !");
        // Only the first child's value is used, so inline content must be a single text node
        // directly inside Document.
        if ((el.getFirstChild()==null) || (el.getFirstChild().getNodeValue()==null)){
          throw new Exception("Document Attach Missmatch ! DocumentNode doesn't contain any text ! ");
        }
        String doc=el.getFirstChild().getNodeValue();  

        DataHandler datahandl= new DataHandler( new InputDataSource(doc,"text/xml"));
        // getContentID is overridden to strip angle brackets, so "<doc1>" comes back as "doc1".
        oneatt = new SoapAttachment(datahandl,datahandl.getContentType(),docid){
          public String getContentID(){
            String tmp=super.getContentID();
            if (tmp!=null){
              tmp=tmp.replaceAll("<","").replaceAll(">","");
            }
            return tmp;
          }
        };      
        attachM.put(docid,oneatt);
      }else{
        Element docel=null;
        
        docel=(Element)doclist.item(0);
        String tmp=docel.getAttribute("href");
        // Example: href "cid:doc%401" becomes "doc%401" here and "doc@1" after decoding, which
        // must equal the part's Content-ID.
        if (tmp.startsWith("cid:")==true) tmp=tmp.substring("cid:".length());
        
        _searchForAttachments=true;
        xopcounter++;
        tmp=_decodeURLCid(tmp,sysLog);
        
        // Data and MIME type stay null until the matching attachment part is found below.
        oneatt= new SoapAttachment(null,null,docid){
          public String getContentID(){
            String tmp=super.getContentID();
            if (tmp!=null){
              tmp=tmp.replaceAll("<","").replaceAll(">","");
            }
            return tmp;
          }
        };
        attachM.put(tmp,oneatt);
      }
      
      sysLog.debug("Add Document:"+oneatt.getContentID());
    }// for
    
    if (_searchForAttachments==false){
      return attachM;
    }else{
      sysLog.debug("found "+attachM.size()+" Doc Metadata (xop-size:"+ xopcounter+")");
    }
    
    // fetch attachment
    
    Iterator apIter=msg.getAttachments();
    while (apIter.hasNext()){
      // Each part lowers the count: two Includes and one part leave 1 and throw below, while a
      // part whose id matches no entry throws at once.
      xopcounter--;
      AttachmentPart ap=(AttachmentPart)apIter.next();
      
      String id=ap.getContentId().trim();
      // Removes the first and last character, expecting a form such as "<doc@1>".
      if (id.startsWith("<")) id=id.substring(1,id.length()-1);
      sysLog.debug("Try to find att:"+id);
      SoapAttachment oneatt=attachM.get(id);
      if ( oneatt==null){
        throw new Exception("Document Attach Missmatch, search for href:"+id);
      }
      oneatt.setAttachment(ap.getDataHandler());
      oneatt.setMimeType(ap.getContentType());
      // If the attachment reports a different content id, the entry is moved to that key.
      if (oneatt.getContentID().equals(id)==false){
        attachM.remove(id);
        attachM.put(oneatt.getContentID(),oneatt);
      }
    }
    if (xopcounter!=0) throw new Exception("Can't find all XOP-Attachments missing are:"+xopcounter);
    
    
    return attachM;
  }
  
  private String  _decodeURLCid(String u, STL sysLog){
    String result=u;
    try{
      // The single-argument decode uses the platform default charset; on failure the undecoded
      // value is kept.
      result=URLDecoder.decode(u);
    }catch(Exception e){
      sysLog.error(e);
    }
    sysLog.debug("_decodeURLCid input:"+u+" output:"+result);
    return result;
  }
  
}
