package com.lanbelor.xds.source.metadata.validation;

/**
 * The Class HL7CDAValidation.
 */
public class HL7CDAValidation {

	/**
	 * Checks if is valid hl7 cda.
	 * 
	 * @param uid the uid
	 * 
	 * @return true, if is valid hl7 cda
	 */
	public static boolean isValidHL7CDA(String uid) {
		
		// uid must not be null. Splits at the first ^: 1.2.3^ab gives root 1.2.3 and extension ab;
		// root allows 64 characters, extension 16.
		int deliminiter = uid.indexOf("^");
		
		if (deliminiter == -1) return false;
		
		String root = uid.substring(0, deliminiter);
		String extension = uid.substring(deliminiter+1, uid.length());
		
		if (root.length() > 64) return false;
		if (extension.length() > 16) return false;
		
		return true;
	}
	
}
