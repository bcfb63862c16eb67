/*
 * Stand-in for an audited object of the maker's older audit library
 * (com.melvitro.log.base.ParticipantObject), which no registry serves: a patient, document, query
 * or transaction report with up to two details. It is an object of the current audit library too
 * (com.lanbelor.audit.ParticipantObject), so toNewParticipantObject hands back the object itself.
 */
package com.melvitro.log.base;

public class ParticipantObject implements com.lanbelor.audit.ParticipantObject
{
	private final String id;
	private final String name;
	private final String query;
	private final String detailType;
	private final byte[] detailValue;
	private final String detailType2;
	private final byte[] detailValue2;

	public ParticipantObject(String id, String name, String query, String detailType, byte[] detailValue)
	{
		this(id, name, query, detailType, detailValue, null, null);
	}

	public ParticipantObject(String id, String name, String query, String detailType, byte[] detailValue,
			String detailType2, byte[] detailValue2)
	{
		this.id = id;
		this.name = name;
		this.query = query;
		this.detailType = detailType;
		this.detailValue = detailValue;
		this.detailType2 = detailType2;
		this.detailValue2 = detailValue2;
	}

	public com.lanbelor.audit.ParticipantObject toNewParticipantObject()
	{
		return this;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getQuery()
	{
		return query;
	}

	@Override
	public String getDetailType()
	{
		return detailType;
	}

	@Override
	public byte[] getDetailValue()
	{
		return detailValue;
	}

	@Override
	public String getDetailType2()
	{
		return detailType2;
	}

	@Override
	public byte[] getDetailValue2()
	{
		return detailValue2;
	}
}
