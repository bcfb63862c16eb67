/*
 * Mutable holder for the inputs XdsAudit reads when building a record: user, organization,
 * patient, destination, subject objects, stored-query ID, purpose of use and an optional A2R2
 * group. The constructor routes through the setters, so the device-name check applies at creation.
 * Several getters derive values on demand: getUser and getOrganization build a fresh
 * ActiveParticipant per call, and getUserType falls back to LDAP_TYPE. getParticipantObjectList
 * wraps the single subject object, and getTransactionID creates and keeps an ID on first use.
 */
package com.lanbelor.xds.audit;

import com.lanbelor.xds.audit.a2r2.A2R2AuditGroup;
import com.lanbelor.xds.util.OIDFactory;

import java.util.LinkedList;

public class XdsAuditParameter {

	private String device_name = null;
	private ActiveParticipant sourceParticipant = null;
	private String destination = null;
	private ActiveParticipant destinationParticipant = null;
	private LinkedList<ParticipantObject> xdsDocumentParticipants = null;
	private String user_id = "ExampleVendor";
	private String user_name = "ExampleVendor";
	private String user_type = null;
	/**
	 * XdsAudit copies purpose of use into its records only when this array holds exactly three
	 * entries.
	 */
	private String purposeOfUse[] = null;
	private String organization_id = "www.vendor.example";
	private String organization = "www.vendor.example";
	private String patientID = null;
	private ParticipantObject participant = null;
	private String storedQueryID = null;
	private String transaction_id = null;
	private long duration_in_millis = 0L;
	public static final String LDAP_TYPE = "ldap";
	public static final String HL7_TYPE = "hl7";
	public static final String DATABASE_TYPE = "database";
	
	private A2R2AuditGroup a2r2AuditGroup = null;

	/**
	 * Throws IllegalArgumentException from setDeviceName when the device name is null or empty.
	 * The other arguments may be null and overwrite the field defaults.
	 */
	public XdsAuditParameter (String device_name, String user_id, String user_name, String patientID) {
		setDeviceName(device_name);
		setUserID(user_id);
		setUserName(user_name);
		setPatientID(patientID);
	}

	public void setDeviceName (String device_name) {
		if (device_name == null)
			throw new IllegalArgumentException("DeviceName can not be null !");
		if (device_name.length() == 0)
			throw new IllegalArgumentException("DeviceName can not be '' !");
		this.device_name = device_name;
	}
	
	public String getDeviceName () {
		return device_name;
	}

	public void setSourceParticipant(ActiveParticipant sourceParticipant) {
		this.sourceParticipant = sourceParticipant;
	}

	public ActiveParticipant getSourceParticipant() {
		return sourceParticipant;
	}

	public void setDestinationParticipant(ActiveParticipant destinationParticipant) {
		this.destinationParticipant = destinationParticipant;
	}

	public ActiveParticipant getDestinationParticipant() {
		return destinationParticipant;
	}

	public void setParticipantObjectXdsDocuments(LinkedList<ParticipantObject> xdsDocumentParticipants) {
		this.xdsDocumentParticipants = xdsDocumentParticipants;
	}

	public LinkedList<ParticipantObject> getParticipantObjectXdsDocuments() {
		return xdsDocumentParticipants;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getDestination() {
		return destination;
	}

	public void setUserID (String user_id) {
		this.user_id = user_id;
	}

	public void setUserName (String user_name) {
		this.user_name = user_name;
	}
	
	public void setUserType(String user_type) {
		this.user_type = user_type;
	}

	/**
	 * Builds a new participant on each call. It returns null only when both ID and name are null,
	 * which the constructor allows because it passes its arguments straight through.
	 */
	public ActiveParticipant getUser () {
		if (this.user_id == null &&  this.user_name == null) return null;
		return new ActiveParticipant(this.user_id, this.user_name);
	}

	public String getUserType() {
		if (this.user_type == null) return LDAP_TYPE;
		return user_type;
	}

	public void setPatientID (String patientID) {
		this.patientID = patientID;
	}

	public String getPatientID () {
		return patientID;
	}  
	
	public void setOrganizationID (String organization_id) {
		this.organization_id = organization_id;
	}

	public void setOrganization (String organization) {
		this.organization = organization;
	}

	/**
	 * Builds a new participant on each call, and returns null only if both organization ID and
	 * name were set to null.
	 */
	public ActiveParticipant getOrganization () {
		if (this.organization_id == null &&  this.organization == null) return null;
		return new ActiveParticipant(this.organization_id, this.organization);
	}
	public void setParticipantObject (ParticipantObject participant) {
		this.participant = participant;
	}

	public ParticipantObject getParticipantObject () {
		return participant;
	}

	/**
	 * Always returns one element, which is null when no subject object was set.
	 */
	public LinkedList<ParticipantObject> getParticipantObjectList() {
		LinkedList<ParticipantObject> list = new LinkedList<ParticipantObject>();
		list.add(participant);
		return list;
	}

	public void setStoredQueryID (String storedQueryID) {
		this.storedQueryID = storedQueryID;
	}

	public String getStoredQueryID () {
		return storedQueryID;
	}
	
	public void setTransactionID (String transaction_id) {
		this.transaction_id = transaction_id;
	}

	/**
	 * On the first call with no ID set, it assigns a new OID from OIDFactory and stores it, so
	 * later calls return the same value.
	 */
	public String getTransactionID () {
		if (transaction_id == null)
			transaction_id = OIDFactory.getInstance().newOID();
		return transaction_id;
	}
	
	public void setDuration(long duration_in_millis) {
		this.duration_in_millis = duration_in_millis;
	}

	/**
	 * Returns the duration as the bytes of its decimal text in the platform default charset. For
	 * 1500 ms that is the four bytes of "1500", and the default of 0 gives "0".
	 */
	public byte[] getDuration() {
		return (""+duration_in_millis).getBytes();
	}

	public void setPurposeOfUse (String[] purposeOfUse) {
		this.purposeOfUse = purposeOfUse;
	}

	public String[] getPurposeOfUse() {
		return purposeOfUse;
	}

	public void setA2R2AuditGroup(A2R2AuditGroup a2r2AuditGroup) {
		this.a2r2AuditGroup = a2r2AuditGroup;
	}

	public A2R2AuditGroup getA2R2AuditGroup() {
		return a2r2AuditGroup;
	}

}
