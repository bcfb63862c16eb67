/*
 * Its static initializer runs once, when the class is first loaded. It initializes the SOAP,
 * security, XDS, database, memory, Infinispan cache and audit class models, then registers two
 * class definitions in the shared COBClassModel instance.
 */
package com.lanbelor.xds.dsub;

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

public class XdsDsubServiceCfgImpl
  extends
    SusiCfgImpl
{
  //================================================================================================
  private static final long serialVersionUID = 1L;
  //================================================================================================
  static
  {
    COBClassModelSoap     .init();
    COBClassModelSecurity .init();
    COBClassModelXDS      .init();
    COBClassModelDBCache  .init();
    COBClassModelMemCache .init();
    
    COBClassModelInfinispanCache.init();
    
    COBClassModelAuditClient.init();
    
    // These registrations run after every init call above. SpiritXDSDsub maps to the generic
    // SusiHttpService, and XdsDsubService maps to the local SOAP service type.
    COBClassModel.instance().addClassDef("SpiritXDSDsub", SusiHttpService.class, "XDS Dsub HTTP Service");
    COBClassModel.instance().addClassDef("XdsDsubService", XdsDsubService.class, "XDS Dsub SOAP Service");
  }
}
