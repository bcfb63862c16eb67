/*
 * Pairs a required mime type string with an optional value string. The constructor sends both
 * through the setters, so the same checks apply at creation and on later changes, and the object
 * can be serialized.
 */
package com.lanbelor.xds.metadata;

import java.io.Serializable;

/*******************************************************************************
 * Mime Type
 ******************************************************************************/

public class MimeType implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 2637441405829699426L;
	
	/**
	 * Never null or empty once an object exists, since every assignment goes through setMimeType.
	 */
	private String mimeType   = null;
	private String value      = null;
	
	/***************************************************************************
	 * Initialize mime type
	 * @param mimeType
	 * @param value
	 **************************************************************************/
	
	public MimeType(String mimeType, String value) {
		// Calling the setter instead of assigning the field means a null or "" mime type makes
		// construction throw IllegalArgumentException.
		setMimeType(mimeType);
		setValue(value);
	}
	
	/***************************************************************************
	 * Mime Type
	 * @return mime type
	 **************************************************************************/	
	
	public String getMimeType() {
		return mimeType;
	}

	/***************************************************************************
	 * Mime Type
	 * @param mime_type
	 * @throws IllegalArgumentException
	 **************************************************************************/
	
	public void setMimeType(String mime_type) {
		if(mime_type == null) {
			throw new IllegalArgumentException("MimeType cannot be null !");
		}
		// Only zero length is rejected, so a blank string such as " " is still accepted.
		if(mime_type.length() == 0) {
			throw new IllegalArgumentException("MimeType cannot be '' !");
		}
		this.mimeType = mime_type;
	}
	
	/***************************************************************************
	 * Mime Type
	 * @return mime type value
	 **************************************************************************/	
	
	public String getValue() {
		return value;
	}
	
	/***************************************************************************
	 * Mime Type
	 * @param value
	 **************************************************************************/
	
	public void setValue(String value) {
		// There is no check here, so null and empty values are both stored as given.
		this.value = value;
	}
	
	/***************************************************************************
	 * @see java.lang.Object#toString()
	 **************************************************************************/

	@Override
	public String toString() {
		// Returns the value, not the mime type, so this yields null when the value is null.
		return value;
	}
	
}
