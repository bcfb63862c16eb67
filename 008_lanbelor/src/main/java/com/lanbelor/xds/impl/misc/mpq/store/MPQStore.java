/*
 * Stores submitted documents for later querying: each ExtrinsicObject is parsed into an
 * MPQDocEntry, MPQDocCfg picks a store configuration matching that entry, and MpqDocDB inserts it
 * into the configured table and columns. An entry with no matching configuration is only logged.
 */
package com.lanbelor.xds.impl.misc.mpq.store;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.impl.misc.mpq.cfg.MPQDocCfg;
import com.lanbelor.xds.impl.misc.mpq.cfg.MPQDocCfgItem;
import com.lanbelor.xds.impl.misc.mpq.db.MpqDocDB;
import com.lanbelor.xds.utils.base.IdentC;

import java.util.List;

import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;

public class MPQStore {
	
	/**
	 * A failed cast, parse or insert for any element is logged and rethrown as an SException with
	 * the registry metadata error code, which ends the loop. Inserts done for earlier elements are
	 * not undone here.
	 */
	public void addDocs(List<?> extrinsicObjects, IdentC ident, STL stl) throws Exception{
		MPQDocCfg cfg = new MPQDocCfg(ident);
		ExtrinsicObject exObj = null;
		for(Object o : extrinsicObjects){
			try {
			exObj = (ExtrinsicObject)o;
			MPQDocEntry docsEntry = new MPQDocEntry(exObj, stl);
			docsEntry.parse();
			
			MPQDocCfgItem cfgItem = cfg.findDocStoreCfg(docsEntry, stl);
			stl.info("store ["+ ((cfgItem != null)? cfgItem.getName() : "-") + "]" + docsEntry);
			
			if (cfgItem != null) {
				MpqDocDB docDb = new MpqDocDB(docsEntry,
						cfgItem.getClassCodeFilter(),
						cfgItem.getDbTableName(),
						cfgItem.getStoredDbColumnsL(),
						cfgItem.getSTORERefIdListDbMap(),
						stl);
			
				docDb.insert(ident);
			}
			
			} catch (Exception e)
			{
			stl.error("Validation Error: " + e.getMessage(), e);
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError, "Validation Error: " + e.getMessage(), e);
			}
		}
	}
}
