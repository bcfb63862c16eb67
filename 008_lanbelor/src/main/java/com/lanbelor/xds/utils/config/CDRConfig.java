/*
 * Holds the CDR cache-format and database-type codes read by XDSConfig, plus the query endpoint
 * resolved from the CDMEndpointQuery key.
 */
package com.lanbelor.xds.utils.config;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.translog.log.msg.STL;

/**
 * Klasse für relevante Konfigurationsdaten.
 */
public class CDRConfig {

  public static final int CdrXmlCacheFormat = 1;

  public static final int CdrJsonCacheFormat = 2;

  public static final int CdrJsonXmlCacheFormat = 4;

  public static final int ElasticJsonXmlCacheFormat = 6;

  public static final int DbTypeCDR = 1;

  public static final int DbTypeSQL = 2;

  private WSE cdrWSE = null;

  public WSE getCdrWSE() throws Exception {
    if (cdrWSE == null) {
      throw new Exception("Internal Error: CDRConfig not initialised");
    }

    return cdrWSE;
  }

  /**
   * With a null handler or an unresolved key the constructor returns early and leaves cdrWSE null,
   * so getCdrWSE throws. stl is used only once an endpoint is found.
   */
  public CDRConfig(final SusiHandler handler, final STL stl) throws CodeSystemException {
    CodeObject CDMEndpointQuery = null;
    if (handler != null) {
      CDMEndpointQuery = handler.filter().resolveHierarchical(ConfigKeys.CDMEndpointQuery);
    }
    if (CDMEndpointQuery == null) {
      return;
    }

    cdrWSE = (WSE) CDMEndpointQuery;

    stl.debug("InitCDRConfig:" + cdrWSE);
  }

}
