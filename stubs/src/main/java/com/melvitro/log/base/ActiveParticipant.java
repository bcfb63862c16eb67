/*
 * Stand-in for an audit participant of the maker's older audit library
 * (com.melvitro.log.base.ActiveParticipant), which no registry serves: a user or system taking
 * part in an audited event. It is a participant of the current audit library too
 * (com.lanbelor.audit.ActiveParticipant), so toNewActiveParticipant hands back the object itself.
 */
package com.melvitro.log.base;

public class ActiveParticipant implements com.lanbelor.audit.ActiveParticipant
{
	private final String userId;
	private String alternativeId;
	private final String userName;
	private final String napId;
	private final String napType;

	/**
	 * napType is the NetworkAccessPointTypeCode: "1" machine name, "2" IP address.
	 */
	public ActiveParticipant(String userId, String alternativeId, String userName, String napId, String napType)
	{
		this.userId = userId;
		this.alternativeId = alternativeId;
		this.userName = userName;
		this.napId = napId;
		this.napType = napType;
	}

	/** A participant known by id and name only (a person, or a host without its address). */
	public ActiveParticipant(String userId, String userName)
	{
		this(userId, null, userName, null, null);
	}

	public void setAlternativeId(String alternativeId)
	{
		this.alternativeId = alternativeId;
	}

	public com.lanbelor.audit.ActiveParticipant toNewActiveParticipant()
	{
		return this;
	}

	@Override
	public String getId()
	{
		return userId;
	}

	@Override
	public String getName()
	{
		return userName;
	}

	@Override
	public String getAlternativeId()
	{
		return alternativeId;
	}

	@Override
	public String getNetworkAccessPointId()
	{
		return napId;
	}

	@Override
	public String getNetworkAccessPointType()
	{
		return napType;
	}
}
