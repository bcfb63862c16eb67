/*
 * Validates and normalizes the registry objects of an ebXML SubmitObjectsRequest before they are
 * stored. The public entry points each check for their own concerns: metadata fields, duplicate
 * document and submission-set unique IDs, patient IDs and associations, and object status and
 * versions. Each entry point returns at once for any other message type and pulls the registry
 * object list out of the request again, so each can run on its own. Stored objects are found
 * through the registry database instance that SQLPersistenceManagerImpl returns for the IdentC,
 * and slot updates go through the IdentC modify connection. Several checks also put the IDs they
 * find into the transaction cache under fixed keys.
 */
package com.lanbelor.xds.impl.misc.ebxml;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.impl.misc.ebxml.rdb.SQLPersistenceManagerImpl;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheConnection;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheHanlder;
import com.lanbelor.xds.util.OIDFactory;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.lanbelor.xds.utils.excpetion.XDSException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.oasis.ebxml.registry.bindings.rim.Association;
import org.oasis.ebxml.registry.bindings.rim.AssociationType1;
import org.oasis.ebxml.registry.bindings.rim.Classification;
import org.oasis.ebxml.registry.bindings.rim.ExternalIdentifier;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;
import org.oasis.ebxml.registry.bindings.rim.Slot;
import org.oasis.ebxml.registry.bindings.rim.Value;
import org.oasis.ebxml.registry.bindings.rim.ValueList;
import org.oasis.ebxml.registry.bindings.rim.ValueListType;

/**
 * Holds one XdsUtil helper, made in the constructor, that the methods use to pick submission sets,
 * folders, documents and associations out of a request; all other state travels in the IdentC
 * argument of each call.
 */
public class XDSRegistry {
 
   private XdsUtil xdsutil = null;
   
  public XDSRegistry() {
  	xdsutil = new XdsUtil(); 		  	
  }


  /**
   * Delegates to _addAvailabilityAttributeAndLIDcheck, which changes the request objects in place
   * (status, version info, LID, folder lastUpdateTime), so these changes only reach storage if
   * this runs before the objects are persisted.
   */
  public void updateXMLAndLidCheck(String reqAction,Object message,IdentC ident) throws Exception {  
    _addAvailabilityAttributeAndLIDcheck(reqAction,message,ident);      
  }

	/**
	 * Returns null when the association is not an UpdateAvailabilityStatus association, has no
	 * slot list, or carries neither status slot; otherwise it returns {newStatus, origStatus} in
	 * that order. Example: slots OriginalStatus=Approved and NewStatus=Deprecated give
	 * {"Deprecated","Approved"}, while equal values, a missing partner slot or a repeated slot
	 * throw.
	 */
	public String[] getUpdateAvailabilityStatus(AssociationType1 ex, IdentC ident) throws Exception {
	  String assocType = ex.getAssociationType();
	  if (! "urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus".equals(assocType)) {
	  	return null;
	  }
	  String newStatus  = null;
	  String origStatus = null;
	  
	  List l = ex.getSlot();
	  if (l == null) {
	  	return null;
	  }	
	  Iterator it = l.iterator();
	  while (it.hasNext()) {
		  Slot sl = (Slot)it.next();
		  String name = sl.getName();
		  // Slot names are matched case-insensitively; slots with any other name are skipped.
		  if ("OriginalStatus".equalsIgnoreCase(name) || "NewStatus".equalsIgnoreCase(name)) {		  	
			  ValueListType vlist = sl.getValueList();
			  List valueList      = vlist.getValue();
			  int vcnt = valueList.size();
			  // This size check means the inner loop runs exactly once; a second slot with the
			  // same name is caught instead by the non-null checks on origStatus and newStatus.
			  if (vcnt != 1) {
					  throw new Exception("_getUpdateAvailabilityStatus: Found "+name+"-Slot with no or more than one value !(associd:"+ex.getId()+")");					  
			  }
			  for (int ii = 0; ii < vcnt; ii++) {
			    Value vValueListTypeItem = (Value) valueList.get(ii); 
			    String status            = vValueListTypeItem.getValue();			   
				if ("OriginalStatus".equalsIgnoreCase(name)) {
					if (origStatus != null) {
						throw new Exception("_getUpdateAvailabilityStatus: Found "+name+"-Slot more than one time!(associd:"+ex.getId()+")");
					}	
					origStatus = status;					
				} else {
					if (newStatus != null) {
						throw new Exception("_getUpdateAvailabilityStatus: Found "+name+"-Slot more than one time!(associd:"+ex.getId()+")");
					}	
					newStatus = status;
				}			
			  }
		  }			
	  }
	  ident.getStl().debug("_getUpdateAvailabilityStatus for id:"+ex.getId()+" origStatus:"+origStatus+" newStatus:"+newStatus);
	  // No status slots at all is not an error; _handlAssocs then treats the association as an
	  // ordinary one, and the deprecated-object check stays on.
	  if (newStatus == null && origStatus == null) {
	  	return null;
	  }
	  // Once one of the two slots is present, both become required, and they must differ.
	  if (newStatus == null) {
		throw new Exception("_getUpdateAvailabilityStatus: Missing NewStatus Slot-Value!(associd:"+ex.getId()+")");
	  }
	  if (origStatus == null) {
		throw new Exception("_getUpdateAvailabilityStatus: Missing OrigialStatus Slot-Value!(associd:"+ex.getId()+")");
	  }
      if (origStatus.equals(newStatus)) {
       	throw new Exception("_getUpdateAvailabilityStatus: OrigialStatus Slot-Value == NewStatus Slot-Value (associd:"+ex.getId()+")");
      }
	  return(new String[] {newStatus, origStatus});
	}


	/**
	 * Collects the elgaFlag and elgaHash slot values under the same one-value, one-slot rules as
	 * getUpdateAvailabilityStatus, but without checking the association type. It returns null only
	 * when the slot list is null; otherwise it returns {elgaFlag, elgaHash}, with entries that can
	 * be null. Example: only elgaFlag="true" with bothMustExist=false gives {"true", null}; with
	 * bothMustExist=true it throws. _handlAssocs calls it with true, and only for
	 * NonVersioningUpdate associations.
	 */
	public String[] getNonVersioningUpdate(AssociationType1 ex,boolean bothMustExist, IdentC ident) throws Exception {
		String        assocType = ex.getAssociationType();
		String elgaFlag = null;
		String elgaHash = null;
		  		  
		List l = ex.getSlot();
		if (l == null) {
		  	return null;
		}	
		Iterator it = l.iterator();
  	  	while (it.hasNext()) {
	  	  Slot sl = (Slot)it.next();
		  String name = sl.getName();
		  if ("urn:elga-bes:elgaFlag".equalsIgnoreCase(name) || "urn:elga-bes:elgaHash".equalsIgnoreCase(name)) {
			  ValueListType vlist = sl.getValueList();
			  List valueList      = vlist.getValue();
			  int vcnt = valueList.size();
			  if (vcnt != 1) {
				  throw new Exception("getNonVersioningUpdate: Found "+name+"-Slot with no or more than one value !(associd:"+ex.getId()+")");					  
			  }
			  for (int ii = 0; ii < vcnt; ii++) {
			    Value vValueListTypeItem = (Value) valueList.get(ii); 
			    String status            = vValueListTypeItem.getValue();			   
				if ("urn:elga-bes:elgaFlag".equalsIgnoreCase(name)) {
					if (elgaFlag != null) {
						throw new Exception("getNonVersioningUpdate: Found "+name+"-Slot more than one time!(associd:"+ex.getId()+")");
					}	
					elgaFlag = status;				
				} else if ("urn:elga-bes:elgaHash".equalsIgnoreCase(name)) {
					if (elgaHash != null) {
						throw new Exception("getNonVersioningUpdate: Found "+name+"-Slot more than one time!(associd:"+ex.getId()+")");
					}	
					elgaHash = status;					
				}
			  }
		  }			
	   }
	  ident.getStl().debug("getNonVersioningUpdate for id:"+ex.getId()+" elgaFlag:"+elgaFlag+" elgaHash:"+elgaHash);
	  if (bothMustExist && (elgaFlag == null || elgaHash == null)) {
		throw new Exception("getNonVersioningUpdate Error: Missing elgaFlag/elgaHash Slot-Value!(associd:"+ex.getId()+")");
	  }
		return(new String[] {elgaFlag,elgaHash});
	}


	/**
	 * Uses case-sensitive equals, so only this exact spelling counts as a snapshot association.
	 */
	private boolean _isSnapShotAssoc(String assocType) throws Exception {
	  
	  if (! "urn:ihe:iti:2010:AssociationType:IsSnapshotOf".equals(assocType)) {
	  	return false;
	  }

	  return true;
	}

	/**
	 * Binds targetid before sourceid to match the placeholder order, so only stored associations
	 * in the same direction count; a stored association from target to source returns false.
	 */
	public boolean checkDuplicateAssoc(String sourceid,String targetid,IdentC ident) throws Exception {
	  String sql = "Select id from Association where targetObject = ? and sourceObject = ? ";
	  Vector v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident,sql,"Association",new String[] {"id"},new String[] {targetid,sourceid});
	  if (v.size() == 0) {
	  	return false;
	  }
	  ident.getStl().debug("_checkDuplicateAssoc:"+v);
	  return true;
	}

	/**
	 * Checks every association of the submission in three phases. First it rejects a missing
	 * submission set or association and any repeated source/target pair. Next, for each
	 * association, it checks the type for the request action, resolves both ends inside the
	 * submission or in the database, and applies the rules for type combinations and for each
	 * association type. Last, it requires every folder-to-document association to be the target of
	 * a submission-set association. patidsV holds the linked patient IDs against which stored
	 * objects are matched.
	 */
	private void _handlAssocs(Object message, Vector patidsV,String patientID,IdentC ident,String reqaction) throws Exception {				
		if (! (message instanceof org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest)) {
			return;
		}
	    org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest req = (org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest)message;
	    org.oasis.ebxml.registry.bindings.rim.RegistryObjectListType objs = req.getRegistryObjectList();
	    List al = BindingUtility.getInstance().getRegistryObjectList(objs);
	    Vector<Association> assocV = xdsutil.getAssociation(al);
	    Vector<RegistryPackage> subV = xdsutil.getSubmissionSet(al);
	    Vector<RegistryPackage> foldV = xdsutil.getFolder(al);
		Vector<ExtrinsicObject> extV = xdsutil.getExtrinsicObject(al);
		if (subV.size() == 0) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Submit without SubmissionSet.",ident.buildCfgHierarchyInfo());
		}
		if (assocV.size() == 0) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Submit without Association.",ident.buildCfgHierarchyInfo());
		}
		if (foldV.size() == 0 && extV.size() == 0 && assocV.size() == 0) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Only SubmissionSet without any other Object (ExtrinsisObject,RegistryPackage,Assoc) found.",ident.buildCfgHierarchyInfo());
		}
	    // Keys are source + "--" + target, so two associations A→B in one submission are rejected
	    // even when their types differ, while A→B and B→A are both accepted; the map values are
	    // never read.
	    HashMap<String,String> stH = new HashMap<String,String>();
	    Iterator<Association> iterator = assocV.iterator();
	    while (iterator.hasNext()) {
		  Association obj = iterator.next();
		  String source = obj.getSourceObject();
		  String target = obj.getTargetObject();
		  String assocID = obj.getId();
		  if (source == null || target == null || assocID == null) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"AssociationError: Missing ID's source:"+source+" target:"+target+" id:"+assocID,ident.buildCfgHierarchyInfo());
		  }		  
		  String key = source + "--"+target;
		  if (stH.containsKey(key)) {
			  throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Dublicate Association in Submission found : source:"+source+" target:"+target+" id:"+assocID,ident.buildCfgHierarchyInfo());			  
		  }
		  stH.put(key,"");
		}
		// folderDocAssocsV collects the ids of folder→document associations, and subAssocAssocsV
		// collects the targets of submission-set→association associations; the step after the loop
		// compares the two.
		Vector<String> folderDocAssocsV = new Vector<String>();
		Vector<String> subAssocAssocsV = new Vector<String>();
		int size = al.size();
		for (int i = 0; i < size; i++) {
		  Object o = al.get(i);
		  if (o instanceof Association) {
			Association ex = (Association)o;
			// Version info is cleared, and a missing or empty status defaults to Approved before
			// any check runs.
			ex.setVersionInfo(null);
			String axstat = ex.getStatus();
			if (axstat == null || axstat.length() == 0) {
				ex.setStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
			}
			String assocType = ex.getAssociationType();
			// _checkAssocType runs first, so a missing type or one that does not start with "urn:"
			// fails before the slot parsing below; unknown "urn:" types pass it.
			_checkAssocType(assocType, reqaction, ident);
			boolean isSnapShot = _isSnapShotAssoc(assocType);
			// Can throw on malformed status slots; a null result means this is not an
			// availability-status update.
			String[] updateAvailStat = getUpdateAvailabilityStatus(ex, ident);
			String[] isNonVersioningUpdate = null;
			if ("urn:elga-bes:AssociationType:NonVersioningUpdate".equals(assocType)) {
				isNonVersioningUpdate = getNonVersioningUpdate(ex, true, ident);
			}   
			// _checkAssocType has already rejected a null type, so the type comparison inside
			// _checkAssocClassification gets a non-null value.
			_checkAssocClassification(ex, ident);
			String assocID = ex.getId();				
			String source  = ex.getSourceObject();
			String target  = ex.getTargetObject();
			if (source == null || target == null || assocID == null) {
				throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"AssociationError: Missing ID's source:"+source+" target:"+target+" id:"+assocID,ident.buildCfgHierarchyInfo());
			}
			// The association's own id may not appear as either end, and the two ends must differ.
			if (source.equals(assocID)) {
				throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"AssociationError: Source equals assocID (source:"+source+" target:"+target+" id:"+assocID+")",ident.buildCfgHierarchyInfo());
			}
			if (target.equals(assocID)) {
				throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"AssociationError: Target equals assocID (source:"+source+" target:"+target+" id:"+assocID+")",ident.buildCfgHierarchyInfo());
			}
			if (source.equals(target)) {
				throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"AssociationError: Source equals Target (source:"+source+" target:"+target+" id:"+assocID+")",ident.buildCfgHierarchyInfo());
			}				
			// _createAssocData fills only the ends found inside this submission; an end it leaves
			// null is looked up in the database below.
			AssocData ad = _createAssocData(source,target,subV,foldV,extV,assocV);	
			// Stored objects with status Deprecated are rejected as association ends, except for
			// availability-status and non-versioning updates, which pass false and so may point at
			// a deprecated stored object.
			boolean checkObjectStatus = true;
			if (updateAvailStat != null) {
				checkObjectStatus = false;
			} else if (isNonVersioningUpdate != null) {
				checkObjectStatus = false;
			}
			// findObjectInDBAndCheck writes into source while it is null and otherwise into
			// target. Because of this, the source lookup must come first, and when only the target
			// is missing, the second call fills target.
			if (ad.source == null) {
				findObjectInDBAndCheck(ad,source,patidsV,ident,checkObjectStatus);
			}
			if (ad.target == null) {
				findObjectInDBAndCheck(ad,target,patidsV,ident,checkObjectStatus);
			}

			ident.getStl().debug("****************");
			ident.getStl().debug("AssocCheck:"+ad);
			ident.getStl().debug("Assoc ID:"+assocID);
			ident.getStl().debug("Assoc Source:"+source);
			ident.getStl().debug("Assoc Target:"+target);
			// Applies the allowed source/target combinations using the type codes 1 folder, 2
			// document, 3 submission set and 4 association.
			_checkAssocContent(ad.sourceType,ad.targetType);
		
			// OnDemand
			if ("urn:ihe:iti:2010:RegisterOnDemandDocumentEntry".equals(reqaction)) {
				// For on-demand registration, every association must run from the submission set
				// to a document that is itself part of this submission and has the on-demand
				// object type.
				if (ad.sourceType != 3 || ad.targetType != 2) {
					throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Found OnDemandDocument  but source != Sub or target != Doc",ident.buildCfgHierarchyInfo());
				}
				if (!(ad.target instanceof ExtrinsicObject)) {
					throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"OnDemandDocument must be inside the this Submission !",ident.buildCfgHierarchyInfo());									
				}
				String tobjType = ((ExtrinsicObject)ad.target).getObjectType();
				if (! "urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248".equals(tobjType)) {
					throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"OnDemandDocument must have objectType = urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248 but got:"+tobjType,ident.buildCfgHierarchyInfo());
				}
				
			}
			// A non-versioning update must come from the submission set. Its target must be
			// resolved, either in this submission or in the database, since findObjectInDBAndCheck
			// throws when it finds no row.
			if (isNonVersioningUpdate != null) {
				if (ad.sourceType != 3) {
					throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"NonVersioningUpdate Error:found Assoc but sourceObject != Submissionset",ident.buildCfgHierarchyInfo());				
				}				
				if (ad.target == null) {
					throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"NonVersioningUpdate Error: Target-Document must already be stored !",ident.buildCfgHierarchyInfo());									
				}
			}
			// A snapshot association needs its source to be a document in this submission with the
			// first document object type accepted by findObjectInDBAndCheck, and a resolved target
			// whose recorded object type is the on-demand type.
			if (isSnapShot) {
				if (!(ad.source instanceof ExtrinsicObject)) {
					throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"SnapShot Document must be inside this Submission !",ident.buildCfgHierarchyInfo());									
				}
				String sobjType = ((ExtrinsicObject)ad.source).getObjectType();
				if (! "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1".equals(sobjType)) {
					throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"SnapShot Source-Document must have objectType = urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1 but got:"+sobjType,ident.buildCfgHierarchyInfo());
				}
				if (ad.target == null) {
					throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"SnapShot Target-Document must already be stored !",ident.buildCfgHierarchyInfo());									
				}
				if (! "urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248".equals(ad.targetObjectType)) {
					throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"SnapShot Target-Document must have objectType = urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248 but got:"+ad.targetObjectType,ident.buildCfgHierarchyInfo());
				}		
			}
			
			// An availability-status update is only accepted on the highest stored version of a
			// document (type 2) or folder (type 1); targets of other types get no version check
			// here.
			if (updateAvailStat != null) { 
				IHEVersion ihe = new IHEVersion(ident);				
				if (ad.targetType == 2) {
				  ihe.checkIfHighestVersionedDocument(target,ident);
				} else if (ad.targetType == 1) {
				  ihe.checkIfHighestVersionedRegistryPackage(target,ident);
				}
			}
			
			// The folder's lastUpdateTime is written to the database and cache at once, inside the
			// loop, so later associations are checked only after this write.
			if (ad.sourceType == 1 && ad.targetType == 2) {
				folderDocAssocsV.addElement(assocID);
				updateFolderLastUpdateTime(source,ident);
			}
			if (ad.targetType == 4 && ad.sourceType == 3) {
				subAssocAssocsV.addElement(target);
			}
			// For RPLC and XFRM_RPLC between two documents, IHEVersion gets the replaced document
			// (target) before the new one (source), together with the raw object list.
			if (ad.sourceType == 2 && ad.targetType == 2 && 
					("urn:ihe:iti:2007:AssociationType:RPLC".equals(assocType) || "urn:ihe:iti:2007:AssociationType:XFRM_RPLC".equals(assocType))) {
				new IHEVersion(ident).handlFolderToReplacedDoc(target,source,ident,objs);
			}
		  }			
		}
		// Example: folder F→document D has id A1. If submission set S→A1 also exists, A1 is
		// removed here and the check passes; without it the error below lists [A1].
		Iterator<String> iterator1 = subAssocAssocsV.iterator();
		while (iterator1.hasNext()) {
		  String associd = iterator1.next();
		  folderDocAssocsV.removeElement(associd);
		}
		if (folderDocAssocsV.size() > 0) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Found Folder/Doc Assoc without Sub/DocFolderAssoc Assoc! ("+folderDocAssocsV+")",ident.buildCfgHierarchyInfo());
		}
	}

	
	/**
	 * Only HasMember associations are checked; a null or empty classification list passes, and any
	 * classification at all is rejected.
	 */
	private void _checkAssocClassification(Association ass,IdentC ident) throws Exception {			
		String        assocType = ass.getAssociationType();
		if (assocType.equalsIgnoreCase("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember")) {
			List classlist = ass.getClassification();			
			ident.getStl().debug("_checkClassification: classlist:"+classlist);
			if (classlist != null && classlist.size() > 0) {
				throw new Exception("Error: Found Classification on Association with type("+assocType+")");
			}			    
		 }
	}

	/**
	 * Checks the association type against the request action, with a restricted update treated as
	 * UpdateDocumentSet. XFRM_RPLC, XFRM, RPLC, APND, signs and HasMember are allowed for
	 * Register-b, on-demand registration and UpdateDocumentSet. NonVersioningUpdate,
	 * UpdateAvailabilityStatus and SubmitAssociation are allowed only for UpdateDocumentSet, and
	 * IsSnapshotOf for Register-b and UpdateDocumentSet. Types are matched case-insensitively, and
	 * any other "urn:" type returns without error. Example: APND under a restricted update is
	 * remapped and passes.
	 */
	private void _checkAssocType(String associationType,String reqaction,IdentC ident) throws Exception {
		if ("urn:ihe:iti:2018:RestrictedUpdateDocumentSet".equals(reqaction)) { // handle restricted update as updateDocumentSet
			reqaction = "urn:ihe:iti:2010:UpdateDocumentSet";
		}
		if (associationType == null) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Missing AssocType !",ident.buildCfgHierarchyInfo());									
		}
		// Rejects non-URN types such as a bare "HasMember" before the per-type branches run.
		if (associationType.startsWith("urn:") == false) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Unknown AssocType ("+associationType+") !",ident.buildCfgHierarchyInfo());									
		}
		if (associationType.equalsIgnoreCase("urn:ihe:iti:2007:AssociationType:XFRM_RPLC")) {
			if("urn:ihe:iti:2007:RegisterDocumentSet-b".equals(reqaction) ||
					"urn:ihe:iti:2010:RegisterOnDemandDocumentEntry".equals(reqaction) ||
					"urn:ihe:iti:2010:UpdateDocumentSet".equals(reqaction)) {
				return;
			}
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Not allowed associationType:"+associationType+" for action:"+reqaction,ident.buildCfgHierarchyInfo());			
		} else if (associationType.equalsIgnoreCase("urn:ihe:iti:2007:AssociationType:XFRM")) {
			if("urn:ihe:iti:2007:RegisterDocumentSet-b".equals(reqaction) ||
					"urn:ihe:iti:2010:RegisterOnDemandDocumentEntry".equals(reqaction)||
					"urn:ihe:iti:2010:UpdateDocumentSet".equals(reqaction)) {
				return;
			}
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Not allowed associationType:"+associationType+" for action:"+reqaction,ident.buildCfgHierarchyInfo());				
		} else if (associationType.equalsIgnoreCase("urn:ihe:iti:2007:AssociationType:RPLC")) {
			if("urn:ihe:iti:2007:RegisterDocumentSet-b".equals(reqaction) ||
					"urn:ihe:iti:2010:RegisterOnDemandDocumentEntry".equals(reqaction)||
					"urn:ihe:iti:2010:UpdateDocumentSet".equals(reqaction)) {
				return;
			}
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Not allowed associationType:"+associationType+" for action:"+reqaction,ident.buildCfgHierarchyInfo());				
		} else if (associationType.equalsIgnoreCase("urn:ihe:iti:2007:AssociationType:APND")) {
			if("urn:ihe:iti:2007:RegisterDocumentSet-b".equals(reqaction) || 
					"urn:ihe:iti:2010:RegisterOnDemandDocumentEntry".equals(reqaction)||
					"urn:ihe:iti:2010:UpdateDocumentSet".equals(reqaction)) {
				return;
			}
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Not allowed associationType:"+associationType+" for action:"+reqaction,ident.buildCfgHierarchyInfo());									
		} else if (associationType.equalsIgnoreCase("urn:ihe:iti:2007:AssociationType:signs")) {
			if("urn:ihe:iti:2007:RegisterDocumentSet-b".equals(reqaction) || 
					"urn:ihe:iti:2010:RegisterOnDemandDocumentEntry".equals(reqaction) ||
					"urn:ihe:iti:2010:UpdateDocumentSet".equals(reqaction)) {
				return;
			}
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Not allowed associationType:"+associationType+" for action:"+reqaction,ident.buildCfgHierarchyInfo());									
		} else if (associationType.equalsIgnoreCase("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember")) {
			if("urn:ihe:iti:2007:RegisterDocumentSet-b".equals(reqaction) || 
					"urn:ihe:iti:2010:RegisterOnDemandDocumentEntry".equals(reqaction) ||
					"urn:ihe:iti:2010:UpdateDocumentSet".equals(reqaction)) {				
			   return;
			}
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Not allowed associationType:"+associationType+" for action:"+reqaction,ident.buildCfgHierarchyInfo());									
		} else if (associationType.equalsIgnoreCase("urn:elga-bes:AssociationType:NonVersioningUpdate")) {
			if("urn:ihe:iti:2010:UpdateDocumentSet".equals(reqaction)) {				
				return;
			}
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Not allowed associationType:"+associationType+" for action:"+reqaction,ident.buildCfgHierarchyInfo());									
		} else if (associationType.equalsIgnoreCase("urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus")) {
			if("urn:ihe:iti:2010:UpdateDocumentSet".equals(reqaction)) {				
				return;
			}
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Not allowed associationType:"+associationType+" for action:"+reqaction,ident.buildCfgHierarchyInfo());									
		} else if (associationType.equalsIgnoreCase("urn:ihe:iti:2010:AssociationType:IsSnapshotOf")) {
			if("urn:ihe:iti:2007:RegisterDocumentSet-b".equals(reqaction) ||
					"urn:ihe:iti:2010:UpdateDocumentSet".equals(reqaction)) {				
				return;
			}
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Not allowed associationType:"+associationType+" for action:"+reqaction,ident.buildCfgHierarchyInfo());								
		} else if (associationType.equalsIgnoreCase("urn:ihe:iti:2010:AssociationType:SubmitAssociation")) {
			if("urn:ihe:iti:2010:UpdateDocumentSet".equals(reqaction)) {				
				return;
			}
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,"Not allowed associationType:"+associationType+" for action:"+reqaction,ident.buildCfgHierarchyInfo());							    
		}				
	}

	/**
	 * Finds a stored object by id with one UNION ALL query over Association, ExtrinsicObject and
	 * RegistryPackage, binding the id once per branch, and requires exactly one row. It maps the
	 * stored objectType to the type code used by _checkAssocContent, checks the patient ID of
	 * documents and registry packages against patidsO, and records id, type, object type and
	 * status in ad. Object types outside the listed ones keep code -1.
	 */
	public void findObjectInDBAndCheck(AssocData ad,String id,Object patidsO,IdentC ident,boolean checkObjectStatus) throws Exception {
	  String whereclause = " WHERE ID = ? ";
	  String sql = " SELECT id, objectType, status FROM Association "+whereclause+" UNION ALL SELECT id, objectType, status FROM ExtrinsicObject "+whereclause+" UNION ALL SELECT id, objectType, status FROM RegistryPackage "+whereclause;
	  Vector<HashMap<String,String>> v = (SQLPersistenceManagerImpl.getRegistryDBInstance(ident)).executePreparedSelectSQLQuery(ident,sql,"ALL",new String[] {"id","objectType","status"},new String[] {id,id,id});
	  
	  if (v == null || v.size() == 0) {
		throw new XDSException("AssociationError: Can't find Object in DB ("+id+")","XDSRegistryMetadataError");		
	  }
	  if (v.size() != 1) {
		throw new XDSException("AssociationError: More than one Object with ("+v+") found!","XDSRegistryMetadataError");					
	  }
	  HashMap res = (HashMap)v.elementAt(0);
	  String oid   = (String)res.get("id");
	  String otype = (String)res.get("objectType");
	  String ostatus = (String)res.get("status");
	  
	  // check if object is already deprecated
	  
	  if (checkObjectStatus && (ostatus != null && "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated".equals(ostatus))) {
		throw new XDSException("AssociationError: ObjectStatus is already Deprecated !  (dbinfo:"+v+") !","XDSRegistryDeprecatedDocumentError");			  
	  }
	  int stat = -1;	  
	  
	  // Both document object types map to code 2, and the stored patient identifier must use the
	  // document patient-ID scheme, the same scheme handlePatientIdAndAssocs caches the submitted
	  // patient ID under.
	  if (otype.equals("urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1") || otype.equals("urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248")) {
	 		 stat = 2;
			 String patIDScheme = _checkPatIDAndGetScheme(id,patidsO,ident);
			 if (! "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427".equals(patIDScheme)) {
				 throw new Exception("Scheme ("+patIDScheme+") should be a doc pat");				 
			 }
	  } else if (otype.equals("urn:oasis:names:tc:ebxml-regrep:ObjectType:RegistryObject:Association")) {
		 stat = 4;
	  } else if (otype.equals("urn:oasis:names:tc:ebxml-regrep:ObjectType:RegistryObject:RegistryPackage")) {
		// A registry package is a submission set (3) or a folder (1), told apart only by the
		// scheme of its patient-ID external identifier; these are the schemes
		// _checkRequiredSubmissionSetFields and _checkRequiredFolderFields read the patient ID
		// from.
		String patIDScheme = _checkPatIDAndGetScheme(id,patidsO,ident);
		if ("urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446".equals(patIDScheme)) {
			stat = 3;
		} else if ("urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a".equals(patIDScheme)) {
			stat = 1;
		} else {
			throw new Exception("Scheme ("+patIDScheme+") should be a sub or folder pat.");	
		}
	  }
	  
 	  // Source is filled first, then target; if both are already set, the lookup result is checked
 	  // but not stored.
 	  if (ad.source == null) {
		 ad.sourceObjectType = otype;
		 ad.source       = oid;
		 ad.sourceType = stat;
		 ad.sStatus = ostatus;		 
	  } else if (ad.target == null) {
		 ad.targetObjectType = otype;
		 ad.target   = oid;
		 ad.targetType = stat;
		 ad.tStatus = ostatus;	  
	  }
	}
	

	/**
	 * Type codes: 1 folder, 2 document, 3 submission set, 4 association. Example: source folder
	 * (1) with target submission set (3) fails rule 2, and source submission set (3) with target
	 * association (4) passes every rule.
	 */
	private void _checkAssocContent(int sourceType,int targetType) throws Exception {										  	
		// 1) if source == sub than target == assoc, folder, doc or sub
		if (sourceType == 3) { // source == Sub
			if (! (targetType == 4 || targetType == 1 || targetType == 2 || targetType == 3)) {
				throw new Exception("Association Error 1.");
			}
		 }
		 // 2) if source == folder than target == doc
		 if (sourceType == 1) {
			 if (targetType != 2) {
				throw new Exception("Association Error: if source=Folder than the target must be a Doc!");
			 }
		 }
		 // 2a if target == Folder than source == sub
		 if (targetType == 1) {
			if (sourceType != 3) {
			  throw new Exception("Association Error: if target=Folder than the source must be a Submission!");
			}
		 }
		 
		 // 3) if source == doc than target == doc
		 if (sourceType == 2) {
			 if (targetType != 2) {
				throw new Exception("Association Error: if source=Doc than the target must be a Doc!");
			 }
		 }
		 // 3a) if target == doc than source != assoc
		 if (targetType == 2) {
			if (sourceType == 4) {
			  throw new Exception("Association Error: if target=Doc than the source can not be an Assoc!");
			}
		 }
		 // 4) if target == assoc than source == sub
		 if (targetType == 4) {
			if (sourceType != 3) {
			  throw new Exception("Association Error: if target=Assoc than the source must be a Submission!");
			}
		}
	}
		
	
	/**
	 * Resolves source and target ids inside the submission by searching documents, then submission
	 * sets, then folders, then associations, and returns early once both ends are set. Each match
	 * stores the object and its type code; an end not found stays null for the database lookup.
	 */
	private AssocData _createAssocData(String sourceID,String targetID,Vector<RegistryPackage> subV,Vector<RegistryPackage> foldV,Vector<ExtrinsicObject> extV,Vector<Association> assocV) {
	  AssocData ad = new AssocData();	 
	  Iterator<ExtrinsicObject> iterator = extV.iterator();
	  while (iterator.hasNext()) {
		ExtrinsicObject obj = iterator.next();
		if (obj.getId().equals(sourceID)) {
			ad.source = obj;
			ad.sourceType = 2;
		}
		if (obj.getId().equals(targetID)) {
			ad.target = obj;
			ad.targetType = 2;
		}		
	  }	  
	  if (ad.source != null) {
		  if (ad.target != null) {
			  return ad;
		  }
	  }
	  
	  Iterator<RegistryPackage> iterator1 = subV.iterator();
	  while (iterator1.hasNext()) {
		RegistryPackage obj = iterator1.next();
		if (obj.getId().equals(sourceID)) {
			ad.source = obj;
			ad.sourceType = 3;
		}
		if (obj.getId().equals(targetID)) {
			ad.target = obj;
			ad.targetType = 3;
		}			
	  }	  
	  if (ad.source != null) {
		  if (ad.target != null) {
			  return ad;
		  }
	  }
	  
	  Iterator<RegistryPackage> iterator2 = foldV.iterator();
	  while (iterator2.hasNext()) {
		RegistryPackage obj = iterator2.next();
		if (obj.getId().equals(sourceID)) {
			ad.source = obj;
			ad.sourceType = 1;
			break;
		}		
		if (obj.getId().equals(targetID)) {
			ad.target = obj;
			ad.targetType = 1;
			break;
		}			
	  }	  
	  if (ad.source != null) {
		  if (ad.target != null) {
			  return ad;
		  }
	  }

	  Iterator<Association> iterator3 = assocV.iterator();
	  while (iterator3.hasNext()) {
		Association obj = iterator3.next();
		if (obj.getId().equals(sourceID)) {
			ad.source = obj;
			ad.sourceType = 4;
		}
		if (obj.getId().equals(targetID)) {
			ad.target = obj;
			ad.targetType = 4;
		}			
	  }	  
	  if (ad.source != null) {
		  if (ad.target != null) {
			  return ad;
		  }
	  }

	 return ad;
	}
	
	/**
	 * Only ids starting with "urn:uuid:" are updated; any other id returns without effect. The new
	 * value is the current UTC time as a 14-digit yyyyMMddHHmmss string, the same format
	 * _addAvailabilityAttributeAndLIDcheck writes.
	 */
	public void updateFolderLastUpdateTime(String folderuid,IdentC ident) throws Exception {
	  if (folderuid != null && folderuid.length() != 0 && folderuid.startsWith("urn:uuid:")) {			  
		  SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
		  sdf.setTimeZone(TimeZone.getTimeZone("UTC"));		  				
		  String datetime = sdf.format (Calendar.getInstance().getTime ());						  		
		  // updateSlotValue only changes an existing slot row, and its count is not checked here,
		  // so a folder without a stored lastUpdateTime slot gets no new row.
		  updateSlotValue(folderuid,"lastUpdateTime",datetime,ident.getRegistryModifyDBConnection(),ident);
	  	  try {
	  		// The cached copy is refreshed by delete, slot update and store, and only when the
	  		// cache returns the folder; cache failures are logged and rethrown.
	  		CacheHanlder ch =  CacheConnection.getCacheHandler(ident.getRegistryModifyDBConnection(),ident);
	  		RegistryPackage fold = ch.fetchRegistryPackage(folderuid); 	  		
	  		if (fold != null) {
	  		  ch.deleteRegistryPackageFromStore(folderuid);
	  		  ch.updateRegistryPackageSlots(fold,"lastUpdateTime",datetime);
	  		  ch.storeRegistryPackage(fold);
	  		}
	  	  } catch (Exception e) {
		    ident.getStl().error(e);
		    throw e;
		  }
	  }
	}
		

	/**
	 * Overwrites the value of every stored slot with the given parent and name, and returns the
	 * JDBC update count, which is 0 when no such slot exists. The parent must be a "urn:uuid:" id,
	 * and name and value must be non-empty. The statement is closed through ident in the finally
	 * block even when execution fails.
	 */
	public int updateSlotValue(String parentID, String slotName,String slotValue,Connection conn,IdentC ident) throws Exception {
    	int updatecnt = 0;
	  	PreparedStatement stmt = null;
	  	if (parentID == null || parentID.length() == 0 || parentID.startsWith("urn:uuid:") == false) {
	  		throw new Exception("Update SlotValue Error: parentid is Null. ("+slotName+")");
	  	}
	  	if (slotName == null || slotName.length() == 0) {
	  		throw new Exception("Update SlotValue Error: slotName is Null. (parentID:"+parentID+")");
	  	}
	  	if (slotValue == null || slotValue.length() == 0) {
	  		throw new Exception("Update SlotValue Error: slotValue is Null. ("+slotName+")");
	  	}
		String sql = "update slot set value = ? where parent = ? and name_ = ?";
	  	try {
	  		stmt = ident.prepareStatement(conn,sql);
	  		stmt.setString(1,slotValue);
	  		stmt.setString(2,parentID);
	  		stmt.setString(3,slotName);
	  		ident.execute(stmt);
	  		updatecnt = stmt.getUpdateCount();
	  		ident.getStl().debug("stmt = "+sql + " (slotValue:"+slotValue+" parentID:"+parentID+" slotName:"+slotName+")");
    		return(updatecnt);
		} catch (Exception e) {
		  ident.getStl().error(e);
		  throw e;
		} finally {
		  if (stmt != null) {
			ident.closeStatement(stmt);
		  }		  
      }
	}
	

	/**
	 * Reads the patient identifier of a stored object, restricted to the document, submission-set
	 * and folder patient-ID schemes, and requires exactly one such row. patidsO may be null (no
	 * comparison), a String (exact match) or a Vector (membership). Example: patidsO [P1, P2] with
	 * a stored value P2 passes and returns the scheme. It returns the scheme so that the caller
	 * can tell the object kind.
	 */
	private String _checkPatIDAndGetScheme(String id,Object patidsO,IdentC ident) throws Exception {
	  String sql = "select value, identificationScheme from ExternalIdentifier where registryObject = ? and (identificationScheme = ? or identificationScheme = ? or identificationScheme = ? )";
	  	  
	  Vector<HashMap<String,String>> v = (SQLPersistenceManagerImpl.getRegistryDBInstance(ident)).executePreparedSelectSQLQuery(ident,sql,"ExternalIdentifier",new String[] {"value","identificationScheme"},new String[] {id,"urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427","urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446","urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a"});
	  if (v == null || v.size() != 1) {
		throw new XDSException("Can't find ExternalIdentifier with registryObject = "+id,"XDSRegistryMetadataError");
	  }
	  HashMap<String,String> res = v.elementAt(0);
	  String fpatid = res.get("value");
	  String identificationScheme = res.get("identificationScheme"); 
	  if (patidsO != null) {
		if (patidsO instanceof String) {
			if (patidsO.equals(fpatid) == false) {
			  throw new XDSException("Document linked to Other with different PatientID ("+patidsO+"/"+fpatid+")","XDSPatientIdDoesNotMatch");
			}
		} else {
			if (((Vector)patidsO).contains(fpatid) == false) {
			  throw new XDSException("Document linked to Other with different PatientID ("+patidsO+"/"+fpatid+")","XDSPatientIdDoesNotMatch");
			}
		}
	  }
	  return(identificationScheme);
	}


	/**
	 * For each submission-set unique ID found in the request, stores it in the transaction cache
	 * under three keys, then rejects it if any stored ExternalIdentifier with the submission-set
	 * unique-ID scheme already has that value. The IDs are cached before the database check, so a
	 * rejected ID is still in the cache. A request without any such ID fails after the loop.
	 */
	public void checkIfSubUniqueIDExists(Object message,IdentC ident) throws Exception {									  
	  if (! (message instanceof org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest)) {
		  return;
	  }
	  org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest req = (org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest)message;	  
	  org.oasis.ebxml.registry.bindings.rim.RegistryObjectListType objs = req.getRegistryObjectList();
	  List al = BindingUtility.getInstance().getRegistryObjectList(objs);				
	  Vector data = xdsutil.getSubUID(al);
	  for (int i = 0; i < data.size(); i++) {
	   String subuid = (String)data.elementAt(i);
	   ident.getTransaction().data().storeCachedObject("SubmissionSetUniqueID",subuid);
	   ident.getTransaction().data().storeCachedObject("urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8",subuid);
	   ident.getTransaction().data().storeCachedObject("subset.id",subuid);		   
	   String sql = "select ExternalIdentifier.value from ExternalIdentifier where ExternalIdentifier.identificationScheme = ?  and ExternalIdentifier.value = ? ";
	   Vector<HashMap<String,String>> v = (SQLPersistenceManagerImpl.getRegistryDBInstance(ident)).executeSQLQuery(ident,sql,"ExternalIdentifier",new String[] {"value"},new String[] {"urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8",subuid});
	   if (v.size() > 0) {
	 	 throw new XDSException("Duplicate XDSSubmissionSet.uniqueId found !("+subuid+")","XDSDuplicateUniqueIdInRegistry");
	   }
	  }		
		if (data == null || data.size() == 0) {
			throw new XDSException("Can't find  ExternalIdentifier for XDSSubmissionSet.uniqueId !","XDSMetadataError");
		}
	}



   /**
    * Every document entry is compared with every entry, including itself. An entry with the same
    * uniqueId, hash and repositoryUID counts as the same document and is only logged. The error
    * needs one other entry with that uniqueId that differs in hash or repositoryUID.
    */
   public void checkDoubleDocs(Object message,IdentC ident) throws Exception {
	
	  if (! (message instanceof org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest)) {
		  return;
	  }
	  org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest req = (org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest)message;	  
	  org.oasis.ebxml.registry.bindings.rim.RegistryObjectListType objs = req.getRegistryObjectList();
	  List al = BindingUtility.getInstance().getRegistryObjectList(objs);
	  Vector data = xdsutil.getUniqueIDandHashURIandRepuidCreationT(al,ident.getStl());
	  for (int i = 0; i < data.size(); i++) {
	   String tmps[] = (String[])data.elementAt(i);
	   String uniqueID = tmps[0];
	   String hash     = tmps[1];
	   String uri      = tmps[2];
	   String repositoryUID = tmps[3];
	   
	   // Each pass overwrites these cache entries, so after the loop they hold the unique ID of
	   // the last document entry.
	   ident.getTransaction().data().storeCachedObject("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab",uniqueID);
	   ident.getTransaction().data().storeCachedObject("DocumentUniqueID",uniqueID);
	 
	   // foundcnt counts only entries with the same uniqueId and a different hash (compared
	   // case-insensitively) or a different repositoryUID. Example: two entries with uniqueId U
	   // and hashes h1 and h2 give foundcnt 1 for each, and the first one already throws.
	   int foundcnt = 0;
	   for (int ii = 0; ii < data.size(); ii++) {
		   String tmps2[]       = (String[])data.elementAt(ii);	   
		   String uniqueID2     = tmps2[0];
		   String hash2         = tmps2[1];
		   String uri2          = tmps2[2];
		   String repositoryUID2 = tmps2[3];
		   if (uniqueID2.equals(uniqueID)) {
			  if (hash2.equalsIgnoreCase(hash) && (repositoryUID2 == null ? repositoryUID == null : repositoryUID2.equals(repositoryUID))) {
				ident.getStl().debug("Same doc (docuniqueid, hash) found in same submission !");				
			  } else {
				foundcnt++;
			  }			   			   
		   }
	   }			   	   
	   if (foundcnt > 0) {
		throw new XDSException("XDSDocumentEntry.uniqueId ("+uniqueID+") found more than once.","XDSRegistryDuplicateUniqueIdInMessage");
	   }
	  }		  	   	      
  }
   
   
  /**
   * The config flag defaults to true, so resubmitting a known document unique ID with an identical
   * hash is accepted unless the flag is set to false.
   */
  protected boolean _allowSubmitDublicateDocUniqueID(IdentC ident) throws java.io.IOException {
	return(ident.getAttrValBool(ConfigKeys.allowSubmitDublicateDocUniqueID,true));    
  }
  
  
  /**
   * Returns the registryObject of the first ExternalIdentifier that has the document unique-ID
   * scheme (the scheme checkDoubleDocs caches uniqueIDs under) and the given value, or null when
   * none is stored.
   */
  private String _selectRegistryObjectId(String uniqueID,IdentC ident) throws Exception {
	   String sql = "select registryObject from ExternalIdentifier where identificationScheme = ? and  value = ? ";
	   Vector<HashMap<String,String>> v = (SQLPersistenceManagerImpl.getRegistryDBInstance(ident)).executeSQLQuery(ident,sql,"ExternalIdentifier",new String[] {"registryObject"},new String[] {"urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab",uniqueID});			   
	   String registryObjectId = null;
	   ident.getStl().debug("_selectRegistryObjectId:"+v);
	   if (v.size() > 0) {
		 HashMap res = (HashMap)v.elementAt(0);
		 registryObjectId = (String)res.get("registryObject");			               				   
		 ident.getStl().debug("_selectRegistryObjectId registryObjectId:"+registryObjectId);
	   }
	   return(registryObjectId);
  }


  /**
   * Checks each document entry of the submission against the registry. On-demand entries may carry
   * neither size nor hash, and a hash requires a repositoryUID. When the uniqueId is already
   * stored, the stored hash slot decides. An identical hash passes unless duplicates are disabled
   * for non-update actions. A missing hash is accepted only as a replacement, which deprecates the
   * stored object and sets the return value. A different hash passes only for stored on-demand or
   * delayed documents or for update actions.
   */
  public boolean handleDocIDs(Object message,IdentC ident, String requestAction) throws Exception {
	   boolean isOnlyRplc = false;
	   if (! (message instanceof org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest)) {
	     return(isOnlyRplc);
	   }
	   boolean allowSubmitDublicateDocUniqueID = _allowSubmitDublicateDocUniqueID(ident);
	   org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest req = (org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest)message;	  
	   org.oasis.ebxml.registry.bindings.rim.RegistryObjectListType objs = req.getRegistryObjectList();
	   List al = BindingUtility.getInstance().getRegistryObjectList(objs);
	   Vector data = xdsutil.getUniqueIDandHashURIandRepuidCreationT(al,ident.getStl());
	   for (int i = 0; i < data.size(); i++) {
		  String tmps[] = (String[])data.elementAt(i);
		  String uniqueID      = tmps[0];
		  String hash          = tmps[1];
		  String uri           = tmps[2];
		  String repositoryUID = tmps[3];
		  String size          = tmps[4];
		  // The six array fields come from xdsutil in this fixed order: uniqueId, hash, URI,
		  // repositoryUID, size, creationTime.
		  String creationTime  = tmps[5];

          ident.getStl().addIndexIDs(uniqueID);
		  if ("urn:ihe:iti:2010:RegisterOnDemandDocumentEntry".equals(requestAction)) {
			 if (size != null && size.length() > 0) {
     		    throw new XDSException("RegisterOnDemandDocumentEntry Error:Found Slot attribute 'size'  for :"+uniqueID,"XDSRegistryMetadataError");
			 }
			 if (hash != null && hash.length() > 0) {
    		    throw new XDSException("RegisterOnDemandDocumentEntry Error:Found Slot attribute 'hash'  for :"+uniqueID,"XDSRegistryMetadataError");
			 }	   
		  }
		  // A repositoryUID shorter than two characters counts as missing.
		  if (hash != null && hash.length() > 0) { // repositoryuid must not be missing
		      if (repositoryUID == null || repositoryUID.length() < 2) {
		    	 throw new XDSException("Missing Slot repositoryUID for :" +uniqueID,"XDSRegistryMetadataError");		    	 
		      }
		  }				  		

		  String registryObjectId = _selectRegistryObjectId(uniqueID,ident);		  
		  // Entries whose uniqueId is unknown or maps to an id of one character or less skip every
		  // stored-hash comparison.
		  if ((registryObjectId != null) && (registryObjectId.length() > 1)) {
		     String sql = "select value from slot where parent = ? and name_ = ? ";
 		     Vector<HashMap<String,String>> v = (SQLPersistenceManagerImpl.getRegistryDBInstance(ident)).executeSQLQuery(ident,sql,"Slot",new String[] {"value"},new String[] {registryObjectId,"hash"});			   
    	     ident.getStl().debug("DB Values:"+v);
		     // Only the first hash slot row is compared; a stored document without a hash slot
		     // passes with no check.
		     if  (v.size() > 0) {
		     	HashMap res = (HashMap)v.elementAt(0);
		    	String dbhash = (String)res.get("value");
		    	// A null stored hash becomes "", so an empty submitted hash then counts as
		    	// identical.
		    	if (dbhash == null) {
		    		dbhash = "";
		    	}
		    	if (dbhash.equalsIgnoreCase(hash)) {
	    	   		if (allowSubmitDublicateDocUniqueID == false)  {
	    	   			if (!"urn:ihe:iti:2010:UpdateDocumentSet".equals(requestAction) && !"urn:ihe:iti:2018:RestrictedUpdateDocumentSet".equals(requestAction)) {
	    	   			   throw new XDSException("{XDSNonIdenticalHash} Error: XDSDocumentEntry.uniqueId ("+uniqueID+")  already stored (xds.xml allowSubmitDublicateDocUniqueID=false)!","XDSRegistryMetadataError");
	    	   			}
	    	   		}
		    	} else { // must be identical hash => else error
    		    	ident.getStl().debug("dbhash:"+dbhash+" hash:"+hash);
		    		// Without a submitted hash, isRPLCforID must find a replacement for this
		    		// uniqueId in the same submission; its non-null result is passed on as the id
		    		// whose object and children are set to Deprecated.
		    		if (hash == null || hash.length() == 0) { // no hash given => is RPLC ?
		    		   String stat = xdsutil.isRPLCforID(al,uniqueID,ident.getStl());
		    		   if (stat == null) {				    
				    	  throw new XDSException("{XDSNonIdenticalHash} 1) Document ("+uniqueID+") with Hash ("+hash+"/"+dbhash+") already stored !","XDSNonIdenticalHash");
		    		   } else {
		    			updateDeprecateObjects(stat,ident);
		    			isOnlyRplc = true;
		    		   }
		    		} else {
		    		  // An empty stored hash is treated as an on-demand document and the fixed
		    		  // value as a delayed one; both are only logged and accepted.
		    		  if (dbhash == null || dbhash.length() == 0) {
		    		    ident.getStl().debug("OnDemand Doc !");
		    		  } else if ("da39a3ee5e6b4b0d3255bfef95601890afd80709".equalsIgnoreCase(dbhash)) {
		    		    ident.getStl().debug("Delayed Doc !");
		    		  } else { // update doc
		    			ident.getStl().debug("Document ("+uniqueID+") with Hash ("+hash+"/"+dbhash+") already stored !");
		    			if ("urn:ihe:iti:2010:UpdateDocumentSet".equals(requestAction) || "urn:ihe:iti:2018:RestrictedUpdateDocumentSet".equals(requestAction)) {
		    				ident.getStl().debug("its an update doc");
		    			} else {		    		  
	    		    	   throw new XDSException("{XDSNonIdenticalHash} Document ("+uniqueID+") with Hash ("+hash+"/"+dbhash+") already stored !","XDSNonIdenticalHash");
		    			}
		    		  }
		    		}
		    	}
		     }		     
	      } // end if			   
		}	 
	   // The replacement path is only valid for a submission with a single document entry.
	   // Example: two entries where one takes the replacement path throw here after all entries
	   // have been checked.
	   if (isOnlyRplc && data.size() > 1) {
		  throw new XDSException("DocumentUID/Hash Internal Error, more than one ExtrinsicObject found!","XDSRegistryMetadataError");
	   }		
	   return isOnlyRplc;
   }
   
   
   /**
    * Takes the submission's patient ID from xdsutil.checkPatientID; a null result returns without
    * any association checks. The ID is added to the log index and cached under three keys. Then
    * all linked patient IDs are fetched, so that _handlAssocs accepts stored association ends
    * belonging to any linked patient.
    */
   public void handlePatientIdAndAssocs(Object message,IdentC ident, String reqaction) throws Exception {				  
	  if (! (message instanceof org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest)) {
		  return;
	  }
	  org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest req = (org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest)message;	  
	  org.oasis.ebxml.registry.bindings.rim.RegistryObjectListType objs = req.getRegistryObjectList();
	  List al = BindingUtility.getInstance().getRegistryObjectList(objs);
	  String patID = xdsutil.checkPatientID(al,ident.getStl());
	  if (patID == null) {
		return;
	  }
	  ident.getStl().addIndexIDs(patID);
	  ident.getTransaction().data().storeCachedObject("urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427",patID);
	  ident.getTransaction().data().storeCachedObject("XDS_SUBMIT_PAT_ID",patID);
	  ident.getTransaction().data().storeCachedObject("DocumentPatientID",patID);
	  
	  Vector patidsV = new FindPatients(ident).getLinkedPatientIDs(patID,true);
	  _handlAssocs(message,patidsV,patID,ident,reqaction);
	  
  }  


  /**
   * Runs the update-metadata check first, then normalizes every document and registry package in
   * place. Version info is cleared, and a null or Submitted status becomes Approved. Documents get
   * a version check through IHEVersion. Folders get a version check, a uniqueId check when they
   * are not a new version, and a fresh lastUpdateTime slot holding the current UTC time. Other
   * registry packages get their LID cleared.
   */
  private void _addAvailabilityAttributeAndLIDcheck(String reqAction,Object message,IdentC ident) throws Exception {				  
	 if (! (message instanceof org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest)) {
		  return;
	  }		
	 // check updatedMetadata
	 new UpdateMetadataUtil().isUpdateMetadataRequest(reqAction,message,ident);		 		
	 org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest req = (org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest)message;
	 IHEVersion ihe = new IHEVersion(ident);	
	 org.oasis.ebxml.registry.bindings.rim.RegistryObjectListType objs = req.getRegistryObjectList();
	 List al = BindingUtility.getInstance().getRegistryObjectList(objs);
	 Vector exObjV = xdsutil.getExtrinsicObject(al);
	 int cnt = exObjV.size();
	 for (int i = 0; i < cnt; i++) {
		ExtrinsicObject exObj = (ExtrinsicObject)exObjV.elementAt(i);
		exObj.setVersionInfo(null);
		ihe.checkExtrinsicObjectVersion(exObj,al,objs,ident);		
		String st = exObj.getStatus();
		ident.getStl().debug("ID:"+exObj.getId()+" LID:"+exObj.getLid()+" status:"+exObj.getStatus()+" objectType:"+exObj.getObjectType());
		if (st == null || "urn:oasis:names:tc:ebxml-regrep:StatusType:Submitted".equals(st)) {
			exObj.setStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		}
	 }
	 exObjV = xdsutil.getRegistryPackage(al);
	 cnt = exObjV.size();
	 for (int i = 0; i < cnt; i++) {
			RegistryPackage exObj = (RegistryPackage)exObjV.elementAt(i);
			exObj.setVersionInfo(null);			
			String st = exObj.getStatus();
			if (st == null || "urn:oasis:names:tc:ebxml-regrep:StatusType:Submitted".equals(st)) {
				exObj.setStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
			}
			// checkFolderUniqueIDExists only runs when checkFolderVersion reports that the folder
			// is not a new version of a stored one.
			if (xdsutil.isFolder(exObj)) {				
			    boolean isFolderVersion = ihe.checkFolderVersion(exObj,al,objs,ident);
				if (isFolderVersion == false) {
				  ihe.checkFolderUniqueIDExists(exObj,ident);
				}
				BindingUtility bu = BindingUtility.getInstance();						
	      		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
	      		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));		  				
	      		String datetime = sdf.format (Calendar.getInstance().getTime ());						  		
	      		List slotlist = exObj.getSlot();
	      		if (slotlist == null) {
					throw new Exception("_addAvailabilityAttributeAndLIDcheck Error: getSlot returns null.");
				}
      		    // Only the first lastUpdateTime slot is removed (matched case-insensitively)
      		    // before one new slot is appended, so a submission with two such slots keeps one
      		    // of them.
      		    for (int lw = 0; slotlist != null && lw < slotlist.size(); lw++) {
    				Slot sl = (Slot)slotlist.get(lw);    				
    				String        name = sl.getName();
    				if ("lastUpdateTime".equalsIgnoreCase(name)) {
    					slotlist.remove(sl);
    					break;
    				}
      		    }		
      		    // The new slot is built through the binding factory with a single value, the same
      		    // yyyyMMddHHmmss UTC format updateFolderLastUpdateTime writes.
      		    Slot slot = bu.rimFac.createSlot();
      		    slot.setName("lastUpdateTime");
      		    ValueList valueList = bu.rimFac.createValueList();
      		    slot.setValueList(valueList);
      		    Value item = bu.rimFac.createValue();
      		    item.setValue(datetime);
      		    valueList.getValue().add(item);
      		    slotlist.add(slot);					         					
			} else {
			  exObj.setLid(null);
			}
	 }
  }
  
  
  /**
   * Wraps the single registry object id in a list for
   * IHEVersion.setExtrinsicObjectDeprecatedAndChilds, giving it separate select and modify
   * connections; failures are logged and rethrown.
   */
  private void updateDeprecateObjects(String registryObjectsId,IdentC ident) throws Exception {
	  try {
		Connection connSelect   = ident.getRegistrySelectDBConnection();
		Connection connModify   = ident.getRegistryModifyDBConnection();
	 	ArrayList<String> registryObjectsIds = new ArrayList<String>();					// new list of values
	 	registryObjectsIds.add(registryObjectsId);		
	 	new IHEVersion(ident).setExtrinsicObjectDeprecatedAndChilds(null,connSelect,connModify,registryObjectsIds);
	  } catch (Exception e) {
		ident.getStl().error(e);
		throw e;
	  }
  }
    
  	
  	/**
  	 * True for any non-null, non-empty string; whitespace-only values count as present.
  	 */
  	private boolean _checkString(String value) {
  	  if (value == null) {
  	    return(false);
  	  }
  	  if (value.length() == 0) {
  	  	return(false);
  	  }
  	  return(true);  	  
  	}

  /**
   * Checks required fields on every document, submission set and folder of the submission, in that
   * order, and stops at the first missing field. A document counts as on-demand when the action is
   * on-demand registration or its object type is the on-demand type; this only makes creationTime
   * optional.
   */
  public void checkRequiredMetadataFields(Object message,String reqAction,IdentC ident) throws Exception {
	
    if (! (message instanceof org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest)) {
      return;
    }
    
    boolean isOnDemand = ("urn:ihe:iti:2010:RegisterOnDemandDocumentEntry".equals(reqAction));
    
	org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest req = (org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest)message;
	org.oasis.ebxml.registry.bindings.rim.RegistryObjectListType objs = req.getRegistryObjectList();
	List al = BindingUtility.getInstance().getRegistryObjectList(objs);
	Vector exObjV = xdsutil.getExtrinsicObject(al);
	int cnt = exObjV.size();
	for (int i = 0; i < cnt; i++) {
	   ExtrinsicObject exObj = (ExtrinsicObject)exObjV.elementAt(i);
	   String otype = exObj.getObjectType();
	   boolean docOnDemand = isOnDemand;
	   if ("urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248".equals(otype)) {
		   docOnDemand = true;
	   }
	   _checkRequiredDocumentFields(exObj,docOnDemand,ident,reqAction);
	}
	Vector<RegistryPackage> subV = xdsutil.getSubmissionSet(al);
	cnt = subV.size();
	for (int i = 0; i < cnt; i++) {
	   RegistryPackage rp = subV.elementAt(i);
	   _checkRequiredSubmissionSetFields(rp,ident);
	}
	Vector<RegistryPackage> folderV = xdsutil.getFolder(al);
	cnt = folderV.size();
	for (int i = 0; i < cnt; i++) {
	   RegistryPackage rp = folderV.elementAt(i);
	   _checkRequiredFolderFields(rp,ident);
	}	
  }
  
  /**
   * A folder needs a codeList classification with a codingScheme slot and a patient ID under the
   * folder scheme that passes the domain check. It also needs a uniqueId that OIDFactory accepts
   * as an OID.
   */
  private void _checkRequiredFolderFields(RegistryPackage rp,IdentC ident) throws Exception {
    ident.getStl().debug("++start _checkRequiredFolderFields");
   if (xdsutil.isFolder(rp) == false) {
		throw new XDSException("It's not an Folder !","XDSMetadataError");
   }	
   Classification cl = xdsutil.getClassification(rp.getClassification(),"urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5");
   if (cl == null || _checkString(cl.getNodeRepresentation()) == false) {
		throw new XDSException("Missing Folder.codeList !","XDSMetadataError");
   }   
   _checkClassification(cl);
   String tmp = xdsutil.getPatientID(rp,"urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a");
   if ( _checkString(tmp) == false) {
		throw new XDSException("Missing Folder.PatientID !","XDSMetadataError");
   }
   _checkPatientIDDomain(tmp,ident);
   String funiqueid = xdsutil.getFolderUniqueID(rp);
   if (_checkString(funiqueid) == false) {
		throw new XDSException("Missing Folder.uniqueId !","XDSMetadataError");
   }
   if (OIDFactory.getInstance().isValidOID(funiqueid) == false) {
	   throw new XDSException("Wrong format: Folder.uniqueId not an OID ("+funiqueid+")!","XDSMetadataError");   
   }
   ident.getStl().debug("--end checkRequiredFolderFields");
  }
  
  /**
   * A submission set may only carry the contentTypeCode and author classification schemes. It
   * needs contentTypeCode with a codingScheme slot, a patient ID that passes the domain check, a
   * sourceId external identifier, a submissionTime slot and a uniqueId.
   */
  private void _checkRequiredSubmissionSetFields(RegistryPackage rp,IdentC ident) throws Exception {
	 ident.getStl().debug("++start checkRequiredSubmissionSetFields");
	 if (xdsutil.isSubmissionSet(rp) == false) {
		 throw new XDSException("It's not an SubmissionSet !","XDSMetadataError"); 
	 }
	 xdsutil.checkAllowedClassifications(rp.getClassification(),new String[] {"urn:uuid:aa543740-bdda-424e-8c96-df4873be8500","urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d"},ident.getStl());	 	 
	 Classification cl = xdsutil.getClassification(rp.getClassification(),"urn:uuid:aa543740-bdda-424e-8c96-df4873be8500");
	 if (cl == null || _checkString(cl.getNodeRepresentation()) == false) {
		throw new XDSException("Missing SubmissionSet.contentTypeCode !","XDSMetadataError");
	 }
	 _checkClassification(cl);
	 String tmp = xdsutil.getPatientID(rp,"urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446");
	 if (_checkString(tmp) == false) {
		throw new XDSException("Missing SubmissionSet.PatientID !","XDSMetadataError");
	 }
	 _checkPatientIDDomain(tmp,ident);
	 ExternalIdentifier ex = xdsutil.getExternalIdentifier(rp.getExternalIdentifier(),"urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832");	 
	 if (ex == null || _checkString(ex.getValue()) == false) {
		throw new XDSException("Missing SubmissionSet.sourceId !","XDSMetadataError");
	 }
	 
	 tmp = xdsutil.getSlotValue(rp.getSlot(),"submissionTime");
	 if (_checkString(tmp) == false) {
		throw new XDSException("Missing SubmissionSet.submissionTime !","XDSMetadataError");
	 }

	 tmp = xdsutil.getSubmissionSetUniqueID(rp);
	 if (_checkString(tmp) == false) {
		throw new XDSException("Missing SubmissionSet.uniqueId !","XDSMetadataError");
	 }
	 
	 // if an author classification exists, at least one author sub-attribute is required
	 cl = xdsutil.getClassification(rp.getClassification(),"urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d");
	 // Only the author classification returned by getClassification is checked; it needs at least
	 // one of the three author slots, tried in the order shown.
	 if (cl != null) {
		List slotList = cl.getSlot();
		Slot sl = xdsutil.getSlot(slotList,"authorPerson");
		if (sl == null) {
			sl = xdsutil.getSlot(slotList,"authorTelecommunication");
		}
		if (sl == null) {
			sl = xdsutil.getSlot(slotList,"authorInstitution");
		}
		if (sl == null) {
			throw new XDSException("At least an authorPerson or authorTelecommunication or authorInstitution sub-attribute shall be present when the author attribute (Classification=urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d) is included","XDSMetadataError");
		}
	 }
	 ident.getStl().debug("--end checkRequiredSubmissionSetFields");
  }
  
/**
 * Requires each mandatory document attribute and throws at the first one missing. Coded attributes
 * are classifications that need a node representation and, through _checkClassification, a
 * codingScheme slot; the others are slots, the mimeType, the patient ID and the uniqueId.
 */
private void _checkRequiredDocumentFields(ExtrinsicObject ex,boolean isOnDemand,IdentC ident,String reqAction) throws Exception {

	 ident.getStl().debug("++start _checkRequiredDocumentFields");
	 Classification cl = xdsutil.getClassification(ex.getClassification(),"urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a");
	 if (cl == null || _checkString(cl.getNodeRepresentation()) == false) {
		 throw new XDSException("Missing XDSDocument.classCode !","XDSMetadataError"); 
	 }	
	 _checkClassification(cl);
	 
	 cl = xdsutil.getClassification(ex.getClassification(),"urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f");
	 if (cl == null || _checkString(cl.getNodeRepresentation()) == false) {
         throw new XDSException("Missing XDSDocument.confidentialityCode !","XDSMetadataError"); 
	 }
	 _checkClassification(cl);
	 
	 String repuid = xdsutil.getSlotValue(ex.getSlot(),"repositoryUniqueId");	 
	 if (_checkString(repuid) == false) {
		 throw new XDSException("Missing XDSDocument.repositoryUniqueId !","XDSMetadataError");		 
	 }
	 
	 
	 String tmp = xdsutil.getSlotValue(ex.getSlot(),"creationTime");
	 // creationTime is the only field that an on-demand document may omit.
	 if (_checkString(tmp) == false && (isOnDemand == false)) {
		 throw new XDSException("Missing XDSDocument.creationTime !","XDSMetadataError");		 
	 }
	 
	 cl = xdsutil.getClassification(ex.getClassification(),"urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d");
	 if (cl == null || _checkString(cl.getNodeRepresentation()) == false) {
	      throw new XDSException("Missing XDSDocument.formatCode !","XDSMetadataError");
	 }
	 _checkClassification(cl);

	 cl = xdsutil.getClassification(ex.getClassification(),"urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1");
	 if (cl == null || _checkString(cl.getNodeRepresentation()) == false) {		
		 throw new XDSException("Missing XDSDocument.healthcareFacilityTypeCode !","XDSMetadataError");
	 }
	 _checkClassification(cl);

	 tmp = xdsutil.getSlotValue(ex.getSlot(),"languageCode");
	 if (_checkString(tmp) == false) {
		 throw new XDSException("Missing XDSDocument.languageCode !","XDSMetadataError");
	 }

	 tmp = ex.getMimeType();
	 if (_checkString(tmp) == false) {
		 throw new XDSException("Missing XDSDocument.mimeType !","XDSMetadataError");
	 }

	 tmp = xdsutil.getPatientID(ex);
	 if (_checkString(tmp) == false) {
		 // A missing patient ID reports the patient-mismatch error code rather than the metadata
		 // error used by the other fields.
		 throw new XDSException("Missing XDSDocument.patientID !","XDSPatientIdDoesNotMatch");
	 }
	 _checkPatientIDDomain(tmp,ident);

	 cl = xdsutil.getClassification(ex.getClassification(),"urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead");
	 if (cl == null || _checkString(cl.getNodeRepresentation()) == false) {
		 throw new XDSException("Missing XDSDocument.practiceSettingCode !","XDSMetadataError");
	 }
	 
	 tmp = xdsutil.getSlotValue(ex.getSlot(),"sourcePatientId");	 
	 if (_checkString(tmp) == false) {
		 throw new XDSException("Missing XDSDocument.sourcePatientId !","XDSMetadataError");
	 }
	 
	 cl = xdsutil.getClassification(ex.getClassification(),"urn:uuid:f0306f51-975f-434e-a61c-c59651d33983");
	 if (cl == null || _checkString(cl.getNodeRepresentation()) == false) {
		 throw new XDSException("Missing XDSDocument.typeCode !","XDSMetadataError");
	 }
	 _checkClassification(cl);

	 tmp = xdsutil.getUniqueID(ex);
	 if (_checkString(tmp) == false) {
		 throw new XDSException("Missing XDSDocument.uniqueId !","XDSMetadataError");
	 }
	 
	 // if an author classification exists, at least one author sub-attribute is required
	 cl = xdsutil.getClassification(ex.getClassification(),"urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d");
	 // The author rule is the same as for submission sets, applied to the document author scheme.
	 if (cl != null) {
		List slotList = cl.getSlot();
		Slot sl = xdsutil.getSlot(slotList,"authorPerson");
		if (sl == null) {
			sl = xdsutil.getSlot(slotList,"authorTelecommunication");
		}
		if (sl == null) {
			sl = xdsutil.getSlot(slotList,"authorInstitution");
		}
		if (sl == null) {
			throw new XDSException("At least an authorPerson or authorTelecommunication or authorInstitution sub-attribute shall be present when the author attribute (Classification=urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d) is included","XDSMetadataError");
		}
	 }
	 
	 ident.getStl().debug("--end _checkRequiredDocumentFields");
  }
 
 
  /**
   * A null classification passes; otherwise the codingScheme slot must have a non-empty value.
   */
  private void _checkClassification(Classification cl) throws Exception {
	if (cl == null) {
		return;
	}
	String tmp = xdsutil.getSlotValue(cl.getSlot(),"codingScheme");
	if (tmp == null || tmp.length() == 0) {
	  throw new XDSException("Missing Slot 'codingScheme' inside Classification:"+cl.getClassificationScheme()+" id:"+cl.getId(),"XDSMetadataError");
	}
  }
  
  /**
   * A null patient ID always fails, even when the domain check is off. The check is off when
   * checkPatientDomain is unset, since it defaults to false. When it is on, the configured domain
   * string must occur anywhere in the ID: domain "1.2.3" with ID "P1^^^&1.2.3&ISO" passes.
   */
  private void _checkPatientIDDomain(String patientID,IdentC ident) throws Exception {
	  
	  	if (patientID == null) {
	  		throw new XDSException("PatientID is not set. [patID:"+patientID+"]","XDSMetadataError");
	  	}
	  	if ((ident.getAttrValBool(ConfigKeys.checkPatientDomain,false) == false)) {
	  		return;
	  	}
	  	Domain domain = ident.getXDSDomain();
		ident.getStl().debug("check patientID:"+patientID+" against configured xds domain:"+domain.domain());
		if (patientID.indexOf(domain.domain()) == -1) {
		  throw new XDSException("PatientID contains wrong Domain. [patID:"+patientID+", Domain:"+domain+"]","XDSMetadataError");
		}		
  }

}
