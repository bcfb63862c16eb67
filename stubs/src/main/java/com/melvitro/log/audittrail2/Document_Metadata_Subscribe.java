/*
 * Stand-in for an audit message of the maker's older audit library
 * (com.melvitro.log.audittrail2.Document_Metadata_Subscribe), which no registry serves: Document
 * Metadata Subscribe (ITI-52): event Query (110112), action C for a subscribe and D for an
 * unsubscribe; the subscriber (Source role), this broker (Destination role), the patient, the
 * subscription request and the transaction report.
 */
package com.melvitro.log.audittrail2;

import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.CodedEntry;
import com.melvitro.log.base.ParticipantObject;

import generated.atna.dicom95.CodedValueType;

public class Document_Metadata_Subscribe extends AuditMessage2
{
	public Document_Metadata_Subscribe(String eventOutcome, String auditSourceID, String enterpriseID,
			CodedValueType auditSourceType, ActiveParticipant source, ActiveParticipant destination,
			ParticipantObject patient, ParticipantObject query, CodedEntry transaction,
			ParticipantObject transactionReport, boolean isSubscribe)
	{
		super(eventOutcome, auditSourceID, enterpriseID, auditSourceType, new CodedEntry("110112", "DCM", "Query"),
				isSubscribe ? "C" : "D");
		eventType(transaction);
		participant(source, true, SOURCE_ROLE);
		participant(destination, false, DESTINATION_ROLE);
		object(patient, "1", "1", PATIENT_NUMBER);
		object(query, "2", "24", transaction);
		object(transactionReport, "2", "20", transaction);
	}
}
