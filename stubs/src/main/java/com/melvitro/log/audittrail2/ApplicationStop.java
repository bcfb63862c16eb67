/*
 * Stand-in for an audit message of the maker's older audit library
 * (com.melvitro.log.audittrail2.ApplicationStop), which no registry serves: the DICOM Application Activity
 * event (110100) of type Application Stop (110121), as ApplicationStart.
 */
package com.melvitro.log.audittrail2;

import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.CodedEntry;

public class ApplicationStop extends ApplicationStart
{
	public ApplicationStop(String eventOutcome, String auditSourceID, String enterpriseID, CodedEntry auditSourceType,
			ActiveParticipant application, ActiveParticipant... launchers)
	{
		super(new CodedEntry("110121", "DCM", "Application Stop"), eventOutcome, auditSourceID, enterpriseID,
				auditSourceType, application, launchers);
	}
}
