/*
 * Picks the StoreData subclass that handles a document's bytes. A call without a record uses the
 * mode number read from configuration. A call with a record uses the mode name saved in its
 * storefrm field, so a saved record is handled by the back end it names, whatever the configured
 * mode is now. Every call builds a new handler; none is cached.
 */
package com.lanbelor.xds.repository.handler.impl.misc.store;

import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;

public class StorageFactory
{
	
//constants config values
public final static int     FileStorageMode=1;
public final static int     StorageTekStorageMode=3;
public final static int     HCAPStorageMode=5;
public final static int     HTTPStorageMode = 7;
public final static int     IntegratedSourceRepositoryStorageMode = 9;
public final static int     DBStorageMode=11;
public final static int     A1StorageMode=13;


  /**
   * reads the configured store mode (default DB)
   * @param ident
   */
  private static int _initMode( IdentC ident)
    {
    // The second argument is the default, DBStorageMode (11), so DBStoreData is the fallback.
    return ident.getAttrValInt( ConfigKeys.documentStoreMode, DBStorageMode);
    }
  
  public static int getConfigStoreMode(IdentC ident)
    {
    return _initMode(ident);
    }
  
  public static boolean isIntegratedSourceRepository(IdentC ident)
    {
    // Reads configuration anew on each call.
    int mode = getConfigStoreMode(ident);
    if (IntegratedSourceRepositoryStorageMode == mode)
      {
      return true;
      }
    return false;
    }
  
  public static String getConfigStorageTekNodeURL(IdentC ident) throws Exception
    {
    // IntegratedSourceRepositoryStoreData uses this value as the full base URL of the source
    // repository.
    String server = ident.getAttrVal( ConfigKeys.SunStorageTekNode, "http://localhost:xx/yy");
    return server;
    }
  
  
  
  public static StoreData createStorageHandl(IdentC ident) throws Exception
    {
	// Example: documentStoreMode=7 gives HTTPStoreData, while a value with no branch, such as 2,
	// throws the exception at the end.
	int mode = _initMode(ident);
    if (mode==FileStorageMode)
      {
      return new FileStoreData(mode, ident);
      }
    else 
      if (mode==HCAPStorageMode)
        {
        return new HCAPStoreData(mode, ident);
        }
      else
        if (mode==HTTPStorageMode)
	      {
	      return new HTTPStoreData(mode, ident);
	      }
    else
        if (mode==IntegratedSourceRepositoryStorageMode)
	      {
	      return new IntegratedSourceRepositoryStoreData(mode, ident);
	      }
        else 
          if (mode==DBStorageMode)
            {
            return new DBStoreData(mode, ident);
            }
          else
            if (mode==StorageTekStorageMode)
              {
              return new SunStoreData(mode, ident);
              }
            else
                if (mode==A1StorageMode)
                  {
                  return new A1StoreData(mode, ident);
                  }
                  else
                    {
                    throw new Exception("XDSRepository unknown StoreMode (" + mode + ")");
                    }
    } //createStorageHandl(ident)

  
  /**
   * return the right StorageHandler based on the RepUriData
   * @param ident
   * @param repdata
   * @return
   * @throws Exception
   */
  public static StoreData createStorageHandl(IdentC ident, RepUriData repdata) throws Exception
    {
	// The saved key is compared ignoring case; a null storefrm throws NullPointerException at the
	// first comparison.
	String mode = repdata.getStorefrm();
    if (mode.equalsIgnoreCase("FILE"))
      {
      return new FileStoreData(FileStorageMode, ident);
      }
    else 
      if (mode.equalsIgnoreCase("HCAP"))
        {
        return new HCAPStoreData(HCAPStorageMode, ident);
        }
      else
        if (mode.equalsIgnoreCase("HTTP"))
	      {
	      return new HTTPStoreData(HTTPStorageMode, ident);
	      }
	    else
	        if (mode.equalsIgnoreCase(IntegratedSourceRepositoryStoreData.IdentStoreModeKey))
		      {
		      return new IntegratedSourceRepositoryStoreData(IntegratedSourceRepositoryStorageMode, ident);
		      }
          else 
            if (mode.equalsIgnoreCase("DB"))
              {
              return new DBStoreData(DBStorageMode, ident);
              }
            else
              if (mode.equalsIgnoreCase(SunStoreData.IdentStoreModeKey))
	            {
	            // Builds the archive client from the configured node and port, not from the
	            // record's store key.
	            return new SunStoreData(StorageTekStorageMode, ident);
	            }
              else
                  if (mode.equalsIgnoreCase("A1"))
    	            {
    	            return new A1StoreData( A1StorageMode, ident);
    	            }
                  else
                    {
                    // Any saved name that matches no branch, including an empty one, fails here.
                    throw new Exception("XDSRepository unknown StoreMode (" + mode + ")");
                    }
    } //createStorageHandl(ident, repdata)

}
