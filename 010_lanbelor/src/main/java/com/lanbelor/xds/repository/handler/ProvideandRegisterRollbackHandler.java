/*
 * Provides deferred cleanup for a provide-and-register request. addProvideandRegisterRollback
 * registers this object on the transaction's ERROR handler stack only when documents were stored.
 * execute later deletes those documents if the transaction has exceptions, and otherwise only
 * logs. The list field is the same Vector the submit handler filled.
 */
package com.lanbelor.xds.repository.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SoapReceivingHandlerStack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.xds.repository.handler.impl.misc.DeleteStoredDocument;
import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.utils.base.IdentC;

import java.util.Vector;

public class ProvideandRegisterRollbackHandler extends ManualHandlerExecutionCallBack<SusiTransactionInstance> {

	private Vector<RepUriData> storedfnames = null;
	private IdentC ident = null;
	
	public ProvideandRegisterRollbackHandler(Vector<RepUriData> storedfnamesp, IdentC identp) throws SException {
		storedfnames = storedfnamesp;
		ident = identp;
		// The callback is marked must-execute in the constructor, before it is added to any stack.
		setMustExecute(true);
	}

	public HandlerTerminationCondition 
		execute(
			SusiTransactionInstance trans
		) throws SException {
		// Deletion errors are caught and logged, so the callback still returns CONTINUE.
		if (trans.hasExceptions()) {
			trans.stl().warn("having exceptions - remove stored Dcouments '" + storedfnames + 
				"' for transaction '" + trans.transaction().buildCfgHierarchyInfo() + "'");
		
	        // remove all possibly stored files
	        try {
	            new DeleteStoredDocument().deleteStoredURIs(storedfnames, ident);
	        } catch (Exception ex) {
	            ident.getStl().error(ex);
	        }
	        // remove all possibly stored files
		} else {
			// The debug check avoids building the message string when debug logging is off.
			if (trans.stl().shouldLog().debug()) {
				trans.stl().debug("having NO exceptions - related to Documents '" + storedfnames + 
						"' for transaction '" + trans.transaction().buildCfgHierarchyInfo() + "'");
			}
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	public void addProvideandRegisterRollback(SusiTransactionInstance trans) throws SException {
		// A null or empty list registers nothing, so no cleanup callback is attached for a
		// submission that stored no files.
		if (storedfnames != null && storedfnames.size() > 0) {
			if (trans.stl().shouldLog().debug()) {
				trans.stl().debug("documents stored '" + storedfnames + "' for '" + trans.transaction().buildCfgHierarchyInfo() + 
				"' - addAdditionalERRORCallBack for ProvideandRegister ");
			}
			
			trans.addAdditionalCallBack(this, SoapReceivingHandlerStack.ERROR);
		} else {
			if (trans.stl().shouldLog().debug()) {
				trans.stl().debug("no Documents stored for " + trans.transaction().buildCfgHierarchyInfo() + 
				"' - do NOT addAdditionalCallBack for ProvideandRegister ");
			}
		}
	}
	
}
