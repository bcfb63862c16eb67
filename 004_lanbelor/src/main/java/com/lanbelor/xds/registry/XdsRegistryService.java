/*
 * Starts the registry SOAP service: the base service starts first, then a logging part for license
 * enforcement is opened, the XDS product license is enforced only when the com.lanbelor.ELC system
 * property is true, and the part is closed even if enforcement throws.
 */
package com.lanbelor.xds.registry;

import com.lanbelor.license.LicenseEnforcer;
import com.lanbelor.license.values.Product;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.service.XdsService;

// @xds-classdef xds 'short-name'='XDS Registry SOAP Service'
public class XdsRegistryService extends XdsService
{
  private static final long serialVersionUID = 1L;

  @Override protected void serviceStart(STL stl) throws Throwable
  {
    super.serviceStart(stl);

    System.out.println("Now Start the XDS Registry Service");
    stl.startPart(getClass(),"LicenseEnforcement");
    try
    {
      // An unset property falls back to "false", and parseBoolean treats anything but a
      // case-insensitive "true" as false, so "yes" leaves enforcement off.
      boolean ELC = Boolean.parseBoolean(System.getProperty("com.lanbelor.ELC", Boolean.FALSE.toString()));
      if (ELC == false)
      {
        stl.info("2) No LicenseEnforcer active.");
      }else
      {
        stl.info("Start LicenseEnforcer.");
        LicenseEnforcer.enforceProduct(Product.XDS, stl);
      } // if
    }finally
    {
      stl.stopActPart();
    } // try
  } // serviceStart
} // XdsRegistryService
