/*
 * Base for the storage back ends. The public store, getInputStream, delete and
 * createIntegratedSourceRepositoryData methods each pass straight to a protected abstract hook
 * that the subclass implements. Subclasses share the configuration ident and the logger taken from
 * it.
 */
package com.lanbelor.xds.repository.handler.impl.misc.store;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.repository.handler.impl.misc.esig.WriteDataImpl;
import com.lanbelor.xds.utils.base.IdentC;

import java.io.InputStream;

public abstract class StoreData
{
	
	protected IdentC      ident = null;
    private int           storeMode=-1;
    protected STL 	      sysLog = null;

	/**
	 * identp must not be null, because its logger is fetched here and subclasses log through
	 * sysLog from their first step.
	 */
	protected StoreData(int mode, IdentC identp)
		{
		storeMode = mode;
		ident = identp;
		sysLog = identp.getStl();
		}//StoreData()
	
	/**
	 * Returns the mode number the factory passed in, for example 3 for SunStoreData or 9 for the
	 * integrated source repository.
	 */
	public int getStoreMode()
      {
	  return storeMode;
      }

	abstract protected RepUriData _store(WriteDataImpl writer, String documentUniqueID, String repositoryUniqueID, String mime, String lastModified, String patID, boolean alreadyExists, String mdCreationTime) throws Exception;
	
	public InputStream getInputStream(RepUriData repdata) throws Exception
	  {
	  return _getInputStream(repdata);
	  }

	abstract protected void _delete(RepUriData repdata) throws Exception;
	abstract protected InputStream _getInputStream(RepUriData repdata) throws Exception;
	abstract protected RepUriData _createIntegratedSourceRepositoryData(String documentUniqueID, String repositoryUniqueID) throws Exception;
		
	public void delete(RepUriData repdata) throws Exception
	  {
	  _delete(repdata);
	  }

	
	public RepUriData store(WriteDataImpl writer, String documentUniqueID, String repositoryUniqueID, String mime, String lastModified, String patID, boolean alreadyExists, String mdCreationTime) throws Exception
	    {
		RepUriData rp = _store(writer, documentUniqueID, repositoryUniqueID, mime, lastModified, patID, alreadyExists, mdCreationTime);
		return rp;
	    }
	
	/**
	 * IntegratedSourceRepositoryStoreData builds a record here, while SunStoreData returns null.
	 */
	public RepUriData createIntegratedSourceRepositoryData(String documentUniqueID, String repositoryUniqueID) throws Exception
	    {
		return _createIntegratedSourceRepositoryData(documentUniqueID, repositoryUniqueID);
	    }

	
}
