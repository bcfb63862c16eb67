/*
 * Prepares the class model when the class is loaded. A static block initialises the soap,
 * security, XDS, cache and audit client class models, then registers an HTTP service and the SOAP
 * service class under the names used to look them up.
 */
package com.lanbelor.xds.dsubdaemon;

import com.lanbelor.atna.client.susi.COBClassModelAuditClient;
import com.lanbelor.cache.COBClassModelDBCache;
import com.lanbelor.cache.COBClassModelInfinispanCache;
import com.lanbelor.cache.COBClassModelMemCache;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.lanbelor.xds.COBClassModelXDS;

public class XdsDsubDaemonServiceCfgImpl extends SusiCfgImpl
{
	private static final long serialVersionUID = 1L;
	/**
	 * Runs once, when the class is first initialised, after the superclass's static initialiser.
	 * Both addClassDef calls come last, after every init call.
	 */
	static 
	{
		//ATTENTION : SusiCfgImpl.static will be executed here automatically -> no need to call it again !
		
		//security, soap
		COBClassModelSoap.init();
		COBClassModelSecurity.init();
		COBClassModelXDS.init();
		
		//db + memong cache
		COBClassModelDBCache.init();
		COBClassModelMemCache.init();
		COBClassModelInfinispanCache.init();
		
		//audit client
		COBClassModelAuditClient.init();
	
		//add service definitions
		COBClassModel.instance().addClassDef("SpiritXDSDsubDaemon", SusiHttpService.class, "XDS Dsub HTTP Service");
		COBClassModel.instance().addClassDef("XdsDsubDaemonService", XdsDsubDaemonService.class, "XDS Dsub SOAP Service");
	}
}
