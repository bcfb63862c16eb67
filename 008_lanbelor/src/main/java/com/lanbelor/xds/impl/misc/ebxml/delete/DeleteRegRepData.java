/*
 * When the deleteDocumentFromRepo setting is true, sends each deleted document entry on to its XDS
 * repository as a RemoveDocuments SOAP request and writes an audit for each attempt. The audit
 * handler is resolved in the constructor only when forwarding is on, so delete checks the same
 * setting before using it. delete takes the unique id, repository id and patient id from the
 * metadata, and _delete skips the repository call when the database holds other entries with the
 * same unique id that are not in this request. Otherwise it builds and escapes the request body,
 * adds security assertions when the transaction carries them, and turns a failed status into an
 * exception. _writeDeleteRepoAudit puts the document and endpoint values into the transaction
 * cache before the audit handler runs.
 */
package com.lanbelor.xds.impl.misc.ebxml.delete;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoTSA;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.soap.SoapRsp;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.contents.STLSoapSerializedContent;
import com.lanbelor.xds.impl.misc.ebxml.XdsUtil;
import com.lanbelor.xds.impl.misc.ebxml.rdb.SQLPersistenceManagerImpl;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.lanbelor.xds.utils.excpetion.XDSException;
import com.lanbelor.xml.reader.XmlReader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeleteRegRepData
{ 
  /**
   * Attribute key whose value names the audit handler for repository removal events.
   */
  public static final String RepositoryRemoveDocumentRqAuditEventHandlerKey = "RepositoryRemoveDocumentRqAuditEventHandlerKey";
  private XdsUtil util;
  private STL log;
  private IdentC ident;
  /**
   * Stays null unless forwarding is configured, because _init only resolves it in that case.
   */
  private SusiHandler auditHandler = null;

  public DeleteRegRepData(IdentC ident, STL log) throws Exception
  {
    _init(ident, log);
  }
  
  /**
   * log and ident are set first, because _forwardToRepo and _readAuditHandler4 both read them.
   */
  private void _init(IdentC ident, STL log) throws Exception
  {
    this.log = log;
    this.ident = ident;
    util = new XdsUtil();
    
    if(_forwardToRepo())
    {
      auditHandler = _readAuditHandler4(RepositoryRemoveDocumentRqAuditEventHandlerKey);
    }
  }
  
  /**
   * The key's value names a code object that is resolved through the handler currently executing.
   * A CodeSystemException is thrown when nothing matches or the match is not a SusiHandler.
   */
  private SusiHandler _readAuditHandler4(String auditCSKey) throws CodeSystemException
  {
    String auditCSName = ident.getTransaction().actHandlerExecuted().getAttrValNotNull(auditCSKey); 
    CodeObject obj = ident.getTransaction().actHandlerExecuted().filter().resolveHierarchical(auditCSName);
    if(obj == null)
    {
      throw new CodeSystemException("Can't find handler with key:" + auditCSName);
    }
    else if(! (obj instanceof SusiHandler))
    {
      throw new CodeSystemException("Handler with key:" + auditCSName + " isn't instance of SusiHandler [" + obj.getClass().getName() + "]");
    }
    return (SusiHandler) obj;
  }
  
  private boolean _forwardToRepo() throws IOException
  {
    // Defaults to "false", and parseBoolean is true only for "true" in any letter case, so any
    // other value turns forwarding off.
    String tmp = ident.getAttrVal(ConfigKeys.deleteDocumentFromRepo, "false");
    return Boolean.parseBoolean(tmp);
  }
  
  /**
   * obj holds the registry objects being deleted; dataUUI holds the entry UUIDs of this request
   * and is used for the duplicate unique id check.
   */
  public void delete(List obj, Vector<String> dataUUI) throws Exception
  {
    if(!_forwardToRepo())
    {
      log.debug(getClass().getName() + ": _forwardToRepo isn't configured.");
      return;
    }
    
    // Only positions 0 (unique id), 3 (repository unique id) and 6 (patient id) of each row are
    // used here.
    Vector<String[]> data = util.getUniqueIDandHashURIandRepuidCreationT(obj, log);
    for(String[] res : data)
    {
      String uniqID = res[0];
      String repositoryUniqueID = res[3];
      String patID = res[6];
      Exception delException = null;
      //uniq id is mandatory and needs to be the same id as is forwarded to the repository !!!
      if(uniqID == null || uniqID.length() == 0)
      {
        log.debug("Document Metadata: Can't find docUniqueID -> no Repo Delete called for this Document.");
      }
      else if(repositoryUniqueID == null || repositoryUniqueID.length() == 0)
      {
        log.debug("Document Metadata: Can't find repositoryUniqueID -> no Repo Delete called for this Document [id:" + uniqID + "].");
      }
      else if(patID == null || patID.length() == 0)
      {
        log.debug("Document Metadata: Can't find patID -> no Repo Delete called for this Document [id:" + uniqID + "].");
      }
      else
      {
        // Looked up before the try so the audit in finally can name the endpoint; if the lookup
        // fails, no audit is written for that document.
        WSE repoWSE = _getRemoveUrlForRepUniqueID(repositoryUniqueID);
        try
        {
          this._delete(uniqID, repositoryUniqueID, dataUUI);
        }
        catch(Exception ex)
        {
          delException = ex;
          // The first repository failure ends the loop, so documents after it are not forwarded,
          // while the finally block still writes the failure audit.
          throw new XDSException("XDS Repository Error during delete of documentUniqueID = " + uniqID + " repositoryIniqueID = " + repositoryUniqueID + "." , ex , "XDSRepositoryError");
        }
        finally
        {
          _writeDeleteRepoAudit(auditHandler, uniqID, repositoryUniqueID, patID, repoWSE, delException);
        }
      }
    }
  }
  
  /**
   * Values are stored under fixed cache keys before the handler runs, so the audit handler can
   * read them from the transaction.
   */
  private void _writeDeleteRepoAudit(SusiHandler auditHandler, String uniqID, String repositoryUniqueID, String patID, WSE repoWSE, Exception ex)throws SException, MalformedURLException
  {
    ident.getStl().info("try to write RemoveDocuments Audit for docUniqueID:" + uniqID);
    ident.getTransaction().data().storeCachedObject("DOC_UniqueID" , uniqID);
    ident.getTransaction().data().storeCachedObject("DOC_RepositoryUniqueID" , repositoryUniqueID);
    // Encodes the repository id's bytes in the platform default charset; for example "1.2.3"
    // becomes "MS4yLjM=".
    ident.getTransaction().data().storeCachedObject("DOC_RepositoryUniqueID_Base64" , Base64.getEncoder().encodeToString(repositoryUniqueID.getBytes()));
    ident.getTransaction().data().storeCachedObject("DOC_PatientID" , patID);
    
    
    ident.getTransaction().data().storeCachedObject("ForwardToUrl" , repoWSE.url());
    ident.getTransaction().data().storeCachedObject("ForwardToIp" , repoWSE.URL().getHost());
    ident.getTransaction().data().storeCachedObject("ForwardToHost" , repoWSE.URL().getHost());
    Exception e = ex;
    
    if(e != null)
    {
      // If the transaction already holds exceptions, this throws and no audit is sent for the
      // failed delete.
      if(ident.getTransaction().hasExceptions() || ident.getTransaction().hasPartialExceptions())
      {
        throw new SException(SExceptionInfoTSA.TSA_TIMESTAMPCREATIONFAILED , "Transaction contains Exceptions." , this.getClass().getSimpleName());
      }
      
      if(!(e instanceof SException))
      {
        // Wraps other exception types so the failure can be added to the transaction's SException
        // list.
        e = new SException(SExceptionInfoTSA.TSA_TIMESTAMPCREATIONFAILED , this.getClass().getSimpleName() , e);
      }
      // The failure is added only while the audit runs, so the handler sees a failed transaction,
      // and it is removed again afterwards so it does not stay recorded on the transaction.
      ident.getTransaction().addException((SException) e);
      // The cast needs the transaction to be a SusiHttpTransactionInstance; any other type throws
      // a ClassCastException here.
      _sendAudit((SusiHttpTransactionInstance)ident.getTransaction() , auditHandler);
      ident.getTransaction().exceptions().remove(e);
    }
    else
    {
      _sendAudit((SusiHttpTransactionInstance)ident.getTransaction() , auditHandler);
    }
  }
  
  private void _sendAudit(SusiHttpTransactionInstance trans , SusiHandler auditHandler) throws SException
  {
    // The transaction loads the handler's callback, and the callback is then run against the
    // current transaction.
    SusiHandlerExecutionCallBack cb = trans.loadHandlerClass(auditHandler);
    trans.stl().debug("ClientAudit cb:" + cb);
    cb.execute(ident.getTransaction()); 
  }

  private void _delete(String uniqID, String repositoryUniqueID, Vector<String> dataUUID)throws Exception
  {
    log.info("for XDS Repo delete documentUniqueID:" + uniqID + " repositoryUniqueID:" + repositoryUniqueID);
    // When other registry entries still share this unique id, only the metadata is removed and the
    // repository copy stays.
    if(_moreThanOneTimeDocUniqueIDInDB(uniqID , repositoryUniqueID, dataUUID))
    {
      log.info("More than one Document with documentUniqueID = " + uniqID + " found. Don't send DeleteMessage to XDS Repository. Only XDS Metadata being removed.");
    }
    else
    {
      String mess = _createMessage(uniqID, repositoryUniqueID);
      WSE repoWSE = _getRemoveUrlForRepUniqueID(repositoryUniqueID);
      SusiTransactionInstance trans = ident.getTransaction();
      
      Element[] assertions;
      // SAML assertions for the endpoint are attached only when the transaction is a security
      // transaction; otherwise the request goes without them.
      if(trans instanceof SusiSoapSecurityTransactionInstance)
      {
        assertions = ((SusiSoapSecurityTransactionInstance)trans).assertionElements4WSE(repoWSE);
      }
      else
      {
        assertions = null;
      }
      XmlReader reader = new XmlReader();
      Document doc = reader.read(mess);
      
      String action = "urn:ihe:iti:2017:RemoveDocuments";
      SoapRsp rsp = new SusiSoapClient(repoWSE , assertions, (STLSoap)ident.getStl()).processSoap(doc.getDocumentElement(), action);
      ident.getStl().debug(new STLSoapSerializedContent(rsp.soap(),"delete doc repository response" , false));

      // The status comes from the SOAP body. If it fails with no registry errors, a generic
      // SoapProcessingFailed is raised; otherwise the first listed error is thrown.
      XdsStatusParser status = new XdsStatusParser(rsp.soap().getSOAPBody() , ident.getStl());
      if(!status.success())
      {
        List<SException> errorL = status.registryErrors();
        if(errorL.isEmpty())
        {
          throw new SException(SExceptionInfoSoap.SoapProcessingFailed, "Delete Document from Repository event failed, the response doesn't contain any further information.",ident.buildCfgHierarchyInfo());
        }
        //else take the first error -> so each request needs to be processed once !!
        throw errorL.get(0);
      }
    }
  }
  
  private WSE _getRemoveUrlForRepUniqueID(String repuniqueID) throws Exception
  {
    return ident.getXDSRemoveRepositoryWSEForUniqueID(repuniqueID);
  }
  
  /**
   * Finds every registryObject whose external identifier under the fixed scheme has this unique
   * id. One row or none returns false, so the repository delete goes ahead. For example, if the id
   * is found on objects X and Y and the request holds only X, this returns true and the repository
   * is not called; if the request holds X and Y, it returns false.
   */
  private boolean _moreThanOneTimeDocUniqueIDInDB(String uniqID, String repositoryUniqueID, Vector<String> dataUUID)throws Exception
  {
    String sql = "select registryObject from externalidentifier where value = ? and identificationScheme = ? ";
    Vector<HashMap<String,String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executePreparedSelectSQLQuery(ident, sql, "externalidentifier", new String[]{"registryObject"}, new String[]{uniqID, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab"});
    log.info("_checkAmountOfDocUniqueIDs:" + v + " size:" + v.size());
    if(v.size() <= 1)
    {
      return false;
    }
    log.info("_checkAmountOfDocUniqueIDs: request"+dataUUID+" size:"+dataUUID.size());
    log.info("_checkAmountOfDocUniqueIDs: Doc.uniqueID [" + uniqID + "] found [" + v.size() + "] times. Check if all uuids are part of the request.");
    // Removes repeated registryObject values so each stored entry is counted once.
    Vector<String> uuidsInDb = new Vector<String>();
    HashMap<String,String> hashMap;
    String uuid;
    for(int i = 0; i < v.size(); i++)
    {
      hashMap = v.get(i);
      uuid = hashMap.get("registryObject");
      if(!uuidsInDb.contains(uuid))
      {
        uuidsInDb.add(uuid);
      }
    }
    for(String dbuuid : uuidsInDb)
    {
      if(!dataUUID.contains(dbuuid))
      {
        log.info("_checkAmountOfDocUniqueIDs: uuid [" + dbuuid + "] found in db but not part of the request -> don't send delete to repo.");
        return true;
      }
    }
    
    //if all from the db are in the delete Request -> only allow if the db contains no more entries than uuid's in the request
    log.info("_checkAmountOfDocUniqueIDs: each db entry with this doc.uniqueID is part of the delete request.");
    if(uuidsInDb.size() <= dataUUID.size())
    {
      log.info("_checkAmountOfDocUniqueIDs: extrinsicObjects.uuids in the request ["+dataUUID+"].");
      log.info("_checkAmountOfDocUniqueIDs: uuids in the DB ["+uuidsInDb+"].");
      log.info("_checkAmountOfDocUniqueIDs: amount of uuids found in the request ["+dataUUID.size()+"], database ["+uuidsInDb.size()+"] -> send delete to repo for doc ["+uniqID+"].");
      return false;
    }
    
    log.info("_checkAmountOfDocUniqueIDs: db entries ["+uuidsInDb.size()+"], extrinsicObjects in the request ["+dataUUID.size()+"] -> don't send  delete to repo.");
    return true;
  }
  
  private String _createMessage(String uniqID, String repositoryUniqueID)throws Exception
  {
    // Both ids go through _escapeXml, so markup characters in them stay text inside their
    // elements.
    String mess = 
    "<ns6:RemoveDocumentsRequest xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' xmlns:ns2='urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0'" +
    "     xmlns:ns3='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0' " +
    "xmlns:ns4='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' " +
    "xmlns:ns5='urn:ihe:iti:xds-b:2007' " +
    "xmlns:ns6='urn:ihe:iti:rmd:2017'>" +
    " <ns5:DocumentRequest>" +
    "    <ns5:RepositoryUniqueId>" + _escapeXml(repositoryUniqueID) + "</ns5:RepositoryUniqueId>" +
    "    <ns5:DocumentUniqueId>" + _escapeXml(uniqID) + "</ns5:DocumentUniqueId>" +
    " </ns5:DocumentRequest>" +
    " </ns6:RemoveDocumentsRequest>";
    
    log.debug(mess);
    return mess;
  }
  
  // escapes XML special characters so ids can't change the structure of the request
  private static String _escapeXml(String value)
  {
    // A null value passes through and would be joined into the message as "null"; delete only
    // calls this with non-empty ids.
    if(value == null)
    {
      return null;
    }
    // Each character is handled once, so an already escaped "&amp;" becomes "&amp;amp;", and
    // "a&b<c" becomes "a&amp;b&lt;c".
    StringBuilder sb = new StringBuilder(value.length());
    for(int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch(c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
