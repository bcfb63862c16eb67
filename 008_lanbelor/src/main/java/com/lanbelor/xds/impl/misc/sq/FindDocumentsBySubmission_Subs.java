package com.lanbelor.xds.impl.misc.sq;

import org.w3c.dom.Document;

/**
 * Builds the submission-set part of FindDocumentsBySubmission: the submission sets in the
 * required submission time range, optionally filtered by patient, source id, author, content type
 * and status as FindSubmissionSetsForMultiplePatients does. Results are registry packages
 * (REGISTRY_PACKAGE_RT).
 */
public class FindDocumentsBySubmission_Subs extends FindSubmissionSetsForMultiplePatients {

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		if (getMatchingAndValue("$XDSSubmissionSetSubmissionTimeFrom") == null || getMatchingAndValue("$XDSSubmissionSetSubmissionTimeTo") == null) {
			throw new Exception("Missing Paramater $XDSSubmissionSetSubmissionTimeFrom AND $XDSSubmissionSetSubmissionTimeTo, both are required!");
		}
		super._parse(results);
	}

}
