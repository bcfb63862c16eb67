package com.lanbelor.xds.impl.misc.sq;

import org.w3c.dom.Document;

/**
 * FindDocumentsByReferenceId: FindDocuments of one patient that also requires
 * $XDSDocumentEntryReferenceIdList. Every other filter is the one of FindDocuments.
 */
public class FindDocumentsByReferenceId extends FindDocuments {

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		if (getMatchingAndValue("$XDSDocumentEntryReferenceIdList") == null) {
			throw new Exception("Missing Paramater $XDSDocumentEntryReferenceIdList, it is required!");
		}
		super._parse(results);
	}

}
