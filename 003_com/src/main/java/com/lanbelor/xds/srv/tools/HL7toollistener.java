/*
 * Receives HL7 patient create, merge and link events for a domain. HL7tool first calls
 * startHLv2Transaction and passes its result to the event method. It then passes that result to
 * stopHLv2Transaaction on success, or to stopFailedHLv2Transaaction with the exception on failure.
 * An implementation can therefore keep per-call state in that object.
 */
package com.lanbelor.xds.srv.tools;

/** interface for all hl7 messages that needs an update to the db handler */
public interface HL7toollistener {

  public Object startHLv2Transaction(String domain) throws Exception;
  public void stopHLv2Transaaction(Object userarg) throws Exception;
  public void stopFailedHLv2Transaaction(Object userarg,Exception e) throws Exception;

  public void HL7CreatePatientEvent(Object userArgFromStartTransaction,
                                    String xadPatID,
                                    String sourcePatientID) throws Exception;

  public void HL7MergePatientEvent(Object userArgFromStartTransaction,
                                   String newFullPatID,
                                   String oldFullPatID) throws Exception;

  public void HL7LinkLocalPatientEvent(Object userArgFromStartTransaction,
                                       String newXADPid,
                                       String newSourcePatientID,
                                       String oldXADPid,
                                       String oldSourcePatientID) throws Exception;
}
