package com.lanbelor.xds.registry.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Client;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2PIDResolver;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.impl.misc.xpid.XdsPatUtil;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSHL7V2Handler;

import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
Reads the xdsDomain PID out of the ADT HL7 message, registers the patient ID if not yet known and stores the ids
for the audit log. A domain needs to be set in order to be able to identify the patient.
<p><pre>
<code><option value="com.lanbelor.xds.registry.handler.HL7V2_ADTHandler">

{ 600000 600000 "HL7V2ADTHandler" HL7V2_ADTHandler <code>
   
   &lt;constructor>

      &lt;initialize>
   
           xdsDomain = "1.2.3";      
   
      &lt;/initialize>

   &lt;/constructor>

   &lt;postconstruct>
   
        CS/actions = { 
                        <PIMCV>,
                        <PDQV>,
                        <PIXV>,
                        <HL7V24PIX>,
                        <CTZ>
                     };

   &lt;/postconstruct>
</code></pre>

See:

XDSHL7V2Handler.
*/
public class HL7V2_ADTHandler extends XDSHL7V2Handler
{
  private V2PIDResolver pidR=null;
  private String        xdsDomain=null;

  protected STLActor _getActor()
  {
    return STLActor.XdsRegistry;
  } // _getActor

  /**
   * Prepares the PID resolver once per load. xdsDomain is required, and loading fails without it.
   */
  @Override public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    
    pidR=new V2PIDResolver();
    pidR.afterInitCS();
    
    xdsDomain=handler().getAttrValNotNull("xdsDomain");
  } // classLoaded

  /* +++ HL7V2 handler overrides ++++++++++++++++++++++++++++++++++++++++++++ */
  
  protected int _getDefaultTransationTimeoutSec()
  {
    return TransationTimeoutSecNotSet; // default timeout
  }  // _getDefaultTransationTimeoutSec

  protected HandlerTerminationCondition _executeHL7V2(V2TransactionInstance trans, IdentC ident) throws Exception
  {
    trans.stl().startPart(getClass(),"start ADT Event.");
    try
    {
      // pidL serves only the debug log and the error text. The patient itself is chosen from
      // rqMsgPIDs.
      List<String> pidL = pidR.resolveValueList(trans.data(),null,trans.stl());
      trans.stl().debug("PID Segment patientID's:"+pidL);
      
      PatIdImpl xdspat = null;
      // When several PIDs carry xdsDomain as assigning authority, the last one wins. A null
      // authority raises an exception, which the general catch below wraps into an SException.
      for ( PatID id : trans.data().rqMsgPIDs() )
      {
        ((PatIdImpl)id).createXdsPatId();
        if ( ((PatIdImpl)id).getAssigningAuthority().equals(xdsDomain) )
        {
          xdspat = (PatIdImpl)id;
        }
      } // for
      if ( xdspat==null )
      {
        // No id in the message belongs to the configured domain, so the patient cannot be
        // identified.
        throw new SException(SExceptionInfoHL7V2Client.UnableToReadDataFromMessage,
                             "No PID with domain ["+xdsDomain+"] found. HL7 Message contains "+pidL+".",
                             handler().buildCfgHierarchyInfo());
      }
      
      XdsPatUtil patHelper = new XdsPatUtil(ident);
      
      String xdspid = xdspat.createXdsPatId();
      System.out.println("found patientId [" + xdspid + "]");
      
      String newXADPid = xdspid; // The new XADPid
      String newSourcePatientID = xdspid;
      String MessageId       = trans.data().rqMsgID();
      // Facility and application are joined by "|". For example, "FAC" and "APP" give "FAC|APP".
      String SourceUserID    = trans.data().rqSndFac() + "|" + trans.data().rqSndApp();
      String DestinationUserID = trans.data().rqRecFac() + "|" + trans.data().rqRecApp();
      String SourceIP          = trans.data().rqRemoteAddress();

      // Store the ids in the cached objects of the transaction for the audit message
      trans.data().storeCachedObject("XPID_MSH10", MessageId);
      // The _B64 entries hold the UTF-8 bytes of the plain value in Base64. For example, "M1"
      // becomes "TTE=".
      trans.data().storeCachedObject("XPID_MSH10_B64", Base64.encodeBase64String(MessageId.getBytes("UTF-8")));
      trans.data().storeCachedObject("XPID_SOURCEID", SourceUserID);
      trans.data().storeCachedObject("XPID_DESTINATIONID", DestinationUserID);
      trans.data().storeCachedObject("XPID_SOURCEIP", SourceIP);
      // This handler stores the same id as both the local and the new patient id.
      trans.data().storeCachedObject("XPID_localPatientId", newSourcePatientID);
      trans.data().storeCachedObject("XPID_newPatientId", newXADPid);
      trans.data().storeCachedObject("XPID_localPatientId_B64", Base64.encodeBase64String(newSourcePatientID.getBytes("UTF-8")));
      trans.data().storeCachedObject("XPID_newPatientId_B64", Base64.encodeBase64String(newXADPid.getBytes("UTF-8")));

      // Runs after the audit values are cached. The success response is set only once this
      // returns.
      patHelper.insertIfNotExists(xdspid);

      trans.data().setSuccessRsp();
    }catch (SException e)
    {
      // @xds-allowed-exception-catch SException Rethrow immediately
      throw e;
    }catch (Exception e)
    {
      // @xds-allowed-exception-catch Exception wrap into SException
      throw new SException(SExceptionInfoHL7V2Client.UnableToReadDataFromMessage,
                           e.getMessage(),handler().buildCfgHierarchyInfo(),e);
    }finally
    {
      // Closes the log part opened at the start, on every path.
      trans.stl().stopActPart();
    }

    return HandlerTerminationCondition.CONTINUE;
  }

} // HL7V2_ADTHandler
