/*
 * Stand-in for the maker's audited object (com.lanbelor.audit.ParticipantObject), which no
 * registry serves. Here it is the interface the audit message builders of
 * com.lanbelor.audit.dicomsupp95.xds read; com.lanbelor.xds.audit.ParticipantObject (009)
 * implements it. Each getter may return null.
 */
package com.lanbelor.audit;

public interface ParticipantObject
{
	/** ParticipantObjectID. */
	String getId();

	/** ParticipantObjectName. */
	String getName();

	/** The query text; it goes base64-encoded into ParticipantObjectQuery. */
	String getQuery();

	/** Type of the first ParticipantObjectDetail. */
	String getDetailType();

	/** Value of the first ParticipantObjectDetail. */
	byte[] getDetailValue();

	/** Type of the second ParticipantObjectDetail. */
	String getDetailType2();

	/** Value of the second ParticipantObjectDetail. */
	byte[] getDetailValue2();
}
