package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * GetFolders: the folders with the given entry UUIDs, unique ids or logical ids, whatever their
 * status. Results are registry packages (REGISTRY_PACKAGE_RT).
 */
public class GetFolders extends AbstractQuery {

	protected static final String FOLDER_NODE = "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";
	protected static final String UNIQUE_ID_SCHEME = "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a";

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_init()
	 */
	protected void _init() {
		
	}

	public int getResultType() {
		return REGISTRY_PACKAGE_RT;
	}

	public void setParameters(HashMap _h) {
		queryParams = _h;
	}

	public void setQueryID(String _id) {
		queryID = _id;
	}

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(HashMap<String, String> ids,Document dom) throws Exception {
		throw new Exception("Not implemented ! _parse (HashMap) !!");
	}

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parseXpath
	 */
	protected void _parseXpath(Element dom) throws Exception {
		throw new Exception("Not implemented ! _parseXpath (Element) !!");
	}

	/**
	 * One of entry UUID, unique id or logical id is required; when several are given the first
	 * of that order wins. Entry UUIDs and logical ids only match packages classified as folder;
	 * the unique id scheme is the folder's own.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		String [] EntryUUID = getMatchingAndValue("$XDSFolderEntryUUID");
		String [] UniqueId = getMatchingAndValue("$XDSFolderUniqueId");
		String [] LogicalID = getMatchingAndValue("$XDSFolderLogicalID");

		if (EntryUUID == null && UniqueId == null && LogicalID == null) {
			throw new Exception("Missing Paramater $XDSFolderEntryUUID OR $XDSFolderUniqueId, one of are required!");
		}

		String sql = "";
		if (UniqueId != null && EntryUUID == null) {
			sql = "SELECT rp.* FROM RegistryPackage rp, ExternalIdentifier uniqId WHERE uniqId.registryObject = rp.id AND uniqId.identificationScheme "+_setParams(UNIQUE_ID_SCHEME)+" AND (uniqId.value "+_setParamsMultiValues(UniqueId, "uniqId.value")+") ";
		} else {
			sql = "SELECT rp.* FROM RegistryPackage rp, Classification folCl WHERE folCl.classifiedObject = rp.id AND folCl.classificationNode "+_setParams(FOLDER_NODE)+" ";
			if (EntryUUID != null) {
				sql = sql.concat(" AND (rp.id "+_setParamsMultiValues(EntryUUID, "rp.id")+") ");
			} else {
				sql = sql.concat(" AND (rp.lid "+_setParamsMultiValues(LogicalID, "rp.lid")+") ");
			}
		}
		sqlStmt = new PrepareSQLData[1];
		sqlStmt[0] = new PrepareSQLData(sql, getPrepareStmtQueryParamsList());
	}

}
