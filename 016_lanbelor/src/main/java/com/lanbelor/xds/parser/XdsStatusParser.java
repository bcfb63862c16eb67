/*
 * Reads the outcome of an ebXML registry response. It maps the overall status URN onto Success,
 * PartialSuccess or Failed, and turns each RegistryError into an SException. Every constructor
 * finds the single body root element and calls parseStatus, then parseRegistryErrors unless
 * onlyParseStatus is true, and traces the summary. Errors are built during construction, so
 * returnReceivedXdsException must be passed to the constructor to affect them. failedException
 * then gives the first registry error, or a generic one, whenever the status is not Success.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoapUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.soap.SOAPException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsStatusParser { 

   public static enum XdsRspStatus { Success, PartialSuccess, Failed };
   
   /**
    * The raw status URN; it stays empty when neither the root nor a RegistryResponse carries one.
    */
   private String status = null;
   /**
    * Defaults to Failed, so a body without any status counts as failed.
    */
   private XdsRspStatus statusEnum = XdsRspStatus.Failed;
   private List<SException> registryErrors = new ArrayList<SException>(3);
   /**
    * When true, received errors pass through with their own code and text instead of being mapped
    * to known exception infos.
    */
   private boolean returnReceivedXdsException = false;

   public XdsStatusParser(Element body, STL stl) throws SException {
      
      Element bodyRootElement;
      try { bodyRootElement = STLSoapUtil.getSingleBodyRootElem(body, true); }
      catch (SOAPException se) { throw new SException(SExceptionInfoSoap.UnableToGetSoapRootElementFromRspBody, 
                                                      se.getMessage(), 
                                                      stl.getActPart().getIdent().toString(), 
                                                      se); }
      
      parseStatus(bodyRootElement, stl);
      parseRegistryErrors(bodyRootElement, stl);
      
      if (stl.shouldLog().trace()) stl.trace(toString());
   }
   
   /**
    * With onlyParseStatus true, registryErrors stays empty, so failedException falls back to its
    * generic UnexpectedError.
    */
   public XdsStatusParser(Element body, STL stl, boolean returnReceivedXdsException, boolean onlyParseStatus) throws SException {
      
      this.returnReceivedXdsException = returnReceivedXdsException;
      Element bodyRootElement;
      try { bodyRootElement = STLSoapUtil.getSingleBodyRootElem(body, true); }
      catch (SOAPException se) { throw new SException(SExceptionInfoSoap.UnableToGetSoapRootElementFromRspBody, 
                                                      se.getMessage(), 
                                                      stl.getActPart().getIdent().toString(), 
                                                      se); }
      
      parseStatus(bodyRootElement, stl);
      if(!onlyParseStatus) 
         parseRegistryErrors(bodyRootElement, stl);
      else
         stl.trace("onlyParseStatus == true - do not parseRegistryErrors ");
      
      if (stl.shouldLog().trace()) stl.trace(toString());
   }//XdsStatusParser
   
   public XdsStatusParser(Element body, STL stl, boolean returnReceivedXdsException) throws SException {
      
      this.returnReceivedXdsException = returnReceivedXdsException;
      Element bodyRootElement;
      try { bodyRootElement = STLSoapUtil.getSingleBodyRootElem(body, true); }
      catch (SOAPException se) { throw new SException(SExceptionInfoSoap.UnableToGetSoapRootElementFromRspBody, 
                                                      se.getMessage(), 
                                                      stl.getActPart().getIdent().toString(), 
                                                      se); }
      
      parseStatus(bodyRootElement, stl);
      parseRegistryErrors(bodyRootElement, stl);
      
      if (stl.shouldLog().trace()) stl.trace(toString());
   }
   
   public String statusStr() { return status; }
   
   public XdsRspStatus status() { return this.statusEnum; }

   public boolean failed() { return this.status() == XdsRspStatus.Failed; }
   
   public boolean success() { return this.status() == XdsRspStatus.Success; }
   
   public boolean partialSuccess() { return this.status() == XdsRspStatus.PartialSuccess; }
   
   public String toString() { 
      StringBuffer sb = new StringBuffer("XdsStatusParser status <<" + status + ">> [" + this.statusEnum + "]");
      
      Iterator<SException> i = registryErrors.iterator();
      while (i.hasNext()) { 
         SException s = i.next();
         sb.append("\n   RegistryError '" + s.toString() +  "'");
         sb.append("\n       Severity '" + s.getInfo().getLevel().name() +  "' @ location '" + s.getLocation() +  "'");
      }
      sb.append("\n");
      return sb.toString();
   }//toString
   
   public List<SException> registryErrors() { return this.registryErrors; }

   private void parseStatus(Element bodyRootElement, STL stl) throws SException {
      
      // DOM getAttribute yields an empty string for a missing attribute, which is why empty is
      // treated the same as null.
      this.status = bodyRootElement.getAttribute("status");
      if ((this.status == null) || (this.status.length() <= 0)) {
         // The fallback searches for a RegistryResponse anywhere below the root.
         NodeList nl = bodyRootElement.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "RegistryResponse");
         if ((nl == null) || (nl.getLength() == 0)) {
            // This is not an error: status stays empty and statusEnum stays Failed.
            stl.trace("XdsStatusParser - status NOT found in body root element and also no RegistryResponse found");
         } else {
            if (nl.getLength() > 1) { throw new SException(SExceptionInfoXDS.FoundMultipleRegistryResponseElements, 
                                                           stl.getActPart().getIdent().toString()); }
            
            this.status = ((Element)nl.item(0)).getAttribute("status");
            // Once a RegistryResponse is found, its status attribute is mandatory.
            if ((this.status == null) || (this.status.length() <= 0)) { throw new SException(SExceptionInfoXDS.NORegistryResponseStatusAttributeFound,
                                                                                            stl.getActPart().getIdent().toString());
            }
            stl.debug("XdsStatusParser - found status code '" + this.status + "' in RegistryResponse element");
            toggleStatus(status);
         }
      } else {
         stl.debug("XdsStatusParser - found status code '" + this.status + "' in body root element");
         toggleStatus(status);
      }
      
   }//parseStatus
   
   /**
    * Exact, case-sensitive comparison. Any other value, including the ebXML Failure URN, maps to
    * Failed.
    */
   private void toggleStatus(String status) { 
      if (status.equals("urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success"))       statusEnum = XdsRspStatus.Success;
      else if (status.equals("urn:ihe:iti:2007:ResponseStatusType:PartialSuccess"))        statusEnum = XdsRspStatus.PartialSuccess;
      else                                              statusEnum = XdsRspStatus.Failed;
   }//toggleStatus

   private void parseRegistryErrors(Element bodyRootElement, STL stl) {
      
      // Collects every RegistryError below the root, in document order, whether or not a
      // RegistryResponse wraps it.
      NodeList errors = bodyRootElement.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "RegistryError");
      int len = errors.getLength();
      for (int i = 0; i < len; i++) {
         Element error = (Element)errors.item(i);
         
         // Each missing attribute is replaced by a placeholder and logged as a notice, so a bare
         // RegistryError still yields an SException.
         String code = error.getAttribute("errorCode");
         if ((code == null) || code.length() == 0) {
            stl.notice("XdsStatusParser - received RegistryError without errorCode attribute");
            code = "Unknown.ErrorCode";
         }
         
         String text = error.getAttribute("codeContext");
         if ((text == null) || text.length() == 0) {
            stl.notice("XdsStatusParser - received RegistryError without codeContext attribute");
            text = "Unknown.CodeContext";
         }
         
         String severity = error.getAttribute("severity");
         if ((severity == null) || severity.length() == 0) {
            stl.notice("XdsStatusParser - received RegistryError without severity attribute - use Error");
            severity = "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error";
         }
         
         String location = error.getAttribute("location");
         if ((location == null) || location.length() == 0) {
            stl.notice("XdsStatusParser - received RegistryError without location attribute");
            location = "Unknown.Location";
         }
         
         // The level is found by substring in the lowercased severity:
         // "...ErrorSeverityType:Warning" contains "warn" and gives WARN. "warn" is checked before
         // "info", and anything else stays ERROR.
         STLLevel l = STLLevel.ERROR;
         if (severity.toLowerCase().indexOf("warn") != -1) l = STLLevel.WARN;
         else if (severity.toLowerCase().indexOf("info") != -1) l = STLLevel.INFO;
         
         
         if(returnReceivedXdsException){ 
            stl.trace("returnReceivedXdsException is :" + returnReceivedXdsException + " - return the received registry error");
            // The received code and text form a new info with prefix UNKNOWN, marked as a server
            // fault, externally returnable and protocol specific.
            SException s = new SException( new SExceptionInfo(
                  l, text, ExceptionPrefix.UNKNOWN, code, SExceptionInfo.ClientServerFault.SERVER, SExceptionInfo.ExternalReturnable.YES,
                  SExceptionInfo.ProtocolSpecificError.YES, false), location);
            registryErrors.add(s);
            
         }else { //check if we can create standardized external errors for given code otherwise return
            stl.trace("returnReceivedXdsException is :" + returnReceivedXdsException + " - check if registry error is an external error");
            // The code is looked up first as a map key, then by comparing each entry's getCode();
            // the first match found in the map's iteration order wins.
            SExceptionInfoBase exceptionInfo = SExceptionInfoBase.uniqueKeyCheckMap().get(code);
            if(exceptionInfo == null){
               for(Map.Entry<String, SExceptionInfoBase> actEntry : SExceptionInfoBase.uniqueKeyCheckMap().entrySet()){
                  if(actEntry.getValue().getCode().equals(code)){ exceptionInfo = actEntry.getValue(); break; }
               }
            }
            
            stl.trace("found exceptionInfo for code '"+code+"' is :" + exceptionInfo);
            if(exceptionInfo == null){
               stl.trace("NO exception info found for code :" + code + " - do handle as internal error");
               // An unknown code becomes a plain info built from the level, text and code.
               registryErrors.add(new SException(new SExceptionInfo(l, text, code), location));
               
            }else{
               stl.trace("found exception info with ExternReturnable :" + exceptionInfo.getExternReturnable());
               // A known info is reused, with the received codeContext as the message and the
               // location attached.
               registryErrors.add(new SException(exceptionInfo, text, location));
            }
         } //else
      }//for
      
      stl.debug("XdsStatusParser - found '" + registryErrors.size() + "' RegistryErrors");
   }//parseRegistryErrors

   public void setreturnReceivedXdsException(boolean returnReceivedXdsException) {
      this.returnReceivedXdsException = returnReceivedXdsException;
   }
   
   /**
    * Non-null for both Failed and PartialSuccess, giving the first registry error in document
    * order. With no registry errors it builds a fresh UnexpectedError.
    */
   public SException failedException() { 
      if (!this.success()) { 
         return (registryErrors().size() > 0 ? registryErrors().get(0) : 
                    new SException(SExceptionInfoXDS.UnexpectedError, "status not success but no registryError found", "XdsStatusParser"));
      }
      //is "Success" - return null
      return null;
   }//failedException

}//class XdsStatusParser
