/*
 * Extends DocumentMetadata with a hash string, a size and a repository unique id. Both
 * constructors run the parent constructors, so the no-argument one still generates an identifier.
 * size uses -1 for unset, and setSize(null) restores that value. toString(tab) adds these three
 * fields after the full inherited output.
 */
package com.lanbelor.xds.metadata;

public class DocumentMetadataIntegrated extends DocumentMetadata { 

	private static final long serialVersionUID = 5473835935362878261L;
	
	private String hash = null;
	
	/**
	 * -1 marks an unknown size; getSize never returns null because setSize maps null back to -1.
	 */
	private Long size = new Long(-1);
	
	private	String repository_unique_id = null;
	
	/**
	 * Implicitly calls DocumentMetadata(), which generates a new identifier.
	 */
	public DocumentMetadataIntegrated () {
	}

	public DocumentMetadataIntegrated (String uuid) {
		super(uuid);
	}
	/**
	 * @return the hash
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * @param hash the hash to set
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}

	public Long getSize() {
		return size;
	}

	/**
	 * @param size
	 */
	public void setSize(Long size) {
		if(size == null)
			this.size = new Long(-1);
		else
			this.size = size;
	}
	
	public String getRepositoryUniqueID() {
		return repository_unique_id;
	}

	/**
	 * @param repository_unique_id
	 */
	public void setRepositoryUniqueID(String repository_unique_id) {
		this.repository_unique_id = repository_unique_id;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return toString("");
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.xds.metadata.DocumentMetadata#toString(java.lang.String)
	 */
	@Override
	public String toString(String tab) {
		StringBuffer buffer = new StringBuffer();	
		buffer.append(super.toString(tab));
		// This header follows the inherited block, so this section is printed last; an unset hash
		// or repository id shows as null.
		buffer.append("\n" + tab + "--> Document Metadata Integrated <--");
		buffer.append("\n\t" + tab + "Hash:                     " + hash);
		buffer.append("\n\t" + tab + "Size:                     " + size);
		buffer.append("\n\t" + tab + "Repository UniqueID:      " + repository_unique_id);
		return buffer.toString();
	}
	
}
