/*
 * Extracts submission-set data from a RegistryPackage: patient id and source id from external
 * identifiers, author persons from author classifications, and intended recipients from slots.
 * Callers construct it with the package and call parse(), then read the results through the
 * getters. Parsing also validates that every identifier and classification points back to this
 * package's id, and it throws on the first violation. The isInit flag makes parse() work at most
 * once per instance.
 */
package com.lanbelor.xds.impl.misc.mpq.store;

import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

import org.oasis.ebxml.registry.bindings.rim.ClassificationType;
import org.oasis.ebxml.registry.bindings.rim.ExternalIdentifierType;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;
import org.oasis.ebxml.registry.bindings.rim.Slot;
import org.oasis.ebxml.registry.bindings.rim.Value;

public class MPQSubEntry {
	
	@Override
	public String toString(){
		return "MPQDocEntry \n"
			+ "XDSSubmissionSetPatientId=["+XDSSubmissionSetPatientId+"]\n"
			+ "------------------------------------,\n"
			+ "XDSSubmissionSetSourceId=["+XDSSubmissionSetEntrySourceId+"]\n"
			+ "------------------------------------,\n"
			+ "XDSSubmissionSetIntendedRecipient="+XDSSubmissionSetEntryIntendedRecipient+"\n"
			+ "------------------------------------,\n"
			+ "XDSSubmissionSetAuthorPerson=["+XDSSubmissionSetEntryAuthorPerson+"]\n"
			+ "------------------------------------";
	}
	
	private String XDSSubmissionSetEntrySourceId = null;
	private String XDSSubmissionSetPatientId = null;
	/**
	 * Only appended to, never replaced, so the getter hands out this live list.
	 */
	private List<String> XDSSubmissionSetEntryIntendedRecipient = new ArrayList<String>();
	private List<String> XDSSubmissionSetEntryAuthorPerson = new ArrayList<String>();
	
	private STL stl = null;
	private RegistryPackage regObj = null;
	/**
	 * Set at the start of _init, before parsing, so a later parse() returns early even if the
	 * first run threw.
	 */
	private boolean isInit = false;
	
	public MPQSubEntry(RegistryPackage regObj, STL stl){
		this.stl = stl;
		this.regObj = regObj;
	}
	
	public void parse() throws Exception {
		stl.info("start parsing");
		_init(regObj);
		stl.info("end parsing");
	}
	
	
	/**
	 * In each array, [0] is the scheme id matched against incoming scheme attributes, and [1] is a
	 * label used only in log messages.
	 */
	public static final String[] PatIDScheme		= new String[] {"urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", "PatientID"};
	public static final String[] AuthorScheme 		= new String[] {"urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d", "Author"};
	public static final String[] SourceIdScheme		= new String[] {"urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832", "SourceId"};
	
	
	private void _init(RegistryPackage regObj)throws Exception {
		if (isInit)
			return;
		
		isInit = true;
		_initValues(regObj);
        
		_initIntendedRecipient(regObj);
	}
	
	/**
	 * Being public, this can be called without the isInit guard. A repeated call overwrites
	 * patient id and source id and skips author names already collected.
	 */
	public void _initValues(RegistryPackage regObj) throws Exception {
		
		if (regObj==null)
			throw new Exception("Can't filter empty RegistryPackage.");

		//------ ExternalIdentifiers --------------
		List l = regObj.getExternalIdentifier();
		
		// Identifiers whose scheme matches neither constant are ignored.
		for(Object o : l){
			ExternalIdentifierType eI = (ExternalIdentifierType) o;

			//------Filter PatientID -----------
			if (PatIDScheme[0].equals(eI.getIdentificationScheme())) {
				// Values shorter than two characters are rejected like null, and the reference
				// must equal the package id exactly.
				if (eI.getRegistryObject() == null
						|| eI.getRegistryObject().length() < 2)
					throw new Exception("Found ExternalIdentifier ["+eI.getId()+"] but with empty RegistryObject ["+eI.getRegistryObject()+"] reference .");
				
				//-- Verify parent ids
				if ( !eI.getRegistryObject().equals(regObj.getId()) )
					throw new Exception("Wrong Parent/Child releation: RegistryObjectID (Parent) ["+eI.getRegistryObject()+"] for ExternalIdentifier (Child) ["+eI.getId()+"] with value ["+eI.getValue()+"]. Should be ["+regObj.getId()+"]");

				
				
				stl.info("Found "+PatIDScheme[1]+" ExternalIdentifier value ["+eI.getValue()+"]");
				if (eI.getValue() == null
						|| eI.getValue().length() < 2)
					throw new Exception("Found ExternalIdentifier ["+eI.getId()+"] but with empty value ["+eI.getValue()+"] reference .");

				// If several identifiers carry this scheme, each one overwrites the last, so the
				// final one wins; continue skips the SourceId test, which cannot match anyway.
				setXDSSubmissionSetEntryPatientId(eI.getValue());
				continue;
			}
			
			if (SourceIdScheme[0].equals(eI.getIdentificationScheme())) {
				if (eI.getRegistryObject() == null
						|| eI.getRegistryObject().length() < 2)
					throw new Exception("Found ExternalIdentifier ["+eI.getId()+"] but with empty RegistryObject ["+eI.getRegistryObject()+"] reference .");
				
				//-- Verify parent ids
				if ( !eI.getRegistryObject().equals(regObj.getId()) )
					throw new Exception("Wrong Parent/Child releation: RegistryObjectID (Parent) ["+eI.getRegistryObject()+"] for ExternalIdentifier (Child) ["+eI.getId()+"] with value ["+eI.getValue()+"]. Should be ["+regObj.getId()+"]");

				stl.info("Found "+SourceIdScheme[1]+" ExternalIdentifier value ["+eI.getValue()+"]");
				if (eI.getValue() == null
						|| eI.getValue().length() < 2)
					throw new Exception("Found ExternalIdentifier ["+eI.getId()+"] but with empty value ["+eI.getValue()+"] reference .");

				setXDSSubmissionSetEntrySourceId(eI.getValue());
			}
		}
		
        //------ Classifications --------------
		l = regObj.getClassification();
        // Only a null list throws; an empty list passes and yields no authors.
        if ( l==null )
        	throw new Exception("ExtrinsicObject doesn't contain any Classifications.");
        
        for(Object o : l) {
			ClassificationType classi = (ClassificationType)o;
			// Null elements are skipped, but every non-null classification must reference this
			// package, whatever its scheme.
			if (classi == null)
				continue;
			
        	//-- Verify parent ids
			if ( !classi.getClassifiedObject().equals(regObj.getId()) )
				throw new Exception("Wrong Parent/Child releation: ClassifiedObject.id (Parent) ["+classi.getClassifiedObject()+"] for Classification (Child) ["+classi.getId()+"] with value ["+classi.getNodeRepresentation()+"]. Should be ["+regObj.getId()+"]");
        	
			//--- Author classification:
			if (AuthorScheme[0].equals(classi.getClassificationScheme())) {
				stl.info("Found " + AuthorScheme[1] + " Classification.");
				// getAuthorPerson may return null, and the setter ignores null, empty and
				// already-listed names.
				String author = getAuthorPerson(classi);
				setXDSSubmissionSetEntryAuthorPerson(author);
			}
        }
	}
	
	//<Slot name="intendedRecipient" slotType="ST">
	public void _initIntendedRecipient(RegistryPackage regObj)throws Exception  {
		stl.info("_initIntendedRecipient.");
		
		List<String> irList = _getIntendedRecipient(regObj);
		setXDSSubmissionSetEntryIntendedRecipient(irList);
	}
	
	/**
	 * Throws only when the package has no slots at all; slots without an intendedRecipient name
	 * yield an empty list. Slot names match ignoring case, and values from several matching slots
	 * are merged in order without nulls or exact duplicates, so values [X, X, Y] give [X, Y].
	 */
	private List<String> _getIntendedRecipient(RegistryPackage regObj) throws Exception {
		List<String> refList = new ArrayList<String>();
		
		if (regObj.getSlot() == null || regObj.getSlot().size() == 0)
			throw new Exception ("Missing Slots for RegistryPackage id["+regObj.getId()+"]");
		
		List<?> slotL = regObj.getSlot();
		for(Object object : slotL) {
			Slot slot = (Slot)object;
			stl.debug("_getIntendedRecipient: slot.name ["+slot.getName()+"]");	
			if (!"intendedRecipient".equalsIgnoreCase(slot.getName()))
				continue;
			
			stl.debug("_getIntendedRecipient: found slot.name ["+slot.getName()+"]");
			
			if (slot.getValueList() == null)
				continue;

			List<?> values = slot.getValueList().getValue();
			if (values == null ||
					values.size() ==0)
				continue;
			
			for(Object slotval : values) {
				Value v = (Value)slotval;
				
				if (v==null || v.getValue() == null)
					continue;
				
				String sval  = v.getValue();
				if (refList.contains(sval)) {
					stl.warn("intendedRecipient Slot value ["+sval+"] already found -> don't use them twice a time."); //NEVER OVERWRITE: no logic exists for it!
					continue;
				}
				
				refList.add(sval);
			}	
		}
		
		return refList;
	}
	
	// Returns the single value of the 'authorPerson' slot of the given classification.
	private String getAuthorPerson(ClassificationType classi)throws Exception {
		if (classi==null){
			stl.info("getAuthorPerson: Classification is NULL, can't get Slot.Value.");
        	return null;
		}
		
		if (classi.getSlot()==null || classi.getSlot().size()==0){
	    	stl.info("getAuthorPerson: Classification doesn't contain any Slots, can't get Slot.Value.");
	        return null;
		}   
		    
		List slots = classi.getSlot();
	    // Only the first slot named authorPerson (any case) decides the result. If it holds zero
	    // or several values, null is returned without looking at later slots of that name.
	    for ( Object o : slots ) {
	    	Slot slot = (Slot)o;
	    	if (!"authorPerson".equalsIgnoreCase(slot.getName())) 
	    		continue;
	    	// found -> verify.
	    	if (slot.getValueList()==null
	    			|| slot.getValueList().getValue()==null
	    			|| slot.getValueList().getValue().size() != 1) {
		    	stl.info("getAuthorPerson: Classification contains Slots, but no ore more than 1 Slot.ValueList.Value.");
	    		return null;
	    	}
	    	
	    	Value v = slot.getValueList().getValue().get(0); 
	        return v.getValue();
	    }
	    	
	    stl.info("getAuthorPerson: Classification doesn't contain any Slots with Slot.Name = 'authorPerson'.");
	    return null;	
	}

	public String getXDSSubmissionSetEntryPatientId() {
		return XDSSubmissionSetPatientId;
	}

	public void setXDSSubmissionSetEntryPatientId(String xDSDPatientId) {
		XDSSubmissionSetPatientId = xDSDPatientId;
	}

	public String getXDSSubmissionSetEntrySourceId() {
		return XDSSubmissionSetEntrySourceId;
	}

	public void setXDSSubmissionSetEntrySourceId(
			String SubmissionSetEntrySourceId) {
		XDSSubmissionSetEntrySourceId = SubmissionSetEntrySourceId;
	}

	public List<String> getXDSSubmissionSetEntryIntendedRecipient() {
		return XDSSubmissionSetEntryIntendedRecipient;
	}

	public void setXDSSubmissionSetEntryIntendedRecipient(
			List<String> xDSSubmissionSetEntryIntendedRecipientL) {
		// A null or empty list leaves the current list unchanged. Otherwise the values are
		// appended without a duplicate check here, since the parser removes duplicates only within
		// one slot scan.
		if (xDSSubmissionSetEntryIntendedRecipientL == null
				|| xDSSubmissionSetEntryIntendedRecipientL.size() == 0)
			return;
			
		XDSSubmissionSetEntryIntendedRecipient.addAll(xDSSubmissionSetEntryIntendedRecipientL);
	}

	public List<String> getXDSSubmissionSetEntryAuthorPerson() {
		return XDSSubmissionSetEntryAuthorPerson;
	}

	public void setXDSSubmissionSetEntryAuthorPerson(
			String xDSSubmissionSetEntryAuthorPerson) {
		// Ignores null, empty and already-present names, so the list keeps the first-seen order of
		// distinct authors.
		if (xDSSubmissionSetEntryAuthorPerson == null
				|| xDSSubmissionSetEntryAuthorPerson.length() == 0)
			return;

		if (XDSSubmissionSetEntryAuthorPerson.contains(xDSSubmissionSetEntryAuthorPerson))
			return;
		
		XDSSubmissionSetEntryAuthorPerson.add(xDSSubmissionSetEntryAuthorPerson);
	}

}
