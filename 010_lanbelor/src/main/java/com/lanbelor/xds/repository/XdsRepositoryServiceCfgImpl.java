/*
 * Configures the XDS repository service. The static block runs once, when the class is first
 * loaded, and calls init on each class-model group it depends on: SOAP, security, XDS handlers,
 * the three caches, the audit client and ETS. Only then does it register its own services.
 */
package com.lanbelor.xds.repository;

import com.lanbelor.atna.client.susi.COBClassModelAuditClient;
import com.lanbelor.cache.COBClassModelDBCache;
import com.lanbelor.cache.COBClassModelInfinispanCache;
import com.lanbelor.cache.COBClassModelMemCache;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.ets.COBClassModelETS;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.lanbelor.xds.COBClassModelXDS;

public class XdsRepositoryServiceCfgImpl extends SusiCfgImpl {
	
	// uid of class, if setup has been changed
	private static final long serialVersionUID = 1L;
	
	static {
		COBClassModelSoap.init();			// com.lanbelor.susi.soap.base
		
		COBClassModelSecurity.init();
		
		// + handlers
		COBClassModelXDS.init();
		// - handlers
		
		// + handlers
		COBClassModelDBCache.init();
		// - handlers

		// + handlers
		COBClassModelMemCache.init();
		// - handlers

		// + handlers
		COBClassModelInfinispanCache.init();
		// - handlers

		COBClassModelAuditClient.init();

		COBClassModelETS.init();

		// ! register http, soap
		COBClassModel.instance().addClassDef("SpiritXDSRepository", SusiHttpService.class, "XDS Repository HTTP Service");
		// These two registrations bind the names SpiritXDSRepository and XdsRepositoryService to
		// the HTTP and SOAP service classes, with a description for each. Both run after every
		// init call above, within the same class load.
		COBClassModel.instance().addClassDef("XdsRepositoryService", XdsRepositoryService.class, "XDS Repository SOAP Service");
	}

}
