package com.lanbelor.xds.repository;

import com.lanbelor.xds.service.XdsService;

/**
 * Adds nothing to XdsService; it gives the SOAP service its own registrable class.
 */
public class XdsRepositoryService extends XdsService {
	// uid of class, if setup has been changed
	private static final long serialVersionUID = 1L;
}
