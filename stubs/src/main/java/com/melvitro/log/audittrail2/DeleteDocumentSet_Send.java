/*
 * Stand-in for an audit message of the maker's older audit library
 * (com.melvitro.log.audittrail2.DeleteDocumentSet_Send), which no registry serves: Delete Document Set
 * (ITI-62) as sent on: as DeleteDocumentSet_Receive, with a list of deleted objects.
 */
package com.melvitro.log.audittrail2;

import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.CodedEntry;
import com.melvitro.log.base.ParticipantObject;

import generated.atna.dicom95.CodedValueType;

import java.util.ArrayList;

public class DeleteDocumentSet_Send extends DeleteDocumentSet_Receive
{
	public DeleteDocumentSet_Send(String eventOutcome, String auditSourceID, String enterpriseID,
			CodedValueType auditSourceType, ActiveParticipant source, ActiveParticipant destination,
			ActiveParticipant humanRequestor, ParticipantObject patient, ArrayList<?> reports, CodedEntry transaction,
			ParticipantObject transactionReport)
	{
		super(PATIENT_RECORD, "D", eventOutcome, auditSourceID, enterpriseID, auditSourceType, source, destination,
				humanRequestor, patient, transaction, transactionReport);
		for (Object report : reports)
			object((ParticipantObject) report, "2", "3", REPORT_NUMBER);
	}
}
