package com.lanbelor.xds.metadata;

import java.io.File;
import java.io.InputStream;

/**
 * Document to submit: content as a file or stream, plus metadata, ID and signing flag.
 */
public interface SourceDocumentItem
{
	public abstract DocumentMetadata getMetadata();
	public abstract File getDocument();
	/**
	 * Returns an InputStream for the Document Content.
	 * @return InputStream
	 */
	public abstract InputStream getDocumentStream();
	public abstract void setDocumentID(String document_id);
	public abstract String getDocumentID();
	public abstract boolean isSigned();
}
