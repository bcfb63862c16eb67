/*
 * Receives login outcomes from Login, which calls onSuccess after an empty-string reply.
 */
package com.lanbelor.xds.gwt.service.client.login;

public interface LoginListener {

	void onSuccess();
	void logout();

}
