/*
 * Stand-in for an audit message of the maker's older audit library
 * (com.melvitro.log.audittrail2.XUserAssertion), which no registry serves: the check of an X-User
 * Assertion (ITI-40): event User Authentication (110114), action E, types Login (110122) and the
 * transaction; the user (requestor), the assertion's issuer, this host and the transaction report.
 */
package com.melvitro.log.audittrail2;

import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.CodedEntry;
import com.melvitro.log.base.ParticipantObject;

import generated.atna.dicom95.CodedValueType;

public class XUserAssertion extends AuditMessage2
{
	public XUserAssertion(String eventOutcome, String auditSourceID, String enterpriseID,
			CodedValueType auditSourceType, ActiveParticipant user, ActiveParticipant issuer, ActiveParticipant host,
			CodedEntry transaction, ParticipantObject transactionReport)
	{
		super(eventOutcome, auditSourceID, enterpriseID, auditSourceType,
				new CodedEntry("110114", "DCM", "User Authentication"), "E");
		eventType(new CodedEntry("110122", "DCM", "Login"));
		eventType(transaction);
		participant(user, true, null);
		participant(issuer, false, null);
		participant(host, false, null);
		object(transactionReport, "2", "20", transaction);
	}
}
