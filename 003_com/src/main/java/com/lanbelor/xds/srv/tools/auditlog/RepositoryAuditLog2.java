/*
 * Turns repository-side XDS events into audit messages and hands them off for delivery:
 * authentication failure, node-authentication alert, document set delete, provide-and-register,
 * register, and document-set and single-document retrieve. Methods that take a success flag map
 * true to outcome "0" and false to "8". They also replace a null or empty user with
 * "<threadId>@<hostName>" and take the audit source ID and the host name or IP from Util. There
 * are two delivery paths. The authentication failure, alert, delete and single-document retrieve
 * audits build AuditMessage2 subclasses and queue them on the AuditThread singleton. The
 * provide-and-register, register and document-set retrieve audits are built with builders and sent
 * at once through the AuditTrail singleton. The class keeps no instance state.
 */
package com.lanbelor.xds.srv.tools.auditlog;

import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRepositoryIntegratedDocumentSource;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRepositoryOrDocumentRecipientAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRepositoryRetrieveAudit;
import com.lanbelor.xds.srv.tools.log.SysOut;
import com.melvitro.log.audittrail2.DeleteDocumentSet_Receive;
import com.melvitro.log.audittrail2.RetrieveDocument_Receive;
import com.melvitro.log.audittrail2.SecurityAlert;
import com.melvitro.log.audittrail2.XUserAssertion;
import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.CodedEntry;
import com.melvitro.log.base.ParticipantObject;
import com.melvitro.log.tables.AuditEventTypeCode;
import com.melvitro.log.tables.AuditSourceType;
import com.melvitro.log.tables.ParticipantObjectIDType;

import generated.atna.dicom95.CodedValueType;

import java.util.HashMap;
import java.util.LinkedList;

public class RepositoryAuditLog2 {
    /**
     * Logger used in this class only by main, to report a failed test send.
     */
    private final static SysOut sysLog=SysOut.getInstance("XDS3");

    /**
     * Records a failed user-assertion check with a fixed outcome "8" and queues it on the
     * AuditThread. The servlet name picks the audit source: "XDSRepository" in any letter case
     * gives the repository ID, and anything else, including null, gives the registry ID.
     */
    public void authenticationFailure(String alias, String user, String issuer,
        String transactionID, String ServletName) throws Exception {
        boolean isRepository = "XDSRepository".equalsIgnoreCase(ServletName);
        String auditSourceID           = isRepository ? Util.getRepositoryAuditSourceID() : Util.getRegistryAuditSourceID(); //String(8b) source id.
        // The user participant's second value has the form alias<user@issuer>; for example alias
        // "a1", user "u1" and issuer "idp1" give "a1<u1@idp1>", the same shape getUserFromSAML
        // builds. The local host is a third participant, and the transaction report carries no
        // duration bytes.
        AuditMessage2 audit=new XUserAssertion("8",auditSourceID, "Tiani-Spirit Gmbh", AuditSourceType.IHE_X_SERVICE_USER,
			    new ActiveParticipant(user, alias+"<"+user+"@"+issuer+">"),
			    new ActiveParticipant(issuer, issuer),
			    new ActiveParticipant(Util.getHostIP(), Util.getHostName()),
	                ParticipantObjectIDType.IHE_TRANSACTION_PROVIDE_X_USER_ASSERTION,
	                new ParticipantObject(transactionID,"Transaction ID",null,"DURATION",null)
        );
        AuditThread.getInstance().addMessage(audit);
    }

    /**
     * Queues a delete-document-set audit with the repository, at this host's IP, as the source and
     * the reply-to URL at the caller's IP as the destination. The user is recorded both as the
     * human requestor and as the source's alternative ID.
     */
    public void deleteDocumentSet(String user, String replyToUrl, String sourceIP, String repositotyUID, String patientID, String docUniqueID, long usedTime, boolean isSuccess, String transactionID) throws Exception {
        // A null or empty user becomes "<threadId>@<hostName>", e.g. thread 17 on host "node1"
        // gives "<17>@<node1>"; if the host lookup fails the host part is empty, giving "<17>@<>".
        if(user==null || user.length()<1) user="<"+Thread.currentThread().getId()+">@<"+Util.getHostName()+">";
        String eventOutcome="0";
        if(!isSuccess) eventOutcome="8";
        String auditSourceID="";

	auditSourceID           = Util.getRepositoryAuditSourceID(); //String(8b) source id.
        String auditSourceEnterpriseID = "Tiani-Spirit";             //String(64b) enterprise site ID, eg. OID
        CodedValueType auditSourceType = AuditSourceType.IHE_DOCUMENT_REPOSITORY;    //CodedValue Type

        ActiveParticipant source        = new ActiveParticipant(repositotyUID,null,null,Util.getHostIP(),"2");
	     source.setAlternativeId(user);
        ActiveParticipant destination   = new ActiveParticipant(replyToUrl,null,null,sourceIP, "2");
        ActiveParticipant humanRequestor= new ActiveParticipant(user,null);

        ParticipantObject patient       = new ParticipantObject(patientID,null,null,null,null);
        CodedEntry  transaction         = ParticipantObjectIDType.IHE_TRANSACTION_DELETE_DOCUMENT_SET;
	// The duration is stored as the UTF-8 bytes of its decimal text, so a usedTime of 250 becomes
	// the three bytes of "250".
	byte[] tmp                  = (new String(""+usedTime)).getBytes("UTF-8");
        ParticipantObject transactionReport = new ParticipantObject(transactionID,"Transaction ID",null,"DURATION",tmp);

        ParticipantObject report        = new ParticipantObject(docUniqueID,null,null,null,null);


        // Argument order must match the DeleteDocumentSet_Receive constructor; patient, document
        // and transaction report share the ParticipantObject type, so swapping them would still
        // compile.
        AuditMessage2 audit=new DeleteDocumentSet_Receive(
                                eventOutcome,
                                auditSourceID,
                              auditSourceEnterpriseID,
                              auditSourceType,
                                source,
                                destination,
                                humanRequestor,
                                patient,
                                report,
                                transaction,
                                transactionReport
                                );

        AuditThread.getInstance().addMessage(audit);
   }

   /**
    * Records a node-authentication security alert with fixed outcome "8". The local host (IP and
    * name) and the remote host, whose value fills both fields, are the two participants, and
    * isRepository chooses the repository or registry audit source ID.
    */
   public void secureAlert(String transactionID, String remoteHost, boolean isRepository) throws Exception {
	ParticipantObject   transactionReport = new ParticipantObject(transactionID,"Transaction ID",null,"DURATION",null);
	String auditSourceID           = isRepository ? Util.getRepositoryAuditSourceID() : Util.getRegistryAuditSourceID(); //String(8b) source id.
	AuditMessage2 audit = new SecurityAlert("8",
                                AuditEventTypeCode.NODE_AUTHENTICATION,
                                auditSourceID,
                                "Tiani-Spirit",
                                AuditSourceType.IHE_SECURE_NODE,
                                new ActiveParticipant(Util.getHostIP(),Util.getHostName()),
                                new ActiveParticipant(remoteHost,remoteHost),
                                ParticipantObjectIDType.IHE_TRANSACTION_NODE_AUTHENTICATION_IHE,
                                transactionReport);
      AuditThread.getInstance().addMessage(audit);
   }

   /**
    * Audits a provide-and-register request received by the repository. The caller at
    * replyToUrl/sourceIP is the source, and this host at repositoryUrl is the destination, with
    * the user set as the destination's alternative ID. The submission set and its patient go into
    * a DocumentRepositoryOrDocumentRecipientAudit that is sent here through AuditTrail, so an
    * exception while building or sending reaches the caller.
    */
   public void provideAndRegisterDocumentSet(String user, String sourceIP, String replyToUrl, String repositoryUrl, String submissionSetUniqueID, String submissionSetPatientID, long usedTime, boolean isSuccess, String transactionID, HashMap<String,String> docDesc) throws Exception {
        if(user==null || user.length()<1) user="<"+Thread.currentThread().getId()+">@<"+Util.getHostName()+">";
	// docDesc goes to RegistryAutidLog2.createDocDescription before any message is built, so an
	// exception there stops the audit.
	RegistryAutidLog2.createDocDescription(docDesc);

       String eventOutcome="0";
       if(!isSuccess) eventOutcome="8";


        String auditSourceID                                    = Util.getRepositoryAuditSourceID(); //String(8b) source id.
        String auditSourceEnterpriseID                          = "Tiani-Spirit";             //String(64b) enterprise site ID, eg. OID
        CodedValueType auditSourceType                          = AuditSourceType.IHE_DOCUMENT_REPOSITORY;    //CodedValue Type

        ActiveParticipant source                                = new ActiveParticipant(replyToUrl,null,null,sourceIP, "2");
        ActiveParticipant humanRequestor                        = new ActiveParticipant(user,null);
        ActiveParticipant destination                           = new ActiveParticipant(repositoryUrl,null,null,Util.getHostIP(), "2");
	destination.setAlternativeId(user);

        ParticipantObject patient                               = new ParticipantObject(submissionSetPatientID,null,null,null,null);
        // The builder takes patients as a list of IDs, so the single submission-set patient is
        // wrapped in a one-element list.
        LinkedList<String> patients                             = new LinkedList<String>();
	patients.add(submissionSetPatientID);

        ParticipantObject submissionSet                         = new ParticipantObject(submissionSetUniqueID,null,null,null,null);

        CodedEntry  transaction                 = ParticipantObjectIDType.IHE_TRANSACTION_PROVIDE_AND_REGISTER_DOCUMENT_SET_B;
	byte[] tmp                              = (new String(""+usedTime)).getBytes("UTF-8");
        ParticipantObject transactionReport     = new ParticipantObject(transactionID,"Transaction ID",null,"DURATION",tmp);

	// The builder's required arguments are the outcome as an Integer, parsed back from "0" or "8",
	// then the destination, then the source. Each participant is converted to the builder
	// library's type, and audit source type and source ID code are both passed as the literal "4".
	DocumentRepositoryOrDocumentRecipientAudit audit = new DocumentRepositoryOrDocumentRecipientAudit.Builder(
		Integer.valueOf(eventOutcome),
		destination.toNewActiveParticipant(),
		source.toNewActiveParticipant())
		.setAuditSourceID(auditSourceID)
		.setAuditSourceType("4")
		.setPatients(patients)
		.setSourceIdCode("4")
		.setSubmissionSet(submissionSet.toNewParticipantObject()).build();
	// The whole DOM document that owns the built XML element is sent, together with the shared
	// AuditRepositoryClientConfiguration instance.
	AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), AuditRepositoryClientConfiguration.getInstance());
   }

    /**
     * Audits a register-document-set request sent from this repository to a registry. This host's
     * IP at replyToUrl is the source, with the user as its alternative ID, and the registry is the
     * destination. Unlike the provide-and-register audit, the human requestor is set on the built
     * message.
     */
    public void registerDocumentSet(String user, String replyToUrl, String registryUrl, String submissionSetUniqueID, String submissionSetPatientID, long usedTime, boolean isSuccess, String transactionID, HashMap<String,String> docDesc) throws Exception {
        if(user==null || user.length()<1) user="<"+Thread.currentThread().getId()+">@<"+Util.getHostName()+">";
	RegistryAutidLog2.createDocDescription(docDesc);

       String eventOutcome="0";

       if(!isSuccess) eventOutcome="8";

	String auditSourceID                    = Util.getRepositoryAuditSourceID(); //String(8b) source id.
	String auditSourceEnterpriseID          = "Tiani-Spirit";             //String(64b) enterprise site ID, eg. OID
	CodedValueType auditSourceType          = AuditSourceType.IHE_DOCUMENT_REPOSITORY;    //CodedValue Type

	ActiveParticipant source                = new ActiveParticipant(replyToUrl,null,null,Util.getHostIP(), "2");
    source.setAlternativeId(user);
	ActiveParticipant humanRequestor        = new ActiveParticipant(user,null);

	java.net.URL u                          = new java.net.URL(registryUrl);
	ActiveParticipant destination           = new ActiveParticipant(registryUrl,null,null,u.getHost(), "1");

	ParticipantObject patient               = new ParticipantObject(submissionSetPatientID,null,null,null,null);
	LinkedList<String> patients             = new LinkedList<String>();
	patients.add(submissionSetPatientID);

	ParticipantObject submissionSet         = new ParticipantObject(submissionSetUniqueID,null,null,null,null);

	CodedEntry  transaction                 = ParticipantObjectIDType.IHE_TRANSACTION_REGISTER_DOCUMENT_SET_B;
	byte[] tmp                              = (new String(""+usedTime)).getBytes("UTF-8");
	ParticipantObject transactionReport     = new ParticipantObject(transactionID,"Transaction ID",null,"DURATION",tmp);

	DocumentRepositoryIntegratedDocumentSource audit = new DocumentRepositoryIntegratedDocumentSource.Builder(
		Integer.valueOf(eventOutcome),
		destination.toNewActiveParticipant(),
		source.toNewActiveParticipant())
		.setAuditSourceID(auditSourceID)
		.setAuditSourceType("4")
		.setPatients(patients)
		.setSourceIdCode("4")
		.setHumanRequestor(humanRequestor.toNewActiveParticipant())
		.setSubmissionSet(submissionSet.toNewParticipantObject()).build();
	AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), AuditRepositoryClientConfiguration.getInstance());
   }

    // just for test
    public static void main(String[] args) {
	// Exercises retrieveDocumentSET with fixed sample values; any exception, including a failed
	// send, is logged rather than rethrown.
	try{
	    RepositoryAuditLog2 raut=new RepositoryAuditLog2();
	    String user=    "user";
	    String replyToUrl="http://www.w3.org/2005/08/addressing/anonymous";
	    String sourceIP="10.10.10.74";
	    String repositotyUID="repuid";
	    String patientID = "patid";
	    String docUniqueID="docid";
	    long time = 1;
	    boolean isSuccess = true;
	    String transUID = "";

	     raut.retrieveDocumentSET(user, replyToUrl, sourceIP, repositotyUID, patientID, docUniqueID, time, isSuccess, transUID);

	}catch(Exception e) {sysLog.error(e);}
    }

    /**
     * Sends the audit message for a document set retrieval.
     *
     * @param docUniqueID Document unique Id
     * @param usedTime Execution time
     * @param isSuccess true if the procedure was successful
     * @param transactionID Id of the transaction
     * @throws Exception
     */
   public void retrieveDocumentSET(String user, String replyToUrl, String sourceIP, String repositotyUID, String patientID, String docUniqueID, long usedTime, boolean isSuccess, String transactionID) throws Exception {
        if(user==null || user.length()<1) user="<"+Thread.currentThread().getId()+">@<"+Util.getHostName()+">";
       String eventOutcome="0";
       if(!isSuccess) eventOutcome="8";

        String auditSourceID           = Util.getRepositoryAuditSourceID(); //String(8b) source id.
        String auditSourceEnterpriseID = "Tiani-Spirit";             //String(64b) enterprise site ID, eg. OID
        CodedValueType auditSourceType = AuditSourceType.IHE_DOCUMENT_REPOSITORY;    //String(8b/composite) source type

        // The repository, at this host's IP, is the source and the requester at
        // replyToUrl/sourceIP is the destination. The user appears only as the source's
        // alternative ID, since the builder call below sets no human requestor.
        ActiveParticipant source        = new ActiveParticipant(repositotyUID,null,null,Util.getHostIP(),"2");
        source.setAlternativeId(user);
        ActiveParticipant destination   = new ActiveParticipant(replyToUrl,null,null,sourceIP, "2");
        ActiveParticipant humanRequestor= new ActiveParticipant(user,null);

        ParticipantObject patient       = new ParticipantObject(patientID,null,null,null,null);

        CodedEntry  transaction         = ParticipantObjectIDType.IHE_TRANSACTION_RETRIEVE_DOCUMENT_SET;
        byte[] tmp  = (new String(""+usedTime)).getBytes("UTF-8");
        ParticipantObject transactionReport = new ParticipantObject(transactionID,"Transaction ID",null,"DURATION",tmp);


        ParticipantObject report        = new ParticipantObject(docUniqueID,null,null,null,null);
        // The builder takes documents as a list of its own ParticipantObject type, so the single
        // document ID is converted and wrapped in a one-element list; no patient is set on this
        // message.
        LinkedList<com.lanbelor.audit.ParticipantObject> docList = new LinkedList<com.lanbelor.audit.ParticipantObject>();
        docList.add(report.toNewParticipantObject());

     DocumentRepositoryRetrieveAudit audit = new DocumentRepositoryRetrieveAudit.Builder(Integer.valueOf(eventOutcome),destination.toNewActiveParticipant(),source.toNewActiveParticipant())
				       .setAuditSourceID(auditSourceID)
       				       .setAuditSourceType("4")
				       .setSourceIdCode("4")
				       .setDocuments(docList).build();
     // Sent directly through AuditTrail rather than queued, so send errors reach the caller.
     AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), AuditRepositoryClientConfiguration.getInstance());

   }

   /**
     * Queues the audit message for a single document retrieval.
     *
     * @param docUniqueID Document unique Id
     * @param usedTime Execution time
     * @param isSuccess true if the procedure was successful
     * @param transactionID Id of the transaction
     * @throws Exception
   */
   public void retrieveDocument(String user, String sourceIP, String repositoryUrl, String patientID, String docUniqueID,
   long usedTime, boolean isSuccess, String transactionID) throws Exception {
    if(user==null || user.length()<1) user="<"+Thread.currentThread().getId()+">@<"+Util.getHostName()+">";

       String eventOutcome="0";
       if(!isSuccess) eventOutcome="8";


        String auditSourceID           = Util.getRepositoryAuditSourceID(); //String(8b) source id.
        String auditSourceEnterpriseID = "Tiani-Spirit";             //String(64b) enterprise site ID, eg. OID
        CodedValueType auditSourceType = AuditSourceType.IHE_DOCUMENT_REPOSITORY;    //String(8b/composite) source type
        ActiveParticipant source        = new ActiveParticipant(repositoryUrl,null,null,Util.getHostIP(), "2");
        source.setAlternativeId(user);
        // The requester is identified only by its IP, which serves as both its ID and its network
        // address.
        ActiveParticipant destination   = new ActiveParticipant(sourceIP,null,null,sourceIP,"2");
        ActiveParticipant humanRequestor= new ActiveParticipant(user,null);

        ParticipantObject patient       = new ParticipantObject(patientID,null,null,null,null);
        CodedEntry  transaction         = ParticipantObjectIDType.IHE_TRANSACTION_RETRIEVE_DOCUMENT;
        byte[] tmp = (new String(""+usedTime)).getBytes("UTF-8");
        ParticipantObject transactionReport = new ParticipantObject(transactionID,"Transaction ID",null,"DURATION",tmp);


        // Unlike the other audits, the document object is keyed by repositoryUrl and carries the
        // document unique ID as UTF-8 bytes in its value slot; a null docUniqueID throws a
        // NullPointerException here.
        ParticipantObject report                = new ParticipantObject(repositoryUrl,null,null,"Document Unique Id",docUniqueID.getBytes("UTF-8"));

        AuditMessage2 audit=new RetrieveDocument_Receive(
                                eventOutcome,
                                auditSourceID,
                              auditSourceEnterpriseID,
                              auditSourceType,
                                source,
                                destination,
                                humanRequestor,
                                patient,
                                report,
                                transaction,
                                transactionReport
                                );

        AuditThread.getInstance().addMessage(audit);

   }
}
