/*
 * Deletes each stored document in a list from both the persistence layer and the storage backend,
 * both obtained from the same IdentC. Each removal is logged, and the IdentC is committed and
 * closed only after the whole loop finishes.
 */
package com.lanbelor.xds.repository.handler.impl.misc;

import com.lanbelor.xds.repository.handler.impl.misc.persist.PersistenceHandler;
import com.lanbelor.xds.repository.handler.impl.misc.store.StorageFactory;
import com.lanbelor.xds.repository.handler.impl.misc.store.StoreData;
import com.lanbelor.xds.utils.base.IdentC;

import java.util.Enumeration;
import java.util.Vector;

public class DeleteStoredDocument {

	public void deleteStoredURIs(Vector<RepUriData> storedRepData, IdentC ident) throws Exception
	{
		PersistenceHandler<?> persistenceHandler=PersistenceHandler.getPersistHandler(ident);
		StoreData storageData = StorageFactory.createStorageHandl(ident);
		for(Enumeration<RepUriData> elements=storedRepData.elements();elements.hasMoreElements();)
		{
			RepUriData repdata = elements.nextElement();
			// The database row is deleted before the stored content. If either call throws, the
			// exception leaves the method and commitAndClose is never reached.
			persistenceHandler.delete(repdata.getDocuid(),repdata.getRepuid());
			storageData.delete(repdata);
			ident.getStl().debug("XDS REPOSITORY DELETE FILE: " + repdata + " and DB-Row");
		}
		ident.commitAndClose();
	}
}
