/*
 * Handles a provide-and-register submission on the repository side. Each SOAP attachment is
 * matched by id to an ExtrinsicObject in the request body and handed to RepositoryStoreDocument,
 * after which a registry success response is set on the transaction. Stored files are tracked in
 * one list. If storing fails, they are deleted at once; for other actions, a rollback callback is
 * also registered that deletes them if the transaction later ends with errors. The action
 * "urn:spirit:2012:SaveDocumentSet-b" stores without that callback.
 */
package com.lanbelor.xds.repository.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.repository.handler.impl.RepositoryStoreDocument;
import com.lanbelor.xds.repository.handler.impl.misc.DeleteStoredDocument;
import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;
import com.lanbelor.xds.utils.soap.AttachmentHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProvideandRegisterDocumentSet extends XDSSoapHandler {

	@Override
	protected STLActor _getActor() {
		return STLActor.XdsRepository;
	}

	/**
	 * Both helpers belong to the handler instance and are reused for every request it processes.
	 */
	private AttachmentHandler ah = new AttachmentHandler();
	private RepositoryStoreDocument rsd = new RepositoryStoreDocument();
	
	@Override
	protected HandlerTerminationCondition
		_executeSOAP(
			XdsTransactionInstance trans, 
			IdentC ident
			) throws SException {
		
		// The action string comes from the incoming request, and it later decides whether a
		// rollback callback is registered.
		String requestAction = trans.data().soapActionRqStr();
		return _handlexecuteSOAP(requestAction, trans, ident);
	}
	
	@Override
	protected int _getDefaultTransationTimeoutSec() {
		return TransationTimeoutSecNotSet;
	}
	
	protected HandlerTerminationCondition _handlexecuteSOAP(String requestAction,
			XdsTransactionInstance trans, IdentC ident) throws SException {

		try {
			// get Attachments
			HashMap<String,SoapAttachment> attachM = 
				ah.handleAttachments(trans.data().soapRqMessage(), trans.data().soapRqBodyRootElem(), trans.stl());
			// get Attachments
			
			Element rspElem = _SubmitObjectsRequest(requestAction, trans, attachM, ident);
			
			// + update request (in STL for debugging)
			ident.getStl().addContent(STLLevel.DEBUG, 
					new STLXmlElemContent(trans.data().soapRqBodyRootElem(), "modified Soap"));
			// - update request (in STL for debugging)
			trans.data().createSetSoapRsp(rspElem, trans.stl());

		} catch (SException e) {
			// SExceptions pass through unchanged so their XDS error code survives. Only other
			// exceptions are wrapped as IHE_XDSRepositoryError, together with the handler's
			// configuration path.
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, 
					trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
		}
		
		return HandlerTerminationCondition.CONTINUE;
	}

	// ##################### Interna - Start #####################
	/**
	 * Stores the attachments of the request and creates the success response;
	 * on failure all documents stored so far are removed again.
	 */
	private Element _SubmitObjectsRequest(String requestAction, XdsTransactionInstance trans,
		HashMap<String,SoapAttachment> attachM, IdentC ident) throws Exception {

		// This one list is passed to every store call, to the immediate cleanup in the catch
		// block, and to the rollback callback.
		Vector<RepUriData> storedfnames = new Vector<RepUriData>();
		
        Element requestBody = trans.data().soapRqBodyRootElem();
	
		try {
            boolean verifyHashAndSize = true;
            ident.getStl().debug("_SubmitObjectsRequest AttachmentCnt:" + attachM.size());

            Iterator<String> it = attachM.keySet().iterator();
            while (it.hasNext()) {
                String id = it.next();
                SoapAttachment oneatt = attachM.get(id);
                // A null value means the id key maps to no attachment, which is reported as a
                // missing document.
                if (oneatt == null) {
                    throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, 
                            "Attachment Missmatch: Can't find attachment with ID:" + id, 
                            trans.actHandlerExecuted().buildCfgHierarchyInfo()); 
                }
               
                // An attachment id must equal the id attribute of an ExtrinsicObject. No match
                // returns null here and raises a missing-document error; no ExtrinsicObject at all
                // throws inside the lookup.
                Element exelem = _findExtrinsicObjectWithID(requestBody, id, ident);
                if (exelem == null) {
                    throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, 
                            "Attachment ExtrinsicObject Missmatch, can't find ExtrinsicObject with id:" + id, 
                            trans.actHandlerExecuted().buildCfgHierarchyInfo());                    
                }
                
                String myLocalrepositoryUniqueID = ident.getXDSRepositoryUniqueID();
                rsd.store(exelem, oneatt, storedfnames, ident, 
                		verifyHashAndSize, requestAction, myLocalrepositoryUniqueID);
            }
        
            // This check runs after the loop and acts only when the map is empty, that is, when
            // nothing was stored.
            _checkAttachments(attachM, requestBody, ident);
            
            // physically stored - now create response
            Element rspElem = null;
            // DummyProvideandRegisterDocumentSet passes this action, so its documents stay stored
            // even if the transaction later fails. Any other action registers the rollback before
            // the response is built.
            if (requestAction.equals("urn:spirit:2012:SaveDocumentSet-b")) {
            	rspElem = new XdsRegistryResponseBuilder().createXdsRegistrySuccessElem(trans);
            } else {
                // in case of ProvideandRegisterDocumentSet (by no means DummyProvideandRegisterDocumentSet) add rollback call-back
            	new ProvideandRegisterRollbackHandler(storedfnames, ident).addProvideandRegisterRollback(trans);
            
                rspElem = new XdsRegistryResponseBuilder().createXdsRegistrySuccessElem(trans);            	
            }
            // physically stored - now create response
                
            return rspElem;
            
        } catch (Exception e) {
            // remove all possibly stored files
            try {
                // Cleanup errors are only logged, so the original exception is the one rethrown.
                new DeleteStoredDocument().deleteStoredURIs(storedfnames, ident);
            } catch (Exception ex) {
                ident.getStl().error(ex);
            }
            // remove all possibly stored files
            throw e;
        }
        
    }
	// ##################### Interna - End #####################

	private void _checkAttachments(HashMap<String,SoapAttachment> attachM, Element requestBody,
			IdentC ident) throws SException {

		// + if got no attachments - check for ExtrinsicObject
	    if (attachM.size() == 0) {
            // Only the first ExtrinsicObject found is inspected.
            NodeList nl = _findExtrinsicObject(requestBody);
            if (nl != null && nl.getLength() > 0) {
                // '-> got Extrinsic Object elements - verify they do not require attachments 
                
                Element exelem = (Element)nl.item(0);
                String lid = exelem.getAttribute("lid");
                String id = exelem.getAttribute("id");
                
                // getAttribute yields an empty string for an absent attribute. For example, id
                // "Doc1" with no lid, or with lid "Doc1", is refused; lid "urn:uuid:x" with id
                // "Doc1" passes without attachments.
                if (lid == null || lid.length() == 0 || id.equals(lid)) {
                    // no Attachment, no lid attribute, or lid & id same -> request belongs to the XDSRegistry
                
                    throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, 
                            "Missing Attachment, XDSRepository got Submission containing ExtrinsicObject(s), " +
                            "but without any Attachment -> this  kind of request must be send to the XDSRegistry.", 
                            ident.buildCfgHierarchyInfo());
                }
            }
        }
        // - if got no attachments - check for ExtrinsicObject
	}

	private NodeList _findExtrinsicObject(Element el) throws SException {
        String nsp = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
        // The namespaced lookup runs first. If it finds nothing, unqualified tag names are tried,
        // so metadata without the RIM namespace is still found. Both lookups search all
        // descendants of el.
        NodeList nl = el.getElementsByTagNameNS(nsp, "ExtrinsicObject");
        if (nl == null || nl.getLength() == 0) {
        	nl = el.getElementsByTagName("ExtrinsicObject");
        }
        return nl;
    }
    
    private Element _findExtrinsicObjectWithID(Element el, String id, IdentC ident) throws SException {
        NodeList nl = _findExtrinsicObject(el);
        if (nl != null && nl.getLength() != 0) {
            final int len = nl.getLength();
            for (int i = 0; i < len; i++) {
                Element e = (Element)nl.item(i); 
                
                String ex_id = e.getAttribute("id");
                if (id.equals(ex_id)) {
                    return e;
                }
            }
            // Returns null when ExtrinsicObjects exist but none has the given id, and throws when
            // there are none at all, so callers see two distinct errors.
            return null;
        } else {
            throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocumentMetadata, 
                    "Can't find ExtrinsicObject with attachment id (" + id + ") !", ident.buildCfgHierarchyInfo());
        }
    }
	
}
