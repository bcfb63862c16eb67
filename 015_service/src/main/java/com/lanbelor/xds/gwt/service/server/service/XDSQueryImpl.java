/*
 * Serves the client's registry queries and registry updates as GWT remote calls, turning each call
 * into an XML SOAP exchange. Query methods build a stored-query request with
 * XdsSoapMessagesStored, send it through a new XdsSoap, and hand the SOAP reply to
 * _createResponse, which fills a RespData with the serialized reply, the round-trip time and
 * parsed RespChild entries. Write methods first query the submission set of an item and edit its
 * identifiers. They then merge it, plus new Association and Classification elements, into one
 * SubmitObjectsRequest through XMLTool.mergeAndChangeIDs, sharing one old-to-new id map, and post
 * it with a fixed action. _isSuccess reads the status attribute of each reply, and every call
 * builds its own message and SOAP objects.
 */
package com.lanbelor.xds.gwt.service.server.service;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.xds.gwt.service.client.service.RespChild;
import com.lanbelor.xds.gwt.service.client.service.RespData;
import com.lanbelor.xds.gwt.service.client.service.rpc.XDSQuery;
import com.lanbelor.xds.gwt.service.server.attach.XdsInit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each remote method reports failure in its return value rather than by throwing. Query methods
 * return a RespData with isError and errTxt set, and write methods return a status or error
 * string.
 */
public class XDSQueryImpl extends RemoteServiceServlet implements XDSQuery {
  
 /**
  * Sends the patient-ID query for patID and returns the reply, timing and patient entries in one
  * RespData.
  */
 @Override
  public RespData getPatients(boolean isOdd,
                              String user,
                              String pwd,
                              boolean isXUA,
                              boolean isMetadataLevel,
                              boolean isSOAP12,
                              String regurl,
                              String patID) {
    RespData respData=new RespData();
    try {
      XdsSoapMessagesStored mess = new XdsSoapMessagesStored(isMetadataLevel,isOdd);
      // The request text is stored before the SOAP call, so it is still returned when sending
      // fails.
      StringBuffer sb=mess.getAllPatientIDs(patID);
      respData.request=sb.toString();
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA); //isSoap12,isXUA
      // The measured time covers only the SOAP round trip, not building the request or parsing the
      // reply.
      long startTime=System.currentTimeMillis();
      SOAPMessage responseM = soap.SoapQueryRequest(sb);
      long stopTime=System.currentTimeMillis();
      // _createResponse fills childs with registry-package entries typed "PAT", which the next
      // step replaces.
      _createResponse(respData,responseM,null,false,"PAT",startTime,stopTime);
      
      // Overwrites the children set by _createResponse with the patient IDs. If this throws, the
      // catch below marks the call as an error, although result is already filled.
      respData.childs=XMLTool.getPatientIDs(responseM);
      
    } catch (Exception e) {
      // With no reply, _createResponse only sets the error fields, and usedTime keeps its initial
      // value.
      _createResponse(respData,null,e,false,"PAT",0,0);
    }
    return respData;
  }
  
  /**
   * Queries the folders of a patient and parses the reply as registry packages typed "FOLDER".
   */
  @Override
  public RespData getFoldersForPatient(boolean isOdd,
                                       String user,
                                       String pwd,
                                       boolean isXUA,
                                       boolean isMetadataLevel,
                                       boolean isSOAP12,
                                       String regurl,
                                       String patID) {
    RespData respData=new RespData();
    try {
      XdsSoapMessagesStored mess = new XdsSoapMessagesStored(isMetadataLevel,isOdd);
      StringBuffer sb=mess.getAllFolderForPatient(patID, true);
      respData.request=sb.toString();
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA); //isSoap12,isXUA
      long startTime=System.currentTimeMillis();
      SOAPMessage responseM = soap.SoapQueryRequest(sb);
      long stopTime=System.currentTimeMillis();
      _createResponse(respData,responseM,null,false,"FOLDER",startTime,stopTime);
    } catch (Exception e) {
      _createResponse(respData,null,e,false,"FOLDER",0,0);
    }
    return respData;
  }

  /**
   * Queries the documents of one folder, with homeID passed into the request, and parses them as
   * extrinsic objects typed "DOC".
   */
  @Override
  public RespData getDocumentForFolder(boolean isOdd,
                                        String user,
                                        String pwd,
                                        boolean isXUA,
                                        boolean isMetadataLevel,
                                        boolean isSOAP12,
                                        String regurl,
                                        String folderID,
                                        String homeID) {
    RespData respData=new RespData();
    try {
      XdsSoapMessagesStored mess = new XdsSoapMessagesStored(isMetadataLevel,isOdd);
      StringBuffer sb=mess.getExtrinsicObjectsForFolder(folderID,homeID);
      respData.request=sb.toString();
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      long startTime=System.currentTimeMillis();
      SOAPMessage responseM = soap.SoapQueryRequest(sb);
      long stopTime=System.currentTimeMillis();
      _createResponse(respData,responseM,null,true,"DOC",startTime,stopTime);
    } catch (Exception e) {
      _createResponse(respData,null,e,true,"DOC",0,0);
    }
    return respData;
  }

  /**
   * Walks the SOAP body's children and returns the first one that is a SOAPElement, skipping text
   * and other nodes. It returns null when the body has no element child.
   */
  private SOAPElement _getFirstSoapBodyElement(SOAPMessage msg) throws Exception {
    Iterator iter=msg.getSOAPBody().getChildElements();
    SOAPElement elem=null;
    while (iter.hasNext()) {
        Object obj=iter.next();
        if( obj instanceof SOAPElement ) {
          elem=(SOAPElement)obj;
          break;
        }
     }
    return elem;
  }
  
  /**
   * Fills respData in one of two modes. With a reply it sets the result, the time and the
   * children. With an exception it sets isError and errTxt. For example, startTime 1000 and
   * stopTime 1250 give usedTime 250.
   */
  private void _createResponse(RespData respData,SOAPMessage responseM,
                               Exception e,boolean isExtrinsic,
                               String type,long startTime,long stopTime) {
    if( responseM!=null ) {
      try {
        // Serializes the whole document that owns the SOAP body, not just the body element.
        byte[] data = XMLTool.getElementAsByte(responseM.getSOAPBody().getOwnerDocument());
        // isError is cleared before the children are parsed, so a parsing failure below sets it
        // back to true.
        respData.isError=false;
        respData.usedTime=stopTime-startTime;
        System.out.println("Used Time:"+respData.usedTime);
        // The serialized bytes are decoded as UTF-8 into the text returned to the client.
        respData.result=new String(data,"UTF-8");
        // isExtrinsic picks the parser: extrinsic objects for document lists, registry packages
        // for patients, folders and submission sets. The type string is passed on to the parser
        // unchanged.
        if( isExtrinsic ) {
          respData.childs=XMLTool.getExtrinsicIDsAndHomeIDs(responseM,type);
        } else {
          respData.childs=XMLTool.getRegistryPackageIDsAndHomeIDs(responseM,type);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        // Hands the parsing exception to the error block below, so a failed parse is reported like
        // a failed request.
        e=ex;
      } 
    }
    // Runs both for an exception from the caller and for a parsing failure caught above. In the
    // parsing case, result and usedTime may already be set.
    if( e!=null ) {
      e.printStackTrace();
      respData.isError=true;
      respData.errTxt=e.getMessage();
    }
  }

  /**
   * Queries the submission sets of a patient and parses them as registry packages typed "SUB".
   */
  @Override
  public RespData getSubmissionSetsForPatient(boolean isOdd,
                                              String user,
                                              String pwd,
                                              boolean isXUA,
                                              boolean isMetadataLevel,
                                              boolean isSOAP12,
                                              String regurl,
                                              String patID) {
    RespData respData=new RespData();
    try {
      XdsSoapMessagesStored mess = new XdsSoapMessagesStored(isMetadataLevel,isOdd);
      StringBuffer sb=mess.getSubmissionSetsForPatient(patID,true);
      respData.request=sb.toString();
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      long startTime=System.currentTimeMillis();
      SOAPMessage responseM = soap.SoapQueryRequest(sb);
      long stopTime=System.currentTimeMillis();
      _createResponse(respData,responseM,null,false,"SUB",startTime,stopTime);
      
    } catch (Exception e) {
      _createResponse(respData,null,e,false,"SUB",0,0);
    }
    return respData;
  }
  
  /**
   * Queries the documents of one submission set and parses them as extrinsic objects typed "DOC".
   */
  @Override
  public RespData getDocumentForSubmissionSet(boolean isOdd,
                                              String user,
                                              String pwd,
                                              boolean isXUA,
                                              boolean isMetadataLevel,
                                              boolean isSOAP12,
                                              String regurl,
                                              String subID,
                                              String homeID) {
    
    RespData respData=new RespData();
    try {
      XdsSoapMessagesStored mess = new XdsSoapMessagesStored(isMetadataLevel,isOdd);
      StringBuffer sb=mess.getExtrinsicObjectsForSubmissionSet(subID,homeID);
      respData.request=sb.toString();
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      long startTime=System.currentTimeMillis();
      SOAPMessage responseM = soap.SoapQueryRequest(sb);
      long stopTime=System.currentTimeMillis();
      _createResponse(respData,responseM,null,true,"DOC",startTime,stopTime);
    } catch (Exception e) {
      _createResponse(respData,null,e,true,"DOC",0,0);
    }
    return respData;
  }
  
  
  /**
   * Queries all documents of a patient, parsed as extrinsic objects typed "DOC".
   */
  @Override
  public RespData getDocumentsForPatient(boolean isOdd,
                                         String user,
                                         String pwd,
                                         boolean isXUA,
                                         boolean isMetadataLevel,
                                         boolean isSOAP12,
                                         String regurl,
                                         String patID) {
    
    RespData respData=new RespData();
    try {
      XdsSoapMessagesStored mess = new XdsSoapMessagesStored(isMetadataLevel,isOdd);
      StringBuffer sb=mess.getExtrinsicObjectsForPatient(patID,true);
      respData.request=sb.toString();
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      long startTime=System.currentTimeMillis();
      SOAPMessage responseM = soap.SoapQueryRequest(sb);
      long stopTime=System.currentTimeMillis();
      _createResponse(respData,responseM,null,true,"DOC",startTime,stopTime);
    } catch (Exception e) {
      _createResponse(respData,null,e,true,"DOC",0,0);
    }
    return respData;
  }
  
  /**
   * Sends the getAll query for the patient with null as second argument. Only the extrinsic
   * objects of the reply become children, typed "DOC".
   */
  @Override
  public RespData getAllForPatient(boolean isOdd,
                                         String user,
                                         String pwd,
                                         boolean isXUA,
                                         boolean isMetadataLevel,
                                         boolean isSOAP12,
                                         String regurl,
                                         String patID) {
    
    RespData respData=new RespData();
    try {
      XdsSoapMessagesStored mess = new XdsSoapMessagesStored(isMetadataLevel,isOdd);
      StringBuffer sb=mess.getAll(patID,null,true);
      respData.request=sb.toString();
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      long startTime=System.currentTimeMillis();
      SOAPMessage responseM = soap.SoapQueryRequest(sb);
      long stopTime=System.currentTimeMillis();
      _createResponse(respData,responseM,null,true,"DOC",startTime,stopTime);
    } catch (Exception e) {
      _createResponse(respData,null,e,true,"DOC",0,0);
    }
    return respData;
  }
  
  
  /**
   * Lists documents related to docID. It first queries docID's associations. Then, for each
   * association of a listed kind whose target is docID, it runs a second query for the source
   * object and labels each found entry with the short association name. Neither result nor
   * usedTime is set here, and request holds only the first query.
   */
  @Override  
  public RespData getDocumentForDocument(boolean isOdd,
                                         String user,
                                         String pwd,
                                         boolean isXUA,
                                         boolean isMetadataLevel,
                                         boolean isSOAP12,
                                         String regurl,
                                         String docID,
                                         String homeID) {
    RespData respData=new RespData();
    try {
      XdsSoapMessagesStored mess = new XdsSoapMessagesStored(isMetadataLevel,isOdd);
      StringBuffer sb=mess.getAssociations(docID,homeID);
      respData.request=sb.toString();
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      SOAPMessage responseM = soap.SoapQueryRequest(sb);
      // The associations are read from the first element of the SOAP body.
      Element el = XMLTool.getFirstSoapBodyElement(responseM);
      NodeList nl = XMLTool.getElementsByTagName(el,"Association");
      // Without associations it returns with only request set and no children.
      if( nl==null || nl.getLength()==0 ) return respData;
      Vector exIdsV=new Vector();
      for(int i=0;i<nl.getLength();i++) {
         Element e=(Element)nl.item(i);
         String type=e.getAttribute("associationType");
        String source=e.getAttribute("sourceObject");
        String target=e.getAttribute("targetObject");
        
        //IsSnapshotOf|APND|RPLC|XFRM|XFRM_RPLC|urn:ihe:iti:2007:AssociationType:SIGNS|
        if( type!=null ) {
          System.out.println("type:"+type);
          // These are substring tests, so a full URN type matches by its last part. "XFRM_RPLC" is
          // already matched by the "RPLC" and "XFRM" tests.
          if( type.indexOf("RPLC")!=-1 ||
                type.indexOf("SIGNS")!=-1 ||
                type.indexOf("APND")!=-1 ||
                type.indexOf("XFRM")!=-1 ||
                type.indexOf("IsSnapshotOf")!=-1 ||
                type.indexOf("XFRM_RPLC")!=-1 ) {     
            System.out.println("docID:"+docID+" target:"+target);
            // Only associations that point at docID are used; their sourceObject is the related
            // document that gets fetched.
            if( docID.equals(target) ) {
              // Removes the three URN prefixes to leave the short name. For example,
              // "urn:ihe:iti:2007:AssociationType:RPLC" becomes "RPLC".
              type=type.replace("urn:oasis:names:tc:ebxml-regrep:AssociationType:","");
              type=type.replace("urn:ihe:iti:2007:AssociationType:","");
              type=type.replace("urn:ihe:iti:2010:AssociationType:","");
              // One extra query is sent for each matching association, reusing the same message
              // builder and SOAP client.
              StringBuffer sb1=mess.getExtrinsicObjectsWithID(source, homeID);
              SOAPMessage responseM1 = soap.SoapQueryRequest(sb1);
              RespChild[] childs=XMLTool.getExtrinsicIDsAndHomeIDs(responseM1,"DOC");
              for(int k=0;childs!=null && k<childs.length;k++) {
                // Prefixes the label with the short type. For example, label "report" under RPLC
                // becomes "RPLC report".
                childs[k].label=type+" "+childs[k].label;
                exIdsV.addElement(childs[k]);
              }
            }
          }
        }
              
      }
      // When no association matched, childs stays unset.
      if( exIdsV.size()==0 ) return respData;
      RespChild[] childs=new RespChild[exIdsV.size()];
      // Copies the collected entries into an array of exactly the collected size.
      exIdsV.copyInto(childs);
      respData.childs=childs;
    } catch (Exception e) {
      // Any failure, including one in a follow-up query, discards the partial list and returns
      // only the error fields and request.
      _createResponse(respData,null,e,true,"DOC",0,0);
    }
    return respData;
  }
  
  /**
   * Sends client-supplied request text as it is and returns the raw reply and timing.
   */
  @Override  
  public RespData resendRequest(boolean isOdd,
                                         String user,
                                         String pwd,
                                         boolean isXUA,
                                         boolean isMetadataLevel,
                                         boolean isSOAP12,
                                         String regurl,
                                         String requestTxt) {
    RespData respData=new RespData();
    try {
      System.out.println("resendRequest:"+requestTxt);
      new XdsSoapMessagesStored(isMetadataLevel,isOdd);
      respData.request=requestTxt;
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      long startTime=System.currentTimeMillis();
      // The request text is wrapped unchanged; nothing here checks that it is a valid query.
      SOAPMessage responseM = soap.SoapQueryRequest(new StringBuffer(requestTxt));
      long stopTime=System.currentTimeMillis();
      _createResponse(respData,responseM,null,true,"DOC",startTime,stopTime);
    } catch (Exception e) {
      _createResponse(respData,null,e,true,"DOC",0,0);
    }
    // Children are always cleared, even after a successful parse, so only result, request, time
    // and error fields reach the client.
    respData.childs=null;
    return respData;
  }
  /**
   * Returns the current local time of day as six digits in the default time zone. For example,
   * 14:05:09 gives "140509".
   */
  public String createDateTimestampNoFormat() {
    SimpleDateFormat sdf=new SimpleDateFormat("HHmmss");
    long datetime=System.currentTimeMillis();

    long ext=0;
    Date d=new Date(datetime+ext);
    return sdf.format(d);
  }  
  
 /**
  * Re-registers the document in child under newPatID. It rewrites the patient identifier in the
  * document XML, then fetches the document's submission set and rewrites two of its identifiers.
  * Next it merges the submission set and the document under new ids, adds a HasMember association
  * and a submission-set classification, and posts everything as RegisterDocumentSet-b. It returns
  * "Success", an "ERROR:" text with the registry reply, a fixed message, or an exception message.
  */
 @Override  
  public String setNewPatient(String newPatID,
                              boolean isOdd,
                              String user,
                              String pwd,
                              boolean isXUA,
                              boolean isMetadataLevel,
                              boolean isSOAP12,
                              String regurl,
                              RespChild child) {
  
    try {
      // The second constructor argument is false here, whatever isOdd is.
      XdsSoapMessagesStored mess = new XdsSoapMessagesStored(isMetadataLevel,false);
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      // Empty SubmitObjectsRequest skeleton; every merged element is added under its
      // RegistryObjectList.
      String body="<ns3:SubmitObjectsRequest xmlns:ns3='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0' > \n"+
                  "   <RegistryObjectList xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'> \n"+
                  "   </RegistryObjectList>\n"+
                  "  </ns3:SubmitObjectsRequest>";
      Document updatedoc=XMLTool.createDocumentFromString(body);
      // child.xmlMess must be parseable XML holding the document's metadata, or the method ends in
      // the catch.
      Document extrinsicdoc=XMLTool.createDocumentFromString(child.xmlMess);
      NodeList nl2=XMLTool.getElementsByTagName(extrinsicdoc.getDocumentElement(),"ExternalIdentifier");
      // Returns a message instead of throwing when the document has no ExternalIdentifier.
      if( nl2==null || nl2.getLength()<1 ) return new String("No ExternalIdentifier found for Doc !");
      for(int i=0;i<nl2.getLength();i++) {
        Element e=(Element)nl2.item(i);
        String identificationScheme=e.getAttribute("identificationScheme");
        // Only the identifier with this exact scheme receives newPatID; all other identifiers are
        // kept.
        if( "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427".equals(identificationScheme)) {
          e.setAttribute("value",newPatID);
        }
      }
   
      NodeList nl=XMLTool.getElementsByTagName(updatedoc.getDocumentElement(),"RegistryObjectList");
      if( nl==null || nl.getLength()<1 ) return new String("No RegistryObjectList found for Doc !");
      Element registryObjectListE=(Element)nl.item(0);
      // Queries the submission sets that hold child.id.
      StringBuffer sb=mess.getSubmissionSets(child.id,null,true);
      SOAPMessage responseM = soap.SoapQueryRequest(sb);
      Element el = XMLTool.getFirstSoapBodyElement(responseM);
      // The reply must report success before any part of it is reused.
      if( !_isSuccess(el) ) {
        byte[] data = XMLTool.getElementAsByte(el);
        return new String("ERROR:"+new String(data));
      }
      nl=XMLTool.getElementsByTagName(el,"RegistryPackage");
      if( nl==null || nl.getLength()<1 ) return new String("No submissionSet found for Doc !");
      // ExternalIdentifiers are collected from the whole reply, not just from the first
      // RegistryPackage.
      nl2=XMLTool.getElementsByTagName(el,"ExternalIdentifier");
      if( nl2==null || nl2.getLength()<1 ) return new String("No submissionSet.ExternalIdentifier found for Doc !");
      for(int i=0;i<nl2.getLength();i++) {
        Element e=(Element)nl2.item(i);
        String identificationScheme=e.getAttribute("identificationScheme");
        if( "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8".equals(identificationScheme)) {
          String v=e.getAttribute("value");
          // Appends the time and ".1" to keep the value distinct from the original. For example,
          // "1.2.3" at 14:05:09 becomes "1.2.3.140509.1".
          e.setAttribute("value",v+"."+createDateTimestampNoFormat()+".1");
        } else if( "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446".equals(identificationScheme)) {
          e.setAttribute("value",newPatID);
        }
      }
   
      // Only the first RegistryPackage of the reply is used as the submission set.
      Element sube=(Element)nl.item(0);
      String subid=sube.getAttribute("id");
      // idh is shared by every merge below. After the merges, its entries are read with the old
      // ids as keys, and the values are used as the new ids in the association.
      HashMap idh=new HashMap();
      XMLTool.mergeAndChangeIDs(updatedoc,registryObjectListE,sube,idh);
      // subid is only translated after the submission set has been merged.
      subid=(String)idh.get(subid);
      XMLTool.mergeAndChangeIDs(updatedoc,registryObjectListE,extrinsicdoc.getDocumentElement(),idh);      
      
      Element ex=null;
      // Returns a message if merging left no ExtrinsicObject in the request.
      nl=XMLTool.getElementsByTagName(registryObjectListE,"ExtrinsicObject");
      if( nl==null || nl.getLength()<1 ) return new String("No ExtrinsicObject found for Doc !");
      ex=(Element)nl.item(0);
      // Association
      String docid=(String)idh.get(child.id);

      // Links the new submission set as source to the new document as target. The association is
      // merged with the same idh, so its own fixed id 'as1' is handled like the others.
      body="\n<Association xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' associationType='urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember' id='as1'\n"+
           "     sourceObject='"+subid+"' targetObject='"+docid+"' >"+
           "\n\t\t      <Slot name='SubmissionSetStatus'>"+
           "\n\t            <ValueList>"+
           "\n\t              <Value>Original</Value>"+
           "\n\t            </ValueList>"+
           "\n\t          </Slot>"+
           "\n\t        </Association>";
      Document assdoc=XMLTool.createDocumentFromString(body);
      XMLTool.mergeAndChangeIDs(updatedoc,registryObjectListE,assdoc.getDocumentElement(),idh);

      // Classifies the new submission set with a fixed classification node and a fixed element id,
      // both passed through the merge.
      body="<Classification xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' classifiedObject='"+subid+"' "+
           " classificationNode='urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd' "+
           " id='ID_33482492_1' "+
           " objectType='urn:oasis:names:tc:ebxml-regrep:ObjectType:RegistryObject:Classification' />";
      Document classsubset=XMLTool.createDocumentFromString(body);
      XMLTool.mergeAndChangeIDs(updatedoc,registryObjectListE,classsubset.getDocumentElement(),idh);
     
      // The assembled request is serialized and decoded with the platform default charset.
      String updatem=new String(XMLTool.getElementAsByte(updatedoc.getDocumentElement()));
      System.out.println(updatem);
      soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      // The request is posted with the RegisterDocumentSet-b action, and the reply is checked like
      // the query replies.
      responseM = soap.SoapRequest(new StringBuffer(updatem),"urn:ihe:iti:2007:RegisterDocumentSet-b",false);
      el = XMLTool.getFirstSoapBodyElement(responseM);
      if( _isSuccess(el) ) {
        return "Success";
      } else {
        byte[] data = XMLTool.getElementAsByte(el);
        return new String("ERROR:"+new String(data));
      }
    } catch (Exception e) {
      e.printStackTrace();
      return e.getMessage();
    }
  }



 /**
  * Toggles a document's availability status after checking the password through XdsInit. A status
  * containing "Approved" becomes Deprecated, and any other status becomes Approved. Only the
  * submission set and an UpdateAvailabilityStatus association are sent, as an UpdateDocumentSet
  * request.
  */
 @Override  
  public String setNewStatus(boolean isOdd,
                             String user,
                             String pwd,
                             boolean isXUA,
                             boolean isMetadataLevel,
                             boolean isSOAP12,
                             String regurl,
                             RespChild child,
                             String password) {

    try {
      // The password check runs before any registry call is made.
      if (!new XdsInit().isConfirmPassword(password)) return "Wrong password";
      XdsSoapMessagesStored mess = new XdsSoapMessagesStored(isMetadataLevel,isOdd);
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      String newstat="Approved";
      
      // For example, "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" contains "Approved", so
      // the new status is Deprecated.
      if( child.status.indexOf("Approved")!=-1 ) {
        newstat="urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated";
      } else {
        newstat="urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
      }
      String body="<ns3:SubmitObjectsRequest xmlns:ns3='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0'> \n"+
                  "   <RegistryObjectList xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'> \n"+
                  "   </RegistryObjectList>\n"+
                  "  </ns3:SubmitObjectsRequest>";
      Document updatedoc=XMLTool.createDocumentFromString(body);
      
      NodeList nl=XMLTool.getElementsByTagName(updatedoc.getDocumentElement(),"RegistryObjectList");
      if( nl==null || nl.getLength()<1 ) return new String("No RegistryObjectList found for Doc !");
      Element registryObjectListE=(Element)nl.item(0);
      // The submission set holding the document is fetched so that a new copy of it can carry the
      // status change.
      StringBuffer sb=mess.getSubmissionSets(child.id,null,true);
      SOAPMessage responseM = soap.SoapQueryRequest(sb);
      Element el = XMLTool.getFirstSoapBodyElement(responseM);
      if( !_isSuccess(el) ) {
        byte[] data = XMLTool.getElementAsByte(el);
        return new String("ERROR:"+new String(data));
      }
      nl=XMLTool.getElementsByTagName(el,"RegistryPackage");
      if( nl==null || nl.getLength()<1 ) return new String("No submissionSet found for Doc !");
      NodeList nl2=XMLTool.getElementsByTagName(el,"ExternalIdentifier");
      if( nl2==null || nl2.getLength()<1 ) return new String("No submissionSet.ExternalIdentifier found for Doc !");
      for(int i=0;i<nl2.getLength();i++) {
        Element e=(Element)nl2.item(i);
        String identificationScheme=e.getAttribute("identificationScheme");
        if( "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8".equals(identificationScheme)) {
          String v=e.getAttribute("value");
          // Uses suffix ".2" rather than ".1", so values made by this method and setNewPatient in
          // the same second still differ.
          e.setAttribute("value",v+"."+createDateTimestampNoFormat()+".2");
        }
      }
   
      // The first RegistryPackage is merged alone. The document itself is not part of this
      // request.
      Element sube=(Element)nl.item(0);
      String subid=sube.getAttribute("id");
      HashMap idh=new HashMap();
      XMLTool.mergeAndChangeIDs(updatedoc,registryObjectListE,sube,idh);
      subid=(String)idh.get(subid);
      // targetObject is child.id untranslated, because the document is not merged and keeps its
      // registry id. OriginalStatus carries child.status as received.
      body="\n<Association xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' associationType='urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus' id='as1'\n"+
           "     sourceObject='"+subid+"' targetObject='"+child.id+"' >"+
           "\n\t\t      <Slot name='NewStatus'>"+
           "\n\t            <ValueList>"+
           "\n\t              <Value>"+newstat+"</Value>"+
           "\n\t            </ValueList>"+
           "\n\t          </Slot>"+
           "\n           <Slot name='OriginalStatus'>"+
           "\n\t            <ValueList>"+
           "\n\t              <Value>"+child.status+"</Value>"+
           "\n\t            </ValueList>"+
           "\n\t          </Slot>"+
           "\n\t        </Association>";
      Document assdoc=XMLTool.createDocumentFromString(body);
      XMLTool.mergeAndChangeIDs(updatedoc,registryObjectListE,assdoc.getDocumentElement(),idh);
      // Same fixed classification of the new submission set as in setNewPatient, pointed at the
      // translated subid.
      body="<Classification xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' classifiedObject='"+subid+"' "+
           " classificationNode='urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd' "+
           " id='ID_33482492_1' "+
           " objectType='urn:oasis:names:tc:ebxml-regrep:ObjectType:RegistryObject:Classification' />";
      Document classsubset=XMLTool.createDocumentFromString(body);
      XMLTool.mergeAndChangeIDs(updatedoc,registryObjectListE,classsubset.getDocumentElement(),idh);
      String updatem=new String(XMLTool.getElementAsByte(updatedoc.getDocumentElement()));
      System.out.println(updatem);
      soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      // Posted with the UpdateDocumentSet action; "Success !" is returned only when the reply
      // status contains "Success".
      responseM = soap.SoapRequest(new StringBuffer(updatem),"urn:ihe:iti:2010:UpdateDocumentSet",false);
      el = XMLTool.getFirstSoapBodyElement(responseM);
      if( _isSuccess(el) ) {
        return "Success !";
      } else {
        byte[] data = XMLTool.getElementAsByte(el);
        return new String("ERROR:"+new String(data));
      }
    } catch (Exception e) {
      e.printStackTrace();
      return e.getMessage();
    }
  }

 /**
  * Removes registry objects after the password check. For a patient, it collects every ObjectRef
  * id returned by the getAll query. For any other item, it collects the ids of all associations of
  * child.id, then child.id itself. All of them are sent in one remove request.
  */
 @Override  
  public String deleteItem(boolean isOdd,
                           String user,
                           String pwd,
                           boolean isXUA,
                           boolean isMetadataLevel,
                           boolean isSOAP12,
                           String regurl,
                           RespChild child,
                           String password) {

    try {
      if (!new XdsInit().isConfirmPassword(password)) return "Wrong password";
      XdsSoapMessagesStored mess = new XdsSoapMessagesStored(isMetadataLevel,isOdd);
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      Vector idsV=new Vector();
      // The item type is compared to "PAT" ignoring case; every other type takes the association
      // branch.
      if( "PAT".equalsIgnoreCase(child.type) ) {
        // The getAll query is sent with false as third argument, and only the ObjectRef elements
        // of the reply are read.
        StringBuffer sb=mess.getAll(child.id,null,false);
        SOAPMessage responseM = soap.SoapQueryRequest(sb);
        Element el = XMLTool.getFirstSoapBodyElement(responseM);
        if( !_isSuccess(el) ) {
          byte[] data = XMLTool.getElementAsByte(el);
          return new String("ERROR:"+new String(data));
        }
        NodeList nl=XMLTool.getElementsByTagName(el,"ObjectRef");
        if( nl!=null && nl.getLength()>0 ) {
          for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            String refid = e.getAttribute("id");
            idsV.addElement(refid);
          }
        }
      } else {
        StringBuffer sb=mess.getAssociations(child.id,null);
        SOAPMessage responseM = soap.SoapQueryRequest(sb);
        Element el = XMLTool.getFirstSoapBodyElement(responseM);
        if( !_isSuccess(el) ) {
          byte[] data = XMLTool.getElementAsByte(el);
          return new String("ERROR:"+new String(data));
        }
        NodeList nl=XMLTool.getElementsByTagName(el,"Association");
        if( nl!=null && nl.getLength()>0 ) {
          for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            String assocID=e.getAttribute("id");
            idsV.addElement(assocID);
          }
        }
        
        // The item's own id is added after its associations, so the remove list is ordered
        // associations first.
        idsV.addElement(child.id);        
      }
      
      StringBuffer sb=mess.getRemoveObjectsRequest(idsV);
      System.out.println(sb);
      SOAPMessage responseM = soap.SoapRequestRemove(sb);
      Element el = XMLTool.getFirstSoapBodyElement(responseM);
      // On failure the raw reply is returned without the "ERROR:" prefix used by the other
      // methods.
      if( !_isSuccess(el) ) {
        byte[] data = XMLTool.getElementAsByte(el);
        return new String(data);
      }
      // The Vector prints as a bracketed list. For example, ids as1 and doc1 give "Success deleted
      // Objects:[as1, doc1]".
      return "Success deleted Objects:"+idsV;
    } catch (Exception e) {
      e.printStackTrace();
      return e.getMessage();
    }
  }


  /**
   * Finds the response element and tests its status. The element passed in is used when its name
   * contains AdhocQueryResponse or RegistryResponse, so a prefixed name such as
   * "rs:RegistryResponse" also matches. Otherwise its descendants are searched, AdhocQueryResponse
   * first. The result is false when neither is found.
   */
  private boolean _isSuccess(Element el) throws Exception {
    Element e=null;
    String name=el.getNodeName();
    if( name.indexOf("AdhocQueryResponse")!=-1 ) {
      e=el;
    } else if( name.indexOf("RegistryResponse")!=-1 ) {
      e=el;
    }
    System.out.println("NAME:"+el.getNodeName());
    if( e==null ) {
      NodeList nl = XMLTool.getElementsByTagName(el,"AdhocQueryResponse");
      if( nl==null || nl.getLength()==0 ) {
        nl = XMLTool.getElementsByTagName(el,"RegistryResponse");
        if( nl==null || nl.getLength()==0 ) {
          return false;
        }
      }
      // Only the first match is used when several nested responses exist.
      e=(Element)nl.item(0);
    }
    String status=e.getAttribute("status");
    System.out.println("status:"+status);
    // A substring test. For example, a status ending in ":Success" gives true, and one ending in
    // ":Failure" or a missing attribute gives false.
    if( status!=null && status.indexOf("Success")>-1 ) return true;
    return false;
  }

  
  
  /**
   * Passes the keystore and certificate files with their passwords to XdsSoap's static
   * SetSecurityfiles. A failure returns e.toString(), which includes the exception class name.
   */
  @Override
  public String setSSLConfig(String keystore,String keystorepass,
                             String certsfile,String certsfilepass) {
    try {
      XdsSoap.SetSecurityfiles(keystore,keystorepass,certsfile,certsfilepass);
      return "Success !";
    } catch (Exception e) {
      e.printStackTrace();
      return e.toString();
    }
  }

  /**
   * Updates a document or folder held in child; the folder path is chosen when child.type equals
   * "FOLDER", ignoring case.
   */
  @Override
  public String updateDoc(String user,
                          String pwd,
                          boolean isXUA,
                          boolean isWSDL,
                          boolean isSOAP12,
                          String regurl,
                          RespChild child) {
    try {
       // isWSDL is passed in the position of _updateDoc's isMetadataLevel parameter.
       return _updateDoc(user,pwd,isXUA,isWSDL,isSOAP12,regurl,
                         child.id,child.xmlMess,"FOLDER".equalsIgnoreCase(child.type));
    } catch (Exception e) {
      e.printStackTrace();
      return e.getMessage();
    }
  }

  /**
   * Returns the versionName of the first VersionInfo element, and throws when there is none.
   */
  private String _getPreviousVersion(Element doc) throws Exception {

    NodeList nl=XMLTool.getElementsByTagName(doc,"VersionInfo");
    if( nl==null || nl.getLength()<1 ) {
      throw new Exception("No VersionInfo found for Doc !");
    }
    Element vi=(Element)nl.item(0);
    String prevVers=vi.getAttribute("versionName");
    return prevVers;
  }
  /**
   * Submits a new version of a document or folder. It reads the previous version and lid from
   * xmlMess, fetches the item's submission set and adds ".1" to one of its identifiers. It then
   * merges the submission set and the item, sets the merged item's lid and adds a HasMember
   * association with a PreviousVersion slot plus a classification. Everything is posted as
   * UpdateDocumentSet.
   */
  private String _updateDoc(String user,
                         String pwd,
                         boolean isXUA,
                         boolean isMetadataLevel,
                         boolean isSOAP12,
                         String regurl,
                         String id,
                         String xmlMess,boolean isFolderUpdate) {
    try {
      XdsSoapMessagesStored mess = new XdsSoapMessagesStored(isMetadataLevel,false);
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      String comment="My first DocUpdate";
      if( isFolderUpdate ) comment="My first FolderUpdate";
      String
        body="<ns3:SubmitObjectsRequest xmlns:ns3='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0' comment='"+comment+"'> "+
          "\n   <RegistryObjectList xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'> "+
          "\n   </RegistryObjectList>"+
          "\n  </ns3:SubmitObjectsRequest>";
      Document updatedoc=XMLTool.createDocumentFromString(body);
      Document extrinsicdoc=XMLTool.createDocumentFromString(xmlMess);
      // Falls back to "1" when xmlMess has no VersionInfo; that exception is printed and not
      // passed on.
      String prevVers="1";
      try {
        prevVers=_getPreviousVersion(extrinsicdoc.getDocumentElement());
      } catch (Exception e) {
        e.printStackTrace(); //first Version?
      }
      // The lid is read before merging, then set on the merged object below.
      String lid=extrinsicdoc.getDocumentElement().getAttribute("lid");
   
      NodeList nl=XMLTool.getElementsByTagName(updatedoc.getDocumentElement(),"RegistryObjectList");
      if( nl==null || nl.getLength()<1 ) return new String("No RegistryObjectList found for Doc !");
      Element registryObjectListE=(Element)nl.item(0);
      StringBuffer sb=mess.getSubmissionSets(id,null,true);
      SOAPMessage responseM = soap.SoapQueryRequest(sb);
      Element el = XMLTool.getFirstSoapBodyElement(responseM);
      if( !_isSuccess(el) ) {
        byte[] data = XMLTool.getElementAsByte(el);
        return new String("ERROR:"+new String(data));
      }
      nl=XMLTool.getElementsByTagName(el,"RegistryPackage");
      if( nl==null || nl.getLength()<1 ) return new String("No submissionSet found for Doc !");
      NodeList nl2=XMLTool.getElementsByTagName(el,"ExternalIdentifier");
      if( nl2==null || nl2.getLength()<1 ) return new String("No submissionSet.ExternalIdentifier found for Doc !");
      for(int i=0;i<nl2.getLength();i++) {
        Element e=(Element)nl2.item(i);
        String identificationScheme=e.getAttribute("identificationScheme");
        if( "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8".equals(identificationScheme)) {
          String v=e.getAttribute("value");
          e.setAttribute("value",v+".1");
        }
      }
   
      Element sube=(Element)nl.item(0);
      String subid=sube.getAttribute("id");
      HashMap idh=new HashMap();
      XMLTool.mergeAndChangeIDs(updatedoc,registryObjectListE,sube,idh);
      subid=(String)idh.get(subid);
      XMLTool.mergeAndChangeIDs(updatedoc,registryObjectListE,extrinsicdoc.getDocumentElement(),idh);
      
      
      Element ex=null;
      // For a folder, the first RegistryPackage is used unless its id equals the new
      // submission-set id, in which case the second one is used.
      if( isFolderUpdate ) {
        nl=XMLTool.getElementsByTagName(registryObjectListE,"RegistryPackage");
        if( nl==null || nl.getLength()<1 ) return new String("No RegistryPackage found for Folder !");
        ex=(Element)nl.item(0);
        String elid=ex.getAttribute("id");
        if( elid.equals(subid) ) ex=(Element)nl.item(1);
        System.out.println("Found Folder with id:"+ex.getAttribute("id")); 
      } else {
        nl=XMLTool.getElementsByTagName(registryObjectListE,"ExtrinsicObject");
        if( nl==null || nl.getLength()<1 ) return new String("No ExtrinsicObject found for Doc !");
        // For a document, the first merged ExtrinsicObject is taken.
        ex=(Element)nl.item(0);
      }
      ex.setAttribute("lid",lid);
      // Association
      String docid=(String)idh.get(id);
      // PreviousVersion carries the versionName read above, or "1".
      body="\n<Association xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' associationType='urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember' id='as1'\n"+
           "     sourceObject='"+subid+"' targetObject='"+docid+"' >"+
           "\n\t\t      <Slot name='SubmissionSetStatus'>"+
           "\n\t            <ValueList>"+
           "\n\t              <Value>Original</Value>"+
           "\n\t            </ValueList>"+
           "\n\t          </Slot>"+
           "\n           <Slot name='PreviousVersion'>"+
           "\n\t            <ValueList>"+
           "\n\t              <Value>"+prevVers+"</Value>"+
           "\n\t            </ValueList>"+
           "\n\t          </Slot>"+
           "\n\t        </Association>";
      Document assdoc=XMLTool.createDocumentFromString(body);
      XMLTool.mergeAndChangeIDs(updatedoc,registryObjectListE,assdoc.getDocumentElement(),idh);
      body="<Classification xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' classifiedObject='"+subid+"' "+
           " classificationNode='urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd' "+
           " id='ID_33482492_1' "+
           " objectType='urn:oasis:names:tc:ebxml-regrep:ObjectType:RegistryObject:Classification' />";
      Document classsubset=XMLTool.createDocumentFromString(body);
      XMLTool.mergeAndChangeIDs(updatedoc,registryObjectListE,classsubset.getDocumentElement(),idh);
      
      String updatem=new String(XMLTool.getElementAsByte(updatedoc.getDocumentElement()));
      System.out.println(updatem);
      soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      // Posted with the UpdateDocumentSet action; "Success update:" is returned only when the
      // reply status contains "Success".
      responseM = soap.SoapRequest(new StringBuffer(updatem),"urn:ihe:iti:2010:UpdateDocumentSet",false);
      el = XMLTool.getFirstSoapBodyElement(responseM);
      if( _isSuccess(el) ) {
        return "Success update:";
      } else {
        byte[] data = XMLTool.getElementAsByte(el);
        return new String("ERROR:"+new String(data));
      }
    } catch (Exception e) {
      e.printStackTrace();
      return e.getMessage();
    }
  }

  /**
   * Queries every version sharing lid, then removes docID itself from the children. For example,
   * ids A, B, C with docID B leave A and C.
   */
  @Override
  public RespData getHistoryForDocument(boolean isOdd,
                                        String user,
                                        String pwd,
                                        boolean isXUA,
                                        boolean isMetadataLevel,
                                        boolean isSOAP12,
                                        String regurl,
                                        String docID,
                                        String homeID,
                                        String lid) {
    RespData respData=new RespData();
    try {
      XdsSoapMessagesStored mess = new XdsSoapMessagesStored(isMetadataLevel,isOdd);
      StringBuffer sb=mess.getHistoryExtrinsicObjectsWithID(lid,homeID);
      respData.request=sb.toString();
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      long startTime=System.currentTimeMillis();
      SOAPMessage responseM = soap.SoapQueryRequest(sb);
      long stopTime=System.currentTimeMillis();
      _createResponse(respData,responseM,null,true,"DOC",startTime,stopTime);
      // An empty or missing list is returned as parsed, including when _createResponse recorded a
      // parsing error.
      if( respData.childs==null || respData.childs.length<=0 ) return respData;
      int cnt=0;
      RespChild childs[]=new RespChild[respData.childs.length];
      for(int i=0;i<respData.childs.length;i++) {
        RespChild child=respData.childs[i];
        // Each child's id is compared with equals, so every entry must carry an id.
        if( !child.id.equals(docID) ) {
          childs[cnt++]=child;
        }
      }
      // Trims the array to the count of entries kept.
      respData.childs=Arrays.copyOf(childs,cnt);
    } catch (Exception e) {
      _createResponse(respData,null,e,true,"DOC",0,0);
    }
    return respData;
  }
  
  /**
   * Queries the history of a folder by docID and homeID, parses the reply as registry packages
   * typed "FOLDER", and removes the folder with docID itself from the list.
   */
  @Override
  public RespData getHistoryForFolder(boolean isOdd,
                                        String user,
                                        String pwd,
                                        boolean isXUA,
                                        boolean isMetadataLevel,
                                        boolean isSOAP12,
                                        String regurl,
                                        String docID,
                                        String homeID) {
    RespData respData=new RespData();
    try {
      XdsSoapMessagesStored mess = new XdsSoapMessagesStored(isMetadataLevel,isOdd);
      StringBuffer sb=mess.getHistoryFolderObjectsWithID(docID,homeID);
      respData.request=sb.toString();
      XdsSoap soap=new XdsSoap(user,pwd,regurl,isSOAP12,isXUA);
      long startTime=System.currentTimeMillis();
      SOAPMessage responseM = soap.SoapQueryRequest(sb);
      long stopTime=System.currentTimeMillis();
      _createResponse(respData,responseM,null,false,"FOLDER",startTime,stopTime);
      if( respData.childs==null || respData.childs.length<=0 ) return respData;
      int cnt=0;
      RespChild childs[]=new RespChild[respData.childs.length];
      for(int i=0;i<respData.childs.length;i++) {
        RespChild child=respData.childs[i];
        if( !child.id.equals(docID) ) {
          childs[cnt++]=child;
        }
      }
      // Trims the array to the count of folders kept, as in getHistoryForDocument.
      respData.childs=Arrays.copyOf(childs,cnt);
    } catch (Exception e) {
      _createResponse(respData,null,e,false,"FOLDER",0,0);
    }
    return respData;
  }

}
