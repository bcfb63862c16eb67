/*
 * Processes an HL7 v2 ADT merge. It selects the patient id in the configured XDS domain from the
 * PID segment and from MRG-1, caches the message and patient ids in the transaction data for
 * auditing, then registers the surviving id if unknown and deletes the merged one. classLoaded has
 * to run first because it creates both resolvers and reads the required xdsDomain. Exceptions
 * other than SException are wrapped as UnableToReadDataFromMessage, and the logging part opened at
 * the start is closed on every path.
 */
package com.lanbelor.xds.registry.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Client;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2MRGResolver;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2PIDResolver;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.impl.misc.xpid.XdsPatUtil;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSHL7V2Handler;

import java.util.Base64;
import java.util.List;

/**
Reads the xdsDomain PID out of the ADT HL7 merge message, registers the patient ID if not yet known, deletes the
merged patient ID and stores the ids for the audit log. A domain needs to be set in order to be able to identify
the patient.
<p><pre>
<code><option value="com.lanbelor.xds.registry.handler.HL7V2_ADTMrgHandler">

{ 600000 600000 "HL7V2ADTMrgHandler" HL7V2_ADTMrgHandler <code>
   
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
public class HL7V2_ADTMrgHandler extends XDSHL7V2Handler
{
  /**
   * The resolvers' value lists are used only for debug output and error text; the ids actually
   * chosen come from rqMsgPIDs and patIDs.
   */
  private V2PIDResolver pidR=null;
  private V2MRGResolver mrgR=null;
  /**
   * This is the assigning authority that decides which id is used, for example "1.2.3" in the
   * documented configuration.
   */
  private String        xdsDomain=null;

  protected STLActor _getActor()
  {
    return STLActor.XdsRegistry;
  } // _getActor

  @Override public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    
    pidR=new V2PIDResolver();
    // Each resolver is initialized right after it is built, inside classLoaded, so it is ready
    // before any message reaches _executeHL7V2.
    pidR.afterInitCS();
    
    mrgR=new V2MRGResolver();
    mrgR.afterInitCS();
    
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
      List<String> pidL = pidR.resolveValueList(trans.data(),null,trans.stl());
      trans.stl().debug("PID Segment patientID's:"+pidL);
      
      PatIdImpl xdspat = null;
      // Every PID id is checked, and later matches overwrite earlier ones, so when two ids share
      // the domain the last one is used.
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
        throw new SException(SExceptionInfoHL7V2Client.UnableToReadDataFromMessage,
                             "No PID with domain ["+xdsDomain+"] found. HL7 Message contains "+pidL+".",
                             handler().buildCfgHierarchyInfo());
      }

      // MRG is resolved only once a PID match exists, so a message without a domain PID fails
      // before MRG is read.
      List<String> mrgL = mrgR.resolveValueList(trans.data(),null,trans.stl());
      trans.stl().debug("MRG Segment patientID's:"+mrgL);
      
      PatIdImpl xdsmrgpat = null;
      // the merged (prior) id comes from MRG-1, not from PID-3, which holds the surviving id
      for ( PatID id : trans.data().patIDs("MRG", 1) )
      {
        ((PatIdImpl)id).createXdsPatId();
        if ( ((PatIdImpl)id).getAssigningAuthority().equals(xdsDomain) )
        {
          xdsmrgpat = (PatIdImpl)id;
        }
      } // for
      // With no MRG-1 id in the domain the merge is rejected, and this happens before anything is
      // cached or any database change is made.
      if ( xdsmrgpat==null )
      {
        throw new SException(SExceptionInfoHL7V2Client.UnableToReadDataFromMessage,
                             "No MRG-PID with domain ["+xdsDomain+"] found. HL7 Message contains "+mrgL+".",
                             handler().buildCfgHierarchyInfo());
      } 

      XdsPatUtil patHelper = new XdsPatUtil(ident);
      
      String xdspid = xdspat.createXdsPatId();
      trans.stl().info("found patientId [" + xdspid + "]");
      System.out.println("found patientId [" + xdspid + "]");
      String xdsmrgpid = xdsmrgpat.createXdsPatId();
      trans.stl().info("found mrg-patientId [" + xdsmrgpid + "]");
      System.out.println("found mrg-patientId [" + xdsmrgpid + "]");
      
      // Local and XAD ids carry the same value; the separate names feed the distinct audit keys
      // below.
      String newXADPid = xdspid;
      String newSourcePatientID = xdspid;
      
      String oldXADPid = xdsmrgpid;
      String oldSourcePatientID = xdsmrgpid;

      String MessageId         = trans.data().rqMsgID();
      // Facility and application are joined with "|", so facility "HOSP" and application "ADT"
      // give "HOSP|ADT".
      String SourceUserID      = trans.data().rqSndFac() + "|" + trans.data().rqSndApp();
      String DestinationUserID = trans.data().rqRecFac() + "|" + trans.data().rqRecApp();
      String SourceIP          = trans.data().rqRemoteAddress();

      // Store the ids in the cached objects of the transaction for the audit message
      trans.data().storeCachedObject("XPID_MSH10", MessageId);
      // Each id is also cached in UTF-8 Base64 form; for example, "abc" is stored as "YWJj".
      trans.data().storeCachedObject("XPID_MSH10_B64", Base64.getEncoder().encodeToString(MessageId.getBytes("UTF-8")));
      trans.data().storeCachedObject("XPID_SOURCEID", SourceUserID);
      trans.data().storeCachedObject("XPID_DESTINATIONID", DestinationUserID);
      trans.data().storeCachedObject("XPID_SOURCEIP", SourceIP);
      trans.data().storeCachedObject("XPID_localPatientId", newSourcePatientID);
      trans.data().storeCachedObject("XPID_subsumedLocalPatientId", oldSourcePatientID);
      trans.data().storeCachedObject("XPID_newPatientId", newXADPid);
      trans.data().storeCachedObject("XPID_previousPatientId", oldXADPid);
      trans.data().storeCachedObject("XPID_localPatientId_B64", Base64.getEncoder().encodeToString(newSourcePatientID.getBytes("UTF-8")));
      trans.data().storeCachedObject("XPID_subsumedLocalPatientId_B64", Base64.getEncoder().encodeToString(oldSourcePatientID.getBytes("UTF-8")));
      trans.data().storeCachedObject("XPID_newPatientId_B64", Base64.getEncoder().encodeToString(newXADPid.getBytes("UTF-8")));
      trans.data().storeCachedObject("XPID_previousPatientId_B64", Base64.getEncoder().encodeToString(oldXADPid.getBytes("UTF-8")));

      // The insert runs before the delete, so if the insert throws, the merged id stays in place;
      // the audit values are already cached by then.
      patHelper.insertIfNotExists(xdspid);
      patHelper.delete(xdsmrgpid);

      // Success is marked only after both database steps return normally.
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
      // This closes the part opened by startPart on success and on both rethrow paths.
      trans.stl().stopActPart();
    }

    return HandlerTerminationCondition.CONTINUE;
  }

} // HL7V2_ADTMrgHandler
