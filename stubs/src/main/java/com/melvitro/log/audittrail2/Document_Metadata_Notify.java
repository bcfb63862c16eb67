/*
 * Stand-in for an audit message of the maker's older audit library
 * (com.melvitro.log.audittrail2.Document_Metadata_Notify), which no registry serves: Document Metadata
 * Notify (ITI-53) as sent: event Export (110106), action R; this broker (Source role), the
 * recipient (Destination role), the notified document and the transaction report.
 */
package com.melvitro.log.audittrail2;

import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.CodedEntry;
import com.melvitro.log.base.ParticipantObject;

import generated.atna.dicom95.CodedValueType;

public class Document_Metadata_Notify extends AuditMessage2
{
	public Document_Metadata_Notify(String eventOutcome, String auditSourceID, String enterpriseID,
			CodedValueType auditSourceType, ActiveParticipant source, ActiveParticipant destination,
			ParticipantObject report, CodedEntry transaction, ParticipantObject transactionReport)
	{
		super(eventOutcome, auditSourceID, enterpriseID, auditSourceType, new CodedEntry("110106", "DCM", "Export"),
				"R");
		eventType(transaction);
		participant(source, false, SOURCE_ROLE);
		participant(destination, true, DESTINATION_ROLE);
		object(report, "2", "3", REPORT_NUMBER);
		object(transactionReport, "2", "20", transaction);
	}
}
