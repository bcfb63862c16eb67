/*
 * Parses an XDS retrieve request body into one of two shapes, chosen once in the constructor:
 * document retrieve items, or imaging study items. The kind is taken from the body root element's
 * name or, failing that, from the first matching descendant in the xds-b 2007 namespace or the
 * xdsi-b 2009 or 2011 namespace. That kind gates the accessors. The document-item methods refuse
 * an imaging request with IllegalArgumentException, and the study methods refuse a document
 * request the same way. The split methods group items or studies by home community ID. All parsing
 * happens at construction, so preParseXdsModel and parseAll do no work beyond setting the parsed
 * flag.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsISeriesItem;
import com.lanbelor.xds.parser.obj.XdsIStudyItem;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsRetrieveRqParser extends XdsParser { 

   /**
    * The two request kinds this parser tells apart; the constructor picks one, or leaves the type
    * null when no request is found and errors are suppressed.
    */
   public static enum XdsRetrievType { RetrieveDocumentSetRequest,  RetrieveImagingDocumentSetRequest};
  
   /**
    * Stays null only on the suppressed-error path; the type-gated accessors call equals on it, so
    * callers must check type() first.
    */
   private XdsRetrievType type = null;
   /**
    * Filled only for RetrieveDocumentSetRequest, one entry per DocumentRequest element in document
    * order.
    */
   private List<XdsRetrieveItem> items = new ArrayList<XdsRetrieveItem>(3);
   /**
    * Filled only for imaging requests, one entry per StudyRequest element.
    */
   private List<XdsIStudyItem> xdsIStudies = new ArrayList<XdsIStudyItem>(3);
   /**
    * Text of each TransferSyntaxUID in the optional TransferSyntaxUIDList; it stays empty when
    * that list is absent or the request is a document-set request.
    */
   private List<String> transferSyntaxUIDList = new ArrayList<String>(3);
   /**
    * The TransferSyntaxUIDList element itself, or null when the request does not carry one.
    */
   private Element tsxElement = null;
   
   /**
    * @param bodyRoot
    * @param stl
    * @throws SException
    */
   public XdsRetrieveRqParser(Element bodyRoot, STL stl) throws SException {
      // Passes supressError as false, so a body with no retrieve request of either kind raises
      // SException.
      this(bodyRoot, stl, false);
   }//XdsRetrieveRqParser
   
   
   /**
    * if supressError is set and no retrieve request is found, no exception is thrown and type() stays null
    * @param bodyRoot
    * @param stl
    * @param supressError
    * @throws SException
    */
   public XdsRetrieveRqParser(Element bodyRoot, STL stl, boolean supressError) throws SException {
      super(bodyRoot, stl);
     
      // The match uses contains on the qualified node name, so a prefixed root such as
      // "xdsb:RetrieveDocumentSetRequest" also matches, and the body root itself then serves as
      // the request element.
      this.type = bodyRoot.getNodeName().contains("RetrieveDocumentSetRequest") ? XdsRetrievType.RetrieveDocumentSetRequest : 
          bodyRoot.getNodeName().contains("RetrieveImagingDocumentSetRequest") ? XdsRetrievType.RetrieveImagingDocumentSetRequest : null;
      // The root is not the request itself, so descendants are searched: the xds-b 2007 namespace
      // first, then xdsi-b 2009, then xdsi-b 2011.
      if (this.type == null) {
         //get the RetrieveDocumentSetRequest
         NodeList nl = bodyRoot.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "RetrieveDocumentSetRequest");
         int len = nl.getLength();
         
         if (0 == len) {
            nl = bodyRoot.getElementsByTagNameNS("urn:ihe:rad:xdsi-b:2009", "RetrieveImagingDocumentSetRequest");
            if (0 == nl.getLength()) { nl = bodyRoot.getElementsByTagNameNS("urn:ihe:rad:xdsi-b:2011", "RetrieveImagingDocumentSetRequest"); }
            len = nl.getLength();
            
            if (0 == len) {
               // Returns with type null and with items and studies empty.
               if (supressError) {
                  //calling code has to check if type == null 
                  return; //no exception here
               } else {
                  throw new SException(SExceptionInfoXDS.MissingRetrieveDocumentSetRequestInRetrieveTransaction, 
                      " NO RetrieveDocumentSetRequest and NO RetrieveImagingDocumentSetRequest found in body",
                      stl.getActPart().getIdent().toString());
               }
            }
            // Marked as imaging whichever of the 2009 or 2011 namespaces matched.
            this.type = XdsRetrievType.RetrieveImagingDocumentSetRequest;
         } else {
            this.type = XdsRetrievType.RetrieveDocumentSetRequest;
         }
         
         // Only one request element is allowed; two matching elements give len 2 and raise this
         // exception. len counts matches in whichever namespace was searched last.
         if (len > 1) { throw new SException(SExceptionInfoXDS.MultipleRetrieveDocumentSetRequestInRetrieveTransaction, 
                                             "found " + len + " RetrieveDocumentSetRequest or RetrieveImagingDocumentSetRequest",
                                             stl.getActPart().getIdent().toString()); }
         
         // From here on, lookups search below this request element rather than the whole body.
         this.bodyRootElem = (Element)nl.item(0);
      } // type == null if
      
      if (this.type.equals(XdsRetrievType.RetrieveDocumentSetRequest)) {
         NodeList nl = this.bodyRootElem.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "DocumentRequest");
         int len = nl.getLength();
         // A document-set request must hold at least one DocumentRequest.
         if (0 == len) { throw new SException(SExceptionInfoXDS.MissingDocumentRequestInRetrieveTransaction, stl.getActPart().getIdent().toString()); }
         // Each XdsRetrieveItem is built from its element, and its constructor may throw
         // SException, which aborts the whole parse.
         for (int i = 0; i < len; i++) { this.items.add(new XdsRetrieveItem((Element)nl.item(i), stl)); }
      }else {
         // StudyRequest and TransferSyntaxUIDList are looked up in the 2009 namespace, while the
         // imaging request itself was found under the 2009 or the 2011 one.
         NodeList nl = this.bodyRootElem.getElementsByTagNameNS("urn:ihe:rad:xdsi-b:2009", "StudyRequest");
         int len = nl.getLength();
         if (0 == len) { throw new SException(SExceptionInfoXDS.MissingDocumentRequestInRetrieveTransaction, 
             "urn:ihe:rad:xdsi-b:2009/StudyRequest",
             stl.getActPart().getIdent().toString()); }
         
         for (int i = 0; i < len; i++) { this.xdsIStudies.add(new XdsIStudyItem((Element)nl.item(i), stl)); }
         
         //read the optional TransferSyntaxUIDList
         try {
            // Any failure in the lookup is wrapped as UnableToReadMetadataAttribute; a null result
            // leaves the transfer-syntax list empty.
            this.tsxElement = STLSoapUtil.getSingleElem("urn:ihe:rad:xdsi-b:2009", "TransferSyntaxUIDList", this.bodyRootElem, true, false);
         } catch (Exception e) { throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, e.getMessage(), 
             stl.getActPart().getIdent().toString(), e); }
         
         if (this.tsxElement != null) {
            nl = this.tsxElement.getElementsByTagNameNS("urn:ihe:rad:xdsi-b:2009", "TransferSyntaxUID");
            len = nl.getLength();
            // Values are stored exactly as getTextContent returns them, with no trimming.
            for (int i = 0; i < len; i++) { this.transferSyntaxUIDList.add(nl.item(i).getTextContent()); }
         }
         
      } //else XdsImagingDocumentSet
      
   }//XdsRetrieveRqParser
   
   /**
    * Returns null when the constructor suppressed a missing request.
    */
   public XdsRetrievType type() {
      return this.type;
   }
   
   /**
    * Returns the internal list itself, so changes made by the caller affect this parser.
    */
   public List<XdsRetrieveItem> items() { 
      if (!this.type.equals(XdsRetrievType.RetrieveDocumentSetRequest)) throw new IllegalArgumentException("items cannot be used with " + this.type);
      return this.items;
   }
   
   /**
    * returns the document UIDs of all retrieve items
    * @return
    */
   public String[]itemsToArray() {
      // Goes through items(), so an imaging request raises IllegalArgumentException here as well;
      // the array keeps DocumentRequest order.
      List<XdsRetrieveItem> l_docs = items();
      List<String> l = new ArrayList<String>();
      Iterator<XdsRetrieveItem> i_docs = l_docs.iterator();
      while (i_docs.hasNext()) { XdsRetrieveItem item = i_docs.next();l.add(item.docUid()); }
      return l.toArray(new String[l.size()]);
   }
   
   /**
    * returns item  for uid otherwise throws SException with given SExceptionInfo and location
    * @param uid
    * @param e
    * @param location
    * @return XdsRetrieveItem
    * @throws SException
    */
   public XdsRetrieveItem items4UidNN(String uid, SExceptionInfo e, String location) throws SException {
      // Linear search in request order; when docUids repeat, the first match is always the one
      // returned.
      List<XdsRetrieveItem> l_docs = items();
      Iterator<XdsRetrieveItem> i_docs = l_docs.iterator();
      while (i_docs.hasNext()) { XdsRetrieveItem item = i_docs.next(); if (item.docUid().equals(uid)) return item; }
      throw new SException(e, uid, location);
   }
   
   /**
    * @return the xdsIStudies
    */
   public List<XdsIStudyItem> studies() { 
      if (!this.type.equals(XdsRetrievType.RetrieveImagingDocumentSetRequest)) throw new IllegalArgumentException("studies cannot be used with " + this.type);
      return xdsIStudies;
   }
   
   @Override
   public void preParseXdsModel() throws Exception { }

   @Override
   public void parseAll() throws Exception { this.isAllParsed = true; }

   /**
    * Only document items are counted, so an imaging request always reports no result.
    */
   @Override
   public boolean resultFound() { return items.size() > 0; }

   @Override
   public String toString(XdsObjToStringCfg cfg) {
      // Only document items are listed, so an imaging request prints 0 Documents; cfg is not used.
      StringBuffer sb = new StringBuffer("XdsRetrieveRequest for '" + items.size() + "' Documents\n");
      Iterator<XdsRetrieveItem> i = items.iterator();
      while (i.hasNext()) { 
         XdsRetrieveItem item = i.next();
         sb.append("     docUid :" + item.docUid() + ", repoUid :" + item.repoUid() + ", hcID :" + item.hcID() + "\n");
      }
      return sb.toString();
   }

   @Override
   public String toString() { return toString(null); }
   
   @Override
   public String getPatientID(XdsPatientIDResolver patIdResolver) throws SException {
      // The patient ID comes from the first retrieve item's docUid alone; a null resolver or an
      // empty item list gives null.
      if (patIdResolver != null) {
         if (items.size() > 0) {
            String extraTag = patIdResolver.extraPatIdTag();
            // The resolver's extra tag wins when present; otherwise the XdsDoc patient-ID tag id
            // is used.
            return patIdResolver.getPatientID(this, items.get(0).docUid(), (extraTag != null ? extraTag : XdsDoc.T_PatId.getId()));
         }
      }
      return null;
   }

   /**
    * must be RetrieveDocumentSetRequest retrieve type otherwise throws exceptions
    * @param stl
    * @throws SException
    */
   public void checkHomeIdExists(STL stl) throws SException {
      // Stops at the first item whose hcID is null or blank after trimming, such as "  ".
      if (!this.type.equals(XdsRetrievType.RetrieveDocumentSetRequest)) throw new IllegalArgumentException("checkHomeIdExists cannot be used with " + this.type);
      stl.trace("start to check if the home community ID exists in all retrieve items");
      Iterator<XdsRetrieveItem> i = items().iterator();
      while (i.hasNext()) {
         XdsRetrieveItem item = i.next();
         if ((item.hcID() == null) || (item.hcID().trim().length() == 0)) {
            throw new SException(SExceptionInfoXDS.IHE_XDSMissingHomeCommunityId, stl.getActIdent().toString());
         }
      }
      stl.debug("home community ID exists in all retrieve items");
   }
   
   /**
    * must be RetrieveDocumentSetRequest retrieve type otherwise throws exceptions
    * @return
    * @throws SException
    */
   public Map<String, List<XdsRetrieveItem>> splitToCommunities() throws SException {
      if (!this.type.equals(XdsRetrievType.RetrieveDocumentSetRequest)) throw new IllegalArgumentException("splitToCommunities cannot be used with " + this.type);
      // Keys are the raw hcID strings without trimming, so " a" and "a" form separate groups.
      // Items with hcIDs A, B, A in request order give {A: [item1, item3], B: [item2]}.
      Map<String, List<XdsRetrieveItem>> map = new HashMap<String, List<XdsRetrieveItem>>();
      Iterator<XdsRetrieveItem> i = items().iterator();
      while (i.hasNext()) {
         XdsRetrieveItem item = i.next();
         // A missing or blank hcID aborts the whole split, so no partial map is returned.
         if ((item.hcID() == null) || (item.hcID().trim().length() == 0)) throw new SException(SExceptionInfoXDS.IHE_XDSMissingHomeCommunityId, l.getActIdent().toString());
         
         List<XdsRetrieveItem> list = map.get(item.hcID());
         if (list == null) {
            list = new ArrayList<XdsRetrieveItem>();
            map.put(item.hcID(), list);
         }
         list.add(item);
      }
      
      return map;
   }//splitToCommunities
   
   /**
    * 
    * @return Map<String, List<XdsIStudyItem>>
    * @throws SException
    */
   public Map<String, List<XdsIStudyItem>> splitToCommunitiesImaging() throws SException {
      // A study is filed under the community of each series' first item. A study whose series
      // point to two communities appears in both lists.
      if (!this.type.equals(XdsRetrievType.RetrieveImagingDocumentSetRequest)) throw new IllegalArgumentException("splitToCommunitiesImaging cannot be used with " + this.type);
      Map<String, List<XdsIStudyItem>> map = new HashMap<String, List<XdsIStudyItem>>();
      Iterator<XdsIStudyItem> i_study = this.xdsIStudies.iterator();
      while (i_study.hasNext()) {
         XdsIStudyItem study = i_study.next();
         Iterator<XdsISeriesItem> i_series = study.series().iterator();
         while (i_series.hasNext()) {
            XdsISeriesItem series = i_series.next();
            // A series with no items is skipped, so a study whose series are all empty lands in no
            // group.
            Iterator<XdsRetrieveItem> i_items = series.items().iterator();
            //only the first item of each series is checked
            if (i_items.hasNext()) {
               XdsRetrieveItem item = i_items.next();
               if ((item.hcID() == null) || (item.hcID().trim().length() == 0)) throw new SException(SExceptionInfoXDS.IHE_XDSMissingHomeCommunityId, l.getActIdent().toString());
               
               List<XdsIStudyItem> list = map.get(item.hcID());
               if (list == null) {
                  list = new ArrayList<XdsIStudyItem>();
                  map.put(item.hcID(), list);
               }
               // The contains check keeps a study from being listed twice under one community when
               // several of its series share that community.
               if (!list.contains(study)) { list.add(study); }
            }
         }
      }//study while
      return map;
   }//splitToCommunitiesImaging
   
   @Override
   public void remove(XdsObjBase obj, Iterator<?> it) {
      // Removing through the caller's iterator keeps that loop valid; with a null iterator only
      // the object-level removal takes place.
      if (it != null) { it.remove(); }
      obj.remove(true);
   }

   /**
    * @return the transferSyntaxUIDList
    */
   public List<String> transferSyntaxUIDList() { return transferSyntaxUIDList; }

   /**
    * @return the tsxElement
    */
   public Element tsxElement() { return tsxElement; }

}//class XdsRetrieveRqParser
