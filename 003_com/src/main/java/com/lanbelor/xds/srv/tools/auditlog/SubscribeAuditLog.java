/*
 * Builds registry-side audit messages for document metadata notify, subscribe and unsubscribe, and
 * sends each one immediately under the registry audit source ID. Subscribe and unsubscribe go
 * through one private helper; they differ only in the flag handed to Document_Metadata_Subscribe
 * and in whether a patient and a request body are present. Success maps to outcome "0" and failure
 * to "8".
 */
package com.lanbelor.xds.srv.tools.auditlog;

import com.lanbelor.xds.srv.tools.log.SysOut;
import com.melvitro.log.audittrail2.Document_Metadata_Notify;
import com.melvitro.log.audittrail2.Document_Metadata_Subscribe;
import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.CodedEntry;
import com.melvitro.log.base.ParticipantObject;
import com.melvitro.log.tables.AuditSourceType;
import com.melvitro.log.tables.ParticipantObjectIDType;

import generated.atna.dicom95.CodedValueType;

public class SubscribeAuditLog {
	private final static SysOut sysLog=SysOut.getInstance("XDS3");

   /**
   * Builds and sends the document metadata notify audit message of the registry.
   *
   * @param user
   * @param ToUrl
   * @param targetHostName
   * @param registryURL
   * @param docUniqueID
   * @param usedTime
   * @param isSuccess
   * @param transactionID
   * @throws Exception
   */
   public void notify(String user, String ToUrl, String targetHostName, String registryURL, String docUniqueID,  long usedTime, boolean isSuccess, String transactionID) throws Exception {
        if(user==null || user.length()<1) user="<"+Thread.currentThread().getId()+">@<"+Util.getHostName()+">";

       String eventOutcome="0";
       if(!isSuccess) eventOutcome="8";


        String auditSourceID                   = Util.getRegistryAuditSourceID(); //String(8b) source id.
        String auditSourceEnterpriseID = "Tiani-Spirit";                     //String(64b) enterprise site ID, eg. OID
        CodedValueType auditSourceType         = AuditSourceType.IHE_DOCUMENT_REGISTRY;      //String(8b/composite) source type

        // The registry, at registryURL on this host's IP, is the source, with the user as its
        // alternative ID. The notification recipient at ToUrl/targetHostName is the destination,
        // and no patient or human requestor is part of this message.
        ActiveParticipant source        = new ActiveParticipant(registryURL,null,null,Util.getHostIP(), "2");
	source.setAlternativeId(user);
	ActiveParticipant destination   = new ActiveParticipant(ToUrl,null,null,targetHostName, "1");


        CodedEntry  transaction                 = ParticipantObjectIDType.IHE_TRANSACTION_DOCUMENT_METADATA_NOTIFY;
        byte[] tmp                              = (new String(""+usedTime)).getBytes("UTF-8");
        ParticipantObject transactionReport     = new ParticipantObject(transactionID,"Transaction ID",null,"DURATION",tmp);
        ParticipantObject report                = new ParticipantObject(docUniqueID,null,null,null,null);

        AuditMessage2 audit=new Document_Metadata_Notify(
                                eventOutcome,
                                auditSourceID,
                              auditSourceEnterpriseID,
                              auditSourceType,
                                source,
                                destination,
                                report,
                                transaction,
                                transactionReport
                                );
        // Sent right away through the message's own send method rather than queued, so errors
        // reach the caller.
        audit.send(auditSourceID);
   }

  public void subscribe(String sourceIP, String replyToUrl, String registryUrl, String patientID, long usedTime, boolean isSuccess, byte[] requestxml, String transactionID) throws Exception {
	// Passes the patient and the raw subscription request bytes to the shared helper with the
	// subscribe flag set.
	_unsubscribe_subscribe(true, sourceIP, replyToUrl, registryUrl, patientID, usedTime, isSuccess, requestxml, transactionID);
  }

  public void unsubscribe(String sourceIP, String replyToUrl, String registryUrl, long usedTime, boolean isSuccess, String transactionID) throws Exception {
	// An unsubscribe carries no patient and no request body, so both go to the helper as null.
	_unsubscribe_subscribe(false, sourceIP, replyToUrl, registryUrl, null, usedTime, isSuccess, null, transactionID);
  }

   /**
    * The caller (replyToUrl at sourceIP) is the source and the registry at this host's IP is the
    * destination. Subscribe and unsubscribe use the same transaction code, and only isSubscribe
    * tells them apart in the message.
    */
   private void _unsubscribe_subscribe(boolean isSubscribe, String sourceIP, String replyToUrl, String registryUrl, String patientID, long usedTime, boolean isSuccess, byte[] requestxml, String transactionID) throws Exception {
       String eventOutcome="0";
       if(!isSuccess) eventOutcome="8";

        String auditSourceID           = Util.getRegistryAuditSourceID(); //String(8b) source id.
        String auditSourceEnterpriseID = "Tiani-Spirit";           //String(64b) enterprise site ID, eg. OID
        CodedValueType auditSourceType = AuditSourceType.IHE_DOCUMENT_REGISTRY;    //String(8b/composite) source type

        ActiveParticipant source        = new ActiveParticipant(replyToUrl,null,null,sourceIP, "2");
	ActiveParticipant destination   = new ActiveParticipant(registryUrl,null,null,Util.getHostIP(), "2");
	// No user is passed in, so the destination's alternative ID is always the
	// "<threadId>@<hostName>" form, e.g. "<17>@<node1>".
	String user = "<" + Thread.currentThread().getId() + ">@<" + Util.getHostName() + ">";
	destination.setAlternativeId(user);

        ParticipantObject patient       = null;
	// The patient participant stays null when no patient ID is given, as in every unsubscribe.
	if(patientID != null) patient=new ParticipantObject(patientID,null,null,null,null);

	// The query object holds only the request bytes and has no ID; for an unsubscribe those bytes
	// are null.
	ParticipantObject query         = new ParticipantObject(null,null,null,null,requestxml);

        CodedEntry  transaction         = ParticipantObjectIDType.IHE_TRANSACTION_DOCUMENT_METADATA_SUBSCRIBE;
	// usedTime travels as the UTF-8 bytes of its decimal text, e.g. 250 becomes "250".
	byte[] tmp = (new String(""+usedTime)).getBytes("UTF-8");
        ParticipantObject transactionReport             = new ParticipantObject(transactionID,"Transaction ID",null,"DURATION",tmp);


        AuditMessage2 audit=new Document_Metadata_Subscribe(
                                eventOutcome,
                                auditSourceID,
                              auditSourceEnterpriseID,
                              auditSourceType,
                                source,
                                destination,
                                patient,
                                query,
                                transaction,
                                transactionReport,
				isSubscribe
                                );
	audit.send(auditSourceID);
   }

}
