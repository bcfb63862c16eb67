/*
 * Stand-in for the maker's configuration interfaces (com.lanbelor.config), which no registry
 * serves: a configured web-service endpoint (URL plus HTTP header properties).
 */
package com.lanbelor.config.interfaces;

import java.net.MalformedURLException;
import java.net.URL;

public interface WSE
{
	String url();

	URL URL() throws MalformedURLException;

	/** The HTTP header properties sent with each request to this endpoint. */
	WSEConnectProperties connectionProperties();
}
