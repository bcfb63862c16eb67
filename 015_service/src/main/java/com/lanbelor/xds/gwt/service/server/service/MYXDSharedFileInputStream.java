package com.lanbelor.xds.gwt.service.server.service;

import java.io.IOException;

import javax.mail.util.SharedFileInputStream;

/**
 * The cache file of a retrieve response as a shared input stream: SAAJ reads the MIME parts of a
 * large MTOM message from the file instead of holding them in memory.
 */
public class MYXDSharedFileInputStream extends SharedFileInputStream {
	public MYXDSharedFileInputStream(String file) throws IOException {
		super(file);
	}
}
