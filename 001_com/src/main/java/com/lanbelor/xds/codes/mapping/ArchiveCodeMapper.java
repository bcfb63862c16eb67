/*
 * Holds the single BaseCodeMapper named Archive, whose directories therefore default to archive
 * and archive/codeMap. Its static accessors load or reload its code maps under the class lock.
 */
package com.lanbelor.xds.codes.mapping;

public class ArchiveCodeMapper extends BaseCodeMapper {

	private static ArchiveCodeMapper instance = new ArchiveCodeMapper();
	
	private ArchiveCodeMapper() {
		super("Archive");
	}
	public static ArchiveCodeMapper instance(){
		return instance;
	}

	public static synchronized  CodeMapper getCodeMapper() throws Exception {
		return instance.getMapper();
	}
		
	public static synchronized  CodeMapper reloadCodeMapper() throws Exception {
		return instance.reloadCM();
	}
}
