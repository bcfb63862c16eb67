package com.lanbelor.xds.srv.tools;

import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLFacSoap;
import com.lanbelor.translog.soap.STLSoap;

/**
 * inits the STL( SpiritTranslog ) for audit logging
 */

public class STLTool {
  private static STLFacSoap stl = null;
  static {

    // log instances are bound to the current thread name
    stl = new STLFacSoap(STLType.Backend,
                         STLDevice.SpiritXDS,
                         STLActor.XDS, STLActorInstance.ActorInstance_Unkown,
                         STLAction.initAction_ReceivingHTTP,
                         new STLCurrentThreadPolicy("HALLO") {
      public String key() {
        // Threads with the same name share one log, and a thread that is renamed no longer finds
        // the log it created.
        return Thread.currentThread().getName();
      }

      public String getCurrentThreadPolicyID(STLDevice device, STLActor actor, STLAction action) {
        return key();
      }
    });
  }

  public static void createHTTPLog(String name) {
    _createLog(name, (String) STLAction.initAction_ReceivingHTTP.value(), STLType.Backend);
  }

  public static void createInitLog(String name) {
    _createLog(name, (String) STLAction.Action_InitServletService.value(), STLType.Backend);
  }

  public static void createDaemonLog(String name, String action) {
    // action is free text here, while createHTTPLog and createInitLog use fixed actions.
    _createLog(name, action, STLType.Daemon);
  }

  private static STLSoap _createLog(String instanceName, String action, STLType stltype) {
    // Every call makes a new instance. A reInit failure is logged on that instance, and the
    // instance is still returned.
    STLSoap stlsoap = stl.instantiate();
    try {
      stlsoap.reInit(null, null, null, new STLActorInstance(instanceName), new STLAction(action),
                     null);
    }
    catch (Exception e1) {
      stlsoap.error(e1);
    }
    return stlsoap;
  }

  /** returns the log of the current thread; if there is none, a new STL object is created
   * @return STLSoap
   */
  public static STLSoap getLog(String name) {
    STLSoap soap = stl.instanceCurrentThread();
    // Null means the current thread has no log yet.
    if (soap == null) {
      if (name == null) {
        // Without a name, the thread name serves as both the actor instance and the action.
        name = Thread.currentThread().getName();
      }
      System.out.println("CREAT NEW getLog:" + soap + " name:" + name);
      soap = _createLog(name, name, null);
    }
    return soap;
  }


  /** returns the log of the current thread; if there is none, a new STL object is created
 * @return STLSoap
 */
  public static STLSoap getLog() {
    return getLog(null);
  }

  public static void closeLog() {
    // Does nothing when the thread has no log, so it may be called in a finally block even if no
    // log was created.
    STLSoap soap = stl.instanceCurrentThread();
    if (soap != null) {
      soap.commitCatched();
    }
  }

}
