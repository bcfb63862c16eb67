/*
 * Keeps the CodeItems of one named code map in insertion order, keyed by each item's code,
 * together with the map's group, scheme, source file path and code system details. Items enter
 * through addCodeItem, which applies the duplicate rules set by the item flags and this map's
 * ignore flag. Once every map has been loaded, resolveLinks is called with the collection of all
 * maps, so each item can substitute references to other maps, and this map re-keys the items whose
 * code changed. The typed lookup helpers at the end pass the key to CMUtil.
 */
package com.lanbelor.xds.codes.mapping;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * This will hold all the mapping info using a hash-map
 */
public class CodeMap extends LinkedHashMap<String, CodeItem> implements Serializable
{
	private static Logger sysLog = Logger.getLogger("spirit.codes.CodeMap");
	
	private static final long serialVersionUID = -8995850305231522098L;
	private String group;
	private String name;
	// The scheme - by which this mapping was build
	private String classScheme;

	/**
	 * Fixed code-map type names for other classes; this class does not read them itself.
	 */
	public static final String TYPE_DOC_typeCode = "typeCode";
	public static final String TYPE_SEC_typeCode = "sectionTypeCode";
	public static final String TYPE_DOC_classCode = "classCode";
	public static final String TYPE_DomainCodes = "domainCodes";
	public static final String TYPE_IDDomainCodes = "IDDomainCodes";
	public static final String TYPE_XdsDomains = "XdsDomains";
	public static final String TYPE_IDDomainInfo = "IDDomainInfo";
	public static final String TYPE_PracticeSettingCode = "practiceSettingCode";
	public static final String TYPE_MaritalStatus = "maritalStatus";
	public static final String TYPE_MessageTypeToRelationship = "messageTypeRelationship";
	public static final String TYPE_Confidentiality = "confidentialityCode";
	public static final String TYPE_Facility = "facility";	
	public static final String TYPE_KosToXdsCodes = "KosToXdsCodes";
	public static final String TYPE_CountryCodes = "countryCode";
	public static final String TYPE_LanguageCodes = "langCode";
	public static final String TYPE_StateCodesPrefix = "stateCode_";
	public static final String TYPE_CityCodesPrefix = "cityCode_";
	public static final String TYPE_ContentTypeCode = "contentTypeCode";
	public static final String TYPE_HealthcareFacilityTypeCode = "healthcareFacilityTypeCode";
	public static final String TYPE_FormatCode = "formatCode";
	public static final String TYPE_MimeTypeCode = "mimeTypeCode";
	
	public static final String TYPE_RaceCode = "raceCode";
	public static final String TYPE_NationalityCodes = "nationalityCodes";
	public static final String TYPE_IDValidators = "IDValidators";
	public static final String TYPE_Religion = "religionCodes";
	public static final String TYPE_Gender = "GenderCodes";
	public static final String TYPE_HL7ObservationInterpretation= "HL7ObservationInterpretation";
	public static final String TYPE_HL7ObservationPrecondition = "HL7ObservationPrecondition";
	public static final String TYPE_HL7CodeSystem = "HL7CodeSystem";
	public static final String TYPE_HL7ConfidentialityCode = "HL7ConfidentialityCode";
	public static final String TYPE_HL7PracticeSettingCode = "HL7PracticeSettingCode";
	public static final String TYPE_LaboratorySpecialties= "LaboratorySpecialties";
	public static final String TYPE_HL7LaboratorySpecialty = "HL7LaboratorySpecialty";
	public static final String TYPE_SpecimenTypeCode = "SpecimenTypeCode";
	public static final String TYPE_LaboratoryIsolation = "LaboratoryIsolation";
	public static final String TYPE_HL7DocumentTypeCode = "HL7DocumentTypeCode";
	public static final String TYPE_HL7SectionTypeCode = "HL7SectionTypeCode";
	public static final String TYPE_SectionPriorityOrder = "SectionPriorityOrder";
	public static final String TYPE_HL7Formatting = "HL7Formatting";
	public static final String TYPE_HL7AllergyCode = "HL7AllergyCode";
	
	public static final String TYPE_AllergyCode = "AllergyCode";
	public static final String TYPE_HL7AllergySeverity = "HL7AllergySeverity";
	public static final String TYPE_Severity = "Severity";
	public static final String TYPE_UnknownCode = "UnknownCode";
	public static final String TYPE_ContactType = "ContactType";
	public static final String TYPE_HL7ContactType = "HL7ContactType";
	public static final String TYPE_RoleCode = "RoleCode";
	public static final String TYPE_ParticipationFunction = "ParticipationFunction";
	public static final String TYPE_HL7Relationship = "HL7Relationship";
	public static final String TYPE_HL7DocumentRelation = "HL7DocumentRelation";
	public static final String TYPE_HL7CoverageType = "HL7CoverageType";
	public static final String TYPE_CoverageType = "CoverageType";
	public static final String TYPE_RoleClass = "RoleClass";
	public static final String TYPE_ProblemCode = "ProblemCode";
	public static final String TYPE_HL7HospitalService = "HL7HospitalService";
	public static final String TYPE_HL7HealthcareFacilityTypeCode = "HL7HealthcareFacilityTypeCode";
	public static final String TYPE_HL7ServiceEventCode = "HL7ServiceEventCode";
	public static final String TYPE_ServiceEventCode = "ServiceEventCode";
	public static final String TYPE_HL7PatientClass = "HL7PatientClass";
	public static final String TYPE_PatientClass = "PatientClass";
	public static final String TYPE_HL7RouteOfAdministration = "HL7RouteOfAdministration";
	public static final String TYPE_RouteOfAdministration = "RouteOfAdministration";
	public static final String TYPE_HL7DiagnosisType = "HL7DiagnosisType";
	public static final String TYPE_HL7CertaintyOfProblem = "HL7CertaintyOfProblem";
	public static final String TYPE_HL7ProblemStatus = "HL7ProblemStatus";
	public static final String TYPE_ClinicalStatusCode = "ClinicalStatusCode";
	public static final String TYPE_Status = "Status";
	public static final String TYPE_HL7Policy = "HL7Policy";
	public static final String TYPE_Policy = "Policy";
	public static final String TYPE_HL7PolicyGroup = "HL7PolicyGroup";
	public static final String TYPE_PolicyGroup = "PolicyGroup";
	
	public static final String TYPE_WorkflowDefinition = "workflowDefinition";
	public static final String TYPE_WorkflowStatus = "workflowStatus";
	public static final String TYPE_TaskStatus = "taskStatus";
	public static final String TYPE_TaskPriority = "taskPriority";
	public static final String TYPE_WorkflowEventCode = "workflowEventCode";
	
	public static final String TYPE_FHIRCodeSystem = "FHIRCodeSystem";
	
	public static final String TYPE_iHealthObservationCodeMapping = "iHealthObservationCodeMapping";
	public static final String TYPE_iHealthObservationCode = "iHealthObservationCode";
	
	public static final String TYPE_EFARoleMapping = "EFARoleMapping";
	public static final String TYPE_FolderCodeList = "folderCodeList";
	public static final String TYPE_PV1_Doctors = "pv1_Doctors";
	public static final String TYPE_PV1_AssPatLoc = "pv1_AssPatLoc";
	
	public static final String TYPE_PV1_AmbStatus = "pv1_ambStatus";
	public static final String TYPE_PV1_HospServ = "pv1_HospServ";
	public static final String TYPE_PV1_PatClass = "pv1_PatClass";
	
	public static final String TYPE_ProxySoapActionToXACMLAction = "ProxySoapActionToXACMLAction";
	public static final String TYPE_ProxyOrganizationToDomains = "ProxyOrganizationToDomains";
	
	public static final String TYPE_AT_OF_PAT= "AT_OF_PAT";
	public static final String TYPE_AT_PREDEF_REPORTS= "AT_PREDEF_REPORTS";
	public static final String TYPE_PDQ_Algorithm=  "PDQ_Algorithm";
	public static final String TYPE_ReloadURLs= "ReloadUrls";
	
	// for local-variables
	private String fullFileName = null;
	
	// the code system of this map
	private String codeSystem;

	// the name of the code system of this map
	private String codeSystemName;


	/**
	 * Null is reported as an empty string, so callers can concatenate or compare without a null
	 * check; getCodeSystemName below does the same.
	 */
	public String getCodeSystem() {
		if (codeSystem == null) {
			return "";
		}
		return codeSystem;
	}


	public String getCodeSystemName() {
		if (codeSystemName == null) {
			return "";
		}
		return codeSystemName;
	}

	// ignore  orverwriting of items if the first one is a variable-value
	private boolean ignoreDuplicatesIfFirstIsVariable = false;
	
	/**
	 * Leaves the name and every other field null, and skips the name check of the main
	 * constructor.
	 */
	public CodeMap()
	{
		
	}//constructor

	public CodeMap(String group, String name, String classScheme, String fullFileName, String codeSystem, String codeSystemName)
	{
		// The name is required: null, whitespace-only and the literal text null are all refused
		// before any field is set.
		if (name == null || name.equals("null") || name.trim().length() == 0)
			throw new IllegalArgumentException("name of CodeMap is null or empty :" + name);
		
		// fullFileName is later handed to each item's resolveLinks as its map path.
		this.fullFileName = fullFileName;
		this.name = name;
		this.codeSystem = codeSystem;
		this.codeSystemName = codeSystemName;
		this.group = group;
		this.classScheme = classScheme;
	}//constructor
	
	/**
	 * When the code is already present, the rules apply in this order: if this map ignores
	 * duplicates and the existing item has a code variable, or if the existing item allows
	 * overwriting, the new item is dropped and only logged. Otherwise a new item that allows
	 * overwriting replaces the old one, and if none of these hold a checked Exception is thrown.
	 * Example: when both the existing and the new item allow overwriting, the existing item is
	 * kept, because its check comes first.
	 */
	public void addCodeItem(CodeItem item) throws Exception
	{
		if (containsKey(item.getCode()))
		{
			CodeItem ci = get(item.getCode());
			if (ignoreDuplicatesIfFirstIsVariable && ci.getCodeVariable() != null) {
				sysLog.info("CodeMap.CodeItem exists >" + item + ", name >"
						+ this.name + ", allow duplicate -> ignoreDuplicatesIfFirstIsVariable == true");
			} else if (ci.isOverWriteDuplicate()) {
				sysLog.info("CodeMap.CodeItem exists >" + item + ", name >"
						+ this.name + ", allow duplicate -> existing is overWriteDuplicate == true");
			} else if (item.isOverWriteDuplicate()) {
				sysLog.info("CodeMap.CodeItem exists >" + item + ", name >"
						+ this.name + ", allow duplicate -> newOne is overWriteDuplicate == true");
				// Replacing the value of an existing key keeps that key at its original place in
				// the LinkedHashMap order.
				put(item.getCode(), item); // yes - overwrite it
			} else {
				throw new Exception("CodeMap.CodeItem exists first is NO varialbe >" + item + ", name >" + this.name);
			}
		} else {
			put(item.getCode(), item);
		}
	}// addCodeItem
	
	public CodeItem getCodeItem(String code)
	{
		// Returns null for an unknown code; getCodeItemNotNull throws instead.
		return get(code);
	}//getCodeItem

	public CodeItem getCodeItemNotNull(String code)
	{
		// setLink relies on this throwing, so that a reference to a missing item fails instead of
		// yielding null.
		CodeItem ci = get(code);
		if(ci == null)
			throw new IllegalArgumentException("CodeItem not found :" + code);
		return ci;
	}//getCodeItemNotNull

	
	/**
	 * This will set the link-values of all the items to other codeItems from the same
	 * or other maps...
	 * @param mapCodes
	 */
	public void resolveLinks(HashMap<String, CodeMap> mapCodes)
	{
		// Resolving an item may change its code, and the keys cannot be changed while keySet is
		// being iterated without a ConcurrentModificationException. The changed items are
		// therefore collected first under their old keys.
		Iterator<String> it = keySet().iterator();
		HashMap<String, CodeItem> changedKeys = new HashMap<String, CodeItem>();
		while(it.hasNext())
		{
			CodeItem ci = get(it.next());
			String oldKey = ci.getCode();
			ci.resolveLinks(mapCodes, fullFileName);
			if(!ci.getCode().equals(oldKey))
			{
				changedKeys.put(oldKey, ci);
			}
		}
		// Every old key is removed before any new key is put, so an item whose new code equals
		// another moved item's old code is not removed again. Example: items a→b and b→c; putting
		// b and only then removing b would drop the item just stored under b.
		it = changedKeys.keySet().iterator();
		while(it.hasNext())
		{
			remove(it.next());
		}
		it = changedKeys.keySet().iterator();
		while(it.hasNext())
		{
			// Moved items go to the end of the iteration order, in the unspecified order of the
			// HashMap. A new code equal to a key that did not change silently replaces that item.
			String oldKey = it.next();
			CodeItem ci = changedKeys.get(oldKey);
			put(ci.getCode(), ci);
		}
	}//resolveLinks
	
	public String toString()
	{
		// A header line, then one line per item in insertion order.
		String s = "CodeMap.name :'" + name + "', classScheme :'" + classScheme + "'\n";
		Iterator it = keySet().iterator();
		while(it.hasNext())
		{
			s += get(it.next().toString()) + "\n";
		}
		return s;
	}//toString

	public String toHeaderString()
	{
		// Same header as toString, without the items.
		return "name :'" + name + "', classScheme :'" + classScheme + "'\n ";
	}//toHeaderString

	/**
	 * @return Returns the classScheme.
	 */
	public String getClassScheme()
	{
		return classScheme;
	}
	/**
	 * @param classScheme The classScheme to set.
	 */
	public void setClassScheme(String classScheme)
	{
		this.classScheme = classScheme;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName()
	{
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	/**
	 * @return Returns the group.
	 */
	public String getGroup()
	{
		return group;
	}
	/**
	 * @param group The group to set.
	 */
	public void setGroup(String group)
	{
		this.group = group;
	}
	
	public String getFullFileName() {
		return fullFileName;
	}

	public boolean isIgnoreDuplicatesIfFirstIsVariable() {
		return ignoreDuplicatesIfFirstIsVariable;
	}


	/**
	 * This flag is read only by addCodeItem, so it must be set before the items are added; it has
	 * no effect on items already stored.
	 */
	public void setIgnoreDuplicatesIfFirstIsVariable(
			boolean ignoreDuplicatesIfFirstIsVariable) {
		this.ignoreDuplicatesIfFirstIsVariable = ignoreDuplicatesIfFirstIsVariable;
	}



	/**
	 * Each of these helpers passes this map and its arguments to the CMUtil method of matching
	 * name and returns that result unchanged.
	 */
	public String getNotNull(String key) throws Exception {
		return CMUtil.getCINotNull(this, key);
	}
	public boolean getCINotNullBool(String key) throws Exception {
		return CMUtil.getCINotNullBool(this, key);
	}
	public int getNotNullInt(String key) throws Exception {
		return CMUtil.getCINotNullInt(this, key);
	}
	public String getCIValue(String key, String def) throws Exception {
		return CMUtil.getCIValue(this, key, def);
	}
	public int getCIValueInt(String key, int def) throws Exception {
		return CMUtil.getCIValueInt(this, key, def);
	}
	public boolean getCIValueBool(String key, boolean def) throws Exception {
		return CMUtil.getCIValueBool(this, key, def);
	}


}//class
