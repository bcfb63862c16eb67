package com.lanbelor.xds.codes.mapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

public class CodeMapper implements Serializable {

	/**
	 * Keep this value fixed so previously serialized mappers still deserialize.
	 */
	private static final long serialVersionUID = 3836244733263702068L;

	LinkedHashMap<String, CodeMap> mapCodes = new LinkedHashMap<String,CodeMap>();

	private static Logger sysLog = Logger.getLogger("CodeMapper");

	public int size() {
		return mapCodes.size();
	}

	/**
	 * <ul>
	 * <li> select a set of KeyCodemaps from CodeMapper by provided KeyCode map list
	 * <li> if filter is empty, a new empty CodeMapper is returned
	 * <li> REGEX filter is supported to allow usage of wildcard define
	 * BUT please note: a key is selected only if it matches the whole filter expression
	 * see examples:
	 * "Epr_Domain", "Epr_.*"
	 * "Epr_.*Domain"
	 * "Epr_WARD.*"
	 * @param filter 		list of KeyCodeMaps to filter
	 * @return CodeMapper with filtered code maps
	 */
	public CodeMapper getFilteredCodeMaps(String[] filter) throws Exception {
		
		boolean isDebug = sysLog.isDebugEnabled();
		
		// A null or empty filter selects nothing; it does not mean "all maps".
		if (filter == null || filter.length == 0)
			return new CodeMapper();

		if (isDebug) {
			sysLog.debug("getFilteredCodeMaps for '" + Util.strAtoStr(filter) + "', mapCodes.size :"+mapCodes.size());
		}
		
		CodeMapper codeMapper = new CodeMapper();

		// Iterating the LinkedHashMap keeps the source order in the result.
		Iterator<String> it = mapCodes.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();

			for (int i = 0; i < filter.length; i++) {
				// String.matches needs the whole key to match, so "Epr_" does not select
				// "Epr_Domain" but "Epr_.*" does. Filter entries are regular expressions, so a '.'
				// in them matches any character.
				if (key.matches(filter[i])) {
					if (isDebug) {
						sysLog.debug("getFilteredCodeMaps add '" + key+"'");
					}					
					// The filtered mapper holds the same CodeMap objects as this one, so changes
					// to a CodeMap show up in both.
					codeMapper.mapCodes.put(key, getCodeMap(key));
					// Stop at the first matching filter so later patterns are not tested for this
					// key.
					break;
				} else {					
					if (isDebug) {
						sysLog.debug("getFilteredCodeMaps no match - do not add '" + key+"'");
					}

				}
			}

		}

		return codeMapper;

	}

	public CodeMap getCodeMap(String codeType) {
		return mapCodes.get(codeType);
	}

	/**
	 * @param codeType
	 * @return the code map, never null
	 * @throws IllegalArgumentException if no code map exists for codeType
	 */
	public CodeMap getCodeMapNotNull(String codeType) {
		
		CodeMap c = mapCodes.get(codeType);
		
		if (c == null) {
			throw new IllegalArgumentException("CodeMap for codeType '"+codeType+"' IS NULL :");
		}
		
		return c;
	}
	
	/**
	 * Prints a stack trace and returns null if no code map exists for codeType.
	 * @param codeType
	 * @param code
	 * @return
	 */
	public CodeItem getCodeItem(String codeType, String code) {

		CodeMap m = getCodeMap(codeType);
		// A missing map is only printed to stderr, and null is returned, so callers must check for
		// null.
		if (m == null) {
			try {
				throw new Exception("no codemap found for codeType :" + codeType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		return m.getCodeItem(code);
	}	

	public CodeItem getXdsDomainItem(String xdsDomain) throws Exception {
		// getCodeMap returns null for an unknown map id, so this chained call throws
		// NullPointerException when the map is absent.
		return getCodeMap("XdsDomains").getCodeItem(xdsDomain);
	}

	public CodeItem getDomainIDForFacility(String codeFacility) throws Exception {
		return getCodeMap("facility").getCodeItem(codeFacility);
	}

	/**
	 * @param code confidentialityCode
	 * @return
	 */
	public CodeItem getConfidentiality(String code) throws Exception {		
		return getCodeMap("confidentialityCode").getCodeItem(code);
	}
	
	/**
	 * @param code domainCode
	 * @return
	 */
	public CodeItem getDomainItem(String code) throws Exception {		
		return getCodeMap("domainCodes").getCodeItem(code);
	}
	
	/**
	 * @param code of domain domainCode
	 * @return code item of the IDDomainCodes map
	 * @throws Exception
	 */
	public CodeItem getIDDomain(String code) throws Exception {		
		return getCodeMap("IDDomainCodes").getCodeItem(code);
	}	
	
	/**
	 * @param code maritalStatus
	 * @return
	 */
	public CodeItem getMaritalStatusItem(String code) throws Exception {		
		return getCodeMap("maritalStatus").getCodeItem(code);		
	}
	
	/**
	 * @param code typeCode
	 * @return
	 */
	public CodeItem getDocTypeItem(String code) throws Exception {		
		return getCodeMap("typeCode").getCodeItem(code);		
	}
	
	/**
	 * @param code classCode
	 * @return
	 */
	public CodeItem getDocClassItem(String code) throws Exception {		
		return getCodeMap("classCode").getCodeItem(code);		
	}	
	
	/**
	 * @param code practiceSettingCode
	 * @return
	 */
	public CodeItem getPracticeSettingItem(String code) throws Exception {		
		return getCodeMap("practiceSettingCode").getCodeItem(code);		
	}

	/**
	 * @param code IDDomainInfo
	 * @return
	 */
	public CodeItem getIDDomainInfoItem(String code) throws Exception {		
		return getCodeMap("IDDomainInfo").getCodeItem(code);		
	}	
	
	/**
	 * @param code KosToXdsCodes
	 * @return
	 */
	public CodeItem getKosToXdsItem(String code) throws Exception {		
		return getCodeMap("KosToXdsCodes").getCodeItem(code);		
	}		

	/**
	 * Constant names are parsed from map text by getIdTypeOfDomain, so renaming one breaks
	 * existing configuration.
	 */
	public enum PidType {
		PRIM_ID, // ehr primary id
		XDS_ID, // xds primary id
		HC_ID, // xds Home CommunityID
		REG_ID; // Xds Registry ID
	};	
	
	/**
	 * Reads the comma separated id types of a domain from attribute 2 of the IDDomainCodes map.
	 * @param domId
	 * @return
	 * @throws Exception
	 */
	public ArrayList<PidType> getIdTypeOfDomain(String domId) throws Exception {
		// Each comma-separated entry is trimmed and must equal a PidType name exactly, case
		// included, or valueOf throws IllegalArgumentException. "PRIM_ID, XDS_ID" gives [PRIM_ID,
		// XDS_ID], and an empty attribute gives one empty entry, which throws.
		String[] pidTypes = getMapValByKey("IDDomainCodes", domId, 2).split(",");
		ArrayList<PidType> ehrPidTypes = null;
		if (pidTypes.length > 0){
			 ehrPidTypes = new ArrayList<PidType>();
			for (int i = 0; i < pidTypes.length; i++) {
				ehrPidTypes.add(PidType.valueOf(pidTypes[i].trim()));
			}
		}
		return ehrPidTypes;		
	}
	
	/**
	 * <ul>
	 * <li> search for key (=codeItemName) in codeMap
	 * <li> if found and content unequal null return the value of the desired attribute x
	 * <li> if the map is empty or missing, or the item or its value is null, throw Exception with message containing mapId and key  
	 * 
	 * @param codeMap
	 * @param code
	 * @param attrib position of desired masterList Attribute 
	 * @return
	 * @throws Exception
	 */
	public String getMapValByKey(String codeMap, String code, int attrib) throws Exception {
		
		CodeMap cm = getCodeMap(codeMap);
		
		// Map ids are exact, case-sensitive keys of mapCodes.
		if (cm == null || cm.isEmpty())
			throw new Exception("CodeMapperTool.getMapValByKey: CodeMap ("
					+ codeMap + ") is empty or null !!!");

		CodeItem ci = cm.getCodeItem(code);

		if (ci == null)
			throw new Exception(
					"CodeMapperTool.getMapValByKey: CodeItem for Code= '" + code
							+ "' in Map= " + codeMap + " is null !!!");

		String val = ci.getValue(attrib);
		if (val == null)
			throw new Exception("CodeMapperTool.getMapValByKey: Value for given"
					+ " Key for Code= '" + code + "' in Map= " + codeMap
					+ " is null !!!");

		return val;
	}	


	public String toHeaderString() {

		Iterator<String> it = mapCodes.keySet().iterator();

		String s = "";

		while (it.hasNext()) {
			// Headers are joined in insertion order with no separator.
			s += mapCodes.get(it.next()).toHeaderString();
		}

		return s;

	}

	/**
	 * The iterator is over the live key set, so its remove() deletes a code map from this mapper.
	 */
	public Iterator<String> getKeySetIterator(){
		return mapCodes.keySet().iterator();
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		
		String s = "CodeMapper.toString()\n";		
		Iterator it = getKeySetIterator();		
		while (it.hasNext()) {
			s += getCodeMap(it.next().toString()) + "\n";
		}
		
		return s;
	}

	/**
	 * This returns the live internal map, so changes through it alter this mapper.
	 */
	public LinkedHashMap<String, CodeMap> getMapCodes() {
		return mapCodes;
	}


}
