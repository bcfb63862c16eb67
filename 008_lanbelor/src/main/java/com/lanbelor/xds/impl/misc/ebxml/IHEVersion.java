/*
 * Validates and applies versioned updates of documents (ExtrinsicObject rows) and folders
 * (RegistryPackage rows) in an ebXML registry, and moves existing associations onto the new
 * version. checkExtrinsicObjectVersion and checkFolderVersion take a submitted object whose lid
 * names an earlier object. They check its unique id against the stored one, read the
 * PreviousVersion slot from the submitted associations, compute the next version name and write it
 * into the object's VersionInfo. Unless the AssociationPropagation slot says "no", the handl
 * methods query the registry and append new Association objects, tied to the single submission
 * set, to the submitted RegistryObjectListType. setDBObjectStatus and
 * setExtrinsicObjectDeprecatedAndChilds change status columns directly over JDBC, following XFRM
 * and APND associations recursively.
 */
package com.lanbelor.xds.impl.misc.ebxml;

import com.lanbelor.xds.impl.misc.ebxml.rdb.SQLPersistenceManagerImpl;
import com.lanbelor.xds.impl.misc.ebxml.uuid.UUIDUtility;
import com.lanbelor.xds.impl.misc.mpq.store.MPQDocModifications;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.excpetion.XDSException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.oasis.ebxml.registry.bindings.rim.Association;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.RegistryObjectListType;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;
import org.oasis.ebxml.registry.bindings.rim.Slot;
import org.oasis.ebxml.registry.bindings.rim.Value;
import org.oasis.ebxml.registry.bindings.rim.ValueListType;
import org.oasis.ebxml.registry.bindings.rim.VersionInfoType;

public class IHEVersion {

	/**
	 * Supplies statement preparation, execution, closing and the logger for the JDBC methods; the
	 * query helpers use the IdentC passed to them as a parameter instead.
	 */
	private IdentC ident = null;

	public IHEVersion(IdentC ident) {
		this.ident = ident;
	}
	/**
	 * Moves one row of the named table from oldStatus1 to newStatus, but only if its current
	 * status equals oldStatus1. A row in any other status is left alone and no error is raised;
	 * the only trace is the logged update count. Every argument must be non-empty, otherwise a
	 * plain Exception is thrown before any SQL runs. The table name is placed in the SQL text,
	 * while the three values are bound as parameters.
	 */
	public void setDBObjectStatus(Connection dbconn, String table, String id, String oldStatus1, String newStatus) throws Exception {

		PreparedStatement upstmt = null;

		if (id == null || id.length() == 0)
			throw new Exception("setDBObjectStatus: missing id !" + id);
		if (newStatus == null || newStatus.length() == 0)
			throw new Exception("setDBObjectStatus: missing newStatus !" + id);
		if (oldStatus1 == null || oldStatus1.length() == 0)
			throw new Exception("setDBObjectStatus: missing oldStatus !" + id);
		if (table == null || table.length() == 0)
			throw new Exception("setDBObjectStatus: missing table !" + id);
		String sql = "";

		try {

			// Update Object.status to target status
			sql = "update " + table + " set status = ? where id = ? and status = ? ";
			upstmt = ident.prepareStatement(dbconn, sql);
			upstmt.setString(1, newStatus);
			upstmt.setString(2, id);
			upstmt.setString(3, oldStatus1);
			ident.getStl().debug("stmt [" + upstmt.hashCode() + "] values:[" + newStatus + "," + id + "," + oldStatus1 + "]");
			ident.execute(upstmt);
			// An update count of 0 means no row had this id together with status oldStatus1.
			ident.getStl().debug("upstmt.getUpdateCount():" + upstmt.getUpdateCount());

		} catch (Exception e) {

			// The failing SQL and id are logged before the original exception is rethrown
			// unchanged.
			ident.getStl().debug(sql + "; id=" + id);
			ident.getStl().error(e);
			throw e;
		} finally {

			// Closing in finally releases the statement whether the update succeeded or failed.
			if (upstmt != null)
				ident.closeStatement(upstmt);
			upstmt = null;

		}

		// For ExtrinsicObject rows (table name compared ignoring case), MPQDocModifications is
		// notified with the same id and statuses. This runs after the statement is closed and also
		// when the update matched no row.
		if (table.equalsIgnoreCase("extrinsicobject")) {

			MPQDocModifications.setNewDocStatus(dbconn, id, oldStatus1, newStatus, this.ident);
		}

	}
	/**
	 * Deprecates each given document and, transitively, every document that transforms or appends
	 * to it. Each id's row moves from Approved to Deprecated, and the sources of XFRM and APND
	 * associations targeting it are collected; after the whole list is done, the method recurses
	 * once on the collected ids. Example: B transforms A and C appends to B; the call with [A]
	 * deprecates A and collects B, the recursive call deprecates B and collects C, and the next
	 * deprecates C, finds nothing and stops. Both the update and the lookup use modifyDBconn.
	 */
	public void setExtrinsicObjectDeprecatedAndChilds(String associationType, Connection selectDBconn, Connection modifyDBconn, ArrayList registryObjectsIds) throws Exception {

		PreparedStatement stmt = null;
		ResultSet res = null;

		try {

			// Gathers child ids across all ids of this level, so one recursive call handles the
			// whole next generation.
			ArrayList xfrm_apnd_List = new ArrayList();

			Iterator it = registryObjectsIds.iterator();
			while (it.hasNext()) {

				String id = (String) it.next();
				ident.getStl().debug("setExtrinsicObjectDeprecatedAndChilds id=" + id);

				// Update Document.status to Deprecated
				this.setDBObjectStatus(modifyDBconn, "ExtrinsicObject", id, "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");

				// Parameters 2 and 3 restrict the lookup to the two association types; parameters
				// 4 and 5 accept an empty status or Approved, alongside SQL NULL.
				String sql = "select sourceObject from Association WHERE targetObject = ?  and associationType in (?, ?) and (status = ? or status is null or status = ?) ";
				stmt = ident.prepareStatement(modifyDBconn, sql);
				stmt.setString(1, id);
				stmt.setString(2, "urn:ihe:iti:2007:AssociationType:XFRM");
				stmt.setString(3, "urn:ihe:iti:2007:AssociationType:APND");
				stmt.setString(4, "");
				stmt.setString(5, "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
				ident.getStl().debug("_setExtrinsicObjectDeprecated:" + sql);
				ident.getStl().debug("values:" + id + " , urn:ihe:iti:2007:AssociationType:XFRM , urn:ihe:iti:2007:AssociationType:APND ,  , urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
				res = stmt.executeQuery();
				while (res.next()) {

					String extrinsiobj_id = res.getString(1);
					ident.getStl().debug("_setExtrinsicObjectChildsDeprecated: found child:" + extrinsiobj_id);
					xfrm_apnd_List.add(extrinsiobj_id);

				}
				// Statement and result set are closed on each iteration and set to null, so the
				// finally block does not close them a second time.
				if (stmt != null)
					ident.closeStatement(stmt);
				stmt = null;

				if (res != null)
					res.close();
				res = null;
			} // End While registryObjectsIDs

			// Recursion stops at the first level that finds no children.
			if (xfrm_apnd_List.size() > 0) {

				this.setExtrinsicObjectDeprecatedAndChilds(null, selectDBconn, modifyDBconn, xfrm_apnd_List);

			}

		} catch (Exception e) {

			// Errors are logged and rethrown; the finally block still closes any statement or
			// result set left open by the failing iteration.
			ident.getStl().error(e);
			throw e;

		} finally {

			if (stmt != null)
				ident.closeStatement(stmt);
			stmt = null;

			if (res != null)
				res.close();
			res = null;
		}

	}
	
	
	/**
	 * Description
	 * Return the Ids of all ExtrinsicObjects sharing the lid of the
	 * given ExtrinsicObject Id
	 */
	private Vector<String> _getExtrinsicObjectIDsWithChildIDByLid(String idNotLID, IdentC ident) throws Exception {

		// The subquery resolves the lid of the given id, so the result holds the given id itself
		// plus every other row with that lid, in the order the query returns them. An unknown id
		// yields an empty Vector.
		String sql = "select id from extrinsicObject where lid = (select lid  from extrinsicObject where id = ? )";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "ExtrinsicObject", new String[] { "id" }, new String[] {

		idNotLID });
		Vector<String> idsV = new Vector<String>();

		// Each row map is keyed by the requested column name "id".
		Enumeration<HashMap<String, String>> en = v.elements();
		while (en.hasMoreElements()) {

			HashMap<String, String> res = en.nextElement();
			String id = res.get("id");
			idsV.addElement(id);
		}

		return idsV;
	}
	/**
	 * Description
	 * Return the Status of the ExtrinsicObject which Id is given
	 */
	private String _getExtrinsicObjectStatusWithID(String id, IdentC ident) throws Exception {
	
		// Exactly one matching row is required. No row (or a null result) and more than one row
		// both raise XDSException with code XDSRegistryMetadataError.
		String sql = "select status from ExtrinsicObject where id = ? ";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "ExtrinsicObject", new String[] { "status" }, new String[] { id });
		if (v == null || v.size() == 0)
			throw new XDSException("Can't find ExtrinsicObject with id:" + id, "XDSRegistryMetadataError");
		if (v.size() != 1)
			throw new XDSException("Found more than one ExtrinsicObject with id:" + id, "XDSRegistryMetadataError");
	
		HashMap<String, String> res = v.elementAt(0);
		String value = res.get("status");
	
		return value;
	}
	/**
	 * Returns false, with no checks or changes, when the object has no lid or its lid equals its
	 * id, since such an object replaces no earlier version. Otherwise the steps run in this order:
	 * the unique id must match the one stored for the lid object; the associations in al must
	 * carry PreviousVersion and SubmissionSetStatus slots for this id; and PreviousVersion must
	 * equal the highest stored version. Only then is the next version name written, and
	 * propagation runs last, adding associations to objs.
	 */
	public boolean checkExtrinsicObjectVersion(ExtrinsicObject exObj, List al, RegistryObjectListType objs, IdentC ident) throws Exception {
	
		String id = exObj.getId();
		String lid = exObj.getLid();
	
		if (lid == null || lid.length() == 0 || id.equals(lid))
			return false;
	
		this._checkDocUniqueID(exObj, ident);
	
		String slotPreviousVersion = this._getSlotPreviousVersion(al, id, true);
		String newVersion = this._calculateDocVersion(lid, slotPreviousVersion, ident);
	
		// A missing VersionInfo is created from the binding factory; any comment on it is cleared
		// and its version name replaced by the computed value.
		VersionInfoType versioninfotype = exObj.getVersionInfo();
		BindingUtility bu = BindingUtility.getInstance();
		if (versioninfotype == null)
			versioninfotype = bu.rimFac.createVersionInfoType();
	
		versioninfotype.setComment(null);
		versioninfotype.setVersionName(newVersion);
	
		exObj.setVersionInfo(versioninfotype);
	
		// Check if Assoc Propagation is turn on or off (default is on)
		if (this._isAssocPropagation(al, id)) {
	
			// Folder memberships are copied first, then the XFRM, APND, RPLC and XFRM_RPLC
			// associations of the old document. Both steps take the old document to be the
			// Approved object with the same lid.
			this.handlFolderToUpdateDoc(lid, id, ident, objs);
			this.handlAssocsToFromOldDoc(lid, id, ident, objs);
	
		}
	
		return true;
	
	}
	/**
	 * 	
	 * <Slot name="AssociationPropagation">
	 * <ValueList>
	 * <Value>yes|no</Value>
	 * </ValueList>
	 * </Slot>
	 *
	 */
	private boolean _isAssocPropagation(List al, String searchTargetid) throws Exception {

		// Scans only associations whose target is searchTargetid. Across all of them at most one
		// AssociationPropagation slot may exist, and it must hold exactly one non-blank value. The
		// trimmed value is compared ignoring case: absent or "yes" gives true, "no" gives false,
		// and anything else throws. Example: a single slot value " No " trims to "No" and returns
		// false.
		XdsUtil xdsutil = new XdsUtil();
		String slotAssocPropagation = null;
		Vector<Association> assocV = xdsutil.getAssociation(al);
		Iterator<Association> iterator = assocV.iterator();
		while (iterator.hasNext()) {

			Association obj = iterator.next();

			String targetid = obj.getTargetObject();
			// Every association in the list must have a target, even ones unrelated to
			// searchTargetid, or the whole scan aborts.
			if (targetid == null || targetid.length() == 0)
				throw new Exception("Missing TargetID for Assoc:" + obj.getId());

			// Found Assoc for our given targetID
			if (targetid.equals(searchTargetid)) {

				List l = obj.getSlot();

				if (l == null)
					continue;
				Iterator it = l.iterator();
				while (it.hasNext()) {

					Slot sl = (Slot) it.next();
					String name = sl.getName();

					// Found AssociationPropagation
					if ("AssociationPropagation".equals(name)) {

						ValueListType vlist = sl.getValueList();
						List valueList = vlist.getValue();
						int vcnt = valueList.size();
						// Checked before the loop, so the loop below runs exactly once per slot.
						if (vcnt != 1)
							throw new Exception("_isAssocPropagation: Found " + name + "-Slot with no or more than one value !(associd:" + obj.getId() + ")");

						for (int ii = 0; ii < vcnt; ii++) {

							Value vValueListTypeItem = (Value) valueList.get(ii);
							String status = vValueListTypeItem.getValue();

							// A second slot, on the same or another association for this target,
							// is rejected here.
							if (slotAssocPropagation != null)
								throw new Exception("_isAssocPropagation: Assoc containing Slot 'AssociationPropagation' already found for Target (id:" + searchTargetid + ")");
							if (status == null || status.trim().length() == 0)
								throw new Exception("_isAssocPropagation: found Assoc containing Slot 'AssociationPropagation' without any Value (value:" + status + ", target:" + searchTargetid + ")");

							slotAssocPropagation = status.trim();
						}

					}
				}
			}
		}

		if (slotAssocPropagation == null || slotAssocPropagation.length() == 0)
			return true;
		if (!"no".equalsIgnoreCase(slotAssocPropagation) && !"yes".equalsIgnoreCase(slotAssocPropagation))
			throw new Exception("AssociationPropagation must have an 'yes' or 'no' value!");
		if ("no".equalsIgnoreCase(slotAssocPropagation))
			return false;
		if ("yes".equalsIgnoreCase(slotAssocPropagation))
			return true;

		return true;

	}
	/**
	 * Description
	 * Determine the slot previous version value from the list of Association. 
	 * Search the slots of the Associations targeting the given id
	 */
	private String _getSlotPreviousVersion(List al, String searchTargetid, boolean checkSubmissionSetStatus) throws Exception {
	
		// Uses the same scan as _isAssocPropagation to collect the PreviousVersion and
		// SubmissionSetStatus slots of associations targeting searchTargetid. Each slot may appear
		// once with one non-blank value, and duplicates throw. A missing PreviousVersion throws,
		// so the trimmed result is never null or empty. SubmissionSetStatus is only required when
		// checkSubmissionSetStatus is true (documents pass true, folders false), and its value is
		// not returned.
		XdsUtil xdsutil = new XdsUtil();
		String slotPreviousVersion = null;
		String SubmissionSetStatus = null;
		Vector<Association> assocV = xdsutil.getAssociation(al);
		Iterator<Association> iterator = assocV.iterator();
		while (iterator.hasNext()) {
	
			Association obj = iterator.next();
	
			String targetid = obj.getTargetObject();
			if (targetid == null || targetid.length() == 0)
				throw new Exception("Missing TargetID for Assoc:" + obj.getId());
	
			// Found Assoc for our given targetID
			if (targetid.equals(searchTargetid)) {
	
				List l = obj.getSlot();
	
				if (l == null)
					continue;
				Iterator it = l.iterator();
				while (it.hasNext()) {
	
					Slot sl = (Slot) it.next();
					String name = sl.getName();
	
					// Found PreviousVersion
					if ("PreviousVersion".equals(name)) {
	
						ValueListType vlist = sl.getValueList();
						List valueList = vlist.getValue();
						int vcnt = valueList.size();
						if (vcnt != 1)
							throw new Exception("_getSlotPreviousVersion: Found " + name + "-Slot with no or more than one value !(associd:" + obj.getId() + ")");
	
						for (int ii = 0; ii < vcnt; ii++) {
	
							Value vValueListTypeItem = (Value) valueList.get(ii);
							String status = vValueListTypeItem.getValue();
	
							if (slotPreviousVersion != null)
								throw new Exception("Assoc containing Slot 'PreviousVersion' already found for Target (id:" + searchTargetid + ")");
							if (status == null || status.trim().length() == 0)
								throw new Exception("found Assoc containing Slot 'PreviousVersion' without any Value (value:" + status + ", target:" + searchTargetid + ")");
	
							slotPreviousVersion = status.trim();
						}
	
					} else if ("SubmissionSetStatus".equals(name)) {
	
						ValueListType vlist = sl.getValueList();
						List valueList = vlist.getValue();
						int vcnt = valueList.size();
						if (vcnt != 1)
							throw new Exception("_getSlotPreviousVersion: Found " + name + "-Slot with no or more than one value !(associd:" + obj.getId() + ")");
	
						for (int ii = 0; ii < vcnt; ii++) {
	
							Value vValueListTypeItem = (Value) valueList.get(ii);
							String status = vValueListTypeItem.getValue();
	
							if (SubmissionSetStatus != null)
								throw new Exception("Assoc containing Slot 'SubmissionSetStatus' already found for Target (id:" + searchTargetid + ")");
							if (status == null || status.trim().length() == 0)
								throw new Exception("found Assoc containing Slot 'SubmissionSetStatus' without any Value (value:" + status + ", target:" + searchTargetid + ")");
	
							SubmissionSetStatus = status.trim();
						}
	
					}
	
				} // End While
			}

		}

		if (slotPreviousVersion == null || slotPreviousVersion.length() == 0)
			throw new Exception("_getSlotPreviousVersion: Missing Assoc containing Slot 'PreviousVersion' !");
		// Folders pass false here, so their updates need no SubmissionSetStatus slot.
		if (checkSubmissionSetStatus && (SubmissionSetStatus == null || SubmissionSetStatus.length() == 0))
			throw new Exception("_getSlotPreviousVersion: Missing Assoc containing Slot 'SubmissionSetStatus' !");

		return slotPreviousVersion;
	}
	/**
	 * Follows the same flow as checkExtrinsicObjectVersion for a folder. It returns false when lid
	 * is missing or equals id. Otherwise it checks the unique id, looks up PreviousVersion without
	 * requiring SubmissionSetStatus, and bases the version name on how many folders share the lid.
	 */
	public boolean checkFolderVersion(RegistryPackage rpObj, List al, RegistryObjectListType objs, IdentC ident) throws Exception {
	
		String id = rpObj.getId();
		String lid = rpObj.getLid();
	
		if (lid == null || lid.length() == 0 || id.equals(lid))
			return false;
	
		this._checkFolderUniqueID(rpObj, ident);
	
		String slotPreviousVersion = this._getSlotPreviousVersion(al, id, false);
		String newVersion = this._calculateFolderVersion(lid, slotPreviousVersion, ident);
	
		VersionInfoType versioninfotype = rpObj.getVersionInfo();
		BindingUtility bu = BindingUtility.getInstance();
		if (versioninfotype == null)
			versioninfotype = bu.rimFac.createVersionInfoType();
	
		versioninfotype.setComment(null);
		versioninfotype.setVersionName(newVersion);
	
		rpObj.setVersionInfo(versioninfotype);
	
		// Check if Assoc Propagation is turn on or off (default is on)
		if (this._isAssocPropagation(al, id)) {
	
			// The folder's patient id is read under the given identification scheme and passed on
			// to the membership copy.
			String folderPatID = new XdsUtil().getPatientID(rpObj, "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a");
			this.handlDocsToUpdateFolder(lid, id, ident, objs, folderPatID);
	
		}
	
		return true;
	
	}
	
	
	
	/**
	 * Compares the patient id of the submitted document with the first stored ExternalIdentifier
	 * value of the lid object under any of three schemes. No row throws, and a different value
	 * throws XDSRegistryMetadataError. If several rows match, only the first one returned is
	 * compared.
	 */
	private void _checkSamePatientID(ExtrinsicObject exObj, IdentC ident) throws Exception {

		// PatientID sent in the update message
		String patid = new XdsUtil().getPatientID(exObj);
		String lid = exObj.getLid();

		// Get extrinsic PID
		String sql = "select value from ExternalIdentifier where registryObject = ? and (identificationScheme = ? or identificationScheme = ? or identificationScheme = ? )";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "ExternalIdentifier", new String[] { "value" }, new String[] { lid, "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a" });
		if (v == null || v.size() == 0)
			throw new XDSException("Can't find old ExtrinsicObject.PatientID:" + lid, "XDSRegistryMetadataError");

		HashMap<String, String> res = v.elementAt(0);
		String oldPatId = res.get("value");
		if (!oldPatId.equals(patid))
			throw new XDSException("It's not allowed to update ExtrinsicObject.PatientID, (ex.id=" + lid + ")", "XDSRegistryMetadataError");
	}
	/**
	 * Rejects a folder whose uniqueId already appears anywhere in the registry as an
	 * ExternalIdentifier value under the scheme also used by _checkFolderUniqueID, with code
	 * XDSDuplicateUniqueIdInRegistry. Zero matching rows passes.
	 */
	public void checkFolderUniqueIDExists(RegistryPackage rpObj, IdentC ident) throws Exception {

		String folduniqueid = new XdsUtil().getFolderUniqueID(rpObj);
		String sql = "select ExternalIdentifier.value from ExternalIdentifier where ExternalIdentifier.identificationScheme = ? and ExternalIdentifier.value = ? ";
		Vector v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "ExternalIdentifier", new String[] { "value" }, new String[] { "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a", folduniqueid });
		if (v.size() > 0)
			throw new XDSException("Duplicate XDSFolder.uniqueId found !(" + folduniqueid + ")", "XDSDuplicateUniqueIdInRegistry");
	}

	/**
	 * The stored uniqueId is read from the row whose registryObject is the lid, that is, the
	 * object the lid names; a new version must repeat it exactly. The checks run in order (missing
	 * submitted value, missing stored value, then mismatch), and each raises XDSException with
	 * code XDSMetadataUpdateError.
	 */
	private void _checkDocUniqueID(ExtrinsicObject exObj, IdentC ident) throws Exception {

		String exdocuniqueid = null;
		String docuniqueid = new XdsUtil().getUniqueID(exObj);
		String lid = exObj.getLid();

		// Get extrinsic DocUniqueID
		String sql = "select value from ExternalIdentifier where registryObject = ? and identificationScheme = ? ";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "ExternalIdentifier", new String[] { "value" }, new String[] { lid, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab" });
		if (v.size() > 0) {

			HashMap<String, String> res = v.elementAt(0);
			exdocuniqueid = res.get("value");
		}

		if (docuniqueid == null || docuniqueid.length() == 0)
			throw new XDSException("Missing uniqueId for ExtrinsicObject (" + exObj.getId() + ") !", "XDSMetadataUpdateError");
		if (exdocuniqueid == null || exdocuniqueid.length() == 0)
			throw new XDSException("Can't find uniqueId for existing ExtrinsicObject (" + lid + ")!", "XDSMetadataUpdateError");
		if (!docuniqueid.equals(exdocuniqueid))
			throw new XDSException("UniqueId missmatch: ExtrinsicObject.UniqueId (" + docuniqueid + ") <> existing ExtrinsicObject.UniqueId (" + exdocuniqueid + ")!", "XDSMetadataUpdateError");

	}
	/**
	 * Folder counterpart of _checkDocUniqueID, with the same order of checks but error code
	 * XDSRegistryMetadataError.
	 */
	private void _checkFolderUniqueID(RegistryPackage rpObj, IdentC ident) throws Exception {

		String exfolduniqueid = null;
		String folduniqueid = new XdsUtil().getFolderUniqueID(rpObj);
		String lid = rpObj.getLid();

		// Get existing FolderUniqueID
		String sql = "select value from ExternalIdentifier where registryObject = ? and identificationScheme = ? ";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "ExternalIdentifier", new String[] { "value" }, new String[] { lid, "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a" });
		if (v.size() > 0) {

			HashMap<String, String> res = v.elementAt(0);
			exfolduniqueid = res.get("value");
		}

		if (folduniqueid == null || folduniqueid.length() == 0)
			throw new XDSException("Missing uniqueId for Folder (" + rpObj.getId() + ") !", "XDSRegistryMetadataError");
		if (exfolduniqueid == null || exfolduniqueid.length() == 0)
			throw new XDSException("Can't find uniqueId for existing Folder (" + lid + ")!", "XDSRegistryMetadataError");
		if (!exfolduniqueid.equals(folduniqueid))
			throw new XDSException("UniqueId missmatch: Folder.UniqueId (" + folduniqueid + ") <> existing Folder.UniqueId (" + exfolduniqueid + ")!", "XDSRegistryMetadataError");

	}

	/**
	 * Returns whether the submission set's patient id equals the patient id stored for docid under
	 * one identification scheme. The object must be a RegistryPackage. A missing patient id on
	 * either side throws rather than returning false, and only the first stored row is compared.
	 */
	private boolean _equalsSubPatidAgainstDocPatid(Object o, String docid, IdentC ident) throws Exception {

		if (!(o instanceof RegistryPackage)) {
			throw new XDSException("UpdateReason Association sourceObject is not an RegistryPackage.", "XDSRegistryMetadataError");
		}
		RegistryPackage rp = (RegistryPackage) o;
		String subPatID = new XdsUtil().getPatientID(rp, null);

		String docpatid = null;
		String sql = "select value from ExternalIdentifier where registryObject = ? and identificationScheme = ? ";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "ExternalIdentifier", new String[] { "value" }, new String[] { docid, "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427" });
		if (v.size() > 0) {

			HashMap<String, String> res = v.elementAt(0);
			docpatid = res.get("value");
		}

		if (subPatID == null || subPatID.length() == 0)
			throw new XDSException("Missing PatientID for SubmissionSet (" + rp.getId() + ") !", "XDSRegistryMetadataError");
		if (docpatid == null || docpatid.length() == 0)
			throw new XDSException("Can't find PatientID for existing ExtrinsicObject (" + docid + ")!", "XDSRegistryMetadataError");

		ident.getStl().debug("subPatID:" + subPatID + " docpatid:" + docpatid);
		if (!subPatID.equals(docpatid))
			return false;

		return true;
	}
	/**
	 * Passes the folder's stored versionname as the expected previous version, so this throws
	 * unless that name equals the number of RegistryPackage rows sharing its lid. Example: three
	 * rows share the lid; if the row for id says "3" the check passes, and if it says "2" it
	 * raises XDSMetadataVersionError. When several rows match id, the last row's values are used.
	 */
	public void checkIfHighestVersionedRegistryPackage(String id, IdentC ident) throws Exception {

		String sql = "select lid,versionname from RegistryPackage where id = ? ";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "RegistryPackage", new String[] { "lid", "versionname" }, new String[] { id });

		String lid = null;
		String version = null;
		Enumeration<HashMap<String, String>> en = v.elements();
		while (en.hasMoreElements()) {

			HashMap<String, String> res = en.nextElement();
			lid = res.get("lid");
			version = res.get("versionname");

		}
		this._calculateFolderVersion(lid, version, ident);
	}

	/**
	 * Document counterpart: the stored versionname must equal the highest integer versionname
	 * among ExtrinsicObject rows with the same lid, or XDSMetadataVersionError is thrown. The
	 * computed next version is discarded.
	 */
	public void checkIfHighestVersionedDocument(String id, IdentC ident) throws Exception {

		String sql = "select lid,versionname from ExtrinsicObject where id = ? ";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "ExtrinsicObject", new String[] { "lid", "versionname" }, new String[] { id });

		String lid = null;
		String version = null;
		Enumeration<HashMap<String, String>> en = v.elements();
		while (en.hasMoreElements()) {

			HashMap<String, String> res = en.nextElement();
			lid = res.get("lid");
			version = res.get("versionname");

		}
		this._calculateDocVersion(lid, version, ident);

	}
	/**
	 * Description
	 * 
	 * Make sure the slot PreviousVersion match the existing last document Version name
	 * @param lid
	 * @param slotPreviousVersion
	 * @param ident
	 * @return String NewVersion
	 * @throws Exception
	 */
	private String _calculateDocVersionNEW(String lid, String slotPreviousVersion, IdentC ident) throws Exception {

		// Takes the current version as the largest versionname that parses as an int among rows
		// with this lid. Empty names only log a warning and unparsable names only log an error;
		// both count as 0. The next version is that maximum plus one, and slotPreviousVersion,
		// which must not be null, must equal the maximum as a decimal string. Example: names "1",
		// "2" and "x" give a maximum of 2, so PreviousVersion "2" yields "3", while "1" throws
		// XDSMetadataVersionError.
		String sql = "select versionname, id from ExtrinsicObject where lid = ?";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "ExtrinsicObject", new String[] { "versionname", "id" }, new String[] { lid });
		if (v == null || v.size() == 0)
			throw new XDSException("VersionError: Can't find ExtrinsicObject with Lid (" + lid + ")", "XDSRegistryMetadataError");

		int maxVersion = 0;
		Enumeration<HashMap<String, String>> en = v.elements();
		while (en.hasMoreElements()) {

			HashMap<String, String> res = en.nextElement();
			String version = res.get("versionname");
			String id = res.get("id");

			// Reset for each row, so the info log shows 0 for a name that failed to parse.
			int veri = 0;
			if (version == null || version.trim().length() == 0) {

				ident.getStl().warn("VersionName for id [" + id + "] is null or empty.");
				
			} else {

				try {
					veri = Integer.parseInt(version);
					if (veri > maxVersion)
						maxVersion = veri;
				} catch (Exception e) {

					ident.getStl().error("Can't convert versionname [" + version + "] for ExtrinsicObject.id [" + id + "] to integer.");

				}
				ident.getStl().info("_calculateDocVersionNEW: id [" + id + "] versionname [" + version + "] versionAsInt [" + veri + "]");
			}

		}
		String newVersion = "" + (maxVersion + 1);

		if (!slotPreviousVersion.equals("" + maxVersion))
			throw new XDSException("PreviousVersion missmatch ! DocumentLId:" + lid + " slotPreviousVersion:" + slotPreviousVersion + " act.Version:" + maxVersion, "XDSMetadataVersionError");

		return newVersion;
	}

	/**
	 * The document version calculation used by checkExtrinsicObjectVersion and
	 * checkIfHighestVersionedDocument, based on the highest stored integer version.
	 */
	private String _calculateDocVersion(String lid, String slotPreviousVersion, IdentC ident) throws Exception {
		return this._calculateDocVersionNEW(lid, slotPreviousVersion, ident);
	}

	/**
	 * Derives the version from the number of rows sharing the lid rather than from their stored
	 * names. With 3 rows, PreviousVersion must be "3" and the result is "4".
	 */
	private String _calculateDocVersionOLD(String lid, String slotPreviousVersion, IdentC ident) throws Exception {

		String sql = "select id from ExtrinsicObject where lid = ?";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "ExtrinsicObject", new String[] { "id" }, new String[] { lid });
		if (v == null || v.size() == 0)
			throw new XDSException("VersionError: Can't find ExtrinsicObject with Lid (" + lid + ")", "XDSRegistryMetadataError");

		String newVersion = "" + (v.size() + 1);
		if (!slotPreviousVersion.equals("" + v.size()))
			throw new XDSException("PreviousVersion missmatch ! DocumentLId:" + lid + " slotPreviousVersion:" + slotPreviousVersion + " act.Version:" + v.size(), "XDSMetadataVersionError");

		return newVersion;
	}

	/**
	 * Folder versions are counted, not read: with n RegistryPackage rows for the lid,
	 * PreviousVersion must be n as a string and the result is n+1. Example: 2 rows and
	 * PreviousVersion "2" give "3". No rows throws XDSRegistryMetadataError.
	 */
	private String _calculateFolderVersion(String lid, String slotPreviousVersion, IdentC ident) throws Exception {

		String sql = "select id from RegistryPackage where lid = ? ";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "RegistryPackage", new String[] { "id" }, new String[] { lid });
		if (v == null || v.size() == 0)
			throw new XDSException("VersionError: Can't find RegistryPackage with Lid (" + lid + ")", "XDSRegistryMetadataError");

		String newVersion = "" + (v.size() + 1);
		if (!slotPreviousVersion.equals("" + v.size()))
			throw new XDSException("PreviousVersion missmatch ! FolderLId:" + lid + " slotPreviousVersion:" + slotPreviousVersion + " act.Version:" + v.size(), "XDSMetadataVersionError");

		return newVersion;
	}

	/**
	 * Copies folder membership onto a new folder version using three queries. The first finds
	 * Approved packages with this lid carrying the given classification. The second finds the
	 * targets of their associations with empty, null or Approved status, and the third keeps those
	 * targets that are Approved ExtrinsicObjects with an ExternalIdentifier under one scheme. Any
	 * query that returns nothing ends the method quietly. For each remaining document, a HasMember
	 * association is added from newFolderID to the document, plus a HasMember association from the
	 * submission set to that new association.
	 */
	public void handlDocsToUpdateFolder(String folderlid, String newFolderID, IdentC ident, RegistryObjectListType objs, String folderPatID) throws Exception {

		// Select all approved Folders with the given lid
		String sql = "select rp.id from RegistryPackage rp, Classification cla where rp.lid = ? and ( rp.status = ? )  and cla.classifiedObject = rp.id and cla.classificationNode = ? ";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "RegistryPackage", new String[] { "id" }, new String[] { folderlid, "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2" });
		if (v.size() == 0)
			// No folder to recreate ... next !
			return;

		// Builds one placeholder per folder, joined by "or", while tmp collects the bind values in
		// the same order. Example: folders f1 and f2 give " sourceObject = ?  or  sourceObject = ?
		// " with binds f1 and f2.
		StringBuffer sb = new StringBuffer();
		Vector<String> tmp = new Vector<String>();
		Enumeration<HashMap<String, String>> en = v.elements();
		while (en.hasMoreElements()) {

			HashMap<String, String> res = en.nextElement();
			String fid = res.get("id");
			tmp.addElement(fid);
			sb.append(" sourceObject = ? ");
			if (en.hasMoreElements())
				sb.append(" or ");
		}

		// Select all related docs from previous related folder
		sql = "Select targetObject from Association where (" + sb.toString() + ") and  (status = ? or status is null or status = ? )";
		// The two status values are appended after the folder ids to match the trailing
		// placeholders of the SQL.
		tmp.addElement("");
		tmp.addElement("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "Association", new String[] { "targetObject" }, this._getAsArray(tmp));
		if (v.size() == 0)
			// Something goes wrong .. no docs found which can be updated . next !
			return;

		StringBuffer sbid = new StringBuffer();
		// Reset so the bind list holds only the target ids, followed by the two values of the next
		// query.
		tmp = new Vector<String>();
		en = v.elements();
		while (en.hasMoreElements()) {

			HashMap<String, String> res = en.nextElement();
			String fid = res.get("targetObject");
			tmp.addElement(fid);
			sbid.append(" doc.id = ? ");
			if (en.hasMoreElements())
				sbid.append("or");
		}
		// The join with ExtrinsicObject keeps only association targets that are documents with the
		// required identifier.
		sql = "select doc.id from ExtrinsicObject doc,  externalidentifier exiden where (" + sbid.toString() + ") and doc.status = ? and doc.id = exiden.registryobject and  exiden.identificationscheme = ? ";
		tmp.addElement("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		tmp.addElement("urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427");
		v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "ExtrinsicObject", new String[] { "id" }, this._getAsArray(tmp));
		if (v.size() == 0)
			// Something goes wrong .. no related docs found to recreate the Folder Association
			return;

		RegistryPackage submission = null;

		// Get the new Submission set from the submitted objects
		List al = BindingUtility.getInstance().getRegistryObjectList(objs);
		int size = al.size();
		for (int i = 0; i < size; i++) {

			Object o = al.get(i);
			if (o instanceof RegistryPackage) {

				RegistryPackage rp = (RegistryPackage) o;
				rp.getObjectType();
				if (new XdsUtil().isSubmissionSet(rp)) {

					if (submission != null)
						throw new XDSException("Found more than one SubmissionSet for one submit !", "XDSRegistryMetadataError");
					submission = rp;
				}
			}
		}

		if (submission == null)
			throw new XDSException("Can't find SubmissionSet for creating new assoc !", "XDSRegistryMetadataError");

		BindingUtility bu = BindingUtility.getInstance();
		UUIDUtility util = UUIDUtility.getInstance();

		en = v.elements();
		while (en.hasMoreElements()) {

			HashMap<String, String> res = en.nextElement();
			String docid = res.get("id");

			// Create new Assoc between Folder and Docs
			ident.getStl().debug("Create new Folder/Doc Association for docID:" + docid);
			// Every generated association gets a fresh id, Approved status and the submission
			// set's home. It is added directly to the submitted list, so it is stored along with
			// the submission.
			Association ass = bu.rimFac.createAssociation();
			String assid = util.createId();
			ass.setId(assid);
			ass.setAssociationType("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember");
			ass.setSourceObject(newFolderID);
			ass.setTargetObject(docid);
			ass.setStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
			ass.setHome(submission.getHome());
			objs.getIdentifiable().add(ass);

			// Create new Assoc between SubSet and new created Assoc
			Association ass1 = bu.rimFac.createAssociation();
			String assid1 = util.createId();
			ass1.setId(assid1);
			ident.getStl().debug("Create new Association [" + assid1 + "] source = sub [" + submission.getId() + "] and new created Folder/Doc assoc [" + assid + "]");
			ass1.setAssociationType("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember");
			ass1.setSourceObject(submission.getId());
			ass1.setTargetObject(assid);
			ass1.setStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
			ass1.setHome(submission.getHome());
			objs.getIdentifiable().add(ass1);
		}

	}

	/**
	 * Used when the old document id is already known, skipping the lid lookup that
	 * handlFolderToUpdateDoc performs.
	 */
	public void handlFolderToReplacedDoc(String oldDocID, String newDocID, IdentC ident, RegistryObjectListType objs) throws Exception {

		this._handlFolderToOldDocAssoc(oldDocID, newDocID, ident, objs);
	}

	/**
	 * Treats the Approved ExtrinsicObject with this lid as the old document. If none exists
	 * nothing is added, and if several exist the first row returned is used.
	 */
	public void handlFolderToUpdateDoc(String lid, String newDocID, IdentC ident, RegistryObjectListType objs) throws Exception {

		// Select Old Doc
		String sql = "select id from ExtrinsicObject where lid = ? and  status = ? ";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "ExtrinsicObject", new String[] { "id" }, new String[] { lid, "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" });
		if (v.size() == 0)
			// No old doc found
			// Something goes wrong;
			return;

		HashMap<String, String> res = v.elementAt(0);
		String oldDocID = res.get("id");

		this._handlFolderToOldDocAssoc(oldDocID, newDocID, ident, objs);

	}
	/**
	 * Performs the same old-document lookup as handlFolderToUpdateDoc, then copies
	 * document-to-document associations instead of folder memberships.
	 */
	public void handlAssocsToFromOldDoc(String lid, String newDocID, IdentC ident, RegistryObjectListType objs) throws Exception {

		// Select Old Doc
		String sql = "select id from ExtrinsicObject where lid = ? and  status = ? ";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "ExtrinsicObject", new String[] { "id" }, new String[] { lid, "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" });
		if (v.size() == 0)
			// No old doc found
			// Something goes wrong;
			return;

		HashMap<String, String> res = v.elementAt(0);
		String oldDocID = res.get("id");
		this._handlAssocsToFromOldDoc(oldDocID, newDocID, ident, objs);

	}
	/**
	 * Finds the distinct sources of associations targeting the old document and keeps those that
	 * are Approved RegistryPackages with the given classification. For each, it appends a
	 * HasMember association from that folder to newDocID, plus a HasMember association from the
	 * submission set to it. Each matched folder's last update time is changed in the registry
	 * right away through XDSRegistry, separately from storing the submitted list.
	 */
	private void _handlFolderToOldDocAssoc(String oldDocID, String newDocID, IdentC ident, RegistryObjectListType objs) throws Exception {

		// Select Folder from old Doc assoc
		String sql = "Select distinct(sourceObject) from Association where targetObject = ? and  (status = ? or status is null or status = ? ) ";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "Association", new String[] { "sourceObject" }, new String[] { oldDocID, "", "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" });
		if (v.size() == 0)
			// No folder was found from old doc . next !
			return;

		// The placeholder list and bind values are built in parallel; the classification node and
		// status are appended afterwards to fill the last two placeholders.
		StringBuffer sb = new StringBuffer();
		Vector<String> tmp = new Vector<String>();
		Enumeration<HashMap<String, String>> en = v.elements();
		while (en.hasMoreElements()) {

			HashMap<String, String> res = en.nextElement();
			String fid = res.get("sourceObject");
			tmp.addElement(fid);
			sb.append(" rp.id = ? ");
			if (en.hasMoreElements())
				sb.append("or");
		}

		// Select all related folders from related doc
		sql = "select rp.id from RegistryPackage rp, Classification cla where (" + sb.toString() + ")  and cla.classifiedObject = rp.id and cla.classificationNode = ? and  rp.status = ? ";
		tmp.addElement("urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2");
		tmp.addElement("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "RegistryPackage", new String[] { "id" }, this._getAsArray(tmp));
		if (v.size() == 0)
			// Something goes wrong .. no folder found for new assoc . next !
			return;

		RegistryPackage submission = null;

		// Get the new Submission set from the submitted objects
		List al = BindingUtility.getInstance().getRegistryObjectList(objs);
		int size = al.size();
		for (int i = 0; i < size; i++) {

			Object o = al.get(i);
			if (o instanceof RegistryPackage) {

				RegistryPackage rp = (RegistryPackage) o;
				rp.getObjectType();
				if (new XdsUtil().isSubmissionSet(rp)) {

					if (submission != null)
						throw new XDSException("Found more than one SubmissionSet for one submit !", "XDSRegistryMetadataError");
					submission = rp;
				}
			}

		}
		if (submission == null)
			throw new XDSException("Can't find SubmissionSet for creating new assoc !", "XDSRegistryMetadataError");

		BindingUtility bu = BindingUtility.getInstance();
		UUIDUtility util = UUIDUtility.getInstance();

		en = v.elements();
		while (en.hasMoreElements()) {

			HashMap<String, String> res = en.nextElement();
			String fid = res.get("id");

			// Create new Assoc between Folder and Doc
			ident.getStl().debug("Create new Folder Association with folderID:" + fid);
			Association ass = bu.rimFac.createAssociation();
			String assid = util.createId();
			ass.setId(assid);
			ass.setAssociationType("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember");
			ass.setSourceObject(fid);
			ass.setTargetObject(newDocID);
			ass.setStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
			ass.setHome(submission.getHome());
			objs.getIdentifiable().add(ass);

			// Create new Assoc between SubSet and new created Assoc
			ident.getStl().debug("Create new Association with new sub:" + submission.getId() + " and new assoc:" + assid);
			Association ass1 = bu.rimFac.createAssociation();
			String assid1 = util.createId();
			ass1.setId(assid1);
			ass1.setAssociationType("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember");
			ass1.setSourceObject(submission.getId());
			ass1.setTargetObject(assid);
			ass1.setStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
			ass1.setHome(submission.getHome());
			objs.getIdentifiable().add(ass1);

			// Update lastUpdateTime
			new XDSRegistry().updateFolderLastUpdateTime(fid, ident);
		}

	}

	/**
	 * Copies the collection into a String array in iteration order, so bind values keep the order
	 * in which their placeholders were built.
	 */
	private String[] _getAsArray(Collection<String> c) {

		String[] tmp = new String[c.size()];
		return c.toArray(tmp);

	}

	/**
	 * Copies XFRM, APND, RPLC and XFRM_RPLC associations with empty, null or Approved status, in
	 * either direction of the old document, onto the new document, keeping each type. The end
	 * equal to oldDocID is replaced by newDocID, and the other end's stored patient id must match
	 * the submission set's. Otherwise XDSPatientIDReconciliationError is thrown, with a message
	 * asking for AssociationPropagation to be set to no. Example: a stored RPLC from old to X
	 * becomes an RPLC from new to X once X's patient id is checked.
	 */
	private void _handlAssocsToFromOldDoc(String oldDocID, String newDocID, IdentC ident, RegistryObjectListType objs) throws Exception {

		// Select all related doc assoc
		String sql = "Select sourceObject, targetObject,associationType from Association where  (targetObject = ? or sourceObject = ? ) and  (status = ? or status is null or status = ? ) and  associationType in ( ? , ? , ?, ?)";
		Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "Association", new String[] { "sourceObject", "targetObject", "associationType" }, new String[] { oldDocID, oldDocID, "", "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", "urn:ihe:iti:2007:AssociationType:XFRM", "urn:ihe:iti:2007:AssociationType:APND", "urn:ihe:iti:2007:AssociationType:XFRM_RPLC", "urn:ihe:iti:2007:AssociationType:RPLC" });
		if (v.size() == 0)
			// No related Doc were found .. next !
			return;

		RegistryPackage submission = null;

		// Get the new Submission set from the submitted objects
		List al = BindingUtility.getInstance().getRegistryObjectList(objs);
		int size = al.size();
		for (int i = 0; i < size; i++) {

			Object o = al.get(i);
			if (o instanceof RegistryPackage) {

				RegistryPackage rp = (RegistryPackage) o;
				rp.getObjectType();
				if (new XdsUtil().isSubmissionSet(rp)) {

					if (submission != null)
						throw new XDSException("Found more than one SubmissionSet for one submit !", "XDSRegistryMetadataError");
					submission = rp;
				}
			}

		}
		if (submission == null)
			throw new XDSException("Can't find SubmissionSet for creating new assoc !", "XDSRegistryMetadataError");

		BindingUtility bu = BindingUtility.getInstance();
		UUIDUtility util = UUIDUtility.getInstance();

		Enumeration<HashMap<String, String>> en = v.elements();
		while (en.hasMoreElements()) {

			HashMap<String, String> res = en.nextElement();
			String sid = res.get("sourceObject");
			String tid = res.get("targetObject");
			String type = res.get("associationType");

			// Assoc between Doc and Doc
			if (oldDocID.equals(sid)) {
				sid = newDocID;
				if (!this._equalsSubPatidAgainstDocPatid(submission, tid, ident)) {
					throw new XDSException("1) Set AssociationPropagation to  'NO' -> reason is PatientID missmatch: Can't recreate Assoc (s:" + sid + " t:" + tid + " type:" + type + ").", "XDSPatientIDReconciliationError");
				}
			} else if (oldDocID.equals(tid)) {
				tid = newDocID;
				if (!this._equalsSubPatidAgainstDocPatid(submission, sid, ident)) {
					throw new XDSException("2) Set AssociationPropagation to  'NO' -> reason is PatientID missmatch: Can't recreate Assoc (s:" + sid + " t:" + tid + " type:" + type + ").", "XDSPatientIDReconciliationError");
				}
			}

			// The new association is Approved, takes the submission set's home and is added to the
			// submitted list; the stored original is not touched here.
			Association ass = bu.rimFac.createAssociation();
			String assid = util.createId();
			ass.setId(assid);
			ass.setAssociationType(type);
			ass.setSourceObject(sid);
			ass.setTargetObject(tid);
			ass.setStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
			ass.setHome(submission.getHome());
			objs.getIdentifiable().add(ass);

		}

	}

}
