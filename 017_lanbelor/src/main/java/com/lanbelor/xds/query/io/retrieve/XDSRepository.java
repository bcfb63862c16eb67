/*
 * Mutable holder for the addresses a RepositoryResolver returns for one repository: a plain and an
 * SSL address for document-set retrieval, and the same pair for imaging document-set retrieval.
 * Each field starts as null and changes only through its setter, so callers must handle null
 * before using an address.
 */
package com.lanbelor.xds.query.io.retrieve;

public class XDSRepository {
	
	/**
	 * Stays null unless a resolver sets it; ValueSetRepositoryResolver sets none of the four.
	 */
	private String retrieveDocumentSetURL = null;
	private String retrieveDocumentSetSSLURL = null;
	private String retrieveImagingDocumentSetURL = null;
	private String retrieveImagingDocumentSetSSLURL = null;
	
	public String getRetrieveDocumentSetURL() {
		return retrieveDocumentSetURL;
	}
	public void setRetrieveDocumentSetURL(String retrieveDocumentSetURL) {
		this.retrieveDocumentSetURL = retrieveDocumentSetURL;
	}
	public String getRetrieveDocumentSetSSLURL() {
		return retrieveDocumentSetSSLURL;
	}
	public void setRetrieveDocumentSetSSLURL(String retrieveDocumentSetSSLURL) {
		this.retrieveDocumentSetSSLURL = retrieveDocumentSetSSLURL;
	}
	public String getRetrieveImagingDocumentSetURL() {
		return retrieveImagingDocumentSetURL;
	}
	public void setRetrieveImagingDocumentSetURL(
			String retrieveImagingDocumentSetURL) {
		this.retrieveImagingDocumentSetURL = retrieveImagingDocumentSetURL;
	}
	public String getRetrieveImagingDocumentSetSSLURL() {
		return retrieveImagingDocumentSetSSLURL;
	}
	public void setRetrieveImagingDocumentSetSSLURL(
			String retrieveImagingDocumentSetSSLURL) {
		this.retrieveImagingDocumentSetSSLURL = retrieveImagingDocumentSetSSLURL;
	}
	
	

}
