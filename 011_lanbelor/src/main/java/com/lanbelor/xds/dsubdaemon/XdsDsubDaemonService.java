/*
 * Gives the daemon's SOAP service its own class, inheriting all behaviour from XdsService.
 */
package com.lanbelor.xds.dsubdaemon;

import com.lanbelor.xds.service.XdsService;

public class XdsDsubDaemonService extends XdsService 
{
	private static final long serialVersionUID = 1L;

}
