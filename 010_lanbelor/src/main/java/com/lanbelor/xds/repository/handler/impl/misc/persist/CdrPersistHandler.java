/*
 * Persists and looks up repository document metadata as JSON resources on an FHIR CDR server,
 * reached through the identity's CDR WSE connection. _insert packs the storage fields into a JSON
 * object, tags it with the repository unique id as resource type and the document unique id as id,
 * and writes it with an update call. _select reads that same type and id pair back and rebuilds a
 * RepUriData from it. Reads and writes use the same connection, and _delete does nothing.
 */
package com.lanbelor.xds.repository.handler.impl.misc.persist;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.http.FHIRRestClient;
import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.utils.base.IdentC;

/**
 * Repository metadata is stored at an FHIR CDR server
 */
public class CdrPersistHandler extends PersistenceHandler<WSE>
{
    protected CdrPersistHandler(IdentC ident)
    {
        super(ident);
    }
    /**
     * Sets the header fields on obj in place and returns that same object.
     */
    private JSONObject _setCDRHeader( JSONObject obj,String resourceType,String id) throws JSONException
    {
      obj.put("resourceType", resourceType);
      obj.put("id", id);
      return obj;
    }

    protected void _insert( WSE conn, 
			  String docuid, 
			    String docmime, 
			    String repuid, 
			    String storefrm, 
			    String storekey, 
			    String docpath, 
			    int docs, 
			    String docda, 
			    String docdd ,
			    String lastModified, 
			    String compressFormat ) throws Exception
  {
    JSONObject jdata = new JSONObject();
    jdata.put("docuid",docuid);
    jdata.put("docmime",docmime);
    jdata.put("repuid",repuid);
    jdata.put("storefrm",storefrm);
    jdata.put("storekey",storekey);
    jdata.put("docpath",docpath);
    // The field is stored as docsize rather than docs, and _select reads it back under that name.
    jdata.put("docsize",docs);
    jdata.put("digestAlgorithm",docda);
    jdata.put("dataDigest",docdd);
    jdata.put("lastModified",lastModified);
    jdata.put("compressFormat",compressFormat);
    // resourceType becomes the repository unique id and id becomes the document unique id, so
    // _select must be called with the same pair to find the record again.
    jdata = _setCDRHeader(jdata, repuid, docuid); 
    // No version is passed for If-Match on this update.
    String ifMatchVersion = null;
    FHIRRestClient clnt = new FHIRRestClient( conn, this.ident.getStl(), "_insert CDR Repo", null, true);
    clnt.updateResource(jdata, ifMatchVersion);
  } 

  protected WSE _getPersistConnection() throws Exception
  {
    return this.ident.getCdrWSE();
  }

  // Written before PersistenceHandler split reads from writes: the CDR reads over the same WSE.
  protected WSE _getPersistReadConnection() throws Exception
  {
    return _getPersistConnection();
  }


  @Override
  protected void _delete( WSE con, String id, String repid ) throws Exception
  {
  }


  @Override
  protected RepUriData _select( WSE con, String id, String repuid) throws Exception
  {   
    FHIRRestClient.FHIRRestRsp rsp = null;
    try
    {
      String ifNonMatchVersion = null;
      String ifModifiedSince = null;
      FHIRRestClient clnt = new FHIRRestClient( con, this.ident.getStl(), "_fetchFromStorage", null, true);
      rsp = clnt.readResource(repuid, id, ifNonMatchVersion, ifModifiedSince);
    }
    catch( Exception e )
    {
      // Any failure while reading, including a missing resource, is turned into a null result
      // instead of an exception.
      this.ident.getStl().debug("Not found in Cache:" + id + " resource:"+repuid );
      return null;
    }
    JSONObject data = rsp.jsonData();
    // When the response wraps the resource in a _source member, the wrapped object is used as the
    // record.
    Object source  = data.get("_source", false);
    if(source != null){
      data = (JSONObject)source;
    }
    String resourceType = data.getString("resourceType");
    // A null or empty resourceType also counts as not found and returns null.
    if (resourceType == null || resourceType.length()==0){
      this.ident.getStl().debug("Resource not found id:" + id + " resource:"+repuid );
      return null;
    }else{
      RepUriData repdata = new RepUriData();
      repdata.setDocmime( data.getString("docmime") );
      // The document and repository ids are taken from the arguments, not from the stored JSON.
      repdata.setDocuid( id );
      repdata.setRepuid( repuid );
      repdata.setStorefrm( data.getString("storefrm") );
      // storekey and docpath are read with optString, while the remaining fields use getString and
      // getInt.
      repdata.setStorekey( data.optString("storekey") );
      repdata.setDocPath( data.optString("docpath") );
      repdata.setDocDataDigest( data.getString("dataDigest") );
	  repdata.setDocDigestAlgorithm( data.getString("digestAlgorithm") );
      repdata.setDocsize( data.getInt("docsize") );
	  repdata.setLastModified( data.getString("lastModified") );
	  repdata.setCompressFormat( data.getString("compressFormat") );
  	  return repdata;
    }
  }
}
