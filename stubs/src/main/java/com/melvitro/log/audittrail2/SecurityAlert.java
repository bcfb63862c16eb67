/*
 * Stand-in for an audit message of the maker's older audit library
 * (com.melvitro.log.audittrail2.SecurityAlert), which no registry serves: a DICOM Security Alert
 * (110113), action E, of the given event type; the reporting node (requestor), the other node and
 * the transaction report.
 */
package com.melvitro.log.audittrail2;

import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.CodedEntry;
import com.melvitro.log.base.ParticipantObject;

import generated.atna.dicom95.CodedValueType;

public class SecurityAlert extends AuditMessage2
{
	public SecurityAlert(String eventOutcome, CodedEntry eventType, String auditSourceID, String enterpriseID,
			CodedValueType auditSourceType, ActiveParticipant reporter, ActiveParticipant other,
			CodedEntry transaction, ParticipantObject transactionReport)
	{
		super(eventOutcome, auditSourceID, enterpriseID, auditSourceType,
				new CodedEntry("110113", "DCM", "Security Alert"), "E");
		eventType(eventType);
		participant(reporter, true, null);
		participant(other, false, null);
		object(transactionReport, "2", "20", transaction);
	}
}
