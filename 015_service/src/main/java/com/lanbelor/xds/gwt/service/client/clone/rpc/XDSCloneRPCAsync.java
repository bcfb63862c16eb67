/*
 * Async counterpart of XDSCloneRPC: each method takes an AsyncCallback in place of a return value,
 * so callers cast the Object passed to onSuccess to int[] or String[].
 */
package com.lanbelor.xds.gwt.service.client.clone.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface XDSCloneRPCAsync 
{
  public void startClone( 
      String pattern, 
      String sourceRegistryUrl, String sourceRepositoryUrl,
      String targetRepositoryUrl, String targetRegistryUrl, 
      boolean xua, AsyncCallback callback);
  public void stopClone( AsyncCallback callback );
  public void continueClone( AsyncCallback callback );
  public void getNumOfPatients( AsyncCallback callback );
  public void getErrors( AsyncCallback callback );  
}
