/*
 * Defines the store, fetch and delete operations for ebXML registry objects (ExtrinsicObject,
 * RegistryPackage, Association) over a storage connection of type A. The byte-level persistence is
 * left to four abstract methods. Each public call passes the shared conn and one of three table
 * names, which subclasses set in their constructors. Objects go out through the subclass's
 * _storeObject and come back as bytes, which MarshalUnmarshalUtil unmarshalls here. The bulk
 * fetches hand the status map and the marshal flag straight to the subclass. The slot updaters
 * only change the object in memory, so a store call must follow to persist the change.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache;

import com.lanbelor.xds.impl.misc.ebxml.BindingUtility;
import com.lanbelor.xds.impl.misc.ebxml.MarshalUnmarshalUtil;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.oasis.ebxml.registry.bindings.rim.Association;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;
import org.oasis.ebxml.registry.bindings.rim.SlotType1;
import org.oasis.ebxml.registry.bindings.rim.Value;

/**
 * The layer between the registry data and the persistence.
 * 
 *
 * @param <A>
 */
public abstract class CacheHanlder<A>
{
    /**
     * Placeholders until a subclass constructor overwrites them after super(); every public method
     * passes one of these three names to the abstract storage methods.
     */
    protected String AssocTable = "undef_assoc";
    protected String ExObjTable = "undef_ex";
    protected String RegPackTable = "undef_reg";

    /**
     * Set once in the constructor and passed as the first argument of every abstract storage call.
     */
    protected A conn = null;
    protected IdentC Ident;
    protected MarshalUnmarshalUtil marshalutil = null;

    
    public CacheHanlder (A conn, IdentC ident) throws Exception
    {
        this.conn = conn;
        Ident = ident;
        marshalutil = new MarshalUnmarshalUtil();
    }
    
    /**
     * The XDSConfig key : splitSQ_SqlByMoreThan900Values (default true).
     */
    protected boolean _issplitSQ_SqlByMoreThan900ValuesActive() throws Exception
    {
        return Ident.getAttrValBool( ConfigKeys.splitSQ_SqlByMoreThan900Values, true );
    }

    /**
     * The XDSConfig key: checkApproved (default true).
     */
    protected boolean _isCheckApprovedActive() throws Exception
    {
        return Ident.getAttrValBool( ConfigKeys.checkApproved, true );
    }

    /**
     * When called from this class, tableName is always one of the three table fields.
     */
    protected abstract void _deleteFromStorage( final A arg, final String uuid, final String tableName ) throws Exception;

    protected abstract void _storeObject( final A arg, final String uuid, final Object obj, final String tableName ) throws Exception;

    protected abstract byte[] _fetchFromStorage( final A arg, final String uuid, final String tableName )
            throws Exception;

    /**
     * @return Vector< ExtrinsicObject | RegistryPackage | Association >, or their bytes if not unmarshalled
     */
    @SuppressWarnings( "rawtypes" )
    protected abstract Vector _fetchAllFromStorage( final A arg, final HashMap<String, String> idsH,
            final String tableName, boolean masrshal ) throws Exception;


    public void deleteAssocObject( final String uuid ) throws Exception
    {
        _deleteFromStorage( conn, uuid, AssocTable );
    }

    public void deleteRegistryPackageFromStore( final String uuid ) throws Exception
    {
        _deleteFromStorage( conn, uuid, RegPackTable );
    }

    /**
     * Deletes one id at a time in the Vector's order; an exception from one delete stops the loop,
     * so later ids are not deleted.
     */
    public void deleteExtrinsicObjectFromStore( final Vector<String> idsV ) throws Exception
    {
        Enumeration<String> en = idsV.elements();
        while ( en.hasMoreElements() )
        {
            String uuid = en.nextElement();
            _deleteFromStorage( conn, uuid, ExObjTable );
        }
    }

    public void deleteExtrinsicObjectFromStore( final String uuid ) throws Exception
    {
        _deleteFromStorage( conn, uuid, ExObjTable );
    }

    /**
     * The cached copy is written with status Approved, and the caller's original status is put
     * back after the store call returns, so the passed object keeps its status. Failures are
     * logged through the ident's logger instead of thrown.
     */
    public void storeExtrinsicObject( final ExtrinsicObject ext )
    {
        try
        {
            String origstatus = ext.getStatus();
            ext.setStatus( "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" );
            _storeObject( conn, ext.getId(), ext, ExObjTable );
            ext.setStatus( origstatus );
        }
        catch ( Exception e )
        {
            Ident.getStl().error( e );
        }
    }

    /**
     * Stores the object as it is, e.g. one fetched from this cache and patched (CDCworklistHandler):
     * no status swap, and errors reach the caller.
     */
    public void storeExtrinsicObjectWithoutCacheHandling( final ExtrinsicObject ext ) throws Exception
    {
        _storeObject( conn, ext.getId(), ext, ExObjTable );
    }

    /**
     * Same Approved status swap and logged failures as storeExtrinsicObject, applied to the
     * association table.
     */
    public void storeAssocObject( final Association assoc )
    {
        try
        {
            String origstatus = assoc.getStatus();
            assoc.setStatus( "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" );
            _storeObject( conn, assoc.getId(), assoc, AssocTable );
            assoc.setStatus( origstatus );
        }
        catch ( Exception e )
        {
            Ident.getStl().error( e );
        }

    }

    /**
     * Same Approved status swap and logged failures as storeExtrinsicObject, applied to the
     * registry package table.
     */
    public void storeRegistryPackage( final RegistryPackage regp )
    {
        try
        {
            String origstatus = regp.getStatus();
            regp.setStatus( "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" );
            _storeObject( conn, regp.getId(), regp, RegPackTable );
            regp.setStatus( origstatus );
        }
        catch ( Exception e )
        {
            Ident.getStl().error( e );
        }
    }

    /**
     * Returns null when the subclass finds no bytes for uuid. Otherwise the bytes are unmarshalled
     * and cast, so bytes of another ebXML type would fail with a ClassCastException.
     */
    public Association fetchAssociationObject( final String uuid ) throws Exception
    {
        byte[] extS = _fetchFromStorage( conn, uuid, AssocTable );
        if ( extS == null ) { return null; }
        return (Association) marshalutil.unmarshall( extS );
    }

    /**
     * Same null-or-unmarshal path as fetchAssociationObject, reading the extrinsic object table.
     */
    public ExtrinsicObject fetchExtrinsicObject( final String uuid ) throws Exception
    {
        byte[] extS = _fetchFromStorage( conn, uuid, ExObjTable );
        if ( extS == null ) { return null; }
        return (ExtrinsicObject) marshalutil.unmarshall( extS );
    }

    public RegistryPackage fetchRegistryPackage( final String uuid ) throws Exception
    {
        byte[] regpS = _fetchFromStorage( conn, uuid, RegPackTable );
        if ( regpS == null ) { return null; }
        return (RegistryPackage) marshalutil.unmarshall( regpS );
    }

    /**
     * idsH maps each requested id to its status. The subclass decides how statuses and the marshal
     * flag shape the result, and it may change idsH; the JSON handler removes found ids.
     */
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    public Vector<Object> fetchAllExtrinsicObject( final HashMap<String, String> idsH,
            boolean masrshal ) throws Exception
    {
        return _fetchAllFromStorage( conn, idsH, ExObjTable, masrshal );
    }

    @SuppressWarnings( { "rawtypes", "unchecked" } )
    public Vector<Object> fetchAllRegistryPackage( final HashMap<String, String> idsH,
            boolean masrshal ) throws Exception
    {
        return _fetchAllFromStorage( conn, idsH, RegPackTable, masrshal );
    }

    @SuppressWarnings( { "rawtypes", "unchecked" } )
    public Vector<Object> fetchAllAssociationObject( final HashMap<String, String> idsH,
            boolean masrshal ) throws Exception
    {
        return _fetchAllFromStorage( conn, idsH, AssocTable, masrshal );
    }

    /**
     * Replaces the values of every slot named sName with the single given value, in memory only;
     * nothing is written to storage here. A null object throws, a null slot list just returns, and
     * no matching slot leaves the object unchanged.
     */
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    public void updateRegistryPackageSlots( RegistryPackage ext, String sName, String value )
            throws Exception
    {
        if ( ext == null ) { throw new Exception( "Can't update Slot name:" + sName + " with value:" + value ); }
        String uuid = ext.getId();
        List slots = ext.getSlot();
        if ( slots == null )
        {
            Ident.getStl().debug( "updateRegistryPackageSlots: No slots found from ex:" + uuid );
            return;
        }
        Iterator iter = slots.iterator();
        while ( iter.hasNext() )
        {
            SlotType1 slot = (SlotType1) iter.next();
            String slotName = slot.getName();
            // Slots are compared by exact, case-sensitive name, and every slot with that name is
            // rewritten, not just the first.
            if ( !slotName.equals( sName ) ) continue;
            List values = slot.getValueList().getValue();
            // Clearing before the add leaves exactly one value; for example, a slot holding [a, b]
            // ends as [value].
            values.clear();
            Value v = BindingUtility.getInstance().rimFac.createValue();
            v.setValue( value );
            values.add( v );
            Ident.getStl().debug( "updateRegistryPackageSlots: name:" + sName + " -> " + value );
        }
    }

    /**
     * Same logic as updateRegistryPackageSlots, applied to an ExtrinsicObject.
     */
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    public void updateExtrinsicObjectSlots( ExtrinsicObject ext, String sName, String value )
            throws Exception
    {
        if ( ext == null ) { throw new Exception( "Can't update Slot name:" + sName + " with value:" + value ); }
        String uuid = ext.getId();
        List slots = ext.getSlot();
        if ( slots == null )
        {
            Ident.getStl().debug( "updateExtrinsicObjectSlots: No slots found from ex:" + uuid );
            return;
        }
        Iterator iter = slots.iterator();
        while ( iter.hasNext() )
        {
            SlotType1 slot = (SlotType1) iter.next();
            String slotName = slot.getName();
            if ( !slotName.equals( sName ) ) continue;
            List values = slot.getValueList().getValue();
            values.clear();
            Value v = BindingUtility.getInstance().rimFac.createValue();
            v.setValue( value );
            values.add( v );
            Ident.getStl().debug( "updateExtrinsicObjectSlots: name:" + sName + " -> " + value );
        }
    }
}
