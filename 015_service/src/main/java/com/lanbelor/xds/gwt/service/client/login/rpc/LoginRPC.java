/*
 * Declares a GWT RPC login call that takes a user and a password and returns a String, plus a Util
 * holder that builds the matching async proxy on demand.
 */
package com.lanbelor.xds.gwt.service.client.login.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface LoginRPC extends RemoteService {

	 String getLogin(String user, String pass);

    /**
     * Utility/Convenience class.
     * Use LoginRPC.Util.getInstance() to access static instance of LoginRPCAsync
     */
    public static class Util {
        private static LoginRPCAsync instance;

        /**
         * The first call creates the proxy and binds it to the module base URL plus LoginRPC.
         * Later calls return the same cached instance.
         */
        public static LoginRPCAsync getInstance(){
            if (instance == null) {
                instance = (LoginRPCAsync) GWT.create(LoginRPC.class);
                ServiceDefTarget target = (ServiceDefTarget) instance;
                target.setServiceEntryPoint(GWT.getModuleBaseURL() + "LoginRPC");
            }
            return instance;
        }
    }
}
