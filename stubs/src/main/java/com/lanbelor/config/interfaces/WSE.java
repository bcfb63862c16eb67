/*
 * Stand-in for the maker's configuration interfaces (com.lanbelor.config), which no registry
 * serves: a configured web-service endpoint.
 */
package com.lanbelor.config.interfaces;

import java.net.MalformedURLException;
import java.net.URL;

public interface WSE
{
	String url();

	URL URL() throws MalformedURLException;
}
