/*
 * Publish handler that reuses DSubBrokerHandler unchanged, including its timeout default.
 */
package com.lanbelor.xds.dsub.handler;

public class DSubPublishHandler
extends
  DSubBrokerHandler
{
 //================================================================================================
}
