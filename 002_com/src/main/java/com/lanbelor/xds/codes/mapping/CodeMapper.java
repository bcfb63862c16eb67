/*
 * Keeps a registry of CodeMap objects keyed by code type in a synchronized, insertion-ordered map,
 * and answers lookups of whole maps and of single items. The domain methods do not read that
 * registry. They resolve the Domains configuration through GlobalCodeMapper's general scheme set
 * and turn each Domain into a CodeItem or a CodeMap. In doing so they encode the domain's types as
 * a comma-separated list of PidType names, which getIdTypeOfDomain parses back.
 * getFilteredCodeMaps builds a new mapper that holds the CodeMap objects whose keys match any of
 * the given regular expressions.
 */
package com.lanbelor.xds.codes.mapping;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CodeMapper implements Serializable
{
    private static final long serialVersionUID = 3836244733263702068L;
    /**
     * Collections.synchronizedMap makes single calls atomic and uses the map itself as its lock,
     * so code that iterates over it must hold that lock, as getFilteredCodeMaps does.
     */
    private Map<String, CodeMap> mapCodes = Collections.synchronizedMap(new LinkedHashMap<String, CodeMap>());
    private static Logger sysLog = Logger.getLogger("CodeMapper");

    public int size()
    {
        return mapCodes.size();
    }

    /**
     * Each filter entry is a regular expression that must match the whole key through
     * String.matches: "folder.*" takes "folderCodeList", but "folder" alone does not. A key is
     * added once, at its first matching pattern. The result holds the same CodeMap instances, not
     * copies, so a change to one map is seen through both mappers.
     */
    public CodeMapper getFilteredCodeMaps(String[] filter) throws Exception
    {
    	synchronized (mapCodes) {
            boolean isDebug = sysLog.isDebugEnabled();
            // A null or empty filter returns an empty mapper, not a full one.
            if (filter == null || filter.length == 0)
            {
                // empty filter means nothing
                return new CodeMapper();
            }
            if (isDebug)
            {
                sysLog.debug("getFilteredCodeMaps for '" + Util.strAtoStr(filter) + "', mapCodes.size :" + mapCodes.size());
            }
            CodeMapper filteredCodeMapper = new CodeMapper();
            Iterator<String> it = mapCodes.keySet().iterator();
            while (it.hasNext())
            {
                String key = it.next().toString();
                for (int i = 0; i < filter.length; i++)
                {
                    if (key.matches(filter[i]))
                    {
                        if (isDebug)
                        {
                            sysLog.debug("getFilteredCodeMaps add '" + key + "'");
                        }
                        // getCodeMap takes the mapCodes lock again; this works because Java
                        // monitors are reentrant.
                        filteredCodeMapper.mapCodes.put(key, getCodeMap(key));
                        break;
                    }
                    else
                    {
                        if (isDebug)
                        {
                            sysLog.debug("getFilteredCodeMaps no match - do not add '" + key + "'");
                        }
                    }
                }
            }
            return filteredCodeMapper;
    		
    	}
    }


    
    public CodeMap getCodeMap(String codeType)
    {
        return mapCodes.get(codeType);
    }

    public CodeMap getCodeMapNotNull(String codeType)
    {
        CodeMap c = mapCodes.get(codeType);
        if (c == null)
        {
            throw new IllegalArgumentException("CodeMap for codeType '" + codeType + "' IS NULL :");
        }
        return c;
    }
    
    /**
     * When no map exists for codeType, the stack trace is printed and null is returned, so a null
     * result can mean either a missing map or a missing code.
     */
    public CodeItem getCodeItem(String codeType, String code)
    {
        CodeMap m = getCodeMap(codeType);
        if (m == null)
        {
            try
            {
                throw new Exception("no codemap found for codeType :" + codeType);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
        return m.getCodeItem(code);
    }

    /**
     * Returns null when the general scheme set yields no Domains object; otherwise the lookup by
     * code is left to Domains.domain.
     */
    public Domain getDomainFromCS(String code) throws Exception
    {
    	Domains domains = (Domains)GlobalCodeMapper.getSchemeSetSystem(CodeSystemDef.general).resolveHierarchical("Domains");		
        if (domains == null)
        {
        	return null;
        }
    	return domains.domain(code);
    }

    
    public CodeItem getDomainItem(String code) throws Exception
    {
    	Domain domain = getDomainFromCS(code);		
        if (domain== null)
        {
        	return null;
        }
		CodeItem ci = new CodeItem();
		ci.setCode(domain.domain());
		ci.setDisplay(domain.display());
    	return ci;
    }

    
    /**
     * Packs the domain into CodeItem fields: classification holds the namespace, classCode holds
     * the domain type, and codingScheme holds the comma-separated PidType names.
     */
    public CodeItem getIDDomain(String code) throws Exception
    {
    	Domain domain = getDomainFromCS(code);
    	
        if (domain== null)
        {
        	return null;
        }
		CodeItem ci = new CodeItem();
		ci.setCode(domain.domain());
		ci.setDisplay(domain.display());
		ci.setClassification(domain.nameSpace());
		ci.setClassCode(domain.domainType());
		ci.setCodingScheme(_mapCSDomainTypeCMValues(domain.types()));
    	return ci;
    }
    
    /**
     * The map is built with the no-argument constructor, so it has no name and does not ignore
     * duplicates. Two domains with the same code therefore go through addCodeItem's duplicate
     * rules and can make this method throw.
     */
    public CodeMap getIDDomainCodeMap() throws Exception
    {
    	CodeMap cm = new CodeMap();
    	Domains domains = (Domains)GlobalCodeMapper.getSchemeSetSystem(CodeSystemDef.general).resolveHierarchical("Domains");
        if (domains == null)
        {
        	return null;
        }
    	for (Domain domain : domains.list())
    	{
    		CodeItem ci = new CodeItem();
    		ci.setCode(domain.domain());
    		ci.setDisplay(domain.display());
    		ci.setClassification(domain.nameSpace());
    		ci.setClassCode(domain.domainType());
    		ci.setCodingScheme(_mapCSDomainTypeCMValues(domain.types()));
    		cm.addCodeItem(ci);
		}
		
    	return cm;
    }

    /**
     * Returns the code of the first domain, in list order, whose namespace equals the argument, or
     * null if none does.
     */
    public String getCodeFromIDDomainWithNamespace(String namespace) throws Exception
    {
    	Domains domains = (Domains)GlobalCodeMapper.getSchemeSetSystem(CodeSystemDef.general).resolveHierarchical("Domains");
        if (domains == null)
        {
        	return null;
        }
    	for (Domain domain : domains.list())
    	{
    		if (domain.nameSpace().equals(namespace))
    		{
    			return domain.domain();
    		}
		}
		
    	return null;
    }
    /**
     * Here codingScheme carries the patient ID prefix and classification carries the patient ID
     * type, which differs from the field use in getIDDomain.
     */
    public CodeItem getIDDomainInfoItem(String code) throws Exception
    {
    	Domain domain = getDomainFromCS(code);
    	
        if (domain== null)
        {
        	return null;
        }
		CodeItem ci = new CodeItem();
		ci.setCode(domain.domain());
		ci.setDisplay(domain.display());
		ci.setCodingScheme(domain.patientIDPrefix());
		ci.setClassification(domain.patientIDType());
		
    	return ci;
    }
    

    public enum PidType {PRIM_ID,XDS_ID,HC_ID,REG_ID}

    // maps the domain types to a comma separated list of PidType names
    private String _mapCSDomainTypeCMValues(List<Domain.DomainType> types)
    {
    	// Types are appended in list order, with PI written as PRIM_ID and LG_ID as REG_ID; types
    	// without a case are skipped. For example, [PI, XDS] yields "PRIM_ID,XDS_ID", and an empty
    	// list yields an empty string.
    	String typesStr = "";
    	for (Domain.DomainType domainType : types)
    	{
    		switch (domainType)
    		{
    		case PI:
    			typesStr = (typesStr.length()>0?typesStr+","+PidType.PRIM_ID.toString():PidType.PRIM_ID.toString());
    			break;
    		case HC_ID:
    			typesStr = (typesStr.length()>0?typesStr+","+PidType.HC_ID.toString():PidType.HC_ID.toString());
    			break;
    		case LG_ID:
    			typesStr = (typesStr.length()>0?typesStr+","+PidType.REG_ID.toString():PidType.REG_ID.toString());
    			break;
    		case XDS:
    			typesStr = (typesStr.length()>0?typesStr+","+PidType.XDS_ID.toString():PidType.XDS_ID.toString());
    			break;
    		default:
    			break;
    		}
		}
    	return typesStr;
    }
    
    /**
     * Returns null only when the domain is not found. A domain with no mapped types gives the
     * string "", which split turns into one empty element. The blank check skips that element, so
     * the result is an empty list. The names come from _mapCSDomainTypeCMValues, so valueOf only
     * receives PidType constant names.
     */
    public ArrayList<PidType> getIdTypeOfDomain(String domId) throws Exception
    {
    	Domain domain = getDomainFromCS(domId);		
        if (domain== null)
        {
        	return null;
        }
        String[] pidTypes = _mapCSDomainTypeCMValues(domain.types()).split(",");
        ArrayList<PidType> ehrPidTypes = null;
        if (pidTypes.length > 0)
        {
			ehrPidTypes = new ArrayList<PidType>();
			for (int i = 0; i < pidTypes.length; i++)
			{
				if (pidTypes[i].trim().length() > 0)
				{
					ehrPidTypes.add(PidType.valueOf(pidTypes[i].trim()));
				}
			}
        }
        return ehrPidTypes;
    }

    public String toHeaderString()
    {
        Iterator<String> it = mapCodes.keySet().iterator();
        String s = "";
        while (it.hasNext())
        {
            s = s + mapCodes.get(it.next()).toHeaderString();
        }
        return s;
    }

    /**
     * The iterator comes from the synchronized map's key set, so a caller must hold the lock on
     * getMapCodes() while using it.
     */
    public Iterator<String> getKeySetIterator()
    {
        return mapCodes.keySet().iterator();
    }

    public String toString()
    {
        String s = "CodeMapper.toString()\n";
        Iterator it = getKeySetIterator();
        while (it.hasNext())
        {
            s = s + getCodeMap(it.next().toString()) + "\n";
        }
        return s;
    }

    /**
     * Returns the live internal map, not a copy, so writes through it change this mapper.
     */
    public Map<String, CodeMap> getMapCodes()
    {
        return mapCodes;
    }

}
