/*
 * Holds the metadata of one document author: institutions, telecommunication entries, roles and
 * specialties as string lists, and the person as a single string. The constructor fills three of
 * these through the setters, while roles and specialties come only from their own setters. dump
 * copies each non-null value into a caller's map under one fixed key per kind. toString(tab)
 * renders the same values as indented text. DocumentMetadata calls both for every author it holds.
 */
package com.lanbelor.xds.metadata;

import java.util.HashMap;
import java.util.List;

/**
 * class that contains one author and its corresponding metadata to the author
 */
public class AuthorMetadata {

	private List<String> authorInstitution = null;
	
	private String authorPerson = null;
	
	/**
	 * Stays null unless setAuthorRole is called, as authorSpecialty does until setAuthorSpeciality
	 * is called; the null checks in dump and toString rely on this.
	 */
	private List<String> authorRole = null;
	
	private List<String> authorSpecialty = null;
	
	private List<String> authorTelecommunication = null;
	
	/**
	 * creates an author with institution, person and telecommunication
	 */
	public AuthorMetadata(List<String> authorInstitution, String authorPerson, List<String> authorTelecommunication ) {		
		// The lists are stored as the given references, so later changes by the caller show
		// through here; a null argument leaves the matching field null.
		setAuthorInstitution(authorInstitution);
		setAuthorPerson(authorPerson);
		setAuthorTelecommunication(authorTelecommunication);
	}

	/**
	 * @return authorInstitution
	 */
	public List<String> getAuthorInstitution() {
		return authorInstitution;
	}

	/**
	 * set authorInstitution
	 * @param authorInstitution
	 */
	public void setAuthorInstitution(List<String> authorInstitution) {
		this.authorInstitution = authorInstitution;
	}

	/**
	 * @return authorPerson
	 */
	public String getAuthorPerson() {
		return authorPerson;
	}

	/**
	 * set authorPerson
	 * @param authorPerson
	 */
	public void setAuthorPerson(String authorPerson) {
		this.authorPerson = authorPerson;
	}

	/**
	 * @return AuthorRole
	 */
	public List<String> getAuthorRole() {
		return authorRole;
	}
	
	/**
	 * set AuthorRole
	 * @param authorRole
	 */
	public void setAuthorRole(List<String> authorRole) {
		this.authorRole = authorRole;
	}

	/**
	 * @return authorSpeciality
	 */
	public List<String> getAuthorSpeciality() {
		return authorSpecialty;
	}

	/**
	 * set authorSpeciality
	 * @param authorSpeciality
	 */
	public void setAuthorSpeciality(List<String> authorSpeciality) {
		this.authorSpecialty = authorSpeciality;
	}

	/**
	 * @return authorTelecommunication
	 */
	public List<String> getAuthorTelecommunication() {
		return authorTelecommunication;
	}

	/**
	 * set authorTelecommunication
	 * @param authorTelecommunication
	 */
	public void setAuthorTelecommunication(List<String> authorTelecommunication) {
		this.authorTelecommunication = authorTelecommunication;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		return toString("");
	}
	
	/**
	 * Fills the HashMap with all known metadata of this author
	 * @param map
	 */
	public void dump(HashMap<String, String>map){
		// Every value of a list goes to the same key, so whether several values survive depends on
		// the map. A plain HashMap keeps only the last one, while the map built in
		// DocumentMetadata.dump renames repeats: two institutions become DOC_authorInstitution and
		// DOC_authorInstitution0.
		if(authorInstitution!=null){
			for(String institution:authorInstitution){
				map.put("authorInstitution", institution);
			}
		}
		
		if(authorPerson!=null){
			map.put("authorPerson", authorPerson);
		}
		
		if(authorRole!=null){
			for(String role:authorRole){
				map.put("authorRole", role);
			}
		}
		
		if(authorSpecialty!=null){
			for(String specialty:authorSpecialty){
				map.put("authorSpecialty", specialty);
			}
		}
		
		if(authorTelecommunication!=null){
			for(String telecommunication:authorTelecommunication){
				map.put("authorTelecommunication", telecommunication);
			}
		}
		
	}
	
	public String toString(String tab) {
		StringBuffer buffer = new StringBuffer();
		// tab is prefixed to every line so the block can be nested in another printout, and each
		// value line gets one more tab; a list with three roles yields three Author Role lines.
		buffer.append("\n" + tab + "--> Author Metadata <--");
		if (authorInstitution != null)
			for (String institution : authorInstitution)
				buffer.append("\n\t" + tab + "Author Institution:       " + institution);
		if (authorPerson != null)
			buffer.append("\n\t" + tab + "Author:                   " + authorPerson);
		if (authorRole != null)
			for (String role : authorRole)
				buffer.append("\n\t" + tab + "Author Role:              " + role);
		if (authorSpecialty != null)
			for (String specialty : authorSpecialty)
				buffer.append("\n\t" + tab + "Author Speciality:        " + specialty);
		if (authorTelecommunication!= null)
			for (String telecommunication : authorTelecommunication)
				buffer.append("\n\t" + tab + "Author Telecommunication: " + telecommunication);
		return buffer.toString();
	}

}
