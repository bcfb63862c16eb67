package com.lanbelor.xds.gwt.service.server.login;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.xds.gwt.service.client.login.rpc.LoginRPC;
import com.lanbelor.xds.gwt.service.server.attach.XdsInit;

/**
 * Checks the console's user and password against the settings (xds_servlet.properties, keys
 * console_user and console_password). The client takes the empty string as success and shows
 * any other answer as the error.
 */
public class LoginRPCImpl extends RemoteServiceServlet implements LoginRPC {

	public String getLogin(String user, String pass) {
		XdsInit init = new XdsInit();
		String cfgUser = init.getProperty("console_user", null);
		String cfgPass = init.getProperty("console_password", "");
		if (cfgUser == null)
			return "no console user configured (console_user in xds_servlet.properties)";
		if (cfgUser.equals(user) && cfgPass.equals(pass))
			return "";
		return "wrong user or password";
	}
}
