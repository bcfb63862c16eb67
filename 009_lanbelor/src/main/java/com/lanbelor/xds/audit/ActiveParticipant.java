/*
 * Mutable holder for one participant in an audit record, used through the
 * com.lanbelor.audit.ActiveParticipant interface; constructors fill the fields and getters and
 * setters read or replace them later.
 */
package com.lanbelor.xds.audit;

public class ActiveParticipant implements com.lanbelor.audit.ActiveParticipant {
	private String id;
	private String name;
	private String alternativeId;
	private String networkAccessPointId;
	private String networkAccessPointType;

	/**
	 * Delegates to the five-argument constructor with null for both network access point fields.
	 */
	public ActiveParticipant(String id, String name, String alternativeId) {
		this(id, name, alternativeId, null, null);
	}

	public ActiveParticipant(String id, String name, String alternativeId, String networkAccessPointId, String networkAccessPointType) {
		this.id = id;
		this.name = name;
		this.alternativeId = alternativeId;
		this.networkAccessPointId = networkAccessPointId;
		this.networkAccessPointType = networkAccessPointType;
	}

	/**
	 * Sets only id and name, so alternativeId and both network access point fields stay null until
	 * their setters are called.
	 */
	public ActiveParticipant(String id, String username) {
		this.id = id;
		this.name = username;

	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlternativeId() {
		return this.alternativeId;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public String getNetworkAccessPointId() {
		return networkAccessPointId;
	}

	public void setNetworkAccessPointId(String networkAccessPointId) {
		this.networkAccessPointId = networkAccessPointId;
	}

	public String getNetworkAccessPointType() {
		return networkAccessPointType;
	}

	public void setNetworkAccessPointType(String networkAccessPointType) {
		this.networkAccessPointType = networkAccessPointType;
	}

}
