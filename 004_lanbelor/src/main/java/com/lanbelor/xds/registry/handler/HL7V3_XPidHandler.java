/*
 * Handles an HL7 v3 PRPAIN201304UV02 duplicates-resolved message that arrives over SOAP and links
 * the surviving patient to the replaced one. Identifiers are taken by position: the first patient
 * ID is the new XAD-PID and the second is the local ID, while the first and second replacement IDs
 * are the previous XAD-PID and the subsumed local ID. After caching the message metadata under
 * XPID_ keys, the handler gets the assertion elements for the configured WSE, calls
 * XPidEvent.linkPatient and sets an acknowledgement as the SOAP response. classLoaded must have
 * set cfgWse before any message is handled.
 */
package com.lanbelor.xds.registry.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.extractor.DuplicatesResolvedExtractor;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.impl.misc.xpid.DuplicatesResolvedACKCreator;
import com.lanbelor.xds.impl.misc.xpid.XPidEvent;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;

import java.util.Base64;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HL7V3_XPidHandler extends XDSSoapHandler {

  private WSE cfgWse = null;

  @Override
  protected STLActor _getActor() {
    return STLActor.XdsRegistry;
  }

  @Override
  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
    this.cfgWse = (WSE) handler().filter().findObject(new COBIteratorFilterClass(WSE.class), false, true);
  }

  @Override
  protected int _getDefaultTransationTimeoutSec() {
    return TransationTimeoutSecNotSet;
  }

  @Override
  protected HandlerTerminationCondition _executeSOAP(XdsTransactionInstance trans, IdentC ident) throws Exception {
    // Identifiers that the message does not supply stay null and are passed to linkPatient as
    // null.
    XPidEvent event = new XPidEvent();
    String newXADPid = null;
    String newSourcePatientID = null;
    String oldXADPid = null;
    String oldSourcePatientID = null;
    try {
      // Any parse failure, including a body that is not a PRPAIN201304UV02, is caught below and
      // rethrown as a generic Exception with the cause attached.
      PRPAIN201304UV02 v3Message = (PRPAIN201304UV02) MarshallerProvider.getPixManagerUnmarshaller()
          .unmarshal(trans.data().soapRqBodyRootElem());
      List<II> patIds = DuplicatesResolvedExtractor.extractPatient(v3Message).getId();
      if (patIds != null) {
        // Positions decide meaning: with patient IDs [A, B], A becomes the new XAD-PID and B the
        // local ID, while a single entry leaves the local ID null.
        if (patIds.size() > 0)
          newXADPid = new PatIdImpl(patIds.get(0).getExtension(), patIds.get(0).getRoot(), null).getXdsCX();
        if (patIds.size() > 1)
          newSourcePatientID = new PatIdImpl(patIds.get(1).getExtension(), patIds.get(1).getRoot(), null).getXdsCX();
      }
      List<II> donorIds = DuplicatesResolvedExtractor.extractReplacementIDs(v3Message);
      if (donorIds != null) {
        if (donorIds.size() > 0)
          oldXADPid = new PatIdImpl(donorIds.get(0).getExtension(), donorIds.get(0).getRoot(), null).getXdsCX();
        if (donorIds.size() > 1)
          oldSourcePatientID = new PatIdImpl(donorIds.get(1).getExtension(), donorIds.get(1).getRoot(), null).getXdsCX();

      }
    } catch (Exception e) {
      throw new Exception("Unable to parse the incoming message", e);
    }
    // If the message has no second replacement ID, the subsumed local ID falls back to the new
    // local ID; that value may itself be null when only one patient ID was given.
    if (oldSourcePatientID == null)
      oldSourcePatientID = newSourcePatientID;

    // Cache message and endpoint info in the transaction data
    trans.data().storeCachedObject("XPID_MSH10", trans.data().soapRqMsgID());
    trans.data().storeCachedObject("XPID_MSH10_B64", Base64.getEncoder().encodeToString(trans.data().soapRqMsgID().getBytes("UTF-8")));

    trans.data().storeCachedObject("XPID_SOURCEID", trans.data().replyTo());
    trans.data().storeCachedObject("XPID_DESTINATIONID", trans.data().httpRq().getRequestURL().toString());
    trans.data().storeCachedObject("XPID_SOURCEIP", trans.data().httpRq().getRemoteAddr());

    // Assertion elements are fetched for the same WSE that is handed to linkPatient alongside
    // them.
    Element[] assertions = trans.assertionElements4WSE(cfgWse);

    event.linkPatient(cfgWse, assertions, newXADPid, newSourcePatientID, oldXADPid, oldSourcePatientID, ident, trans);

    // The acknowledgement is built only after linkPatient returns normally, so a failure there
    // produces no success response.
    Document outBound = DuplicatesResolvedACKCreator.createSuccessAcknowledgement(trans.data().soapRqBodyRootElem());
    trans.data().createSetSoapRsp(outBound.getDocumentElement(), trans.stl());

    return HandlerTerminationCondition.CONTINUE;
  }
}
