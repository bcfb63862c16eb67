/*
 * Switches background threads on or off with the cluster coordinator role.
 */
package com.lanbelor.xds.srv.tools;

/** interface for jgroups */
public interface JGroupListener {

  public void startStopBackgroundThreads(boolean start,Object ident);
}
