/*
 * Runs inside an XDS submit transaction. It reads the documents of the parsed submission, checks
 * that they all carry one repositoryUniqueId, and writes that value into the SOAP response
 * document through XdsESignature. Other actions are rejected with an exception. A submission
 * without documents leaves the response untouched.
 */
package com.lanbelor.xds.repository.handler;

import com.lanbelor.ets.XdsESignature;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.handler.XdsHandler;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import org.w3c.dom.Document;

/**
 * Adds the repositoryUniqueID of the submitted documents to the response of a submit
 * transaction by adding it as ResponseSlotList of the Success-Response.
 * All submitted documents must share the same repositoryUniqueID.
 */ 
public class AddRepUID2SubmitResponseHandler extends XdsHandler {

	@Override
    public final HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
		
		// This guard runs before any parsing, so a non-submit action fails with UnsupportedAction
		// and never reaches the document loop.
		if (!trans.isSubmitAction()) {
			throw new SException(SExceptionInfoXDS.UnsupportedAction, 
					"'" + getName() + "' handler can only be used for Xds QueryRsp & SubmitRq - action is:" + 
				    trans.data().soapActionRqStr());
		}
		
		// + find repositoryUniqueId
		String last = null, repUID = null;
		XdsDocs docs = trans.submitRequestParser().getDocs();
		for (XdsDoc docdata : docs) {
			String docUID = docdata.getId().value();
			trans.stl().debug("found document with uid:" + docUID);
			XdsValueString value = XdsDoc.T_RepositoryUniqueId.read(docdata, true);
			repUID = value.value();
			// The first document fixes the reference value and each later one must match it. For
			// example, "1.2.3" then "1.2.4" throws on the second document, while "1.2.3" twice
			// passes and leaves repUID as "1.2.3".
			if (last == null) {
				last = repUID;
			}
			if (!last.equals(repUID)) {
				throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, 
					"Got 2 different repositoryUniqueIDs, can't create ResponseSlotList.", 
					this.getClass().getSimpleName());
			}
		}
		// - find repositoryUniqueId
		if (repUID == null) {
			// repUID stays null only when the loop ran zero times, that is, when the submission
			// held no documents, so there is nothing to add.
			return HandlerTerminationCondition.CONTINUE;
		}
		
		Document xmldoc = null;
		try {
			// Any failure while reaching the response body is reported as CouldNotParseMetadata,
			// and the caught exception is not passed on.
			xmldoc = trans.data().soapRspMessage().getSOAPBody().getOwnerDocument();
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.CouldNotParseMetadata, 
					"Can't find Element with name: RegistryResponse.", 
					this.getClass().getSimpleName()); 					
		}
		
		trans.stl().debug("Add repUID [" + repUID + "] to response.");
		new XdsESignature(trans.stl()).appendRetrieveResponseXmlWithResponseSlotList(xmldoc, new StringBuffer(repUID), 
				XdsDoc.T_RepositoryUniqueId.getId(), false);
		
		return HandlerTerminationCondition.CONTINUE;
		
	}

}
