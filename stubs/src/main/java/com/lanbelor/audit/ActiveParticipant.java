/*
 * Stand-in for the maker's audit participant (com.lanbelor.audit.ActiveParticipant), which no
 * registry serves. Here it is the interface the audit message builders of
 * com.lanbelor.audit.dicomsupp95.xds read; com.lanbelor.xds.audit.ActiveParticipant (009) implements
 * it. Each getter may return null.
 */
package com.lanbelor.audit;

public interface ActiveParticipant
{
	/** UserID of the DICOM ActiveParticipant. */
	String getId();

	/** UserName. */
	String getName();

	/** AlternativeUserID, for example the process or thread id. */
	String getAlternativeId();

	/** NetworkAccessPointID: a host name or an IP address. */
	String getNetworkAccessPointId();

	/** NetworkAccessPointTypeCode: "1" machine name, "2" IP address. */
	String getNetworkAccessPointType();
}
