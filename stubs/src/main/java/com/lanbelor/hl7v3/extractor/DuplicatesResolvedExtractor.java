/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * surviving patient of a duplicates-resolved (merge) message and the ids of the patients merged
 * into it (replacementOf/priorRegistration/subject1/priorRegisteredRole/id).
 */
package com.lanbelor.hl7v3.extractor;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.Patient;
import com.lanbelor.hl7v3.ws.common.PriorRegistration;
import com.lanbelor.hl7v3.ws.common.ReplacementOf;

public final class DuplicatesResolvedExtractor
{
	private DuplicatesResolvedExtractor()
	{
	}

	public static Patient extractPatient(PRPAIN201304UV02 msg)
	{
		return PatientExtractor.extractPatient(msg);
	}

	/** The ids of every prior registered role, in document order; empty when there are none. */
	public static List<II> extractReplacementIDs(PRPAIN201304UV02 msg)
	{
		List<II> ids = new ArrayList<>();
		for (ReplacementOf r : PatientExtractor.registrationEvent(msg).getReplacementOf())
		{
			PriorRegistration prior = r.getPriorRegistration();
			if (prior != null && prior.getSubject1() != null && prior.getSubject1().getPriorRegisteredRole() != null)
			{
				ids.addAll(prior.getSubject1().getPriorRegisteredRole().getId());
			}
		}
		return ids;
	}
}
