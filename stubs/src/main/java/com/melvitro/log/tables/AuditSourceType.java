/*
 * Stand-in for the audit source types of the maker's older audit library
 * (com.melvitro.log.tables.AuditSourceType), which no registry serves. Each is the DICOM
 * AuditSourceTypeCode 4 (application server process); the original text names the IHE actor.
 */
package com.melvitro.log.tables;

import com.melvitro.log.base.CodedEntry;

public class AuditSourceType
{
	public static final CodedEntry IHE_DOCUMENT_REGISTRY = new CodedEntry("4", "DCM", "IHE Document Registry");
	public static final CodedEntry IHE_DOCUMENT_REPOSITORY = new CodedEntry("4", "DCM", "IHE Document Repository");
	public static final CodedEntry IHE_X_SERVICE_USER = new CodedEntry("4", "DCM", "IHE X-Service User");
	public static final CodedEntry IHE_SECURE_NODE = new CodedEntry("4", "DCM", "IHE Secure Node");
}
