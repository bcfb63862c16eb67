package com.lanbelor.xds.repository.handler.impl.misc.persist;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.utils.base.IdentC;

import java.sql.Connection;

/**
 * Base for the repository URI store, generic over the connection type A. Public methods check the
 * keys and pick the connection, and subclasses supply the connection and the statements.
 */
public abstract class PersistenceHandler<A> {

	/**
	 * Method getPersistHandler
	 * 
	 * @param Ident
	 * @throws Exception 
	 */
	public static PersistenceHandler<?> getPersistHandler( IdentC Ident ) throws Exception {
		// This factory has no other choice, so it always yields the SQL-backed handler.
		return _getSQLHandler( Ident );
	}

	/**
	 * Method _getSQLHandler
	 * 
	 * @param Ident
	 * @throws Exception 
	 */
	private static PersistenceHandler<Connection> _getSQLHandler( IdentC Ident ) throws Exception {
		SqlPersistHandler c = new SqlPersistHandler( Ident );
		return c;
	}

	/**
	 * Field sysLog
	 */
	protected STL sysLog = null;
	/**
	 * Field ident
	 */
	protected IdentC ident = null;

	/**
	 * C'tor PersistenceHandler
	 * @param Ident
	 */
	protected PersistenceHandler( IdentC Ident ) {
		ident = Ident;
		// Ident must not be null, because getStl is called on it at once.
		sysLog = ident.getStl( );
	}

	/**
	 * Method checkIfExists
	 * 
	 * @param docuid
	 * @param repuid
	 * @throws Exception
	 */
	public RepUriData checkIfExists( String docuid, String repuid )
		throws Exception {
		// Existence is signalled by the return value. The SQL subclass returns null when no row
		// matches, so callers test for null.
		RepUriData repdata = _select( docuid, repuid );
		return repdata;
	}

	/**
	 * Method insert
	 * 
	 * @param repdata
	 * @throws Exception
	 */
	public void insert( RepUriData repdata ) throws Exception {
		// All five keys must be non-empty before a connection is taken. Mime, store format, store
		// key, size, digest algorithm and compression are passed through unchecked.
		if ( repdata.getDocuid( ) == null || repdata.getDocuid( ).length( ) == 0 ) {
			throw new Exception( "SQLUriHandler: Key <docuid> is null or zero length !" );
		}
		if ( repdata.getRepuid( ) == null || repdata.getRepuid( ).length( ) == 0 ) {
			throw new Exception( "SQLUriHandler: Key <repuid> is null or zero length !" );
		}
		if ( repdata.getDocPath( ) == null || repdata.getDocPath( ).length( ) == 0 ) {
			throw new Exception( "SQLUriHandler: Key <docpath> is null or zero length !" );
		}
		if ( repdata.getLastModified( ) == null || repdata.getLastModified( ).length( ) == 0 ) {
			throw new Exception( "SQLUriHandler: Key <lastModified> is null or zero length !" );
		}
		if ( repdata.getDocDataDigest( ) == null || repdata.getDocDataDigest( ).length( ) == 0 ) {
			throw new Exception( "SQLUriHandler: Key <docdd (HASH)> is null or zero length !" );
		}
		try {
			A conn = _getPersistConnection( );
			_insert( conn, repdata.getDocuid( ), repdata.getDocmime( ), repdata.getRepuid( ),
				repdata.getStorefrm( ), repdata.getStorekey( ),
				repdata.getDocPath( ), repdata.getDocsize( ),
				repdata.getDocDigestAlgorithm( ),
				repdata.getDocDataDigest( ), repdata.getLastModified( ),
				repdata.getCompressFromat( ) );
			// The commit comes only after _insert returns. If _insert throws, the exception is
			// logged and rethrown and this line is not reached.
			ident.commitAndClose( );
		} catch ( Exception e ) {
			sysLog.error( e );
			throw e;
		}
	}

	/**
	 * Method delete
	 * 
	 * @param docuid
	 * @param repuid
	 * @throws Exception
	 */
	public void delete( String docuid, String repuid ) throws Exception {
		// Both keys are required, and an empty one throws before any connection is fetched.
		if ( docuid == null || docuid.length( ) == 0 ) {
			throw new Exception( "PersistenceHandler: Key <docuid> is null or zero length !" );
		}
		if ( repuid == null || repuid.length( ) == 0 ) {
			throw new Exception( "PersistenceHandler: Key <repuid> is null or zero length !" );
		}
		try {
			A conn = _getPersistConnection( );
			_delete( conn, docuid, repuid );
		} catch ( Exception e ) {
			sysLog.error( e );
			throw e;
		}
	}

	/**
	 * Method fetchRepData
	 * 
	 * @param docuid
	 * @param repuid
	 * @throws Exception
	 */
	public RepUriData fetchRepData( String docuid, String repuid )
		throws Exception {
		return _select( docuid, repuid );
	}

	/**
	 * Method _select
	 * 
	 * @param docuid
	 * @param repuid
	 * @throws Exception
	 */
	private RepUriData _select( String docuid, String repuid )
		throws Exception {
		if ( docuid == null || docuid.length( ) == 0 ) {
			throw new Exception( "PersistenceHandler: Key <docuid> is null or zero length !" );
		}
		if ( repuid == null || repuid.length( ) == 0 ) {
			throw new Exception( "PersistenceHandler: Key <repuid> is null or zero length !" );
		}
		// Reads use the separate read connection, while insert and delete use the modify
		// connection.
		A conn = _getPersistReadConnection( );
		RepUriData repdata = _select( conn, docuid, repuid );
		return repdata;
	}

	/**
	 * Method _getPersistConnection
	 * @throws Exception 
	 */
	protected abstract A _getPersistConnection( ) throws Exception;

	/**
	 * Method _getPersistReadConnection
	 * @throws Exception 
	 */
	protected abstract A _getPersistReadConnection( ) throws Exception;

	/**
	 * Method _insert
	 * 
	 * @param conn
	 * @param docuid
	 * @param docmime
	 * @param repuid
	 * @param storefrm
	 * @param storekey
	 * @param docpath
	 * @param docs
	 * @param docda
	 * @param docdd
	 * @param lastModified
	 * @param compressFormat
	 * @throws Exception 
	 */
	protected abstract void _insert( A conn, String docuid, String docmime,
		String repuid, String storefrm, String storekey,
		String docpath, int docs, String docda, String docdd,
		String lastModified, String compressFormat ) throws Exception;

	/**
	 * Method _delete
	 * 
	 * @param conn
	 * @param docuid
	 * @param repuid
	 * @throws Exception 
	 */
	protected abstract void _delete( A conn, String docuid, String repuid ) throws Exception;

	/**
	 * Method _select
	 * 
	 * @param conn
	 * @param docuid
	 * @param repuid
	 * @throws Exception 
	 */
	protected abstract RepUriData _select( A conn, String docuid, String repuid )
		throws Exception;

}
