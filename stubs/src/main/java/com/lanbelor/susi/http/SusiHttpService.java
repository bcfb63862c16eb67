/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * HTTP container of a deployable's SOAP services (attributes host and port for the server).
 */
package com.lanbelor.susi.http;

import com.lanbelor.susi.core.service.SusiService;

public class SusiHttpService extends SusiService
{
	private static final long serialVersionUID = 1L;
}
