/*
 * Stand-in for an audit message of the maker's older audit library
 * (com.melvitro.log.audittrail2.RetrieveDocument_Receive), which no registry serves: Retrieve Document
 * (ITI-17) as answered: event Export (110106), action R; this actor (Source role), the requester
 * (Destination role), the human requestor, the patient, the document and the transaction report.
 */
package com.melvitro.log.audittrail2;

import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.CodedEntry;
import com.melvitro.log.base.ParticipantObject;

import generated.atna.dicom95.CodedValueType;

public class RetrieveDocument_Receive extends DeleteDocumentSet_Receive
{
	public RetrieveDocument_Receive(String eventOutcome, String auditSourceID, String enterpriseID,
			CodedValueType auditSourceType, ActiveParticipant source, ActiveParticipant destination,
			ActiveParticipant humanRequestor, ParticipantObject patient, ParticipantObject report,
			CodedEntry transaction, ParticipantObject transactionReport)
	{
		super(new CodedEntry("110106", "DCM", "Export"), "R", eventOutcome, auditSourceID, enterpriseID,
				auditSourceType, source, destination, humanRequestor, patient, transaction, transactionReport);
		object(report, "2", "3", REPORT_NUMBER);
	}
}
