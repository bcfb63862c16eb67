/*
 * Registers the class models this registry configuration depends on when the class is initialized.
 * The static block initializes the SOAP, security, XDS, cache, audit and HL7 models, adds two
 * application class definitions, and then sets up the stored-query filter configurations.
 */
package com.lanbelor.xds.registry;

import com.lanbelor.atna.client.susi.COBClassModelAuditClient;
import com.lanbelor.cache.COBClassModelDBCache;
import com.lanbelor.cache.COBClassModelInfinispanCache;
import com.lanbelor.cache.COBClassModelMemCache;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.hl7.v2.srv.COBClassModelHL7V2Server;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.lanbelor.xds.COBClassModelXDS;
import com.lanbelor.xds.impl.misc.rtm.StoredQueryFilterCfg;
import com.lanbelor.xds.impl.misc.rtm.StoredQueryXPathFilterCfg;

public class XdsRegistryServiceCfgImpl extends SusiCfgImpl
{
  private static final long serialVersionUID = 1L;

  /**
   * Because it is a static initializer, registration happens once per class loader, before any
   * instance is built or any static member is used.
   */
  static
  {
    COBClassModelSoap.init();
    COBClassModelSecurity.init();
    COBClassModelXDS.init();
    COBClassModelDBCache.init();
    COBClassModelMemCache.init();
    COBClassModelInfinispanCache.init();
    COBClassModelAuditClient.init();
    COBClassModelHl7Client.init();
    COBClassModelHL7V2Server.init();
    // Application-specific:
    COBClassModel.instance().addClassDef("SpiritXDSRegistry",SusiHttpService.class,"XDS Registry HTTP Service");
    COBClassModel.instance().addClassDef("XdsRegistryService",XdsRegistryService.class,"XDS Registry SOAP Service"); // @xds-classdef xds
    StoredQueryFilterCfg.init();
    StoredQueryXPathFilterCfg.init();
  } // static
} // XdsRegistryServiceCfgImpl
