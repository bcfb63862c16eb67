/*
 * Keeps one eagerly created "Global" mapper and gives static access to its code mapper and mapping
 * reader. It also has helpers that build a fresh SchemeSetAccess on each call to look up a scheme
 * set system, a scheme set or a single code. getCodeMapper and reloadCodeMapper are static
 * synchronized, so they lock the class object and a fetch cannot run while a reload is in
 * progress.
 */
package com.lanbelor.xds.codes.mapping;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import java.io.File;

public class GlobalCodeMapper extends BaseCodeMapper {

	/**
	 * Created during class initialisation, so instance() never returns null and the constructor
	 * runs once.
	 */
	private static GlobalCodeMapper instance = new GlobalCodeMapper();


	private GlobalCodeMapper() {
		super("Global");
	}

	public static GlobalCodeMapper instance() {
		return instance;
	}
	
	public synchronized static CodeMapper getCodeMapper() throws Exception {
		return instance.getMapper();
	}
	
	public synchronized static CodeMapper reloadCodeMapper() throws Exception {
		CodeMapper cm = instance.reloadCM();
		// The country access cache is cleared only after the reload succeeds; if reloadCM throws,
		// the cache is left as it was.
		CmCountryAccess.clearCache();
		return cm;
	}

	public static CodeMappingReader getCodeMappingReader() throws Exception {
		return instance.getReader();
	}

	public static SchemeSetSystem getSchemeSetSystem(String name) throws CodeSystemException {
		// Names that SchemeSetAccess does not report as existing throw a CodeSystemException
		// naming the code system before any access is built.
		if (SchemeSetAccess.csExists(name)) {
			SchemeSetAccess csa = new SchemeSetAccess(new CodeSystemDef(name, "com.lanbelor.valueset.model.impl.SchemeSetSystemImpl"), null);
			return csa.cs();	
		} else throw new CodeSystemException("CodeSystem '" + name + "' does not exist!");
	}

	/**
	 * Unlike the name overload, this skips the existence check and hands the definition straight
	 * to SchemeSetAccess.
	 */
	public static SchemeSetSystem getSchemeSetSystem(CodeSystemDef csDef) throws CodeSystemException {
		SchemeSetAccess csa = new SchemeSetAccess(csDef, null);
		return csa.cs();	
	}

	public static SchemeSet getSchemeSet(SchemeSetDefinition ssDefinition) throws CodeSystemException { 
		SchemeSetAccess ssa = new SchemeSetAccess(new CodeSystemDef(ssDefinition.getCSDefinition()), null);
		return ssa.cs().schemeSetNN(ssDefinition);
	}

	public static Code getSchemeSetCodeNN(SchemeSetDefinition ssDefinition, String code) throws CodeSystemException { 
		// Uses the definition's name as the scheme set key inside its own code system.
		return getSchemeSetCodeNN(ssDefinition.getCSDefinition(), ssDefinition.name(), code);
	}
	
	public static Code getSchemeSetCodeNN(CSDefinition csDef, String schemeSetKey, String code) throws CodeSystemException { 
		SchemeSetAccess access  = new SchemeSetAccess(new CodeSystemDef(csDef), null);
		SchemeSet schemeSet = access.cs().schemeSetNN(schemeSetKey);
		Code c = schemeSet.getCode(code); 
		// A code missing from the scheme set becomes an exception, so callers of this method never
		// receive null.
		if(c == null)  throw new CodeSystemException("Given Code=" + code + " could not be found in CodeSystem! (" + csDef + ")");
		return c;
	}
	
	public static Code getSchemeSetCode(CSDefinition csDef, String schemeSetKey, String code) throws CodeSystemException { 
		try {
		 // Any CodeSystemException, including one for a missing code, is swallowed and turns into
		 // a null return; other exceptions still propagate.
		 return getSchemeSetCodeNN(csDef, schemeSetKey, code);
		} catch (CodeSystemException csE) {}
		return null;
	}

	/**
	 * Prints the absolute paths that LDAPCodeMapper resolves for its LDAP properties file and JAAS
	 * config file.
	 */
	public static void main(String[] args) {
		File ldapProps  = LDAPCodeMapper.instance().getPropFile("ldapProperties", "ldap.properties", "|ldap.properties");
		System.out.println("ldapProps :" + ldapProps.getAbsolutePath());
		File jaas  = LDAPCodeMapper.instance().getPropFile("jaasConfig", "jaas.conf", "|jaas.conf");
		System.out.println("jaas :" + jaas.getAbsolutePath());
	}

}
