/*
 * Mutable holder for an object named in an audit record: an id, name and query plus up to two
 * detail pairs, each a type string with a byte array value.
 */
package com.lanbelor.xds.audit;

public class ParticipantObject implements com.lanbelor.audit.ParticipantObject {
	private String id;
	private String name;
	private String query;
	private String detailType1;
	private byte[] detailValue1;
	private String detailType2;
	private byte[] detailValue2;

	/**
	 * Fills only the first detail pair; detailType2 and detailValue2 stay null unless set later.
	 */
	public ParticipantObject(String id, String name, String query, String detailType, byte[] detailValue) {
		this.id = id;
		this.name = name;
		this.query = query;
		this.detailType1 = detailType;
		this.detailValue1 = detailValue;
	}

	/**
	 * Stores both detail pairs as given, with no null checks.
	 */
	public ParticipantObject(String id, String name, String query, String detailType1, byte[] detailValue1, String detailType2, byte[] detailValue2) {
		this.id = id;
		this.name = name;
		this.query = query;
		this.detailType1 = detailType1;
		this.detailValue1 = detailValue1;
		this.detailType2 = detailType2;
		this.detailValue2 = detailValue2;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * The accessors without a suffix read and write the first detail pair, detailType1 and
	 * detailValue1.
	 */
	public String getDetailType() {
		return detailType1;
	}

	public void setDetailType(String detailType) {
		this.detailType1 = detailType;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it show up in this object.
	 */
	public byte[] getDetailValue() {
		return detailValue1;
	}

	public void setDetailValue(byte[] detailValue) {
		this.detailValue1 = detailValue;
	}

	public String getDetailType2() {
		return detailType2;
	}

	public void setDetailType2(String detailType2) {
		this.detailType2 = detailType2;
	}

	public byte[] getDetailValue2() {
		return detailValue2;
	}

	public void setDetailValue2(byte[] detailValue2) {
		this.detailValue2 = detailValue2;
	}
    
}
