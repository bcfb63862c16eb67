/*
 * Stand-in for the event type codes of the maker's older audit library
 * (com.melvitro.log.tables.AuditEventTypeCode), which no registry serves (DICOM PS3.16 CID 403).
 */
package com.melvitro.log.tables;

import com.melvitro.log.base.CodedEntry;

public class AuditEventTypeCode
{
	public static final CodedEntry NODE_AUTHENTICATION = new CodedEntry("110126", "DCM", "Node Authentication");
}
