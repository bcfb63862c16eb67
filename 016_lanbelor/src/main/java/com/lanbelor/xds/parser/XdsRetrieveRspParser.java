/*
 * Parses an XDS retrieve response body. An XdsStatusParser first reads the registry status and
 * errors. The constructor then finds the single RetrieveDocumentSetResponse, which is either the
 * given element or its only xds-b 2007 descendant. It wraps each DocumentResponse inside it as an
 * XdsRetrieveItemRsp. All parsing happens in the constructor, and status() and items() expose the
 * results afterwards.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsRetrieveItemRsp;
import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsRetrieveRspParser extends XdsParser { 

   /**
    * One entry per DocumentResponse, in document order.
    */
   private List<XdsRetrieveItemRsp> items = new ArrayList<XdsRetrieveItemRsp>(3);
   private XdsStatusParser status = null;
   
   public XdsRetrieveRspParser(Element element, STL stl) throws SException {
      this(element, stl, false);
   }
   
   /**
    * The status is parsed from the given element before the response element is located, so it is
    * set even when supressError causes an early return.
    */
   public XdsRetrieveRspParser(Element element, STL stl, boolean supressError) throws SException {
      super(element, stl);
      this.status = new XdsStatusParser(element, stl);
      
      // contains on the qualified name also accepts a prefixed root such as
      // "xdsb:RetrieveDocumentSetResponse".
      if (!element.getNodeName().contains("RetrieveDocumentSetResponse") ) {
         NodeList nl = element.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "RetrieveDocumentSetResponse");
         int len = nl.getLength();
         if (0 == len) {
            if (supressError) {
               // Returns with items empty, so resultFound() reports false.
               return;
            }
            throw new SException(SExceptionInfoXDS.MissingRetrieveDocumentSetResponseInRetrieveTransaction, 
                                 stl.getActPart().getIdent().toString());
            
         }
         // More than one response element is rejected; the message carries the count found.
         if (len > 1) { throw new SException(SExceptionInfoXDS.MultipleRetrieveDocumentSetResponseInRetrieveTransaction, 
                                             "found " + len + " RetrieveDocumentSetResponse",
                                             stl.getActPart().getIdent().toString()); }
         
         this.bodyRootElem = (Element)nl.item(0);
      }
      
      // Having no DocumentResponse at all is not an error here; items simply stays empty.
      NodeList nl = bodyRootElem.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "DocumentResponse");
      int len = nl.getLength();
      for (int i = 0; i < len; i++) { this.items.add(new XdsRetrieveItemRsp((Element)nl.item(i), stl)); }
   }
   
   @Override
   public void preParseXdsModel() throws Exception {}

   @Override
   public void parseAll() throws Exception { this.isAllParsed = true; }

   @Override
   public boolean resultFound() { return items.size() > 0; }

   @Override
   public String toString(XdsObjToStringCfg cfg) {
      // cfg is ignored; the status summary is printed first, then one line per document.
      StringBuffer sb = new StringBuffer("XdsRetrieveResponse for '" + items.size() + "' Documents\n");
      sb.append(status.toString());
      Iterator<XdsRetrieveItemRsp> i = items.iterator();
      while (i.hasNext()) { 
         XdsRetrieveItemRsp item = i.next();
         sb.append("     docUid :" + item.docUid() + ", repoUid :" + item.repoUid() + ", hcID :" + item.hcID() + ", mimeType :" + item.mimeType() + "\n");
      }
      return sb.toString();
   }//toString

   @Override
   public String toString() { return toString(null); }
   
   @Override
   public String getPatientID(XdsPatientIDResolver patIdResolver) throws SException {
      return null; // not needed for XdsRetrieveRspParser
   }

   public XdsStatusParser status() { return this.status; }

   /**
    * Returns the internal list itself, not a copy.
    */
   public List<XdsRetrieveItemRsp> items() { return items; }

   @Override
   public void remove(XdsObjBase obj, Iterator<?> it) {
      if (it != null) { it.remove(); }
      obj.remove(true);
   }
   
}//class XdsRetrieveRspParser
