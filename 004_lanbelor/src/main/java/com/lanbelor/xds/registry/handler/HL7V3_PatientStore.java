/*
 * Registers a patient from an HL7 v3 message received over SOAP. It unmarshals the body, finds the
 * patient identifier whose root matches the configured xdsDomain, and turns it into an XDS patient
 * ID. It caches the message metadata and that ID under XPID_ keys, inserts the ID through
 * XdsPatUtil if it is not already there, and answers with an acknowledgement built from the
 * request. Unlike the merge handler, it accepts any message type that PatientExtractor can read
 * and deletes nothing.
 */
package com.lanbelor.xds.registry.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.II;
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
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;

public class HL7V3_PatientStore extends XDSSoapHandler {

  /**
   * Root OID used to select the patient identifier; it is set in classLoaded from the handler
   * configuration.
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

    try {

      Message msg = MessageUnmarshaller.unmarshall(STLSoapUtil.getSingleBodyRootElem(trans.data().soapRqBodyRootElem(), true));
      String xdspid = null;
      List<String> tmpL = new ArrayList<>();
      // All roots are kept for the error text, and when several identifiers share the domain root,
      // the last match is used.
      for (II id : PatientExtractor.extractPatient(msg).getId()) {
        tmpL.add(id.getRoot());
        if (xdsDomain.equals(id.getRoot())) {
          xdspid = new PatIdImpl(id.getExtension(), id.getRoot(), null).createXdsPatId();
        }
      }
      // A message without an identifier in the configured domain stops the handler here, before
      // anything is cached or inserted.
      if (xdspid == null)
        throw new SException(SExceptionInfoHl7V3Client.HttpRequestFailed,
            "No PID with domain [" + xdsDomain + "] found. HL7 Message contains " + tmpL + ".", handler().buildCfgHierarchyInfo());

      XdsPatUtil util = new XdsPatUtil(ident);

      System.out.println("found patientId [" + xdspid + "]");
      String newXADPid = xdspid;
      // Only the domain identifier is extracted, so it serves as both the new XAD value and the
      // local value.
      String newSourcePatientID = xdspid;
      String MessageId = trans.data().soapRqMsgID();
      String SourceUserID = trans.data().replyTo();
      String DestinationUserID = trans.data().httpRq().getRequestURL().toString();
      String SourceIP = trans.data().httpRq().getRemoteAddr();

      trans.data().storeCachedObject("XPID_MSH10", MessageId);
      // Base64 of the UTF-8 message ID bytes, produced with the commons-codec encoder; for
      // example, "abc" becomes "YWJj".
      trans.data().storeCachedObject("XPID_MSH10_B64", Base64.encodeBase64String(MessageId.getBytes("UTF-8")));
      trans.data().storeCachedObject("XPID_SOURCEID", SourceUserID);
      trans.data().storeCachedObject("XPID_DESTINATIONID", DestinationUserID);
      trans.data().storeCachedObject("XPID_SOURCEIP", SourceIP);

      trans.data().storeCachedObject("XPID_localPatientId", newSourcePatientID);
      trans.data().storeCachedObject("XPID_newPatientId", newXADPid);

      trans.data().storeCachedObject("XPID_localPatientId_B64", Base64.encodeBase64String(newSourcePatientID.getBytes("UTF-8")));
      trans.data().storeCachedObject("XPID_newPatientId_B64", Base64.encodeBase64String(newXADPid.getBytes("UTF-8")));

      // Inserts only when the ID is absent, so a repeated message does not create a second patient
      // entry.
      util.insertIfNotExists(xdspid);

      Document outBound = DuplicatesResolvedACKCreator.createSuccessAcknowledgement(trans.data().soapRqBodyRootElem());
      trans.data().createSetSoapRsp(outBound.getDocumentElement(), trans.stl());

    } catch (SException e) {
      // SException passes through unchanged, and every other exception is wrapped with
      // HttpRequestFailed and keeps its cause.
      throw e;
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V3Client.HttpRequestFailed, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
    } finally {
      // Ends the active log part whether the body completes or throws.
      trans.stl().stopActPart();
    }
    return HandlerTerminationCondition.CONTINUE;
  }
}
