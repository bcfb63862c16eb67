/*
 * Handles an HL7 v3 PRPAIN201304UV02 merge request that arrives over SOAP. It keeps only the
 * patient identifier and the replaced identifier whose root equals the configured xdsDomain, and
 * turns each into an XDS patient ID. The message metadata and both identifiers are cached under
 * XPID_ keys, both plain and Base64-encoded, for later use by the transaction. XdsPatUtil then
 * makes sure the surviving ID exists and deletes the merged one, and an acknowledgement built from
 * the request becomes the SOAP response. A log part is opened at the start of handling and is
 * closed in a finally block whatever the outcome.
 */
package com.lanbelor.xds.registry.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Client;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.extractor.DuplicatesResolvedExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.impl.misc.xpid.DuplicatesResolvedACKCreator;
import com.lanbelor.xds.impl.misc.xpid.XdsPatUtil;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.w3c.dom.Document;

public class HL7V3_MrgHandler extends XDSSoapHandler {

  /**
   * Root OID that an identifier must carry to be used; it is read from the handler configuration
   * in classLoaded, which must run first.
   */
  private String xdsDomain = null;

  @Override
  protected STLActor _getActor() {
    return STLActor.XdsRegistry;
  }

  @Override
  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
    this.xdsDomain = this.handler().getAttrValNotNull("xdsDomain");
  }

  @Override
  protected int _getDefaultTransationTimeoutSec() {
    return TransationTimeoutSecNotSet;
  }

  @Override
  protected HandlerTerminationCondition _executeSOAP(XdsTransactionInstance trans, IdentC ident) throws Exception {
    trans.stl().startPart(this.getClass(), "start  Event.");
    try {

      // Takes the single root element of the SOAP body and unmarshals it into an HL7 v3 message
      // object.
      Message msg = MessageUnmarshaller.unmarshall(STLSoapUtil.getSingleBodyRootElem(trans.data().soapRqBodyRootElem(), true));
      if (!(msg instanceof PRPAIN201304UV02))
        throw new SException(SExceptionInfoHl7V3Client.HttpRequestFailed,
            "This Handler can only be used for HL7V3 PRPAIN201304UV02 Messages.", handler().buildCfgHierarchyInfo());

      String xdspid = null;
      List<String> tmpL = new ArrayList<>();
      // Every root is collected for the error message, and when several identifiers carry the
      // domain root, the last one wins.
      for (II id : PatientExtractor.extractPatient(msg).getId()) {
        tmpL.add(id.getRoot());
        if (xdsDomain.equals(id.getRoot())) {
          xdspid = new PatIdImpl(id.getExtension(), id.getRoot(), null).createXdsPatId();
        }
      }
      // For example, with xdsDomain 1.2.3 and roots [4.5, 6.7] the error reads "No PID with domain
      // [1.2.3] found. HL7 Message contains [4.5, 6.7]."
      if (xdspid == null)
        throw new SException(SExceptionInfoHl7V3Client.HttpRequestFailed,
            "No PID with domain [" + xdsDomain + "] found. HL7 Message contains " + tmpL + ".", handler().buildCfgHierarchyInfo());

      String xdsmrgpid = null;
      tmpL = new ArrayList<>();
      // Replacement identifiers are the IDs being merged away; they are matched against the same
      // domain rule as the patient identifier.
      List<II> donorIds = DuplicatesResolvedExtractor.extractReplacementIDs((PRPAIN201304UV02) msg);
      for (II id : donorIds) {
        tmpL.add(id.getRoot());
        if (xdsDomain.equals(id.getRoot())) {
          xdsmrgpid = new PatIdImpl(id.getExtension(), id.getRoot(), null).createXdsPatId();
        }
      }
      if (xdsmrgpid == null)
        throw new SException(SExceptionInfoHl7V3Client.HttpRequestFailed,
            "No MRG-PID with domain [" + xdsDomain + "] found. HL7 Message contains " + tmpL + ".", handler().buildCfgHierarchyInfo());

      XdsPatUtil util = new XdsPatUtil(ident);

      trans.stl().info("found patientId [" + xdspid + "]");
      System.out.println("found patientId [" + xdspid + "]");
      trans.stl().info("found mrg-patientId [" + xdsmrgpid + "]");
      System.out.println("found mrg-patientId [" + xdsmrgpid + "]");

      // Only one domain identifier per side is extracted, so the new and previous identifiers each
      // supply both the XAD and the local value.
      String newXADPid = xdspid;
      String newSourcePatientID = xdspid;
      String oldXADPid = xdsmrgpid;
      String oldSourcePatientID = xdsmrgpid;
      String MessageId = trans.data().soapRqMsgID();
      String SourceUserID = trans.data().replyTo();
      String DestinationUserID = trans.data().httpRq().getRequestURL().toString();
      String SourceIP = trans.data().httpRq().getRemoteAddr();

      trans.data().storeCachedObject("XPID_MSH10", MessageId);
      // The Base64 values encode the UTF-8 bytes of each string; for example, "abc" becomes
      // "YWJj".
      trans.data().storeCachedObject("XPID_MSH10_B64", Base64.getEncoder().encodeToString(MessageId.getBytes("UTF-8")));
      trans.data().storeCachedObject("XPID_SOURCEID", SourceUserID);
      trans.data().storeCachedObject("XPID_DESTINATIONID", DestinationUserID);
      trans.data().storeCachedObject("XPID_SOURCEIP", SourceIP);

      trans.data().storeCachedObject("XPID_localPatientId", newSourcePatientID);
      trans.data().storeCachedObject("XPID_subsumedLocalPatientId", oldSourcePatientID);

      // this is not an isolated pid-handler. Hence newXad == localdID
      // previousXADPid == subsumedLocalPatientID
      trans.data().storeCachedObject("XPID_newPatientId", newXADPid);
      trans.data().storeCachedObject("XPID_previousPatientId", oldXADPid);

      trans.data().storeCachedObject("XPID_localPatientId_B64", Base64.getEncoder().encodeToString(newSourcePatientID.getBytes("UTF-8")));
      trans.data().storeCachedObject("XPID_subsumedLocalPatientId_B64",
          Base64.getEncoder().encodeToString(oldSourcePatientID.getBytes("UTF-8")));
      trans.data().storeCachedObject("XPID_newPatientId_B64", Base64.getEncoder().encodeToString(newXADPid.getBytes("UTF-8")));
      trans.data().storeCachedObject("XPID_previousPatientId_B64", Base64.getEncoder().encodeToString(oldXADPid.getBytes("UTF-8")));

      // The surviving patient ID is ensured before the merged ID is deleted, so the surviving
      // record is in place when the old one is removed.
      util.insertIfNotExists(xdspid);
      util.delete(xdsmrgpid);

      // The acknowledgement is derived from the original request body root element.
      Document outBound = DuplicatesResolvedACKCreator.createSuccessAcknowledgement(trans.data().soapRqBodyRootElem());
      trans.data().createSetSoapRsp(outBound.getDocumentElement(), trans.stl());

    } catch (SException e) {
      // SException is rethrown unchanged so that its specific info code and message reach the
      // caller.
      throw e;
    } catch (Exception e) {
      // Any other failure, such as an unmarshalling or database error, is wrapped with its message
      // and original cause.
      throw new SException(SExceptionInfoHL7V2Client.UnableToReadDataFromMessage, e.getMessage(), handler().buildCfgHierarchyInfo(),
          e);
    } finally {
      trans.stl().stopActPart();
    }
    return HandlerTerminationCondition.CONTINUE;
  }
}
