/*
 * Mutable holder for one retrieved document: its home community, repository and document IDs, its
 * MIME type and content stream, plus optional new document and repository IDs. Both constructors
 * pass their values through the public setters. No value is checked, so any field may be null.
 */
package com.lanbelor.xds.metadata;

import java.io.InputStream;

public class DocumentResponse
{
	private String home_community_id = null;
	private String repository_uid = null;
	private String document_uid = null;
	private String mime_type = null;
	
	private InputStream document_stream = null;

	private String new_document_uid = null;
	private String new_repository_uid = null;
	
	/**
	 * Leaves the new document and repository UIDs null; use the seven-argument constructor or the
	 * setters to fill them.
	 */
	public DocumentResponse(String home_community_id, String repository_uid, String document_uid, String mime_type, InputStream document_stream)
	{
		setHomeCommunityID(home_community_id);
		setRepositoryUID(repository_uid);
		setDocumentUID(document_uid);
		setMimeType(mime_type);
		setDocumentStream(document_stream);		
	}

	/**
	 * The new document UID comes before the new repository UID, the reverse of the original
	 * repository-then-document order, and swapping these String arguments still compiles.
	 */
	public DocumentResponse(String home_community_id, String repository_uid, String document_uid, String new_document_uid, String new_repository_uid, String mime_type, InputStream document_stream)
	{
		setHomeCommunityID(home_community_id);
		setRepositoryUID(repository_uid);
		setDocumentUID(document_uid);
		setNewDocumentUID(new_document_uid);
		setNewRepositoryUID(new_repository_uid);
		setMimeType(mime_type);
		setDocumentStream(document_stream);
	}
	
	public void setHomeCommunityID(String home_community_id)
	{
		this.home_community_id = home_community_id;
	}
	
	public String getHomeCommunityID()
	{
		return home_community_id;
	}
	
	public void setRepositoryUID(String repository_uid)
	{
		this.repository_uid = repository_uid;
	}
	
	public String getRepositoryUID()
	{
		return repository_uid;
	}

	public void setDocumentUID(String document_uid)
	{
		this.document_uid = document_uid;
	}
	
	public String getDocumentUID()
	{
		return document_uid;
	}

	public void setNewDocumentUID(String new_document_uid)
	{
		this.new_document_uid = new_document_uid;
	}
	
	public String getNewDocumentUID()
	{
		return new_document_uid;
	}

	public void setNewRepositoryUID(String new_repository_uid)
	{
		this.new_repository_uid = new_repository_uid;
	}
	
	public String getNewRepositoryUID()
	{
		return new_repository_uid;
	}

	public void setMimeType(String mime_type)
	{
		this.mime_type = mime_type;
	}
	
	public String getMimeType()
	{
		return mime_type;
	}
	
	public void setDocumentStream(InputStream document_stream)
	{
		this.document_stream = document_stream;
	}
	
	/**
	 * Returns the stored stream without reading or copying it, so every caller shares one read
	 * position.
	 */
	public InputStream getDocumentStream()
	{
		return document_stream;
	}
}
