/*
 * Picks the CacheHanlder implementation for one request from the settings in IdentC. The SQL
 * database type goes to DBCacheHanlder on the given JDBC connection. Otherwise the CDR cache
 * format selects one of four handlers, and all four talk to the CDR WSE returned by ident. Each
 * private factory logs its own name through the ident's logger and then builds its handler. A
 * format that matches none of them ends in an exception naming the config key.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.CdrSpiritJsonCacheHanlder;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.CdrSpiritJsonXmlCacheHanlder;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.CdrSpiritXmlCacheHanlder;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.ElasticJsonXmlCacheHanlder;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.sql.DBCacheHanlder;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.CDRConfig;
import com.lanbelor.xds.utils.config.ConfigKeys;

import java.sql.Connection;

/**
 * Chooses the cache handler by the configured DB type and CDR cache format.
 */
public class CacheConnection
{


    /**
     * DbTypeSQL wins over any cache format. Otherwise the four CDRConfig cache formats each get
     * their CDR handler on the CDR WSE. dbconn is only used for DbTypeSQL.
     */
    public static CacheHanlder<?> getCacheHandler( Connection dbconn, IdentC ident ) throws Exception
    {
        // Both settings are read up front, but cacheFormat only matters when dbType is not
        // DbTypeSQL.
        int cacheFormat = ident.getCDRCacheFormat();
        int dbType = ident.getDBType();

        // DbTypeSQL keeps the cache in the database itself
        if ( dbType == CDRConfig.DbTypeSQL )
        {
            return _getDBCacheHandler( dbconn, ident );
        }
        
        if ( cacheFormat == CDRConfig.CdrJsonCacheFormat )
        {
            return _getCdrJsonCacheHandler( ident.getCdrWSE(), ident );
        }

        if ( cacheFormat == CDRConfig.CdrXmlCacheFormat )
        {
            return _getCdrXmlCacheHandler( ident.getCdrWSE(), ident );
        }

        if ( cacheFormat == CDRConfig.CdrJsonXmlCacheFormat )
        {
            return _getCdrJsonXmlCacheHandler( ident.getCdrWSE(), ident );
        }

        if ( cacheFormat == CDRConfig.ElasticJsonXmlCacheFormat )
        {
            return _getElasticJsonXmlCacheHandler( ident.getCdrWSE(), ident );
        }
        
        // Reached when the format matches none of the four constants, so callers never receive a
        // null handler.
        throw new Exception( "Unknown CDR-CacheFormat:" + cacheFormat + " for config-entry:"
                + ConfigKeys.CDRcacheFormat );
    }


    /**
     * The four WSE factories differ only in the handler class they build and the text they log.
     */
    private static CacheHanlder<WSE> _getElasticJsonXmlCacheHandler( final WSE conn, final IdentC ident ) throws Exception
    {
        ident.getStl().debug( "_getElasticJsonXmlCacheHandler" );
        return new ElasticJsonXmlCacheHanlder( conn, ident );
    }


    private static CacheHanlder<WSE> _getCdrJsonXmlCacheHandler( final WSE conn, final IdentC ident ) throws Exception
    {
        ident.getStl().debug( "_getCdrJsonXmlCacheHandler" );
        return new CdrSpiritJsonXmlCacheHanlder( conn, ident );
    }


    private static CacheHanlder<WSE> _getCdrJsonCacheHandler( final WSE conn, final IdentC ident ) throws Exception
    {
        ident.getStl().debug( "_getCdrJsonCacheHandler" );
        return new CdrSpiritJsonCacheHanlder( conn, ident );
    }


    private static CacheHanlder<WSE> _getCdrXmlCacheHandler( final WSE conn, final IdentC ident ) throws Exception
    {
        ident.getStl().debug( "_getCdrXmlCacheHandler" );
        return new CdrSpiritXmlCacheHanlder( conn, ident );
    }


    private static CacheHanlder<Connection> _getDBCacheHandler( final Connection conn, final IdentC ident )
            throws Exception
    {
        // conn is dereferenced here for its hash and read-only flag, so a null dbconn with
        // DbTypeSQL fails with a NullPointerException before any handler is built.
        ident.getStl().debug( "_getDBCacheHandler: db-Connection hash [" + conn.hashCode() + "], readonly ["
                + conn.isReadOnly() + "]" );
        return new DBCacheHanlder( conn, ident );
    }
}
