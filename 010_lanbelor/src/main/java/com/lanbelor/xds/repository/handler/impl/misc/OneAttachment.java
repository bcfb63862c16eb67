package com.lanbelor.xds.repository.handler.impl.misc;

import javax.activation.DataHandler;

/**public class to keep the DataHandler and the needed informations **/
public class OneAttachment{
	public DataHandler datahandl = null;
	public String id = null;
	public String attachMimeType = null;

	public String lastModified = null;
}
