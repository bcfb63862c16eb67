/*
 * Caches ebXML registry objects (extrinsic objects, registry packages and associations) as JSON
 * resources through a FHIR REST client, using the table name as resource type and the uuid as id.
 * Storing marshals an object to XML, converts it to JSON, stamps the header and updates the
 * resource. Fetching reads the resource back and returns the bytes of its ebxml field. The bulk
 * fetch unmarshals those bytes and overwrites each object's status with the caller's value, unless
 * approval checking is on and the entry is approved. The table names set in the constructor drive
 * both the resource type and the type dispatch on fetch.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.http.FHIRRestClient;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheHanlder;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.spirit.Reader;
import com.lanbelor.xds.utils.base.IdentC;

import java.util.HashMap;
import java.util.Vector;

import org.oasis.ebxml.registry.bindings.rim.Association;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;

/**
 *
 * this is the implementation, keeping the stored xd*-resources in the storage, the response is a json-wrapped
 * structure like this:
 *
 * {
 *     "resourceType" : "<table name>",
 *     "id" : "my-id",
 *     "ebxml" : "<exdoc....",
 * }
 */
public class CdrSpiritXmlCacheHanlder extends CacheHanlder<WSE> {

    /**
     * One shared instance for all handlers, used only when saving to merge the raw XML into the
     * JSON resource.
     */
    private static final Reader reader = new Reader();

    public CdrSpiritXmlCacheHanlder(WSE conn, IdentC ident) throws Exception {
        super(conn,ident);
        // These names become the resourceType of every stored resource and are matched
        // case-insensitively in the bulk fetch to pick the object type.
        AssocTable = "SXAssociation";
        ExObjTable = "SXExtrinsicObject";
        RegPackTable = "SXRegistryPackage";
    }

    /**
     * Marshalling errors propagate to the caller, but any failure while saving is only printed, so
     * the caller cannot tell whether the object reached storage.
     */
    protected void _storeObject(WSE conn, String uuid, Object obj, String tableName) throws Exception {
        
        String llistS = marshalutil.marshall(obj);
        
        try {
        	_saveToStorage(conn,uuid,llistS,tableName);
        } catch( Exception ex ) {
        	ex.printStackTrace();
        }
    }


    /**
     * Rejects a null or empty uuid or table name with an exception before building the client.
     */
    protected void _deleteFromStorage(WSE conn, String uuid, String tableName) throws Exception {
            if (uuid == null || uuid.length() == 0) throw new Exception("CacheHanlder: Key <uuid> is null or zero length !");
            if (tableName == null || tableName.length() == 0) throw new Exception("CacheHanlder: Key <tableName> is null or zero length !");
            String ifNonExists  = null;
            String ifModifiedSince = null;
            FHIRRestClient clnt = new FHIRRestClient(conn, Ident.getStl(), "_deleteFromStorage", null, true);
            Ident.getStl().debug("_deleteFromStorage _delete:");

    }


     /**
      * Fetches every id in idsH from one table, returning unmarshalled objects when masrshal is
      * true and XML bytes otherwise, with status taken from the map value.
      */
     protected Vector _fetchAllFromStorage(WSE conn, HashMap<String,String> idsH, String tableName, boolean masrshal) throws Exception {
            if (idsH == null || idsH.size()==0) throw new Exception("CacheHanlder: Key <idsH> is null or zero length !");
            if (tableName == null || tableName.length() == 0) throw new Exception("CacheHanlder: Key <tableName> is null or zero length !");
            boolean checkapp = _isCheckApprovedActive();
            int mode = -1;
            // Mode 1, 2 or 3 selects the cast used to set the status; any other table name fails
            // before anything is fetched.
            if ( ExObjTable.equalsIgnoreCase(tableName) ) {
                mode = 1;
            } else if ( RegPackTable.equalsIgnoreCase(tableName) ) {
                mode = 2;
            } else if ( AssocTable.equalsIgnoreCase(tableName) ) {
                mode = 3;
            } else {
                throw new Exception("Unknown CacheTable:"+tableName );
            }
            if ( checkapp ) {
                Ident.getStl().debug("Check if its App");
            }
            Vector<Object> v = new Vector<>();
            byte[] mess = null;
            String id = null;
            // The keys are copied first because the loop removes entries from idsH, which would
            // break iteration over the live key set.
            String[] allidsA = idsH.keySet().toArray(new String[0]);
            for( int i=0; i<allidsA.length; i++ ) {
                id = allidsA[i];
                mess = _fetchFromStorage(conn,id,tableName);
                // Ids missing from storage, or whose payload is shorter than two bytes, are
                // skipped and stay in idsH.
                if (mess == null || mess.length < 2 ) continue;
                String status = idsH.get(id);
                // Found ids are removed, so after the call idsH holds only the ids that were not
                // found.
                idsH.remove(id);
                if ( checkapp ) {
                    // approved entries are returned unchanged
                    if ( status == null || status.endsWith("Approved") ) {
                        if ( masrshal ) {
                            Object o1 = marshalutil.unmarshall(mess);
                            v.addElement(o1);
                        } else {
                            v.addElement(mess);
                        }
                        continue;
                    }
                }
                // Without approval checking every entry takes the map's status, even a null one;
                // for example an ExtrinsicObject mapped to a status ending in Deprecated is
                // returned with that status.
                Object o1 = marshalutil.unmarshall(mess);
                if ( mode == 1  ) {
                    ExtrinsicObject exobj = (ExtrinsicObject)o1;
                    exobj.setStatus(status);
                } else if ( mode == 2 ) {
                    RegistryPackage exobj = (RegistryPackage)o1;
                    exobj.setStatus(status);
                } else if ( mode == 3 ) {
                    Association exobj = (Association)o1;
                    exobj.setStatus(status);
                }
                // When raw bytes are wanted the object is marshalled again so the new status
                // appears in the returned XML.
                if ( !masrshal ) {
                    mess = marshalutil.marshallToByte(o1);
                    v.addElement(mess);
                } else {
                    v.addElement(o1);
                }
            }
            return (v);
    }


    /**
     * Reads one resource and returns the bytes of its ebxml string, or null when it is missing,
     * has no resourceType or has no ebxml field.
     */
    protected byte[] _fetchFromStorage(WSE conn, String uuid, String tableName) throws Exception {
            if (uuid == null || uuid.length() == 0) throw new Exception("CacheHanlder: Key <uuid> is null or zero length !");
            if (tableName == null || tableName.length() == 0) throw new Exception("CacheHanlder: Key <tableName> is null or zero length !");
            try {
                String ifNonMatchVersion  = null;
                String ifModifiedSince = null;
                FHIRRestClient clnt = new FHIRRestClient(conn, Ident.getStl(), "_fetchFromStorage", null, true);
                FHIRRestClient.FHIRRestRsp rsp = clnt.readResource(tableName,uuid,ifNonMatchVersion,ifModifiedSince);
                JSONObject data = rsp.jsonData();
                // the resource may be wrapped in a "_source" element
                Object o = data.get("_source",false);
                if ( o != null ) {
                    data = (JSONObject)o;
                }
                String resourceType = data.getString("resourceType");
                if ( resourceType == null || resourceType.length() == 0 ) {
                    // The substring drops the first two characters, so SXExtrinsicObject is logged
                    // as ExtrinsicObject.
                    Ident.getStl().debug("Not found in Cache:"+uuid+" resource:"+tableName + " ebxml:"+tableName.substring(2));
                    return null;
                }
                String ebxmlData = data.getString("ebxml");
                if ( ebxmlData == null ) {
                    Ident.getStl().debug("Found in Cache:"+uuid+" resource:"+tableName + ", but no Element with name: ebxml" );
                    return null;
                }
                // getBytes uses the platform default charset.
                byte[] xmlbuf = ebxmlData.getBytes();
                return( xmlbuf );
            } catch( Exception ex ) {
                Ident.getStl().debug("Not found in Cache:"+uuid+" resource:"+tableName + " ebxml:"+tableName.substring(2));
                Ident.getStl().error(ex);
                return null;
            }
    }

    /**
     * All three arguments must be non-empty, otherwise an exception is thrown before any
     * conversion or request.
     */
    private void _saveToStorage( WSE conn, String uuid, String mess, String tableName ) throws Exception {
        if (uuid == null || uuid.length() == 0) throw new Exception("CacheHanlder: Key <uuid> is null or zero length !");
        if (mess == null || mess.length() == 0) throw new Exception("CacheHanlder: Key <mess> is null or zero length !");
        if (tableName == null || tableName.length() == 0) throw new Exception("CacheHanlder: Key <tableName> is null or zero length !");

        // The XML is converted to JSON, then the reader combines that JSON with the raw XML for
        // this table, and only after that are resourceType and id set, so they overwrite any
        // same-named values from the conversion.
        JSONObject jdata = JSONHelper.Xml2JSONObject(mess,true);
        jdata = reader.copyToJSONObject(tableName,jdata,mess);
        jdata = _setCDRHeader(jdata,tableName, uuid);
        String ifMatchVersion  = null;
        FHIRRestClient clnt = new FHIRRestClient(conn, Ident.getStl(), "_saveToStorage", null, true);
        // The version argument is null here.
        clnt.updateResource(jdata,ifMatchVersion);
    }

    /**
     * Overwrites resourceType and id in place and returns the same object.
     */
    private JSONObject _setCDRHeader( JSONObject obj, String resourceType, String id ) throws JSONException {
        obj.put( "resourceType", resourceType );
        obj.put( "id", id );
        return( obj );
    }

 }

// eof
