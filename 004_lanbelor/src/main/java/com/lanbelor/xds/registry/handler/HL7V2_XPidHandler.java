/*
 * Handles an HL7 v2 patient identity change message by reading the identifiers from its PID and
 * MRG segments, checking how many there are, and passing the new and previous identifiers to
 * XPidEvent.linkPatient. classLoaded must run before any message is handled, because it builds the
 * two resolvers, looks up the WSE configuration object and reads the database flag that
 * _executeHL7V2 depends on. When the flag is set, the four identifiers are also written to the
 * xpid table before the event runs. The message ID, sender, receiver and remote address are cached
 * in the transaction data under XPID_ keys, and the handler then reports success and lets the
 * chain continue.
 */
package com.lanbelor.xds.registry.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Client;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2MRGResolver;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2PIDResolver;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.impl.misc.xpid.XPidEvent;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.lanbelor.xds.utils.handler.XDSHL7V2Handler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;

import org.w3c.dom.Element;

public class HL7V2_XPidHandler extends XDSHL7V2Handler {

  /**
   * The two resolvers and cfgWse stay null until classLoaded creates or finds them, and
   * isStoreInDatabase stays false unless the handler configuration turns it on.
   */
  private V2PIDResolver pidR = null;
  private V2MRGResolver mrgR = null;
  private WSE cfgWse = null;
  private boolean isStoreInDatabase = false;

  @Override
  protected STLActor _getActor() {
    return STLActor.XdsRegistry;
  }

  @Override
  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
    this.pidR = new V2PIDResolver();
    this.pidR.afterInitCS();
    this.mrgR = new V2MRGResolver();
    this.mrgR.afterInitCS();
    // Looks up the WSE configuration object among the handler's configured objects; linkPatient
    // later receives it as its first argument.
    this.cfgWse = (WSE) handler().filter().findObject(new COBIteratorFilterClass(WSE.class), false, true);

    this.isStoreInDatabase = handler().getAttrValBool(ConfigKeys.isStoreInDatabase, false);
  }

  @Override
  protected HandlerTerminationCondition _executeHL7V2(V2TransactionInstance trans, IdentC ident) throws Exception {
    trans.stl().startPart(this.getClass(), "start XPID Event.");
    // Each resolver returns the identifier list for its segment; these lists are logged and then
    // checked by position below.
    List<String> pidL = pidR.resolveValueList(trans.data(), null, trans.stl());
    List<String> mrgL = mrgR.resolveValueList(trans.data(), null, trans.stl());
    trans.stl().debug("PID Segment patientID's:" + pidL);
    trans.stl().debug("MRG Segment patientID's:" + mrgL);

    // The PID list must hold exactly two entries: index 0 is the new XAD-PID and index 1 is the
    // local patient ID, so one or three entries are both rejected.
    if (pidL.size() != 2)
      throw new SException(SExceptionInfoHL7V2Client.UnableToReadDataFromMessage,
              "PID-Segment: dosn't contain the right amount of id's which must be 2."
              + " These Values are the 'new XAD-PID' and  the 'local patient ID'.",
              handler().buildCfgHierarchyInfo());
    // MRG must hold one or two entries; an empty list or more than two ends processing with an
    // SException before anything is stored.
    if (mrgL.size() < 1 || mrgL.size() > 2)
      throw new SException(SExceptionInfoHL7V2Client.UnableToReadDataFromMessage,
              "A single MRG segment shall include one or two identifiers in MRG-1 ('previous XAD-PID','subsumed local patient ID')",
              handler().buildCfgHierarchyInfo());
    XPidEvent event = new XPidEvent();
    String newXADPid = pidL.get(0);
    String newSourcePatientID = pidL.get(1);
    String oldXADPid = mrgL.get(0);
    // With a single MRG entry the subsumed local ID falls back to the new local ID; for example,
    // PID [N, L] with MRG [P] gives old source L.
    String oldSourcePatientID = mrgL.size() > 1 ? mrgL.get(1) : newSourcePatientID;

    // Any failure while storing, including a failed connection or insert, is only logged as a
    // warning, so the link event still runs afterwards.
    if (this.isStoreInDatabase) {
      PreparedStatement ps = null;
      try {
        trans.stl().startPart(this.getClass(), "DB_Store_XPID");
        trans.stl().info("Storing XPID in xdsreg.xpid database table");
        String sql = "INSERT INTO xpid SET newxad= ?, newsource=?, oldxad=?, oldsource=?";
        ps = ident.prepareStatement(ident.getRegistryModifyDBConnection(), sql);
        ps.setString(1, newXADPid);
        ps.setString(2, newSourcePatientID);
        ps.setString(3, oldXADPid);
        ps.setString(4, oldSourcePatientID);
        trans.stl().debug("SQL: " + sql + "\n [" + newXADPid + "," + newSourcePatientID + "," + oldXADPid + "," + oldSourcePatientID + "]");
        int i = ps.executeUpdate();
        trans.stl().debug("update DB outcome = " + i);
      } catch (Exception e) {
        trans.stl().warn(e);
      } finally {
        try {
          if (ps != null) ident.closeStatement(ps);
        } catch (SQLException e) {
          trans.stl().error(e);
        }
        trans.stl().stopActPart();
      }
    }

    String MessageId = trans.data().rqMsgID();
    // Sender and receiver are each built as facility and application joined by a pipe; for
    // example, facility FAC and application APP give "FAC|APP".
    String SourceUserID = trans.data().rqSndFac() + "|" + trans.data().rqSndApp();
    String DestinationUserID = trans.data().rqRecFac() + "|" + trans.data().rqRecApp();
    String SourceIP = trans.data().rqRemoteAddress();

    trans.data().storeCachedObject("XPID_MSH10", MessageId);
    // The Base64 copy encodes the UTF-8 bytes of the message ID; for example, "abc" becomes
    // "YWJj".
    trans.data().storeCachedObject("XPID_MSH10_B64", Base64.getEncoder().encodeToString(MessageId.getBytes("UTF-8")));
    trans.data().storeCachedObject("XPID_SOURCEID", SourceUserID);
    trans.data().storeCachedObject("XPID_DESTINATIONID", DestinationUserID);
    trans.data().storeCachedObject("XPID_SOURCEIP", SourceIP);

    Element[] assertions = null;

    // The four identifiers are passed in the same order in which they were extracted from PID and
    // MRG, with assertions still null.
    event.linkPatient(cfgWse, assertions, newXADPid, newSourcePatientID, oldXADPid, oldSourcePatientID, ident, trans);

    trans.data().setSuccessRsp();
    // Ends the "start XPID Event." log part that was opened at the beginning of this method.
    trans.stl().stopActPart();
    trans.data().setSuccessRsp();
    return HandlerTerminationCondition.CONTINUE;
  }

  @Override
  protected int _getDefaultTransationTimeoutSec() {
    return TransationTimeoutSecNotSet;
  }
}
