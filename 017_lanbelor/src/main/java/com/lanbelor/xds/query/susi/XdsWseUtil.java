/*
 * Picks the repository, or the xdsisource, that a transaction should use from a community's
 * configuration, based on an optional unique ID. Both methods apply the same rule: an empty list
 * fails, a null ID falls back to the only configured entry, and a given ID must match a configured
 * entry. Every failure raises an SException that carries the executing action handler's
 * configuration hierarchy info.
 */
package com.lanbelor.xds.query.susi;

import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.xds.XdsISourceResource;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

public class XdsWseUtil {

	public final static XdsRepositoryResource resolveXdsRepository(SusiSoapTransactionInstance trans, String repoUid, 
						final Community community) throws SException {
 Community localCommunity = community;
			// The empty check comes before the ID check, so even a given repoUid fails with
			// NoXdsRepositoryForLocalCommunity when nothing is configured.
			if (localCommunity.repositories().size() == 0) {
				throw new SException(SExceptionInfoXDS.NoXdsRepositoryForLocalCommunity, 
											trans.actHandlerExecuted().buildCfgHierarchyInfo());
			}
			
			if (repoUid == null) {
				if (localCommunity.repositories().size() > 1) {
					// without a uniqueID only a single configured repository can be chosen
					throw new SException(SExceptionInfoXDS.MissingRepositoryUid, 
															"multiple repositories configured but no repository uniqueID provided",
															trans.actHandlerExecuted().buildCfgHierarchyInfo());
				}
				trans.stl().debug("NO repository uniqueID provided but only one repository configured - return configured XdsRepositoryResource");
				// With exactly one repository configured and repoUid null, that repository is
				// returned without checking its ID.
				return localCommunity.repositories().get(0);
			} else {
				// A null result from the lookup means no configured repository has this unique ID.
				XdsRepositoryResource repo = localCommunity.repository(repoUid);
				if (repo == null) {
					throw new  SException(SExceptionInfoXDS.IHE_XDSUnknownRepositoryId, 
											"NO repository configured with repository unique ID :" 
															+ repoUid + " for community " + localCommunity, 
											trans.actHandlerExecuted().buildCfgHierarchyInfo());
				}
				
				return repo;
			}
	}
	
	/**
	 * Applies the same selection rule to the community's xdsisources and reuses the repository
	 * error codes.
	 */
	public static XdsISourceResource resolveXdsIRepository(SusiSoapTransactionInstance trans, String repoUid, 
								final Community community) throws SException {
		Community localCommunity = community;
		if (localCommunity.xdsisources().size() == 0) {
			// The "xdsisources" text tells this failure apart from the repository case, which
			// shares the same error code.
			throw new SException(SExceptionInfoXDS.NoXdsRepositoryForLocalCommunity, "xdsisources", 
						trans.actHandlerExecuted().buildCfgHierarchyInfo());
		}
		
		if (repoUid == null) {
			if (localCommunity.xdsisources().size() > 1) { 
				throw new SException(SExceptionInfoXDS.MissingRepositoryUid, 
										"multiple xdsisources configured but no xdsisources uniqueID provided",
										trans.actHandlerExecuted().buildCfgHierarchyInfo());
			}
			
			// only one known
			trans.stl().debug("NO xdsisources uniqueID provided but only one xdsisources configured" +
											" - return configured XdsISourceResource");
			return localCommunity.xdsisources().get(0);
		
		} else {
			// As with repositories, a null lookup result makes the ID unknown and raises
			// IHE_XDSUnknownRepositoryId.
			XdsISourceResource repo = localCommunity.xdsisource(repoUid);
			if (repo == null) {
				throw new SException(SExceptionInfoXDS.IHE_XDSUnknownRepositoryId, 
										"NO xdsisources configured with repository unique ID :" 
												+ repoUid + " for community " + localCommunity, 
										trans.actHandlerExecuted().buildCfgHierarchyInfo());
			}
			
			return repo;
		}
	}
	
	
}
