/*
 * Builds ebXML AdhocQueryRequest DOM documents for folder stored queries by checking caller input,
 * turning it into a list of StoredQueryArgument objects and handing that list, with a fixed query
 * id, to the inherited createStoredQuery. The public findFolders, findFolderUUIDs and paging
 * variants all lead into two private builders, one for a single patient and one for several, which
 * share createFindFoldersArguments and differ in the patient check and query id. getFolders and
 * getFolderAndContents build their arguments inline and pass a home community id instead of paging
 * values. One lazily created instance is shared through getInstance, so custom query arguments set
 * on it through the parent are consumed by whichever call builds the next request.
 */
package com.lanbelor.xds.query.stored;

import com.lanbelor.xds.query.exception.DoubleQueryArgumentException;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.stored.parameter.Classification;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTime;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xds.query.stored.parameter.EntryId;
import com.lanbelor.xds.query.stored.parameter.PatientId;
import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

public class XdsFolderQuery extends XdsStoredQueryCreator 
{
   /**
    * Volatile so that the double-checked locking in getInstance hands other threads a fully
    * constructed object.
    */
   private static volatile XdsFolderQuery instance = null;
   
   public static XdsFolderQuery getInstance ()
   {
     // The outer check avoids locking once the instance exists; the inner check, taken under the
     // class lock, stops two threads that both saw null from each creating an object.
     if (instance == null)
     {
       synchronized ( XdsFolderQuery.class )
       {
         if (instance == null)
         {
           // If construction throws, the stack trace is printed and instance stays null, so this
           // call returns null and a later call tries again.
           try
           {
             instance = new XdsFolderQuery();
           }
           catch (Exception e)
           {
             e.printStackTrace();
           }
         }
       }
     }
     
     return instance;
   }
   
   /**
    * Private, so getInstance is the only way to obtain an object.
    */
   private XdsFolderQuery () {}
  
  /**
   * Passes a null metadata level, which createFindFoldersArguments later turns into the default
   * "2".
   */
  public Document findFolders (	String patientID, 
  		              DateTimeRange lastUpdateTime,
		              CodeQueryParameter codeList,
		              String [] status) 
  throws DOMException, MissingQueryArgumentException, ParserConfigurationException
  {
    return findFolders (patientID, lastUpdateTime, codeList, status, null);
  }
  
  public Document findFolders (	String patientID, 
	  		       DateTimeRange lastUpdateTime,
	  		       CodeQueryParameter codeList,
			       String [] status, 
			       String metadata_level) 
  throws DOMException, MissingQueryArgumentException, ParserConfigurationException
  {
    // Requests full objects (LeafClass) with null paging values, so createStoredQuery writes no
    // startIndex or maxResults attributes.
    return findFolders (RETURN_LEAFCLASS, patientID, lastUpdateTime, codeList, status, metadata_level, null, null);
  }
  
  /**
   * Takes several patient ids; unlike the single-patient path, the ids are not checked here and
   * reach PatientId as given.
   */
  public Document findFoldersForMultiplePatients (
	  		       String [] patientIDs,
	  		       DateTimeRange lastUpdateTime,
	  		       CodeQueryParameter codeList,
			       String [] status, 
			       String metadata_level) 
  throws DOMException, MissingQueryArgumentException, ParserConfigurationException
  {
	  return findFoldersForMultiplePatients (RETURN_LEAFCLASS, patientIDs, lastUpdateTime, codeList, status, metadata_level, null, null);
  }
  
  /**
   * Paging only takes effect when both startIndex and maxResults are non-null; if either is null
   * the request is built without paging.
   */
  public Document findFoldersWithPaging (	String patientID, 
	  		       DateTimeRange lastUpdateTime,
	  		       CodeQueryParameter codeList,
			       String [] status, 
			       String metadata_level,
			       String startIndex, String maxResults) 
  throws DOMException, MissingQueryArgumentException, ParserConfigurationException
  {
    return findFolders (RETURN_LEAFCLASS, patientID, lastUpdateTime, codeList, status, metadata_level, startIndex, maxResults);
  }
  
  public Document findFoldersForMultiplePatientsWithPaging (
	  		       String [] patientIDs,
	  		       DateTimeRange lastUpdateTime,
	  		       CodeQueryParameter codeList,
			       String [] status, 
			       String metadata_level,
			       String startIndex, String maxResults) 
  throws DOMException, MissingQueryArgumentException, ParserConfigurationException
  {
	  return findFoldersForMultiplePatients (RETURN_LEAFCLASS, patientIDs, lastUpdateTime, codeList, status, metadata_level, startIndex, maxResults);
  }

  public Document findFolderUUIDs (	String patientID, 
		                    DateTimeRange lastUpdateTime,
	                	    CodeQueryParameter codeList,
              			    String [] status) 
  throws DOMException, MissingQueryArgumentException, ParserConfigurationException
  {
    return findFolderUUIDs (patientID, lastUpdateTime, codeList, status, null);
  }
  
  /**
   * Asks for object references only; for RETURN_OBJECTREF createStoredQuery also appends a quoted
   * $sort_desc slot on XDSDocumentEntry.creationTime.
   */
  public Document findFolderUUIDs (	String patientID, 
	  		               DateTimeRange lastUpdateTime,
	  		               CodeQueryParameter codeList,
			               String [] status, 
			               String metadata_level) 
  throws DOMException, MissingQueryArgumentException, ParserConfigurationException
  {
    return findFolders (RETURN_OBJECTREF, patientID, lastUpdateTime, codeList, status, metadata_level, null, null);
  }
  
  public Document findFolderUUIDsForMultiplePatients(String [] patientIDs,
	  		       DateTimeRange lastUpdateTime,
	  		       CodeQueryParameter codeList,
			       String [] status, 
			       String metadata_level) 
  throws DOMException, MissingQueryArgumentException, ParserConfigurationException
  {
	  return findFoldersForMultiplePatients (RETURN_OBJECTREF, patientIDs, lastUpdateTime, codeList, status, metadata_level, null, null);
  }
	
  
  /**
   * Checks the mandatory inputs before any DOM work is done: a null or empty patient id, or a null
   * or empty status array, raises MissingQueryArgumentException. The home community id passed on
   * is always null for this query.
   */
  private Document findFolders (String result_type,
		                String patientID, 
	                        DateTimeRange lastUpdateTime,
	                        CodeQueryParameter codeList,
        	                String [] status, 
        	                String metadata_level,
        	                String startIndex,
        	                String maxResults) 
  throws	MissingQueryArgumentException,
  			DOMException,
  			ParserConfigurationException 
  {
	if (patientID == null || patientID.length() == 0)
	      throw new MissingQueryArgumentException ("Mandatory field patientID is undefined!");

   	if (status == null || status.length == 0)
	      throw new MissingQueryArgumentException ("Mandatory field status is undefined!");
   	
    // The single id is wrapped in PatientId, which addArguments writes as one quoted value when
    // the argument reports exactly one value.
    List <StoredQueryArgument> arguments = createFindFoldersArguments(new PatientId ("$XDSFolderPatientId", patientID), 
    														   lastUpdateTime, 
    														   codeList, 
    														   status, 
    														   metadata_level);

    
    // Fixed query id for the single-patient form; the multi-patient builder below uses a different
    // id with the same arguments.
    return createStoredQuery("urn:uuid:958f3006-baad-4929-a4de-ff1114824431", result_type, arguments.toArray(new StoredQueryArgument[0]), 
    		null, 
    		startIndex, 
    		maxResults);
  }
  
  private Document findFoldersForMultiplePatients (String result_type, 
		  						String[] patientIDs, 
				   			    DateTimeRange lastUpdateTime, 
				   			    CodeQueryParameter codeList, 
				   			    String[] status, 
				   			    String metadata_level, 
				   			    String startIndex, String maxResults) 
  throws	MissingQueryArgumentException,
  			DOMException,
  			ParserConfigurationException 
  {
   	// Only status is checked here; appendPatientIDSlot writes a single slot for one patient value,
   	// a multi-value slot for several, and nothing at all if the argument reports no values.
   	if (status == null || status.length == 0)
	      throw new MissingQueryArgumentException ("Mandatory field status is undefined!");
   	
    List <StoredQueryArgument> arguments = createFindFoldersArguments(new PatientId ("$XDSFolderPatientId", patientIDs), 
    														   lastUpdateTime, 
    														   codeList, 
    														   status, 
    														   metadata_level);
    
    return createStoredQuery("urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df", result_type, arguments.toArray(new StoredQueryArgument[0]), 
    		null, 
    		startIndex, 
    		maxResults);
  }
  
  /**
   * Arguments are ordered patient id, status, optional time bounds, optional code list, then
   * metadata level, and addArguments writes slots in that same order. Status is mapped first, e.g.
   * {"Approved"} becomes {"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"}.
   */
  private List<StoredQueryArgument> createFindFoldersArguments(PatientId patientID, DateTimeRange lastUpdateTime,
	CodeQueryParameter codeList, String[] status, String metadata_level) {
		List <StoredQueryArgument> arguments = new ArrayList <StoredQueryArgument> ();
	    arguments.add(patientID);
	    arguments.add(new StoredQueryArgument ("$XDSFolderStatus", mapStatus(status)));
	    
	    // Each bound is added on its own, so a range holding only a from date yields just the
	    // LastUpdateTimeFrom slot.
	    if (lastUpdateTime != null && lastUpdateTime.getDateFrom() != null)
	      arguments.add(new DateTime ("$XDSFolderLastUpdateTimeFrom", lastUpdateTime.getDateFrom()));
	    if (lastUpdateTime != null && lastUpdateTime.getDateTo() != null)
	      arguments.add(new DateTime ("$XDSFolderLastUpdateTimeTo", lastUpdateTime.getDateTo()));
	    // A code list counts only when its schema array is non-null and non-empty; otherwise no
	    // code list slot is written.
	    if (codeList != null && codeList.getCodeSchema() != null && codeList.getCodeSchema().length != 0)
	      arguments.add(new Classification ("$XDSFolderCodeList", codeList));
	    
	    // Without a caller value the metadata level defaults to "2"; Number arguments are written
	    // unquoted by appendNumber.
	    if (metadata_level != null)
	      arguments.add(new com.lanbelor.xds.query.stored.parameter.Number ("$MetadataLevel", metadata_level));
	    else
	      arguments.add(new com.lanbelor.xds.query.stored.parameter.Number ("$MetadataLevel", "2"));
		return arguments;
  	}

  /**
   * Needs exactly one non-empty id array, which becomes the argument.
   */
  public Document getFolders (	String [] uuid,
		       String [] uniqueID,
		       String [] logicalID,
		       String metadata_level,
		       String home_community_id) 
  throws MissingQueryArgumentException, DoubleQueryArgumentException, DOMException, ParserConfigurationException
  {
    // Rejects the call when all three id arrays are null or empty.
    if ((uuid == null || uuid.length == 0) && (uniqueID == null || uniqueID.length == 0) && (logicalID == null || logicalID.length == 0))
      throw new MissingQueryArgumentException ("Mandatory field uuid, uniqueID or logicalID not available!");
    // Counts the non-empty arrays; e.g. uuid {"a"} with logicalID {"b"} gives 1 + 0 + 1 = 2 and
    // raises DoubleQueryArgumentException. An empty array counts as absent, so uuid {} with
    // uniqueID {"x"} passes.
    if ((uuid != null && uuid.length != 0 ? 1 : 0) + (uniqueID != null && uniqueID.length != 0 ? 1 : 0) + (logicalID != null && logicalID.length != 0 ? 1 : 0) > 1)
      throw new DoubleQueryArgumentException ("More than one id defined, please query only with uuid, uniqueID or logicalID!");
    
    List <StoredQueryArgument> arguments = new ArrayList <StoredQueryArgument> ();
    // After the checks exactly one branch matches. This query id is in addArguments' multi-value
    // list, so each EntryId value becomes its own ('…') Value in one slot; the logical id array is
    // a plain StoredQueryArgument and goes to appendMultiParameterSlot as well.
    if (uuid != null && uuid.length != 0)
      arguments.add(new EntryId ("$XDSFolderEntryUUID", uuid));
    else if (uniqueID != null && uniqueID.length != 0)
      arguments.add(new EntryId ("$XDSFolderUniqueId", uniqueID));
    else if (logicalID != null && logicalID.length != 0)
    	arguments.add(new StoredQueryArgument("$XDSFolderLogicalID", logicalID));
    
    if (metadata_level != null)
      arguments.add(new com.lanbelor.xds.query.stored.parameter.Number ("$MetadataLevel", metadata_level));
    else
      arguments.add(new com.lanbelor.xds.query.stored.parameter.Number ("$MetadataLevel", "2"));
    	
    // Uses the overload that fixes the return type to LeafClass and passes no paging values.
    return createStoredQuery("urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4", arguments.toArray(new StoredQueryArgument[0]), home_community_id);
  }
  
  /**
   * Exactly one of uuid or uniqueID must be given. An empty one counts as not given.
   */
  public Document getFolderAndContents (String uuid,
		                                String uniqueID,
		                                CodeQueryParameter formatCode,
		                                CodeQueryParameter confidentialityCode,
		                                String [] associationStatus,
		                                String metadata_level,
		                                String [] type,
		                                String home_community_id) 
  throws MissingQueryArgumentException, DoubleQueryArgumentException, DOMException, ParserConfigurationException
  {
    // Mirrors the checks in getFolders but on single strings, where an empty string is treated as
    // absent.
    if ((uuid == null || uuid.length() == 0) && (uniqueID == null || uniqueID.length() == 0))
      throw new MissingQueryArgumentException ("Mandatory field uuid or uniqueID are undefined!");
    if (uuid != null && uuid.length() != 0 && uniqueID != null && uniqueID.length() != 0)
      throw new DoubleQueryArgumentException ("Mandatory field uuid and uniqueID are defined!");
    
    List <StoredQueryArgument> arguments = new ArrayList <StoredQueryArgument> ();
    // This query id is not in addArguments' multi-value list, so the EntryId is written as one
    // quoted value.
    if (uuid != null && uuid.length() != 0)
      arguments.add(new EntryId ("$XDSFolderEntryUUID", uuid));
    else if (uniqueID != null && uniqueID.length() != 0)
      arguments.add(new EntryId ("$XDSFolderUniqueId", uniqueID));
    
    // Format and confidentiality codes become Classification arguments only when their schema
    // arrays hold entries.
    if (formatCode != null &&  formatCode.getCodeSchema() != null && formatCode.getCodeSchema().length != 0)
      arguments.add(new Classification ("$XDSDocumentEntryFormatCode", formatCode));
    if (confidentialityCode != null &&  confidentialityCode.getCodeSchema() != null && confidentialityCode.getCodeSchema().length != 0)
      arguments.add(new Classification ("$XDSDocumentEntryConfidentialityCode", confidentialityCode));
    // Document entry types are passed as given without mapping, while association status goes
    // through mapStatus.
    if (type != null && type.length != 0)
    	arguments.add(new StoredQueryArgument("$XDSDocumentEntryType", type));
    
    if (associationStatus != null && associationStatus.length != 0)
      arguments.add(new StoredQueryArgument ("$XDSAssociationStatus", mapStatus (associationStatus)));
      
    if (metadata_level != null)
      arguments.add(new com.lanbelor.xds.query.stored.parameter.Number ("$MetadataLevel", metadata_level));
    else
      arguments.add(new com.lanbelor.xds.query.stored.parameter.Number ("$MetadataLevel", "2"));
      
    // LeafClass return type and no paging; a non-empty home community id becomes the home
    // attribute of AdhocQuery.
    return createStoredQuery("urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7", arguments.toArray(new StoredQueryArgument[0]), home_community_id);
  }
}
