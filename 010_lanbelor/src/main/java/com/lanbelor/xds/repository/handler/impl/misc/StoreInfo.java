/*
 * Holds the patient id, document unique id and MIME type of a stored document, each starting as an
 * empty string, and writes all three to the given system log at debug level.
 */
package com.lanbelor.xds.repository.handler.impl.misc;

import com.lanbelor.translog.log.msg.STL;

public class StoreInfo
{
	private String patID = "";
	private String docUniqueID = "";
	private String mimeType = "";

	public String getPatID()
	{
		return patID;
	}

	public void setPatID(String patID)
	{
		this.patID = patID;
	}

	public String getDocUniqueID()
	{
		return docUniqueID;
	}

	public void setDocUniqueID(String docUniqueID)
	{
		this.docUniqueID = docUniqueID;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public void log(STL sysLog)
	{
		sysLog.debug("Stored DocUniqueID ("+getDocUniqueID()+") for pat ("+getPatID()+") mime ("+getMimeType()+")");		
	}
}
