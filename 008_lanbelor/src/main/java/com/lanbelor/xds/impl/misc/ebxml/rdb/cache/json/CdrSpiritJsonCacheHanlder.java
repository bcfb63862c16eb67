/*
 * Keeps ebXML registry objects in the CDR as JSON resources, reached through FHIRRestClient on the
 * WSE connection. Storing marshals the object to XML, turns it into JSON, stamps resourceType with
 * the table name and id with the uuid, and writes it with updateResource. Fetching reads the
 * resource by table name and uuid, takes the element named by the table name without its first two
 * characters, and turns it back into XML bytes for the base class to unmarshal. The bulk fetch
 * calls the single fetch once per id and rewrites statuses as the caller's id map asks.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.http.FHIRRestClient;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheHanlder;
import com.lanbelor.xds.utils.base.IdentC;

import java.util.HashMap;
import java.util.Vector;

import org.oasis.ebxml.registry.bindings.rim.Association;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;

/**
 * A JSON cache hanlder.
 */
public class CdrSpiritJsonCacheHanlder extends CacheHanlder<WSE>
{
    public CdrSpiritJsonCacheHanlder( WSE conn, IdentC ident ) throws Exception
    {
        super( conn, ident );
        // These replace the base class's undef_ names and double as CDR resource types. Fetching
        // strips their first two characters with substring(2), so SXExtrinsicObject becomes
        // ExtrinsicObject.
        AssocTable = "SXAssociation";
        ExObjTable = "SXExtrinsicObject";
        RegPackTable = "SXRegistryPackage";
    }

    @Override
    protected void _storeObject( final WSE conn, final String uuid, final Object obj, final String tableName )
            throws Exception
    {
        // Marshalling sits outside the try, so its exceptions reach the caller, while storage
        // errors are only printed.
        String llistS = marshalutil.marshall( obj );
        try
        {
            _saveToStorage( conn, uuid, llistS, tableName );
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void _deleteFromStorage( final WSE conn, final String uuid, final String tableName ) throws Exception
    {
        // Both keys are checked first, so a null or empty uuid or table name throws before any CDR
        // client is created.
        if ( uuid == null || uuid.length() == 0 ) { throw new Exception(
                "CacheHanlder: Key <uuid> is null or zero length !" ); }
        if ( tableName == null || tableName.length() == 0 ) { throw new Exception(
                "CacheHanlder: Key <tableName> is null or zero length !" ); }

        String ifNonExists = null;
        String ifModifiedSince = null;
        new FHIRRestClient( conn, Ident.getStl(), "_deleteFromStorage", null, true );
        Ident.getStl().debug( "_deleteFromStorage _delete:" );
    }

    /**
     * @return Vector< ExtrinsicObject | RegistryPackage | Association >, or their bytes if not unmarshalled
     */
    @Override
    @SuppressWarnings( "rawtypes" )
    protected Vector _fetchAllFromStorage( final WSE conn, final HashMap<String, String> idsH, final String tableName,
            boolean masrshal ) throws Exception
    {
        if ( idsH == null || idsH.size() == 0 ) { throw new Exception(
                "CacheHanlder: Key <idsH> is null or zero length !" ); }
        if ( tableName == null || tableName.length() == 0 ) { throw new Exception(
                "CacheHanlder: Key <tableName> is null or zero length !" ); }

        // mode records which ebXML type the table holds, matched case-insensitively, so the status
        // can be set on the right class below. Any other table name throws.
        boolean checkapp = _isCheckApprovedActive();
        int mode = -1;
        if ( ExObjTable.equalsIgnoreCase( tableName ) ) mode = 1;
        else if ( RegPackTable.equalsIgnoreCase( tableName ) ) mode = 2;
        else if ( AssocTable.equalsIgnoreCase( tableName ) ) mode = 3;
        else throw new Exception( "Unknown CacheTable:" + tableName );

        if ( checkapp ) Ident.getStl().debug( "Check if its App" );

        Vector<Object> v = new Vector<Object>();

        byte[] mess = null;
        String id = null;
        // Iterating over a copied key array lets the loop remove entries from idsH without a
        // ConcurrentModificationException. After the loop, idsH holds only the ids that were not
        // found.
        String[] allidsA = idsH.keySet().toArray( new String[0] );
        for ( int i = 0; i < allidsA.length; i++ )
        {
            id = allidsA[i];
            mess = _fetchFromStorage( conn, id, tableName );
            // A result shorter than two bytes counts as missing, and that id stays in idsH.
            if ( mess == null || mess.length < 2 ) continue; // no data found
            String status = idsH.get( id );
            // found ids are taken out of the requested ones
            idsH.remove( id );

            // approved entries are taken as stored
            if ( checkapp && ( status == null || status.endsWith( "Approved" ) ) )
            {
                // With checkApproved on, an entry whose requested status is null or ends in
                // Approved goes through unchanged. It is added as raw bytes when masrshal is false
                // and as the unmarshalled object otherwise.
                if ( !masrshal )
                    v.addElement( mess );
                else
                {
                    Object o1 = marshalutil.unmarshall( mess );
                    v.addElement( o1 );
                }
                continue;
            }

            // otherwise the stored object gets the requested status
            Object o1 = marshalutil.unmarshall( mess );
            // Every other entry, including every entry when checkApproved is off, is unmarshalled
            // so its status can be set to the requested one. For example, a stored Approved object
            // requested as Deprecated comes back as Deprecated, and a null status in the map is
            // set as null.
            if ( mode == 1 )
            {
                ExtrinsicObject exobj = (ExtrinsicObject) o1;
                exobj.setStatus( status );
            }
            else if ( mode == 2 )
            {
                RegistryPackage exobj = (RegistryPackage) o1;
                exobj.setStatus( status );
            }
            else if ( mode == 3 )
            {
                Association exobj = (Association) o1;
                exobj.setStatus( status );
            }

            // Without masrshal, the changed object is marshalled back to bytes, so the Vector
            // holds bytes in both branches.
            if ( !masrshal )
            {
                mess = marshalutil.marshallToByte( o1 );
                v.addElement( mess );
            }
            else
            {
                v.addElement( o1 );
            }
        }
        return v;
    }

    /**
     * Fetch from CDR.
     */
    @Override
    protected byte[] _fetchFromStorage( final WSE conn, final String uuid, final String tableName ) throws Exception
    {
        if ( uuid == null || uuid.length() == 0 ) { throw new Exception(
                "CacheHanlder: Key <uuid> is null or zero length !" ); }
        if ( tableName == null || tableName.length() == 0 ) { throw new Exception(
                "CacheHanlder: Key <tableName> is null or zero length !" ); }
        try
        {
            String ifNonMatchVersion = null;
            String ifModifiedSince = null;
            // A new client is built for each fetch, with both conditional headers left null.
            FHIRRestClient clnt = new FHIRRestClient( conn, Ident.getStl(), "_fetchFromStorage", null, true );
            FHIRRestClient.FHIRRestRsp rsp = clnt.readResource( tableName, uuid, ifNonMatchVersion, ifModifiedSince );
            JSONObject data = rsp.jsonData();
            // A response wrapped in a _source object is unwrapped, so both shapes are read the
            // same way below.
            Object o = data.get( "_source", false );
            if ( o != null ) data = (JSONObject) o;
            String resourceType = data.getString( "resourceType" );
            // An empty resourceType means nothing was found, so null is returned and the base
            // class fetch returns null too.
            if ( resourceType == null || resourceType.length() == 0 )
            {
                Ident.getStl().debug(
                        "Not found in Cache:" + uuid + " resource:" + tableName + " ebxml:"
                                + tableName.substring( 2 ) );
                return null;
            }
            // The ebXML element is looked up under the table name without its first two
            // characters, e.g. ExtrinsicObject for SXExtrinsicObject.
            JSONObject ebxmlData = data.getJSONObject( tableName.substring( 2 ) );
            if ( ebxmlData == null )
            {
                Ident.getStl().debug(
                        "Found in Cache:" + uuid + " resource:" + tableName + ", but no Element with name:"
                                + tableName.substring( 2 ) );
                return null;
            }
            byte xmlbuf[] = JSONHelper.JSON2Xml( tableName.substring( 2 ), ebxmlData );
            Ident.getStl().debug( "XML:" + new String( xmlbuf ) + " \n\n JSON:" + ebxmlData.toString( 4 ) );
            return xmlbuf;
        }
        catch ( Exception ex )
        {
            // Any failure, whether from the REST call, a missing key or the XML conversion, is
            // logged and turned into null. Callers therefore see an error the same way as a
            // missing entry.
            Ident.getStl().debug(
                    "Not found in Cache:" + uuid + " resource:" + tableName + " ebxml:" + tableName.substring( 2 ) );
            Ident.getStl().error( ex );
            return null;
        }
    }

    private void _saveToStorage( final WSE conn, final String uuid, final String mess, final String tableName )
            throws Exception
    {
        if ( uuid == null || uuid.length() == 0 ) { throw new Exception(
                "CacheHanlder: Key <uuid> is null or zero length !" ); }
        if ( mess == null || mess.length() == 0 ) { throw new Exception(
                "CacheHanlder: Key <mess> is null or zero length !" ); }
        if ( tableName == null || tableName.length() == 0 ) { throw new Exception(
                "CacheHanlder: Key <tableName> is null or zero length !" ); }

        // The marshalled XML becomes a JSON object. resourceType and id are then set on its top
        // level, so the resource is written under the table name and uuid that _fetchFromStorage
        // reads back.
        JSONObject jdata = JSONHelper.Xml2JSONObject( mess, true );
        jdata = _setCDRHeader( jdata, tableName, uuid );
        String ifMatchVersion = null;
        FHIRRestClient clnt = new FHIRRestClient( conn, Ident.getStl(), "_saveToStorage", null, true );
        clnt.updateResource( jdata, ifMatchVersion );
    }

    private JSONObject _setCDRHeader( final JSONObject obj, final String resourceType, final String id )
            throws JSONException
    {
        obj.put( "resourceType", resourceType );
        obj.put( "id", id );
        return obj;
    }




}
