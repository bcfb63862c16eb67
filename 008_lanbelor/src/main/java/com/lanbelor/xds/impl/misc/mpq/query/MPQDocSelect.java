/*
 * Resolves the query-side configuration for the current identity once, in the constructor, and
 * then answers what a query builder needs to know. It gives the database table, the column names
 * for classification schemes and refIdLists, whether a named attribute is stored for querying, and
 * the start or end time for a quoted time value. All config-dependent answers share the single cfg
 * field. While it is null (nothing found, or after disable), inUse and isStoredForQuery report
 * false, getdbTableName throws, and convertRefIdListColumnName throws. The scheme-to-column
 * lookups depend only on the MPQDocEntry scheme constants, not on cfg.
 */
package com.lanbelor.xds.impl.misc.mpq.query;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.impl.misc.mpq.cfg.MPQDocCfg;
import com.lanbelor.xds.impl.misc.mpq.cfg.MPQDocCfgItem;
import com.lanbelor.xds.impl.misc.mpq.store.MPQDocEntry;
import com.lanbelor.xds.impl.misc.mpq.utils.DateTimeUtil;
import com.lanbelor.xds.utils.base.IdentC;

public class MPQDocSelect {
	private STL stl = null;
	/**
	 * Query configuration chosen at construction; null marks the query feature as inactive for
	 * this instance, and disable() puts it back to null.
	 */
	MPQDocCfgItem cfg = null;
	
	public MPQDocSelect(IdentC ident) throws Exception {
		stl = ident.getStl();
		MPQDocCfg mpqcfg = new MPQDocCfg(ident);
		cfg = mpqcfg.findDocQueryCfg(stl);
		
		ident.getStl().info("findQueryCfg:" + ((cfg==null)? "NOT FOUND" : cfg.getName()));
	}

	
	/**
	 * Passing true behaves like the one-argument constructor; false looks the configuration up
	 * through findDocQueryCfgWithoutCheck instead of findDocQueryCfg.
	 */
	public MPQDocSelect(IdentC ident, boolean verifyQueryInUse) throws Exception {
		stl = ident.getStl();
		MPQDocCfg mpqcfg = new MPQDocCfg(ident);
		//skip Query-Flag:
		if (verifyQueryInUse)
			cfg = mpqcfg.findDocQueryCfg(stl);
		else
			cfg = mpqcfg.findDocQueryCfgWithoutCheck(stl);
		
		ident.getStl().info("findQueryCfg:" + ((cfg==null)? "NOT FOUND" : cfg.getName()));
	}

	
	public String getTableAlias() {
		return "doc";
	}
		
	/**
	 * The name is upper-cased before lookup, so "abc" and "ABC" resolve to the same column. A null
	 * cfg or an unknown name throws rather than returning null. A null name with a non-null cfg
	 * fails at toUpperCase.
	 */
	public String convertRefIdListColumnName(String refIdListName) throws Exception {
		if (cfg != null 
				&& cfg.getSTORERefIdListDbMap().containsKey(refIdListName.toUpperCase())){
			return cfg.getSTORERefIdListDbMap().get(refIdListName.toUpperCase());
		}
		throw new Exception("Missing refIdList DB Column Name for ["+refIdListName+"]");
	}
	
	/**
	 * Only element [0] of each scheme constant is compared, case-sensitively. AuthorScheme has a
	 * column here but no entry in getSchemeColumnNameForScheme, so asking that method for it
	 * throws.
	 */
	public String getCodeColumnNameForScheme(String scheme) throws Exception {
		if (MPQDocEntry.ClassCodeScheme[0].equals(scheme))
			return ("eCC");
		if (MPQDocEntry.TypeCodeScheme[0].equals(scheme))
			return ("eTC");
		if (MPQDocEntry.PracticeSettingCodeScheme[0].equals(scheme))
			return ("ePC");
		if (MPQDocEntry.HealthcareFacilityTypeScheme[0].equals(scheme))
			return ("eHTC");
		if (MPQDocEntry.FormatCodeScheme[0].equals(scheme))
			return ("eFC");
		if (MPQDocEntry.EventCodeListScheme[0].equals(scheme))
			return ("eEC");
		if (MPQDocEntry.ConfidentialityCodeScheme[0].equals(scheme))
			return ("eCONFC");
		if (MPQDocEntry.AuthorScheme[0].equals(scheme))
			return ("eAUTH");

		throw new Exception("No columnName for ClassificationScheme ["+scheme+"] !");
	}
	
	public String getSchemeColumnNameForScheme(String scheme) throws Exception {
		if (MPQDocEntry.ClassCodeScheme[0].equals(scheme))
			return ("eCCscheme");
		if (MPQDocEntry.TypeCodeScheme[0].equals(scheme))
			return ("eTCscheme");
		if (MPQDocEntry.PracticeSettingCodeScheme[0].equals(scheme))
			return ("ePCscheme");
		if (MPQDocEntry.HealthcareFacilityTypeScheme[0].equals(scheme))
			return ("eHTCscheme");
		if (MPQDocEntry.FormatCodeScheme[0].equals(scheme))
			return ("eFCscheme");
		if (MPQDocEntry.EventCodeListScheme[0].equals(scheme))
			return ("eECscheme");
		if (MPQDocEntry.ConfidentialityCodeScheme[0].equals(scheme))
			return ("eCONFCscheme");
		
		throw new Exception("No columnName for ClassificationScheme ["+scheme+"] !");
	}
	
	
	public String getdbTableName() throws Exception {
		if (cfg == null)
			throw new Exception("MPQ Query not active.");
		
		return cfg.getDbTableName();
	}
	
	/**
	 * Null is logged and rejected here because _isStoredForQuery calls toUpperCase on the name.
	 */
	public boolean isStoredForQuery(String name) {
		if (name == null) {
			stl.warn("isStoredForQuery: got name [null] -> return false.");
			return false;
		}
		
		boolean stat = _isStoredForQuery(name);
		stl.info("isStored: name ["+name+"] stat ["+stat+"]");
		return stat;
	}
	
	/**
	 * A name counts as stored when it appears verbatim in the stored column list, or upper-cased
	 * as a key of the query refIdList map. For example, "abc" matches a map key "ABC", but matches
	 * the column list only as exactly "abc".
	 */
	private boolean _isStoredForQuery(String name) {
		if (!inUse())
			return false;
		
		if (cfg.getStoredForQueryDbColumnsL().contains(name)
				|| cfg.getQUERYRefIdListDbMap().containsKey(name.toUpperCase()))
			return true;
		
		return false;
	}
	
	public void disable() {
		cfg = null;
	}
	
	public boolean inUse() {
		return (cfg != null);
	}
	
	/**
	 * Strips at most one leading and one trailing single quote, so "'abc'" becomes abc and "''x''"
	 * becomes 'x'. A null val throws at startsWith. The returned value is the start bound computed
	 * by DateTimeUtil.
	 */
	public long getStartTime(String val){
		if (val.startsWith("\'"))
			val = val.substring(1);
		if (val.endsWith("\'"))
			val = val.substring(0, val.length()-1);
		DateTimeUtil util = new DateTimeUtil(stl);
		util.calculate(val);
		long t = util.getStartTime();
		stl.info("getStartTime: val ["+val+"] result ["+t+"]");
		return t;
	}
	
	/**
	 * Uses the same quote stripping and DateTimeUtil calculation as getStartTime, but returns the
	 * end bound of the computed range.
	 */
	public long getEndTime(String val){
		if (val.startsWith("\'"))
			val = val.substring(1);
		if (val.endsWith("\'"))
			val = val.substring(0, val.length()-1);
		DateTimeUtil util = new DateTimeUtil(stl);
		util.calculate(val);
		long t = util.getEndTime();
		stl.info("getEndTime: val ["+val+"] result ["+t+"]");
		return t;
	}
}
