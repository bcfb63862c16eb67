/*
 * Fans HL7 patient events out to registered listeners. addHL7Listener puts a listener in a static
 * list and, on the first add, registers a new HL7tool with XdsPatientDBHandle, which then calls
 * the merge, create and link methods. Each of these opens a daemon log for the thread, cuts the
 * domain to its first "&"-delimited part, and runs every listener in turn inside a start/stop
 * transaction pair. A listener failure goes to that listener's failed-stop call and is rethrown,
 * and the thread log is committed in finally.
 */
package com.lanbelor.xds.srv.tools;

import com.lanbelor.xds.srv.tools.log.SysOut;
import com.melvitro.hl7.applications.xds.XDSRegistryMergePatListener;
import com.melvitro.hl7.applications.xds.XdsPatientDBHandle;

import java.util.Enumeration;
import java.util.Vector;

/** hub for all hl7 messages */
public class HL7tool implements XDSRegistryMergePatListener {
  private static final SysOut sysLog = SysOut.getInstance("XDS3");

  /**
   * Static, so the one instance registered with XdsPatientDBHandle sees listeners added later
   * through the static methods.
   */
  private static Vector<HL7toollistener> listenerV = new Vector<HL7toollistener>();

  public void XDSMergePatientEvent(String domain, String newFullPatID, String oldFullPatID) throws Exception {
    try {
      STLTool.createDaemonLog("HL7", "XDSMergePatientEvent");

      domain = _getPatientDomain(domain);
      sysLog.debug("XDSMergePatientEvent called (domain:" + domain + " newFullPatID:" + newFullPatID +
                   " oldFullPatID:" + oldFullPatID);
      Enumeration<HL7toollistener> en = listenerV.elements();
      while (en.hasMoreElements()) {
        HL7toollistener listener = en.nextElement();
        // The returned object is handed back unchanged to the event and stop calls, so each
        // listener keeps its own transaction state.
        Object userarg = listener.startHLv2Transaction(domain);
        try {
          listener.HL7MergePatientEvent(userarg, newFullPatID, oldFullPatID);
          listener.stopHLv2Transaaction(userarg);
        }
        catch (Exception e) {
          listener.stopFailedHLv2Transaaction(userarg, e);
          // Rethrowing ends the loop. Listeners after the failing one get no event, while those
          // before it have already stopped their transactions.
          throw e;
        }
      }
    }
    finally {
      // Commits the current thread's log opened above, after a failure as well as on success.
      STLTool.closeLog();
    }
  }

  public void XDSCreatePatientEvent(String domain, String xadPatID, String sourcePatientID) throws
      Exception {
    try {
      STLTool.createDaemonLog("HL7", "XDSCreatePatientEvent");

      domain = _getPatientDomain(domain);
      sysLog.debug("XDSCreatePatientEvent called (domain:" + domain + " xadPatID:" + xadPatID);
      Enumeration<HL7toollistener> en = listenerV.elements();
      while (en.hasMoreElements()) {
        HL7toollistener listener = en.nextElement();
        sysLog.debug("next HL7toollistener:" + listener);
        Object userarg = listener.startHLv2Transaction(domain);
        try {
          listener.HL7CreatePatientEvent(userarg, xadPatID, sourcePatientID);
          listener.stopHLv2Transaaction(userarg);
        }
        catch (Exception e) {
          listener.stopFailedHLv2Transaaction(userarg, e);
          throw e;
        }
      }
    }
    finally {
      STLTool.closeLog();
    }
  }


  /** extracts the domain from a "&domain&..." value */
  private String _getPatientDomain(String domain) {
    // Examples: "&DOM&ISO" gives "DOM", "&DOM" gives "DOM", " DOM " gives "DOM" after the trim,
    // and null or "" comes back unchanged.
    if (domain == null || domain.length() == 0) {
      return domain;
    }
    domain = domain.trim();
    if (!domain.startsWith("&")) {
      return domain;
    }

    String ndomain = domain.substring(1);
    int index = ndomain.indexOf("&");
    if (index == -1) {
      return ndomain;
    }
    ndomain = ndomain.substring(0, index);
    return ndomain;
  }

  public void XDSLinkLocalPatientEvent(String domain,
                                       String newXADPid,
                                       String newSourcePatientID,
                                       String oldXADPid,
                                       String oldSourcePatientID) throws Exception {
    try {
      STLTool.createDaemonLog("HL7", "XDSLinkLocalPatientEvent");

      domain = _getPatientDomain(domain);
      sysLog.debug("XDSLinkLocalPatientEvent called (domain:" + domain + " newXADPid:" + newXADPid +
                   " newSourcePatientID:" + newSourcePatientID + " oldXADPid:" + oldXADPid +
                   " oldSourcePatientID:" + oldSourcePatientID);

      Enumeration<HL7toollistener> en = listenerV.elements();
      while (en.hasMoreElements()) {
        HL7toollistener listener = en.nextElement();
        sysLog.debug("next HL7toollistener:" + listener);
        Object userarg = listener.startHLv2Transaction(domain);
        try {
          listener.HL7LinkLocalPatientEvent(userarg, newXADPid, newSourcePatientID, oldXADPid,
                                            oldSourcePatientID);
          listener.stopHLv2Transaaction(userarg);
        }
        catch (Exception e) {
          listener.stopFailedHLv2Transaaction(userarg, e);
          throw e;
        }
      }
    }
    finally {
      STLTool.closeLog();
    }
  }

  /**
   * Set after the first add, so only one HL7tool is registered with XdsPatientDBHandle however
   * many listeners are added.
   */
  private static boolean done = false;

  public static void addHL7Listener(HL7toollistener listener) {
    // Duplicates are ignored, so a listener receives each event once.
    if (listenerV.contains(listener)) {
      return;
    }
    listenerV.addElement(listener);
    if (!done) {
      XdsPatientDBHandle.addXDSPatMergeListener(new HL7tool());
    }
    done = true;
  }

  public static void removeHL7Listener(HL7toollistener listener) {
    // Removing the last listener leaves the registered HL7tool in place, and events then reach no
    // listener.
    listenerV.removeElement(listener);
  }

  

}
