/*
 * Stand-in for an audit message of the maker's older audit library
 * (com.melvitro.log.audittrail2.ApplicationStart), which no registry serves: the DICOM Application Activity
 * event (110100) of type Application Start (110120); the application takes the Application role,
 * each launcher given the Application Launcher role.
 */
package com.melvitro.log.audittrail2;

import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.CodedEntry;

public class ApplicationStart extends AuditMessage2
{
	static final CodedEntry APPLICATION_ACTIVITY = new CodedEntry("110100", "DCM", "Application Activity");
	static final CodedEntry APPLICATION = new CodedEntry("110150", "DCM", "Application");
	static final CodedEntry LAUNCHER = new CodedEntry("110151", "DCM", "Application Launcher");

	public ApplicationStart(String eventOutcome, String auditSourceID, String enterpriseID, CodedEntry auditSourceType,
			ActiveParticipant application, ActiveParticipant... launchers)
	{
		this(new CodedEntry("110120", "DCM", "Application Start"), eventOutcome, auditSourceID, enterpriseID,
				auditSourceType, application, launchers);
	}

	ApplicationStart(CodedEntry type, String eventOutcome, String auditSourceID, String enterpriseID,
			CodedEntry auditSourceType, ActiveParticipant application, ActiveParticipant... launchers)
	{
		super(eventOutcome, auditSourceID, enterpriseID, auditSourceType, APPLICATION_ACTIVITY, "E");
		eventType(type);
		participant(application, false, APPLICATION);
		for (ActiveParticipant launcher : launchers)
			participant(launcher, true, LAUNCHER);
	}
}
