package com.lanbelor.xds.codes.mapping;

import com.lanbelor.cfgmapper.CfgMapper;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Static counterpart of BaseFilterCmAccess with fixed suffixes "_CFG" and "_Identifiers" over
 * GlobalCodeMapper. One cache serves the whole JVM.
 */
public class CmCountryAccess {

	private static Category sysLog = Category
			.getInstance("CodeMapper.CmCountryAccess");

	/**
	 * Holds "CfgIdent..." keys from searchValue and "HOME_COUNTRY" + identifier keys from
	 * getHomeCountry(String). Misses are stored as "IS_NULL_ENTRY_CACHE".
	 */
	private static HashMap<String, String> mapCache = new HashMap<String, String>();

	/**
	 * Package-private; call it after the code maps are reloaded.
	 */
	static void clearCache() {
		sysLog.info("clearCache, size :" + mapCache.size());
		synchronized (mapCache) {
			mapCache.clear();
		}
	}

	/**
	 * returns the value of the $HOME_COUNTRY configuration variable
	 * @return
 	 * @throws Exception 
	 */
	public static String getHomeCountry() throws Exception {
		// Returned unchecked here; unlike isHomeCountry, an unresolved variable is not detected.
		return CfgMapper.rplc("$HOME_COUNTRY");
	}

	public static String getCfgForCountry(String countryIsoCode, String cfgKey)
			throws Exception {

		if (sysLog.isDebugEnabled()) {
			sysLog.debug("getCfgForCountry countryIsoCode :" + countryIsoCode
					+ ", cfgKey:" + cfgKey);
		}
		// e.g. "AT" reads map "AT_CFG". Throws if the map is absent and returns null if only the
		// key is absent. Not cached.
		CodeMap cm = GlobalCodeMapper.getCodeMapper().getCodeMap(
				countryIsoCode + "_CFG");
		if (cm == null) {
			throw new Exception("codeMap for country IsoCode NOT found :"
					+ countryIsoCode + "_CFG");
		}
		CodeItem ci = cm.get(cfgKey);
		if (ci != null) {
			return ci.getDisplay();
		}
		return null;
	}

	public static String getIdentForCountry(String countryIsoCode, String ident)
			throws Exception {

		if (sysLog.isDebugEnabled()) {
			sysLog.debug("getIdentForCountry countryIsoCode :" + countryIsoCode
					+ ", cfgKey:" + ident);
		}
		CodeMap cm = GlobalCodeMapper.getCodeMapper().getCodeMap(
				countryIsoCode + "_Identifiers");
		if (cm == null) {
			throw new Exception("codeMap for country IsoCode NOT found :"
					+ countryIsoCode + "_Identifiers");
		}
		CodeItem ci = cm.get(ident);
		if (ci != null) {
			return ci.getDisplay();
		}
		return null;
	}

	/**
	 * returns cfg value from codeMap *_CFG of the group whose *_Identifiers
	 * codeMap contains the identifier
	 * 
	 * e.g. getCfgForIdent("$AT_PI_DOMAIN", "XCPDRspGWProxy")
	 * 
	 * codeMap AT.xml
	 * <display>$AT_PI_DOMAIN</display>
	 * <group>*_CFG</group>  (means that AT_CFG is the key for the last part)
	 * 
	 * @param identifier
	 * @param cfgKey
	 * @return
	 * @throws Exception
	 */
	public static String getCfgForIdent(String identifier, String cfgKey)
			throws Exception {

		if (sysLog.isDebugEnabled()) {
			sysLog.debug("getCfgForIdent identifier :" + identifier
					+ ", cfgKey:" + cfgKey);
		}
		return searchValue(identifier, cfgKey, "_CFG", "getCfgForIdent",
				".*_Identifiers", false);
	}

	/**
	 * returns cfg value from codeMap *_CFG for identifier from other *_CFG Map
	 * @param identifier
	 * @param cfgKey
	 * @return
	 * @throws Exception
	 */
	public static String getCfgForCfg(String identifier, String cfgKey) throws Exception {

		if (sysLog.isDebugEnabled()) {
			sysLog.debug("getCfgForCfg identifier :" + identifier
					+ ", cfgKey:" + cfgKey);
		}
		return searchValue(identifier, cfgKey, "_CFG",
				"getCfgForCfg", ".*_CFG", false);

	}

	/**
	 * returns ident from codeMap using identifier and identifierType
	 * @param identifier other identifier
	 * @param identifierType =XDS_DOMAIN or XDS_MAIN or XCA_URL  
	 * @return
	 * @throws Exception
	 */
	public static String getIdentForIdent(String identifier, String identifierType ) throws Exception {
		if (sysLog.isDebugEnabled()) {
			sysLog.debug("getIdentForIdent identifier :" + identifier
					+ ", identifierType:" + identifierType);
		}
		return searchValue(identifier, identifierType, "_Identifiers",
				"getIdentForIdent", ".*_Identifiers", false);
	}

	/**
	 * returns ident from codeMap using identifier and identifierType
	 * @param identifier other identifier
	 * @param identifierType =XDS_DOMAIN or XDS_MAIN or XCA_URL  
	 * @return
	 * @throws Exception
	 */
	public static String getIdentForCfg(String identifier, String identifierType) throws Exception {
	
		if (sysLog.isDebugEnabled()) {
			sysLog.debug("getIdentForCfg identifier :" + identifier
					+ ", identifierType:" + identifierType);
		}
		return searchValue(identifier, identifierType, "_Identifiers",
				"getIdentForCfg", ".*_CFG", false);
		
	}

	/**
	 * returns group where it was found in codeMap for identifier using identifierType
	 * @param identifier
	 * @param identifierType
	 * @return group name or null
	 * @throws Exception
	 */
	public static String getGroupForIdent(String identifier, String identifierType)
			throws Exception {

		if (sysLog.isDebugEnabled()) {
			sysLog.debug("getCountryForIdent identifier :" + identifier
					+ ", identifierType:" + identifierType);
		}
		return searchValue(identifier, identifierType, "_Identifiers",
				"getGroupForIdent", ".*_Identifiers", true);
	}

	/**
	 * check at first if identifier stands in *_CFG, then in *_Identifiers
	 * @param identifier  could be any identifier no matter which type.
	 * @return group name or null
	 * @throws Exception
	 */
	public static String getGroupForX(String identifier) throws Exception {
		
		String gr = getGroupForCfg(identifier);
		if (gr == null) {
			gr = getGroupForIdent(identifier);
		}
		return gr;
	}

	
	/**
	 * returns group in which codeMap identifier was found for identifierType
	 * @param identifier
	 * @param identifierType
	 * @return group name or null
	 * @throws Exception
	 */
	public static String getGroupForCfg(String identifier, String identifierType)
			throws Exception {

		if (sysLog.isDebugEnabled()) {
			sysLog.debug("getCountryForIdent identifier :" + identifier
					+ ", identifierType:" + identifierType);
		}
		// The filter scans "_CFG" maps while the suffix names the group's "_Identifiers" map.
		// Because returnGr is true, identifierType only changes the cache key.
		return searchValue(identifier, identifierType, "_Identifiers",
				"getGroupForCfg", ".*_CFG", true);
	}

	/**
	 * returns group name of map which contains the identifier 
	 * @param identifier
	 * @return user defined group names like AT / IT / CHE, null if not found
	 * @throws Exception
	 */
	public static String getGroupForCfg(String identifier) throws Exception {

		if (sysLog.isDebugEnabled()) {
			sysLog.debug("getGroupForCfg identifier :" + identifier);
		}
		return searchValue(identifier, null, "_CFG", "getGroupForCfg",
				".*_CFG", true);
	}

	/**
	 * returns group name of map which contains the identifier
	 * @param identifier
	 * @return user defined group names like AT / IT / CHE, null if not found
	 * @throws Exception
	 */
	public static String getGroupForIdent(String identifier) throws Exception {

		if (sysLog.isDebugEnabled()) {
			sysLog.debug("getGroupForIdent identifier :" + identifier);
		}
		return searchValue(identifier, null, "_Identifiers",
				"getGroupForIdent1", ".*_Identifiers", true);
	}

	/**
	 * may be return specific part of the cda address or something like cda or the 
	 * cda address itself. this depends on the code maps. typical use should be:
	 * getGroupForIdent (cda) = AT or CH .... the HOME_COUNTRY variable can be
	 * compared with the country code in which the cda lives and depending on this
	 * different configuration can be used.
	 * 
	 * 
	 * @param cda
	 * @return
	 * @throws Exception
	 */
	public static String getCountryForIdent(String cda) throws Exception {

		if (sysLog.isDebugEnabled()) {
			sysLog.debug("getCountryForIdent identifier :" + cda);
		}
		// Returns the group of the identifier map holding cda, not the $HOME_COUNTRY value.
		return getHomeCountry(cda);
	}

	/**
	 * returns true if identifier can be mapped to home country (or is null)
	 * 
	 * @param identifier 
	 * @return
	 * @throws Exception
	 */
	public static boolean isHomeCountryIdent(String identifier) throws Exception {
		// A null identifier counts as home without any lookup.
		if (identifier == null) {
			return true;
		}
		String homeCountry = CfgMapper.rplc("$HOME_COUNTRY");
		// An unchanged result means the variable is not defined, which is an error here.
		if (homeCountry.equals("$HOME_COUNTRY")) {
			throw new Exception(
					"CmCountryAccess.isHomeCountry $HOME_COUNTRY variable NOT found!!");
		}
		return homeCountry.equals(getCountryForIdent(identifier));
	}
	
	/**
	 * returns true if countryIsoCode is the home country
	 * 
	 * @param countryIsoCode like AT or DE 
	 * @return
	 * @throws Exception
	 */
	public static boolean isHomeCountry(String countryIsoCode) throws Exception {
		String homeCountry = CfgMapper.rplc("$HOME_COUNTRY");
		if (homeCountry.equals("$HOME_COUNTRY")) {
			throw new Exception(
					"CmCountryAccess.isHomeCountry $HOME_COUNTRY variable NOT found!!");
		}
		return homeCountry.equals(countryIsoCode);
	}

	/**
	 * Unlike searchValue, this scans every identifier map to the end and demands that all matches
	 * share one group. Only hits are cached, so unknown identifiers are rescanned on every call.
	 */
	private static String getHomeCountry(String identifier) throws Exception {
		if (identifier == null) {
			throw new Exception(
					"CmCountryAccess.getHomeCountry identifier==null");
		}
		boolean isDebug = sysLog.isDebugEnabled();
		String cacheValue;
		synchronized (mapCache) {
			cacheValue = mapCache.get("HOME_COUNTRY" + identifier);
		}
		if (cacheValue != null) {
			sysLog.info("getHomeCountry return from cache, value :"
					+ cacheValue + ", for identifier :" + identifier);
			return cacheValue;
		}
		CodeMapper cMapper = GlobalCodeMapper.getCodeMapper()
				.getFilteredCodeMaps(new String[] { ".*Identifiers" });
		Iterator<String> it = cMapper.mapCodes.keySet().iterator();
		CodeMap cm;
		CodeItem ci;
		String v = null;
		String c = null;
		while (it.hasNext()) {
			cm = cMapper.mapCodes.get(it.next().toString());
			Iterator<String> itcm = cm.keySet().iterator();
			while (itcm.hasNext()) {
				ci = cm.get(itcm.next().toString());
				if (identifier.equals(ci.getDisplay())) {
					// Uses getGroup(), falling back to the map name prefix.
					String country = cm.getGroup();
					if (country == null) {
						// no group set: derive it from the map name prefix
						country = cm.getName().substring(0,
								cm.getName().lastIndexOf("_"));
					}
					String countryCfgCM = country + "_Identifiers";
					if (isDebug) {
						sysLog.debug("searchValue (HOME_COUNTRY) found matching identifier for :"
								+ country + ", access codeMap :" + countryCfgCM);
					}
					// Only the existence of this map is checked; its entries are not read.
					CodeMap cmCfg = GlobalCodeMapper.getCodeMapper().getCodeMap(
							countryCfgCM);
					if (cmCfg == null) {
						throw new Exception(
								"CmCountryAccess.searchValue (HOME_COUNTRY) : CodeMap == NULL ("
										+ countryCfgCM + ") ");
					}
					// A second match in another group throws; further matches in the same group
					// just overwrite c and v.
					if (v != null) {
						if (c.equals(country) == false) {
							throw new Exception(
									"CmCountryAccess.searchValue unable to find country for identifier '"
											+ identifier
											+ "' NOT unique!\n firstFound " + c
											+ " / " + v + ", second :" + country
											+ " / " + ci.getDisplay());
						}
					}
					c = country;
					v = ci.getDisplay();
				}
			}
		}
		if (isDebug) {
			sysLog.info("searchValue (HOME_COUNTRY)  found value :" + c
					+ ", for identifier :" + identifier);
		}
		// Misses are not cached.
		if (v != null) {
			synchronized (mapCache) {
				mapCache.put("HOME_COUNTRY" + identifier, c);
			}
		}
		return c;
	}

	private static String searchValue(String identifier, String cfgKey,
			String codeMapForKey, String what, String filterIn, boolean returnGr)
			throws Exception {

		boolean isDebug = sysLog.isDebugEnabled();
		if (isDebug) {
			sysLog.debug("searchValue (" + what + ") identifier :"
					+ identifier + ", cfgKey:" + cfgKey + ", codeMapForKey:"
					+ codeMapForKey);
		}
		if (identifier == null) {
			throw new Exception("searchValue (" + what
					+ ") : identifier == NULL ");
		}
		// No returnMapKey part, unlike the key in BaseFilterCmAccess.
		String key = "CfgIdent" + identifier + filterIn + codeMapForKey
				+ cfgKey + returnGr;
		String cacheValue;
		synchronized (mapCache) {
			cacheValue = mapCache.get(key);
		}
		if (cacheValue != null) {
			if (cacheValue.equals("IS_NULL_ENTRY_CACHE")) {
				cacheValue = null;
			}
			sysLog.info("searchValue (" + what
					+ ") return from cache, value :" + cacheValue
					+ ", for identifier :" + identifier + ", cfgKey:" + cfgKey);
			return cacheValue;
		}
		CodeMapper cMapper = GlobalCodeMapper.getCodeMapper()
				.getFilteredCodeMaps(new String[] { filterIn });
		Iterator<String> it = cMapper.mapCodes.keySet().iterator();
		CodeMap cm;
		CodeItem ci;
		while (it.hasNext()) {
			cm = cMapper.mapCodes.get(it.next().toString());
			Iterator<String> itcm = cm.keySet().iterator();
			while (itcm.hasNext()) {
				String k = itcm.next().toString();
				ci = cm.get(k);
				if (identifier.equals(ci.getDisplay())) {
					String country = cm.getGroup();
					// e.g. "IT_CFG" gives "IT"; a name with no underscore throws
					// StringIndexOutOfBoundsException.
					if (country == null) {
						// no group set: derive it from the map name prefix
						country = cm.getName().substring(0,
								cm.getName().lastIndexOf("_"));
					}
					String countryCfgCM = country + codeMapForKey;
					System.out.println("KEY MATCH :" + ci + " country :"
							+ country + ", return group :");
					if (isDebug) {
						sysLog.debug("searchValue (" + what
								+ ") found matching identifier for :" + country
								+ ", access codeMap :" + countryCfgCM);
					}

					String v = null;
					if (returnGr) {
						v = country;
					} else {
						CodeMap cmCfg = GlobalCodeMapper.getCodeMapper()
								.getCodeMap(countryCfgCM);
						// A missing target map throws and is not cached, so every call retries it.
						if (cmCfg == null) {
							throw new Exception("CmCountryAccess.searchValue ("
									+ what + ") : CodeMap == NULL ("
									+ countryCfgCM + ") ");
						}
						ci = cmCfg.get(cfgKey);
						// A missing key in the target map is cached as a miss.
						if (ci == null) {
							synchronized (mapCache) {
								mapCache.put(key, "IS_NULL_ENTRY_CACHE");
							}
							return null;
						}
						v = ci.getDisplay();
					}
					synchronized (mapCache) {
						mapCache.put(key, v);
					}
					sysLog.info("searchValue (" + what + ")  return value :" + v
							+ ", for identifier :" + identifier + ", cfgKey:"
							+ cfgKey);
					return v;

				}
			}
		}
		if (isDebug) {
			sysLog.debug("searchValue NO value found for identifier :"
					+ identifier + ", cfgKey:" + cfgKey + ", return NULL");
		}
		// No map held the identifier; the miss is cached.
		synchronized (mapCache) {
			mapCache.put(key, "IS_NULL_ENTRY_CACHE");
		}
		return null;

	}

	public static void main(String[] args) throws Exception {
		// log4j.xml is re-read when it changes, checked every 60000 ms (60 s).
		DOMConfigurator.configureAndWatch("log4j.xml", 60000);

		String value = getCfgForIdent("$AT_PI_DOMAIN", "XCPDRspGWProxy");
		System.out.println("value found :" + value);
		// The same arguments again, so this call is answered from mapCache.
		value = getCfgForIdent("$AT_PI_DOMAIN", "XCPDRspGWProxy");
		System.out.println("value found :" + value);

		value = getIdentForIdent("$AT_PI_DOMAIN", "XDS_DOMAIN");
		System.out.println("value found :" + value);
	}

}
