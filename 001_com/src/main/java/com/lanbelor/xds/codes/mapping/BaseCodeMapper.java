/*
 * Locates a named mapper's configuration and code map directories, loads its code maps lazily and
 * serves its own properties. All mappers share mainProps, loaded from mainProps.xml in
 * spiritCfgDir when the class loads. Each constructor resolves mainDir, cfgDir and codeMapDir from
 * it, fills in missing defaults and writes the file back, then loads its own Props.xml from
 * cfgDir. getMapper reads the code map directory into one CodeMapper on first use, and reloadCM
 * rereads it into that same map. getProp and getPropFile resolve per-mapper settings, saving
 * defaults as they are first requested.
 */
package com.lanbelor.xds.codes.mapping;

import com.lanbelor.cfgmapper.CfgMapper;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.filesystem.FileMigration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Category;

public class BaseCodeMapper {
	
	private CodeMappingReader codeMappingReader = null;
	private CodeMapper mapper = null;
	private String filter = null; // the name filter of the first read, kept for reloadCM
	
	/**
	 * One logger per mapper, named after it.
	 */
	private Category sysLog = null;
	private String name = null;
	
	private static Properties mainProps = new Properties();
	private File mainDir = null;
	private File cfgDir = null;
	private File codeMapDir = null;
	
	private Properties props = new Properties();
	private HashMap<String, BaseFilterCmAccess > filterAccessMap = new HashMap<String, BaseFilterCmAccess>();
	
	/**
	 * Read once at class load, and the default spiritCfg is relative to the working directory.
	 * mainProps.xml is read from and written to this directory, wherever mainDir points.
	 */
	private static File spiritCfgDir =  new File(System.getProperty("spiritCfgDir", "spiritCfg"));
	
	static{
		// An unreadable mainProps.xml makes class initialisation fail.
		try{
		File f = new File( spiritCfgDir, "mainProps.xml");
		if (f.exists()){
			FileInputStream in = new FileInputStream( f);
			System.out.println("load xml :" + f.getAbsolutePath());
			try{
				mainProps.loadFromXML( in);
			} finally {
				in.close();
			}
		}
		}catch(Exception e){
			throw new RuntimeException( e);
		}
	}
	
	public static File getSpiritCfgDir(){
		return spiritCfgDir;
	}
	
	
	public BaseCodeMapper( String name){
			
		sysLog = Category.getInstance("com.lanbelor.codes.mapping.CodeMapper" + name);
		
		boolean save = false;
		String mainDirS = mainProps.getProperty( "mainDir");
		
		// With no saved mainDir, the system property or spiritCfg is used, and the literal
		// spiritCfg is recorded.
		if (mainDirS == null){
			save = true;
			mainDirS = System.getProperty("spiritCfgDir", "spiritCfg");
			mainProps.setProperty( "mainDir", "spiritCfg");
		}
		else{
			String sysProp = System.getProperty("spiritCfgDir");
			//if sysProp is set, it is overwriting the mainDir from mainProps 
			if ((sysProp != null) && (sysProp.trim().length() > 0) && !(new File(sysProp).getAbsolutePath().equals(  new File(mainDirS).getAbsolutePath()))){
				sysLog.info("spiritCfgDir SysProp set and is different from already saved mainDir in mainProps - use sysProp :" + sysProp);
				mainDirS = sysProp;
			}
		}		
		
		mainDir = new File(mainDirS);
		mainDir.mkdirs();
				
		// Keys are the lowercased name plus a suffix. Mapper Archive reads archive_CfgDir, default
		// archive, which is placed under mainDir unless it starts with /.
		String cfgDirS = mainProps.getProperty( name.toLowerCase() + "_CfgDir");
		if (cfgDirS == null){
			save = true;
			cfgDirS = name.toLowerCase();
			mainProps.setProperty( name.toLowerCase() + "_CfgDir", cfgDirS);
		}
		if (cfgDirS.startsWith("/")){
			cfgDir = new File(cfgDirS);
		}
		else{
			cfgDir = new File(mainDir, cfgDirS);
		}		
		
		cfgDir.mkdirs();
		
		String codeMapDirS = mainProps.getProperty( name.toLowerCase() + "_CodeMapDir");
		if (codeMapDirS == null){
			save = true;
			codeMapDirS = name.toLowerCase() + File.separatorChar + "codeMap";
			mainProps.setProperty( name.toLowerCase() + "_CodeMapDir", codeMapDirS);
		}
		if (codeMapDirS.startsWith("/")){ // an absolute codeMapDir is used as it is, not under mainDir
			codeMapDir = new File(codeMapDirS);
		}
		else{
			codeMapDir = new File(mainDir, codeMapDirS);
		}			
		codeMapDir.mkdirs();
		
		
		this.name = name;
		
		sysLog.info("init - mainDir :" + mainDir.getAbsolutePath() + ", cfgDir :" + cfgDir.getAbsolutePath() + ", codeMapDir :" + codeMapDir.getAbsolutePath());
		
		try{
			// save is set only when a default was added, so an unchanged mainProps.xml is not
			// rewritten.
			if (save){
				File f = new File( spiritCfgDir, "mainProps.xml");
				sysLog.debug("init - mainProps are changed - save it :" + f.getAbsolutePath());
				FileOutputStream out = new FileOutputStream( f);
				try{
					mainProps.storeToXML( out, "saved by Example-Vendor BaseCodeMapper on " + new Date(), "UTF-8");
				} finally {
					out.close();
				}
			}
			
			// The per-mapper file is named from the lowercased name, for example archiveProps.xml.
			File f = new File(cfgDir, name.toLowerCase() + "Props.xml");
			if (f.exists()){
				FileInputStream in = new FileInputStream( f);
				try{
					props.loadFromXML( in);
				} finally {
					in.close();
				}
			}
		}catch(Exception e){
			throw new RuntimeException( e);
		}
		
	}
	
	public synchronized  CodeMapper getMapper( ) throws Exception {
		return getMapper( null);
	}	
	/**
	 * Only the first call reads files and records its filter; later calls return the same mapper
	 * whatever filter they pass. An empty directory still leaves mapper and reader set, so later
	 * getMapper calls stay empty until reloadCM.
	 */
	public synchronized  CodeMapper getMapper( String filter) throws Exception {
		
		
		if (mapper == null){
			
			mapper = new CodeMapper( );
			this.filter = filter;
			codeMappingReader = new CodeMappingReader();
			codeMapDir.mkdirs();	
			
			File[] fl = codeMapDir.listFiles();			
			if (fl == null || fl.length == 0){
			  sysLog.warn( name + ", main dir is empty :" + codeMapDir.getAbsolutePath());				
			  return mapper;
			}
			
			if (filter == null){
				codeMappingReader.readAll(codeMapDir, mapper.mapCodes);
				
			}
			else{
				codeMappingReader.readAll(codeMapDir, mapper.mapCodes, filter);
			}
			
		}
		
		return mapper;
	}	


	public File getCfgDir(){
		return cfgDir;
	}
	
	public File getCodeMapDir(){
		return codeMapDir;
	}
	
	public boolean cfgDirExists(){
		return cfgDir.exists();
	}
	
	/**
	 * True only when the directory exists and lists at least one entry, whether file or
	 * subdirectory.
	 */
	public boolean mapperDirExists(){
		if (! codeMapDir.exists()){
			return false;
		}
		
		File[] fl = codeMapDir.listFiles();			
		if (fl == null || fl.length == 0){
		  return false;
		}
		return true;
		
				
	}
	
	/**
	 * Filter access objects are cleared and dropped first, so getFilterAccess builds fresh ones.
	 * The files are then read into the existing mapCodes, so holders of the old CodeMapper see the
	 * result. Before any load, it falls back to getMapper without a filter.
	 */
	public synchronized  CodeMapper reloadCM() throws Exception {
		
		//reload system cfgs
		SSysCfgImpl.instance().reload();
		//clear Access caches
		Iterator<String> it = filterAccessMap.keySet().iterator();
		while (it.hasNext()){
			filterAccessMap.get( it.next()).clearCache();
		}
		filterAccessMap.clear();
		
		if ((codeMappingReader != null) && (mapper != null)){
			codeMappingReader.readAll(codeMapDir, mapper.mapCodes, filter); // reread with the filter of the first read
		}
		else{
			getMapper();
		}
		
		return mapper;
	}
	
	protected CodeMappingReader getReader(){
		return codeMappingReader;
	}
	
	/**
	 * Resolves the path for key. When a nonblank oldMigrationDir is given, resolves it the same
	 * way and hands it with that target to FileMigration. Migration failures become
	 * RuntimeException.
	 */
	public File getPropFile( String key, String defaultVal, String oldMigrationDir){
		String v = getProp(key, defaultVal);
		File f = getPropFile(v);
		
		if (oldMigrationDir != null && (oldMigrationDir.trim().length() > 0)){
			File fMigFile = getPropFile( oldMigrationDir);
			try {
				System.out.println("fMigFile :" + fMigFile.getAbsolutePath() + ", to :" + f.getAbsolutePath());
				new   FileMigration().migrateFile( fMigFile, f, false, true);
			} catch (Exception e) {				
				throw new RuntimeException(e);
			}					
		}		
		
		return f;
	}
	
	public File getPropFile( String key, String defaultVal){
		String v = getProp(key, defaultVal);
		return getPropFile( v);
	}
	public File getPropDir( String key, String defaultVal, boolean createDir){
		String v = getProp(key, defaultVal);
		File f=  getPropFile( v);
		if (createDir && (!f.exists())){
			f.mkdirs();
		}		
		return f;
	}
	
	/**
	 * A leading / is absolute, and a leading | is stripped and the rest resolved against the
	 * working directory, so |data/x becomes data/x there. Anything else lies under cfgDir.
	 */
	public File getPropFile( String path){
		
		if (path.startsWith("/"))
			return new File(path);
		else if (path.startsWith("|"))
			return new File(new File( path.substring(1)).getAbsolutePath());
		else{
			return new File( cfgDir, path);
		}
	}
	
	/**
	 * An absent key takes defaultVal, which is stored and causes the whole Props.xml of this
	 * mapper to be rewritten. Stored or default, the returned value passes through CfgMapper.rplc.
	 */
	public String getProp( String key, String defaultVal){
		String val = props.getProperty( key);
		if (val == null){
			val = defaultVal;
			props.setProperty( key, defaultVal);
			
			File f = new File( cfgDir, name.toLowerCase() + "Props.xml");			
			try{			
				sysLog.debug("getProp - key added '" + key + "' - save :" + f.getAbsolutePath());
				FileOutputStream out = new FileOutputStream( f);
				try{
					props.storeToXML( out, "saved by Example-Vendor BaseCodeMapper on " + new Date(), "UTF-8");
				} finally {
					out.close();
				}
				
				
			}catch(Exception e){
				throw new RuntimeException( e);
			}
		}
		
		return CfgMapper.rplc( val);
	}
	
	
	/**
	 * Cached per concatenated marker pair until reloadCM. The anonymous subclass reads this
	 * mapper's field on each call, so it sees null until getMapper has run.
	 */
	public BaseFilterCmAccess getFilterAccess( String CfgMarker, String IdentMarker){
		BaseFilterCmAccess a = filterAccessMap.get( CfgMarker + IdentMarker);
		if (a == null){
			a = new BaseFilterCmAccess( name, CfgMarker, IdentMarker){
				@Override
				public CodeMapper getCodeMapperInstance() throws Exception {
					return BaseCodeMapper.this.mapper;
				}				
			};
			filterAccessMap.put( CfgMarker + IdentMarker, a);
		}
		return a;			
	}	
}
