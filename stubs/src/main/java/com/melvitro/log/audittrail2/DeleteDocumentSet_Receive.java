/*
 * Stand-in for an audit message of the maker's older audit library
 * (com.melvitro.log.audittrail2.DeleteDocumentSet_Receive), which no registry serves: Delete Document Set
 * (ITI-62) as received: event Patient Record (110110), action D, the transaction as event type;
 * the requesting system (Source role), this actor (Destination role), the human requestor, the
 * patient, the deleted object and the transaction report.
 */
package com.melvitro.log.audittrail2;

import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.CodedEntry;
import com.melvitro.log.base.ParticipantObject;

import generated.atna.dicom95.CodedValueType;

public class DeleteDocumentSet_Receive extends AuditMessage2
{
	static final CodedEntry PATIENT_RECORD = new CodedEntry("110110", "DCM", "Patient Record");

	public DeleteDocumentSet_Receive(String eventOutcome, String auditSourceID, String enterpriseID,
			CodedValueType auditSourceType, ActiveParticipant source, ActiveParticipant destination,
			ActiveParticipant humanRequestor, ParticipantObject patient, ParticipantObject report,
			CodedEntry transaction, ParticipantObject transactionReport)
	{
		this(PATIENT_RECORD, "D", eventOutcome, auditSourceID, enterpriseID, auditSourceType, source, destination,
				humanRequestor, patient, transaction, transactionReport);
		object(report, "2", "3", REPORT_NUMBER);
	}

	DeleteDocumentSet_Receive(CodedEntry eventId, String action, String eventOutcome, String auditSourceID,
			String enterpriseID, CodedValueType auditSourceType, ActiveParticipant source,
			ActiveParticipant destination, ActiveParticipant humanRequestor, ParticipantObject patient,
			CodedEntry transaction, ParticipantObject transactionReport)
	{
		super(eventOutcome, auditSourceID, enterpriseID, auditSourceType, eventId, action);
		eventType(transaction);
		participant(source, true, SOURCE_ROLE);
		participant(destination, false, DESTINATION_ROLE);
		participant(humanRequestor, true, null);
		object(patient, "1", "1", PATIENT_NUMBER);
		object(transactionReport, "2", "20", transaction);
	}
}
