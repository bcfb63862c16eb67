/*
 * Holds the registry metadata of one document on top of the Metadata base: mime type, authors,
 * service and creation times, patient id and info, IHEClassification codes, parent link,
 * referenced ids and free-form custom slots. Each time is kept twice, as a formatted string and as
 * a Calendar, and the setter overloads keep the pair in step through DateFormater. dump flattens
 * everything into one String map whose put prefixes keys with DOC_ and numbers repeated keys, so
 * list entries, authors and classifications can share a key name. toString(tab) renders the same
 * content as indented text after the base class output.
 */
package com.lanbelor.xds.metadata;

import com.lanbelor.xds.util.DateFormater;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Document metadata
 */
public class DocumentMetadata extends Metadata { 

	private static final long serialVersionUID = 3437404923144258269L;

	private MimeType mime_type = null;

	private List <AuthorMetadata> authorMetadata = null;
	
	private String service_start_time = null;

	private Calendar service_start_time_calendar = null;
	
	private String service_stop_time = null;
	
	private Calendar service_stop_time_calendar = null;
	
	private String language_code = null;
	
	private String creation_time = null;
	
	private Calendar creation_time_calendar = null;
	
	private String legal_authenticator = null;

	/** The id of the patient */
	private String source_record_target_id = null;
	
	/** Additional information to the patient */
	private List<String> source_record_target_info = new ArrayList<String>();
	
	/** A list of document ids which are referenced by this document*/
	private List<String> referenceIdList = new ArrayList<String>();

	private IHEClassification class_code = null;
	
	private IHEClassification type_code = null;
	
	private IHEClassification practice_setting_code = null;
	
	// MAY BE MORE THAN ONE
	private List<IHEClassification> event_code = new ArrayList<IHEClassification>();
	
	// MAY BE MORE THAN ONE
	private List<IHEClassification> confidentiality_code = new ArrayList<IHEClassification>();
	
	private IHEClassification healthcare_facility_code = null;
	
	private IHEClassification format_code = null;
		
		private String parent_document_id = null;
	
		private String parent_document_relationship = null;
	
		/**
		 * Each row pairs a readable relationship name with its short code, e.g. row 0 maps
		 * Addendum to APND; setParentDocumentRelationship stores whatever string it gets without
		 * checking it against this table.
		 */
		public static final String[][] RELATIONS = new String[][]{
			{"Addendum","APND"},
			{"Replacement", "RPLC"},
			{"Transformation","XFRM"},
			{"Transformation/Replacement", "XFRM_RPLC"}
		};
		
		/**
		 * Slot name mapped to its values. It starts empty, and setCustomSlotMap replaces null with
		 * a new empty map, so the slot methods can use it without a null check.
		 */
		private HashMap<String, List<String>> customSlotMap = new HashMap<String, List<String>>();
		
		public DocumentMetadata () {
			// Assigns a fresh identifier through the base class; the uuid constructor uses the
			// given one instead and generates none.
			createUniqueID();
		}
		
		/**
		 * @param uuid
		 */
		public DocumentMetadata (String uuid) {
			setUUID(uuid);
		}

		public List<AuthorMetadata> getAuthor() {
			return authorMetadata;
		}
		
		/**
		 * @param authorMetadata
		 */
		public void setAuthor(List<AuthorMetadata> authorMetadata) {
			// Stored by reference. Null is allowed, and dump and toString then skip authors.
			this.authorMetadata = authorMetadata;
		}

		public IHEClassification getClassCode() {
			return class_code;
		}

		/**
		 * @param class_code
		 */
		public void setClassCode(IHEClassification class_code) {
			this.class_code = class_code;
		}

		public List<IHEClassification> getConfidentialityCode() {
			return confidentiality_code;
		}

		/**
		 * @param confidentiality_code
		 */
		public void setConfidentialityCode(List<IHEClassification> confidentiality_code) {
			// Stored by reference. After null is set, dump and toString skip the codes, but
			// addConfidentialityCode needs a non-null list and would throw NullPointerException.
			this.confidentiality_code = confidentiality_code;
		}

		/**
		 * @param confidentiality_code
		 */
		public void addConfidentialityCode(IHEClassification confidentiality_code) {
			this.confidentiality_code.add(confidentiality_code);
		}

		public String getCreationTime() {
			return creation_time;
		}
		
		public Calendar getCreationTimeCalendar() {
			return creation_time_calendar;
		}

		/**
		 * overwrites the existing creation_time of the document
		 * @param calendar
		 */
		public void setCreationTime(Calendar calendar) {
			// Formats the Calendar first and stores both forms only when formatting gives a
			// string; a null result clears both fields, so neither keeps an older time.
			String date_time = DateFormater.formatDate(calendar);
			if(date_time != null){
				this.creation_time = date_time;
				this.creation_time_calendar = calendar;
			}
			else {
				this.creation_time = null;
				this.creation_time_calendar = null;
			}
		}

		/**
		 * sets the creation_time
		 * @param creation_time
		 */
		public void setCreationTime(String creation_time) {
			// Null or empty clears both forms. Otherwise the string is stored, but the Calendar is
			// parsed from it only when none is held yet, so a Calendar set earlier stays
			// unchanged.
			if(creation_time == null || creation_time.length() == 0){
				this.creation_time = null;
				this.creation_time_calendar = null;
			}
			else {
				this.creation_time = creation_time;
				if(this.creation_time_calendar == null){
					this.creation_time_calendar = DateFormater.parseDate(creation_time);
				}
			}
		}
		/**
		 * Removes Duplicate Entries in List of IHEClassifications. 
		 * @param classL
		 * @return
		 */
		public List<IHEClassification> removeDuplicateNodeRepresentations(List<IHEClassification> classL){
			// Keeps the first entry for each code and drops later ones with the same code,
			// preserving order: codes A, B, A give A, B. Seen codes are tracked in a list, so each
			// check is linear and a null code is deduplicated like any other. classL must not be
			// null; it is left unchanged and a new list is returned.
			ArrayList<String> codeL = new ArrayList<String>();
			List<IHEClassification> newClassL = new ArrayList<IHEClassification>();
			for(IHEClassification c:classL){
				if(codeL.contains(c.getNodeRepresentation())) {
					continue;
				}
				newClassL.add(c);
				codeL.add(c.getNodeRepresentation());
			}
			
			return newClassL;
		}

		/**
		 * @return the event_code
		 */
		public List<IHEClassification> getEventCode() {
			// Recreates an empty list if setEventCode(null) left none, so callers of this getter
			// always get a list they can add to.
			if(event_code == null) {
				event_code = new ArrayList<>();
			}
			return event_code;
		}

		/**
		 * set List of event_codes
		 * @param event_code
		 */
		public void setEventCode(List<IHEClassification> event_code) {
			this.event_code = event_code;
		}
		/**
		 * adds an event_code to the list of event_codes
		 * @param c: new Event-Code 
		 */
		public void addEventCode(IHEClassification c){
			// Adds to the field directly without the repair done in getEventCode, so it needs a
			// non-null list.
			this.event_code.add(c);
		}
		
		public void removeEventCode(IHEClassification c){
			// IHEClassification does not override equals, so only the same instance is removed; a
			// different object with the same code stays in the list.
			this.event_code.remove(c);
		}

		public IHEClassification getFormatCode() {
			return format_code;
		}

		/**
		 * @param format_code
		 */
		public void setFormatCode(IHEClassification format_code) {
			this.format_code = format_code;
		}

		public IHEClassification getHealthcareFacilityCode() {
			return healthcare_facility_code;
		}

		/**
		 * @param healthcare_facility_code
		 */
		public void setHealthcareFacilityCode(IHEClassification healthcare_facility_code) {
			this.healthcare_facility_code = healthcare_facility_code;
		}

		public String getLanguageCode() {
			return language_code;
		}

		/**
		 * @param language_code
		 */
		public void setLanguageCode(String language_code) {
			this.language_code = language_code;
		}

		public String getLegalAuthenticator() {
			return legal_authenticator;
		}

		/**
		 * @param legal_authenticator
		 */
		public void setLegalAuthenticator(String legal_authenticator) {
			this.legal_authenticator = legal_authenticator;
		}

		public MimeType getMimeType() {
			return mime_type;
		}

		/**
		 * @param mime_type
		 */
		public void setMimeType(MimeType mime_type) {
			this.mime_type = mime_type;
		}

		/**
		 * @return the parent_document_id
		 */
		public String getParentDocumentID() {
			return parent_document_id;
		}

		/**
		 * @param parent_document_id the parent_document_id to set
		 */
		public void setParentDocumentID(String parent_document_id) {
			// Null clears the parent id, an empty string is ignored and keeps any earlier value,
			// and any other string replaces it.
			if (parent_document_id==null){
				this.parent_document_id = parent_document_id;
				return;
			}
			if(parent_document_id.length()==0)
				return;
			this.parent_document_id = parent_document_id;
		}

		/**
		 * @return the parent_document_relationship
		 */
		public String getParentDocumentRelationship() {
			return parent_document_relationship;
		}

		/**
		 * @param parent_document_relationship the parent_document_relationship to set
		 */
		public void setParentDocumentRelationship(String parent_document_relationship) {			
			// Same rules as setParentDocumentID: null clears, an empty string leaves the current
			// relationship, and other values replace it.
			if (parent_document_relationship==null){
				this.parent_document_relationship = parent_document_relationship;
				return;
			}
			if(parent_document_relationship.length()==0)
				return;
			this.parent_document_relationship = parent_document_relationship;
		}

		public IHEClassification getPracticeSettingCode() {
			return practice_setting_code;
		}

		/**
		 * @param practice_setting_code
		 */
		public void setPracticeSettingCode(IHEClassification practice_setting_code) {
			this.practice_setting_code = practice_setting_code;
		}

		public String getServiceStartTime() {
			return service_start_time;
		}

		public Calendar getServiceStartTimeCalendar() {
			return service_start_time_calendar;
		}
		
		/**
		 * overwrites the existing service_start_time of the document
		 * @param calendar
		 */
		public void setServiceStartTime(Calendar calendar) {
			// Same pairing rule as setCreationTime(Calendar): both fields come from one formatting
			// result, or both are cleared.
			String date_time = DateFormater.formatDate(calendar);
			if(date_time != null){
				this.service_start_time = date_time;
				this.service_start_time_calendar = calendar;
			}
			else {
				this.service_start_time = null;
				this.service_start_time_calendar = null;
			}
		}
		
		/**
		 * sets the service_start_time
		 * @param service_start_time
		 */
		public void setServiceStartTime(String service_start_time) {
			// As in setCreationTime(String), a Calendar already held is kept rather than reparsed
			// from the new string.
			if(service_start_time == null || service_start_time.length() == 0){
				this.service_start_time = null;
				this.service_start_time_calendar = null;
			}
			else {
				this.service_start_time = service_start_time;
				if(this.service_start_time_calendar == null){
					this.service_start_time_calendar = DateFormater.parseDate(service_start_time);
				}
			}
		}

		public String getServiceStopTime() {
			return service_stop_time;
		}

		public Calendar getServiceStopTimeCalendar() {
			return service_stop_time_calendar;
		}
		/**
		 * overwrites the existing service_stop_time of the document
		 * @param calendar
		 */
		public void setServiceStopTime(Calendar calendar) {
			// Same pairing rule as setCreationTime(Calendar), applied to the stop time.
			String date_time = DateFormater.formatDate(calendar);
			if(date_time != null){
				this.service_stop_time = date_time;
				this.service_stop_time_calendar = calendar;
			}
			else {
				this.service_stop_time = null;
				this.service_stop_time_calendar = null;
			}
		}

		/**
		 * sets the service_stop_time
		 * @param service_stop_time
		 */
		public void setServiceStopTime(String service_stop_time) {
			// As in setCreationTime(String), an existing stop Calendar is not replaced by parsing
			// the new string.
			if(service_stop_time == null || service_stop_time.length() == 0){
				this.service_stop_time = null;
				this.service_stop_time_calendar = null;
			}
			else {
				this.service_stop_time = service_stop_time;
				if(this.service_stop_time_calendar == null){
					this.service_stop_time_calendar = DateFormater.parseDate(service_stop_time);
				}
			}
		}

		public String getSourceRecordTargetID() {
			return source_record_target_id;
		}

		/**
		 * @param source_record_target_id
		 */
		public void setSourceRecordTargetID(String source_record_target_id) {
			this.source_record_target_id = source_record_target_id;
		}

		/**
		 * @return the source_record_target_info
		 */
		public List<String> getSourceRecordTargetInfo() {
			return source_record_target_info;
		}

		/**
		 * @param source_record_target_info the source_record_target_info to set
		 */
		public void setSourceRecordTargetInfo(List<String> source_record_target_info) {
			// Stored by reference; null is allowed because dump and toString check it.
			this.source_record_target_info = source_record_target_info;
		}
	
		/**
		 * @return the referenceIdList
		 */
		public List<String> getReferenceIdList() {
			return referenceIdList;
		}

		/**
		 * @param referenceIdList the referenceIdList to set
		 */
		public void setReferenceIdList(List<String> referenceIdList) {
			// Stored by reference; null or an empty list makes dump add no referenceIdList key.
			this.referenceIdList = referenceIdList;
		}
		
		public IHEClassification getTypeCode() {		
			return type_code;
		}
		/**
		 * @param type_code
		 */
		public void setTypeCode(IHEClassification type_code) {
			this.type_code = type_code;
		}
	
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return toString("");
		}

		/**
		 * extends the dump Method of Metadata
		 */
		public HashMap<String, String> dump() {
			// Anonymous HashMap whose put rewrites each key it receives, so values added under the
			// same name by this class, AuthorMetadata and IHEClassification do not replace each
			// other.
			HashMap<String, String> map = new HashMap<String, String>() {
							private static final long serialVersionUID = -6140319460527433578L;

							@Override
							public String put(String keyValue, String value) {
								String key= "DOC_"+keyValue;
								// add Number if Key is not unique
								String pattern = key;
								// Candidates are built from key plus i, not from the previous
								// candidate. If DOC_x is taken the value goes to DOC_x0, and if
								// that is taken too it goes to DOC_x1. When DOC_x and DOC_x0 to
								// DOC_x98 all exist, the loop ends on DOC_x99 without checking it,
								// replacing any value there.
								for (int i = 0; i<100; i++){
									if (containsKey(pattern))
										pattern = key+i;
									else
										break;
								}
								return super.put(pattern, value);
							};
						};
			// Base class entries are added first, into this same map.
			super.dump(map);
			// mimeType
			if (mime_type!=null)
				map.put("mime_type",mime_type.getMimeType());
			// IHEClassification.dump writes three keys from the prefix, format_codeCode,
			// format_codeScheme and format_codeDisplay, which are stored as DOC_format_codeCode
			// and so on. It reads the first schema entry, so the schema list must hold at least
			// one element.
			if (format_code!=null)
				format_code.dump(map,"format_code");
			// authormetadata list
			if (authorMetadata!=null){
				// Every author writes into this same map, so the second author's institution lands
				// on DOC_authorInstitution0 instead of replacing the first.
				for (AuthorMetadata author: authorMetadata)
					author.dump(map);
			}
			if(service_start_time!=null) 
				map.put("service_start_time", service_start_time);
			if(service_stop_time!=null)
				map.put("service_stop_time", service_stop_time);
			// language_code, creation_time and source_record_target_id are put even when null, so
			// their keys are always present, holding null when unset.
			map.put("language_code", language_code);
			map.put("creation_time", creation_time);
			if(legal_authenticator!=null)
				map.put("legal_authenticator", legal_authenticator);
			map.put("source_record_target_id", source_record_target_id);
			if(source_record_target_info!=null){
				// All info entries use one name, and the renaming put keeps them apart as
				// DOC_source_record_target_info, then with 0, 1 and so on appended.
				for (String record_target_info: source_record_target_info)
					map.put("source_record_target_info", record_target_info);
			}
			if(class_code!=null)
				class_code.dump(map,"class_code");
			if(type_code!=null)
				type_code.dump(map,"type_code");
			if(practice_setting_code!=null)
				practice_setting_code.dump(map,"practice_setting_code");
			// event_code List
			if(event_code!=null){
				// Each event code writes its three keys, so the second one's code is stored as
				// DOC_event_codeCode0.
				for(IHEClassification event:event_code)
					event.dump(map,"event_code");
			}
			// confidentiality_code list
			if(confidentiality_code!=null){
				for(IHEClassification confidentiality:confidentiality_code)
					confidentiality.dump(map,"confidentiality_code");
			}
			if(healthcare_facility_code!=null)
			healthcare_facility_code.dump(map,"healthcare_facility_code");
			if(parent_document_id!=null)
				map.put("parent_document_id", parent_document_id);
			if(parent_document_relationship!=null)
				map.put("parent_document_relationship", parent_document_relationship);
			// reference_id_list list
			_dumpReferenceIDList(map, referenceIdList);
			// custom slot list
			if(customSlotMap!=null){
				// Each value of a slot is put under the slot name itself; a slot s with two values
				// gives DOC_s and DOC_s0.
				Iterator<Map.Entry<String, List<String>>> it = customSlotMap.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<String,List<String>> entry = it.next();
					for(String v:entry.getValue()){
						map.put(entry.getKey(), v);
					}
				}
			}
			return map;
		}
		
		/**
		 * Joins all ids into one comma-separated value rather than one key per id: [a, b, c]
		 * becomes a,b,c under DOC_referenceIdList. A null or empty list adds no key.
		 */
		private void _dumpReferenceIDList(HashMap<String, String> map, List<String> refIdList){
			if(refIdList == null || refIdList.size() == 0){
				return;
			}
			StringBuffer sb = new StringBuffer();
			boolean stat = false;
			for(String referenceId:refIdList){
				// stat turns true after the first id, so only the later ids get a leading comma.
				sb.append(stat ? ","+referenceId : ""+referenceId);
				stat = true;
			}
			map.put("referenceIdList", sb.toString());
		}

		/* (non-Javadoc)
		 * @see com.lanbelor.xds.metadata.Metadata#toString(java.lang.String)
		 */
		@Override
		public String toString(String tab) {
			StringBuffer buffer = new StringBuffer();
			// The header comes first, then the base class lines, then the document fields, each
			// line prefixed with tab. Format, class, type, practice and facility codes are printed
			// even when null. Set codes print through IHEClassification.toString, which is their
			// display value.
			buffer.append("\n" + tab + "--> Document Metadata <--");
			buffer.append(super.toString(tab));
			if (mime_type != null)
				buffer.append("\n\t" + tab + "Mime Type:                " + mime_type.getMimeType());
			buffer.append("\n\t" + tab + "FormatCode:               " + format_code);
			if (authorMetadata != null) {
				for (AuthorMetadata author : authorMetadata) {
					// Authors are rendered one level deeper by passing a tab character plus tab.
					buffer.append("\t" + tab + author.toString("\t" + tab));
				}
			}
			if (service_start_time != null)
				buffer.append("\n\t" + tab + "Service Start:            " + service_start_time);
			if (service_stop_time != null)
				buffer.append("\n\t" + tab + "Service Stop:             " + service_stop_time);
			buffer.append("\n\t" + tab + "Language Code:            " + language_code);
			buffer.append("\n\t" + tab + "Creation Time:            " + creation_time);
			if (legal_authenticator != null)
				buffer.append("\n\t" + tab + "Authenticator:              " + legal_authenticator);
			buffer.append("\n\t" + tab + "Source Patient ID:        " + source_record_target_id);
			if (source_record_target_info != null) {
				for (String record_target_info : source_record_target_info) {
					buffer.append("\n\t" + tab + "Source Patient Info:      " + record_target_info);
				}
			}
			buffer.append("\n\t" + tab + "ClassCode:                " + class_code);
			buffer.append("\n\t" + tab + "TypeCode:                 " + type_code);
			buffer.append("\n\t" + tab + "PracticeCode:             " + practice_setting_code);
			if (event_code != null) {
				for (IHEClassification event : event_code) {
					buffer.append("\n\t" + tab + "EventCode:                " + event);
				}
			}
			if (confidentiality_code != null) {
				for (IHEClassification confidentiality : confidentiality_code) {
					buffer.append("\n\t" + tab + "ConfidentialityCode:      " + confidentiality);
				}
			}
			buffer.append("\n\t" + tab + "HealthcareFacilityCode:   " + healthcare_facility_code);
			if (parent_document_id != null)
				buffer.append("\n\t" + tab + "Parent ID:                " + parent_document_id);
			if (parent_document_relationship != null)
				buffer.append("\n\t" + tab + "Parent Relationship:      " + parent_document_relationship);
			if (referenceIdList != null) {
				for (String referenceId : referenceIdList) {
					buffer.append("\n\t" + tab + "Referenced ID:      " + referenceId);
				}
			}
			if (customSlotMap != null) {
				Iterator<Map.Entry<String, List<String>>> it = customSlotMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, List<String>> entry = it.next();
					buffer.append("\n\t" + tab + "CustomSlot:               " + entry.getKey() + ":" + entry.getValue());
				}
			}
			return buffer.toString();
		}
		
		/**
		 * adds or overwrites a custom slot
		 * @param slot
		 * @param values
		 */
		public void setCustomSlot(String slot, List<String> values){
			// Replaces any existing values. A null slot or a null or empty list is ignored, so an
			// existing slot cannot be emptied here. The list is stored as given, so later
			// addCustomSlot calls append to the caller's list.
			if(slot == null || values == null || values.isEmpty())
				return;
			customSlotMap.put(slot, values);
		}
		/**
		 * adds a value to an existing custom slot
		 * @param slot
		 * @param value
		 */
		public void addCustomSlot(String slot, String value){
			if(slot == null || value == null || value.isEmpty())
				return;
			// The list is created on first use and put back, so adding x to a missing slot gives
			// [x], and then adding y gives [x, y].
			List<String> v = customSlotMap.get(slot);
			if(v == null)
				v = new ArrayList<String>();
			v.add(value);
			customSlotMap.put(slot, v);
		}
		/**
		 * adds all value to an existing custom slot
		 * @param slot
		 * @param values
		 */
		public void addCustomSlot(String slot, List<String> values){
			if(slot == null || values == null || values.isEmpty())
				return;
			// Same as the single-value overload, but appends all values in their given order.
			List<String> v = customSlotMap.get(slot);
			if(v == null)
				v = new ArrayList<String>();
			v.addAll(values);
			customSlotMap.put(slot, v);
		}
		/**
		 * removes a custom slot with all values
		 * @param slot
		 */
		public void removeCustomSlot(String slot){
			if(slot == null)
				return;
			customSlotMap.remove(slot);
		}
		/**
		 * returns the values of the custom slot, if it exists, otherwise null
		 * @param slot
		 * @return
		 */
		public List<String> getCustomSlotValue(String slot){
			if(slot == null)
				return null;
			return customSlotMap.get(slot);
		}
		/**
		 * returns the first value of the custom slot, if it exists, otherwise null
		 * use this method if you expect a custom slot with only 1 value
		 * @param slot
		 * @return
		 */
		public String getCustomSlotSingleValue(String slot){
			// Only values.get(0) is returned and further values are ignored; an empty list gives
			// null, just like a missing slot.
			if(slot == null)
				return null;
			List<String> values = customSlotMap.get(slot);
			if(values == null || values.isEmpty())
				return null;
			return values.get(0);
		}
		/**
		 * all custom slots in this Object
		 * @return
		 */
		public HashMap<String, List<String>> getCustomSlotMap() {
			// Returns the live map, so changes made by callers affect dump and toString.
			return customSlotMap;
		}
		/**
		 * sets the custom slot Map
		 * @param customSlotMap
		 */
		public void setCustomSlotMap(HashMap<String, List<String>> customSlotMap) {
			// Null is replaced by a new empty map, keeping customSlotMap non-null for the slot
			// methods; a non-null map is kept by reference.
			if(customSlotMap == null){
				this.customSlotMap = new HashMap<String, List<String>>();
				return;
			}
			this.customSlotMap = customSlotMap;
		}

		/**
		 * Custom slot names for use with the slot methods, e.g.
		 * getCustomSlotSingleValue(SLOT_IS_ELGA).
		 */
		public static final String SLOT_IS_ELGA = "urn:elga-bes:elgaFlag";

		public static final String SLOT_ELGA_HASH = "urn:elga-bes:elgaHash";
}
