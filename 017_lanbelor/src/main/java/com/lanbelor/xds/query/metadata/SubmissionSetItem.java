package com.lanbelor.xds.query.metadata;

import com.lanbelor.xds.metadata.SubmissionSetMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * SubmissionSet Item contains additional Query Information about the SubmissionSet Metadata
 * 
 */
public class SubmissionSetItem extends SubmissionSetMetadata {

	private static final long serialVersionUID = 2591343818060442568L;

	private String home_community_id = null;
	
	private int reference_counter = 0;
	
	private boolean is_single_submission = true;

	private List<AssociationItem> associations = new ArrayList<>();

	public SubmissionSetItem(String node_id) {
		super();
		this.setUUID(node_id);
	}


	public String getHomeCommunityID() {
		return home_community_id;
	}

	public void setHomeCommunityID(String home_community_id){
		this.home_community_id = home_community_id;
	}

	public void increaseReferenceCounter(){
		reference_counter ++;
		// The flag follows the counter: after the first call the counter is 1 and the flag stays
		// true, and from the second call on (counter 2) it is false. A value set through
		// setIsSingleSubmission is overwritten by the next call here.
		is_single_submission = reference_counter <= 1;
	}
	
	public void setIsSingleSubmission(boolean is_single_submission){
		this.is_single_submission = is_single_submission;
	}
	
	public boolean isSingleSubmission(){
		return is_single_submission;
	}
	
	/**
	 * add a new association item to this submission set,
	 * replacing an existing one with the same id
	 */
	public void addAssociationItem(AssociationItem ai){
		if (ai == null)
			return;

		int i = 0;
		// Only set() is used while iterating, which replaces an element without changing the list
		// size, so the for-each loop keeps working.
		for (AssociationItem item : associations){
			// Stored items may have a null id. An item whose id is null never matches
			// one already stored and is appended.
			if (ai.getId() != null && ai.getId().equals(item.getId())){
				associations.set(i, ai);
				return;
			}
			i++;
		}

		associations.add(ai);
	}

	/**
	 * set an list of existing associations
	 */
	public void setAssociationItems(ArrayList<AssociationItem> ai){
		// The given list is stored as is, not copied, so later changes by the caller show up here.
		// Passing null leaves addAssociationItem unable to add.
		associations = ai;
	}

	/**
	 * returns all submission set association items
	 */
	public List<AssociationItem> getAssociationItems(){
		// An empty list is returned fresh each time and not stored, so items added to it are lost.
		if (associations == null)
			return new ArrayList<AssociationItem>();
		return associations;
	}
	
	
	public String toString() {
		return this.toString("");
	}
	
	public String toString(String tab) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString(tab));
		buffer.append("\n"+tab+"--> SubmissionSet Item <--");
		buffer.append("\n\t"+tab+"singleSubmission:         " + this.isSingleSubmission());
		buffer.append("\n\t"+tab+"Home CommunityID:         " + home_community_id);
		if (getAssociationItems() != null){
			for (AssociationItem ai : getAssociationItems())
				buffer.append("\n\n\t"+tab+"Submission Association" + ai.toString(true, tab+"\t")+"\n");
		}
		return buffer.toString();
	}
}
