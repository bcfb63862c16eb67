/*
 * Declares the synchronous GWT RPC service for the clone run: start with the pattern, the source
 * and target URLs and the XUA flag, stop, continue, and two polls for patient counts and error
 * messages. Util lazily builds one async proxy, points it at the module base URL plus
 * "XDSCloneRPC", and every caller shares it.
 */
package com.lanbelor.xds.gwt.service.client.clone.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface XDSCloneRPC extends RemoteService 
{
  public void startClone( 
      String pattern, 
      String sourceRegistryUrl, String sourceRepositoryUrl, 
      String targetRepositoryUrl, String targetRegistryUrl, 
      boolean xua ) throws Exception;
  public void stopClone() throws Exception;
  public void continueClone() throws Exception;
  public int[] getNumOfPatients() throws Exception;
  public String[] getErrors() throws Exception;

  public static class Util
  {

    private static XDSCloneRPCAsync instance;

    public static XDSCloneRPCAsync getInstance()
    {
      if ( instance == null )
      {
        instance = GWT.create( XDSCloneRPC.class );
        ServiceDefTarget target = (ServiceDefTarget) instance;
        target.setServiceEntryPoint( GWT.getModuleBaseURL() + "XDSCloneRPC" );
      }
      return instance;
    }

  }

}
