/*
 * Inherits all behaviour from XdsService unchanged, giving the class model a distinct type to
 * register as XdsDsubService.
 */
package com.lanbelor.xds.dsub;

import com.lanbelor.xds.service.XdsService;

public class XdsDsubService
  extends
    XdsService
{
  //================================================================================================
  private static final long serialVersionUID = 1L;
  //================================================================================================
}
