/*
 * Holds one coded entry (code, display text, code system and its name, coding scheme, class code,
 * classification) and resolves ${map.item.field} references in those strings against a collection
 * of CodeMap objects keyed by map name. Every constructor passes its text inputs through
 * CfgMapper.rplc. The path-aware constructor also rewrites ${LVARS prefixes with a name built from
 * the map file path. resolveLinks must run only after all referenced maps are filled, because
 * setLink looks up each referenced map and item at call time and throws if either is missing. The
 * overwrite flag and the code variable stored here drive the duplicate handling in
 * CodeMap.addCodeItem.
 */
package com.lanbelor.xds.codes.mapping;

import com.lanbelor.cfgmapper.CfgMapper;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class CodeItem implements Serializable
{
	private static final long serialVersionUID = -3088450224479390681L;

	private String code;
	private String display;
	private String codeSystem;
	private String codeSystemName;
	private String codingScheme;
	private String classCode;
	private String classification;
	private String codeVariable;

	/**
	 * Field indexes accepted by getValue(int) and getNameforNumber; codeSystem and codeSystemName
	 * have no index, so the numeric lookup cannot read them.
	 */
	public static final int CODE = 0;
	public static final int DISPLAY = 1;
	public static final int CODINGSCHEME = 2;
	public static final int CLASSCODE = 3;
	public static final int CLASSIFICATION = 4;
	
	// defines if a duplicate should be overwritten by this item
	private boolean overWriteDubplicate = false;
	
	private static final String DESCRIPTION_0 = "CODE";
	private static final String DESCRIPTION_1 = "DISPLAY";
	private static final String DESCRIPTION_2 = "CODINGSCHEME";
	private static final String DESCRIPTION_3 = "CLASSCODE";
	private static final String DESCRIPTION_4 = "CLASSIFICATION";

	private static Logger sysLog = Logger.getLogger("spirit.codes.CodeItem");
	
	/**
	 * Leaves every field null and the overwrite flag false; the fields are then filled only
	 * through the setters.
	 */
	public CodeItem()
	{

	}// constructor

	/**
	 * Stores the overwrite flag for CodeMap.addCodeItem, and makes any field holding ${LVARS
	 * specific to the map file given by cmPath.
	 */
	public CodeItem(String code, String display, String codeSystem,
					String codeSystemName, String codingScheme,
					String classCode, String classification, String codeVariable,
					boolean overWriteDubplicate, String cmPath)
	{
		this.code = CfgMapper.rplc(code, false, false);
		// If codeVariable equals the replaced code, it stays null; CodeMap.addCodeItem treats a
		// non-null codeVariable on the existing item as leave to drop a duplicate.
		if (!this.code.equals(codeVariable)) {
			this.codeVariable = codeVariable;
		}
		this.display = CfgMapper.rplc(display, false, false);
		this.codeSystem = CfgMapper.rplc(codeSystem, false, false);
		this.codeSystemName = CfgMapper.rplc(codeSystemName, false, false);
		this.codingScheme = CfgMapper.rplc(codingScheme, false, false);
		this.classCode = CfgMapper.rplc(classCode, false, false);
		this.classification = CfgMapper.rplc(classification, false, false);
		this.overWriteDubplicate = overWriteDubplicate;
		if (overWriteDubplicate) {
			// toString runs before the ${LVARS rewrite below, so the log shows the values before
			// that rewrite.
			sysLog.info("CodeItem overWriteDuplicate IS true for this code: " + this);
		}
		
		// The file path, cut at its last dot and with its remaining dots turned into underscores,
		// is inserted right after ${LVARS. Example: cmPath conf.codes.xml gives conf_codes, so
		// ${LVARS.port} becomes ${LVARSconf_codes.port}, which setLink later reads as map
		// LVARSconf_codes, item port. cmPath must be non-null and contain a dot whenever a field
		// holds ${LVARS, since lastIndexOf returns -1 otherwise and substring throws.
		if (this.code != null && this.code.indexOf("${LVARS") != -1) {
			this.code = this.code.replaceAll("\\$\\{LVARS", "\\$\\{LVARS" + cmPath.substring(0, cmPath.lastIndexOf(".")).replaceAll("\\.", "_"));
		}
		if (this.display != null && this.display.indexOf("${LVARS") != -1) {
			this.display = this.display.replaceAll("\\$\\{LVARS", "\\$\\{LVARS" + cmPath.substring(0, cmPath.lastIndexOf(".")).replaceAll("\\.", "_"));
		}
		if (this.codeSystem != null && this.codeSystem.indexOf("${LVARS") != -1) {
			this.codeSystem = this.codeSystem.replaceAll("\\$\\{LVARS", "\\$\\{LVARS" + cmPath.substring(0, cmPath.lastIndexOf(".")).replaceAll("\\.", "_"));
		}
		if (this.codeSystemName != null && this.codeSystemName.indexOf("${LVARS") != -1) {
			this.codeSystemName = this.codeSystemName.replaceAll("\\$\\{LVARS", "\\$\\{LVARS" + cmPath.substring(0, cmPath.lastIndexOf(".")).replaceAll("\\.", "_"));
		}
		if (this.classification != null && this.classification.indexOf("${LVARS") != -1) {
			this.classification = this.classification.replaceAll("\\$\\{LVARS", "\\$\\{LVARS" + cmPath.substring(0, cmPath.lastIndexOf(".")).replaceAll("\\.", "_"));
		}
		if (this.codingScheme != null && this.codingScheme.indexOf("${LVARS") != -1) {
			this.codingScheme = this.codingScheme.replaceAll("\\$\\{LVARS", "\\$\\{LVARS" + cmPath.substring(0, cmPath.lastIndexOf(".")).replaceAll("\\.", "_"));
		}
		if (this.classCode != null && this.classCode.indexOf("${LVARS") != -1) {
			this.classCode = this.classCode.replaceAll("\\$\\{LVARS", "\\$\\{LVARS" + cmPath.substring(0, cmPath.lastIndexOf(".")).replaceAll("\\.", "_"));
		}

	}// constructor

	/**
	 * No ${LVARS rewrite happens here, codeVariable stays null and the overwrite flag is false, so
	 * a later item with the same code is rejected unless it allows overwriting.
	 */
	public CodeItem(String code, String display, String codeSystem,
					String codeSystemName, String codingScheme,
					String classCode, String classification)
	{
		this.code = CfgMapper.rplc(code, false, false);
		this.display = CfgMapper.rplc(display, false, false);
		this.codeSystem = CfgMapper.rplc(codeSystem, false, false);
		this.codeSystemName = CfgMapper.rplc(codeSystemName, false, false);
		this.codingScheme = CfgMapper.rplc(codingScheme, false, false);
		this.classCode = CfgMapper.rplc(classCode, false, false);
		this.classification = CfgMapper.rplc(classification, false, false);
	}// constructor

	public CodeItem(String code, String display, String codingScheme,
					String classCode, String classification)
	{
		this.code = CfgMapper.rplc(code, false, false);
		this.display = CfgMapper.rplc(display, false, false);
		// These become empty strings rather than null, so toString lists them and myEquals matches
		// them only against other empty values.
		this.codeSystem = "";
		this.codeSystemName = "";
		this.codingScheme = CfgMapper.rplc(codingScheme, false, false);
		this.classCode = CfgMapper.rplc(classCode, false, false);
		this.classification = CfgMapper.rplc(classification, false, false);
	}// constructor

	/**
	 * This will set the link-values of this item in the map to CodeItems from other
	 * or the same maps
	 * @param mapCodes
	 */
	public void resolveLinks(HashMap<String, CodeMap> mapCodes, String cmPath)
	{
		 // The code field may change here too, which is why CodeMap.resolveLinks re-keys changed
		 // items. The first bad or unknown reference throws, and the fields before it stay
		 // resolved.
		 code = setLink(code, mapCodes, cmPath);
		 display = setLink(display, mapCodes, cmPath);
		 codeSystem = setLink(codeSystem, mapCodes, cmPath);
		 codeSystemName = setLink(codeSystemName, mapCodes, cmPath);
		 codingScheme = setLink(codingScheme, mapCodes, cmPath);
		 classCode = setLink(classCode, mapCodes, cmPath);
		 classification = setLink(classification, mapCodes, cmPath);
	}// resolveLinks

	public static String setLink(String s, HashMap<String, CodeMap> mapCodes)
	{
		// Same as the three-argument form, with a null path.
		return setLink(s, mapCodes, null);
	}// setLink

	/**
	 * This will set the link-values of this item in the map to CodeItems from other
	 * or the same maps
	 * @param mapCodes
	 */
	public static String setLink(String s, HashMap<String, CodeMap> mapCodes, String cmPath)
	{
		// Null, empty and reference-free text come back unchanged, so plain values cost no
		// lookups.
		if (s == null || s.length() == 0)
			return s;

		/**
		 * If any component neeeds the replacement.
		 */
		if (s.indexOf("${") == -1)
			return s;

		// Splitting on ${ leaves literal text in the first part and one reference per later part,
		// followed by its trailing text after the closing brace. Example: pre ${lang.de.Code} post
		// splits into 'pre ' and 'lang.de.Code} post'; the first part is copied as is, and the
		// second looks up item de in map lang, reads its code and appends ' post'.
		String[] ss = s.split("\\$\\{");
		String newS = "";
		for (int i = 0; i < ss.length; i++)
		{
			String var = ss[i];
			// An empty first part appears when the text starts with ${.
			if (var.length() == 0)
				continue;// empty parts are skipped and should not raise an error
			int end = var.indexOf("}");
			if (end == -1)
			{
				// Only text before the first ${ may lack a closing brace; any reference part
				// without one is an error.
				if (i == 0 && !s.startsWith("${"))
					newS = newS + var;
				else
					throw new IllegalArgumentException(
							"Missing end '}' for variable :" + "${"
									+ var);
				continue;
			}
			String endStr = "";
			if (var.length() > end)
				endStr = var.substring(end + 1);
			var = var.substring(0, end);
			// A reference is map.item or map.item.field; the field defaults to Value (the display
			// text), must be a key getValue(String) accepts, and components after the third are
			// ignored.
			String[] comps = var.split("\\.");
			if (comps.length < 2)
			{
				throw new IllegalArgumentException("NOT enough components :"
						+ var + " -  need CodeMap.codeItem");
			}
			try
			{
				String cm = comps[0];
				CodeItem ci = getCodeMapNotNull(mapCodes, cm).getCodeItemNotNull(
						comps[1]);
				String what = "Value";
				if (comps.length > 2)
					what = comps[2];
				String value = ci.getValue(what);
				// A value that itself holds ${ is appended as is and not resolved again in this
				// call; a null value is appended as the text null.
				newS = newS + value + endStr;
			} catch (Exception e)
			{
				// Missing maps, missing items, unknown field names and too few components all
				// surface as IllegalArgumentException.
				throw new IllegalArgumentException(e);
			}
		}// for

		return newS;
	}// setLink

	/**
	 * An unknown index returns an empty string instead of failing, unlike getValue(String).
	 */
	public String getValue(int what)
	{
		String val = "";
		switch (what)
		{
		case CODE:
			val = getCode();
			break;
		case DISPLAY:
			val = getDisplay();
			break;
		case CODINGSCHEME:
			val = getCodingScheme();
			break;
		case CLASSCODE:
			val = getClassCode();
			break;
		case CLASSIFICATION:
			val = getClassification();
			break;
		default:

		}
		return val;
	}// getValue

	/**
	 * Keys match exactly and case-sensitively, and the coding scheme key is spelled CodeingScheme.
	 * Value returns the display text, while Code returns the key. Any other key, null included,
	 * throws.
	 */
	public String getValue(String what)
	{
		if ("Code".equals(what))
		{
			return getCode();
		}
		if ("Value".equals(what))
		{
			return getValue();
		}
		if ("CodeingScheme".equals(what))
		{
			return getCodingScheme();
		}
		if ("ClassCode".equals(what))
		{
			return getClassCode();
		}
		if ("Classification".equals(what))
		{
			return getClassification();
		}
		throw new IllegalArgumentException("NO valid key :" + what);
	}// getValue

	public static String getNameforNumber(int nr)
	{
		switch (nr)
		{
		case CODE:
			return DESCRIPTION_0;
		case DISPLAY:
			return DESCRIPTION_1;
		case CODINGSCHEME:
			return DESCRIPTION_2;
		case CLASSCODE:
			return DESCRIPTION_3;
		case CLASSIFICATION:
			return DESCRIPTION_4;
		default:
			// Any index outside the five constants gives undefined rather than an error.
			return "undefined";
		}
	}// getNameforNumber

	public String toString()
	{
		// Optional fields that are null are left out of the text.
		String st = "CodeItem: key = '" + code + "', value = '" + display + "'"
				+ (codeSystem != null ? "', codeSystem = '" + codeSystem + "'"
						: "")
				+ (codeSystemName != null ? "', codeSystemName = '"
						+ codeSystemName + "'" : "")
				+ (codingScheme != null ? "', codingScheme = '" + codingScheme
						+ "'" : "")
				+ (classCode != null ? "', classCode = '" + classCode + "'"
						: "")
				+ (classification != null ? "', classification = '"
						+ classification + "'" : "") + "'";

		return st;
	}// toString

	/**
	 * If all fields are equal
	 */
	public boolean myEquals(CodeItem item)
	{
		// The seven text fields are compared null-safely; codeVariable and the overwrite flag are
		// ignored. equals and hashCode are not overridden, so maps and sets still compare items by
		// identity.
		if (item == null)
			return false;
		if (!valueEquals(item.code, code))
			return false;
		if (!valueEquals(item.display, display))
			return false;
		if (!valueEquals(item.codeSystem, codeSystem))
			return false;
		if (!valueEquals(item.codeSystemName, codeSystemName))
			return false;
		if (!valueEquals(item.codingScheme, codingScheme))
			return false;
		if (!valueEquals(item.classCode, classCode))
			return false;
		if (!valueEquals(item.classification, classification))
			return false;
		return true;
	}// myEquals

	private boolean valueEquals(String value1, String value2)
	{
		// Two nulls count as equal; null and non-null do not.
		if (value1 == null && value2 == null)
			return true;
		if (value1 == null && value2 != null)
			return false;
		if (value1 != null && value2 == null)
			return false;
		return value1.equals(value2);
	}// valueEquals

	public String getClassCode()
	{
		return classCode;
	}

	public void setClassCode(String classCode)
	{
		this.classCode = classCode;
	}

	public String getCode()
	{
		return code;
	}

	/**
	 * Same as getCode; the code is the key under which CodeMap stores the item.
	 */
	public String getKey()
	{
		return code;
	}

	public void setCode(String code)
	{
		// Changing the code of an item already in a CodeMap does not re-key it; the map keeps it
		// under the old code.
		this.code = code;
	}

	public String getCodeSystem()
	{
		return codeSystem;
	}

	public void setCodeSystem(String codeSystem)
	{
		this.codeSystem = codeSystem;
	}

	public String getCodeSystemName()
	{
		return codeSystemName;
	}

	public void setCodeSystemName(String codeSystemName)
	{
		this.codeSystemName = codeSystemName;
	}

	public String getCodingScheme()
	{
		return codingScheme;
	}

	public void setCodingScheme(String codingScheme)
	{
		this.codingScheme = codingScheme;
	}

	public String getDisplay()
	{
		return display;
	}

	/**
	 * Same as getDisplay; this is what the default field Value reads in setLink.
	 */
	public String getValue()
	{
		return display;
	}

	public void setDisplay(String display)
	{
		this.display = display;
	}

	public String getClassification()
	{
		return classification;
	}

	public void setClassification(String classification)
	{
		this.classification = classification;
	}

	public String getCodeVariable()
	{
		return codeVariable;
	}

	public void setCodeVariable(String codeVariable)
	{
		this.codeVariable = codeVariable;
	}

	public boolean isOverWriteDuplicate()
	{
		// Read by CodeMap.addCodeItem on both the existing and the new item when their codes
		// collide.
		return overWriteDubplicate;
	}// overWriteDuplicate
	
	/**
	 * Throws a checked Exception when no map is registered under the name; setLink wraps it in
	 * IllegalArgumentException.
	 */
	public static CodeMap getCodeMapNotNull(HashMap<String, CodeMap> mapCodes, String codeType) throws Exception
	{
		CodeMap c = mapCodes.get(codeType);
		if (c == null)
		{
			throw new Exception("CodeMap for codeType '" + codeType
					+ "' IS NULL :");
		}
		return c;
	}//getCodeMapNotNull
}// class
