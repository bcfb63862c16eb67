/*
 * Broker handler that keeps all DSubBrokerBaseHandler behaviour but overrides only the default
 * transaction timeout.
 */
package com.lanbelor.xds.dsub.handler;

import com.lanbelor.xds.impl.misc.dsub.DSubBrokerBaseHandler;

public class DSubBrokerHandler
  extends
    DSubBrokerBaseHandler
{
  //================================================================================================
  @Override
  protected int _getDefaultTransationTimeoutSec()
  {
    // Returns the base class constant TransationTimeoutSecNotSet instead of a count of seconds.
    return TransationTimeoutSecNotSet;
  }
  //================================================================================================
}
