/*
 * Stores document content as a row in a ddata table keyed by a fresh random UUID and returns the
 * RepUriData that describes it. _store wraps the input in a digest stream that also counts bytes
 * and hands it to _writeToDB. _writeToDB deflates that stream and binds it to an INSERT. The
 * metadata is then built from the byte count, the SHA1 digest and the UUID, which serves as the
 * document path. Because the counter and digest sit before the deflater, both describe the
 * uncompressed content. Delete only logs the record.
 */
package com.lanbelor.xds.repository.handler.impl.misc.store;

import com.lanbelor.translog.log.msg.STLPart;
import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.sun.xml.messaging.saaj.packaging.mime.util.BASE64DecoderStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;

public class CdrStoreData extends StoreData
{
  /**
   * Store-mode key written into storefrm of every RepUriData this store produces.
   */
  public final static String IdentStoreModeKey = "CDR";

  protected CdrStoreData( int mode, IdentC ident )  throws Exception
  {
    super(mode, ident);
  }

  @Override
  protected void _delete( RepUriData repdata ) throws Exception
  {
    sysLog.debug("CdrStoreData.delete:" + repdata);    
  }

  @Override
  protected boolean _hasInputStream( RepUriData repdata )
  {
    return false;
  }
  
  @Override
  protected InputStream _getInputStream( RepUriData repdata ) throws Exception
  {
    throw new Exception( "HCAPStoreData: _getInputStream not Implemented!" );
  }
  
  
  @Override
  protected void _retrieve( RepUriData repdata, OutputStream out ) throws Exception
  {
    throw new Exception( "DBStoreData -> _retrieve( SQLUriHandler.RepUriData repdata, OutputStream out ) not implemented !" );
  }

  private String _writeToDB( InputStream in, String did ) throws Exception
  {
	  STLPart logPart = sysLog.startPart( this.getClass(), "_writeToDB" );
	  Connection conn = ident.getRepositoryModifyDBConnection();
	  PreparedStatement pstmt = null;
	  String cryptKey = null;
	  java.util.zip.DeflaterInputStream deflater = null;
	  BASE64DecoderStream base64str = null;
	  try
	  {
		  // The deflater pulls from the counting digest stream, so the bytes counted and digested
		  // are the uncompressed input.
		  deflater = new java.util.zip.DeflaterInputStream(in);
		  base64str = new BASE64DecoderStream(deflater);
		  pstmt = conn.prepareStatement("INSERT INTO ddata (did,ddata) VALUES (?,?)");
		  pstmt.setString(1, did);
		  // The compressed stream is bound directly, so the input is consumed during execute, and
		  // only then do the digest and the byte count advance.
		  pstmt.setBinaryStream(2, deflater, -1) ;
		  pstmt.execute();	    
	  }
	  catch( Exception e )
	  {
		  sysLog.error( e );
		  // The error is logged and rethrown, so _store stops before building any metadata.
		  throw e;
	  }
	  finally
	  {
		  try{ if( base64str != null ) base64str.close(); }catch( Exception e2 ){ sysLog.error( e2 ); } 
		  try{ if( pstmt != null )     pstmt.close(); }catch( Throwable e2 ){ sysLog.error( e2 ); }
	  }
	  sysLog.stopPart( logPart );
	  return cryptKey;
  }

  protected boolean _encryptDocument() throws IOException
  {
    return this.ident.getAttrValBool( ConfigKeys.cryptDocument, false );    
  }

  /**
   * Byte count for the current _store call: reset at the start of each _store and increased by the
   * digest stream as bytes are read.
   */
  private int write_db_size = 0;

  

  @Override
  protected RepUriData _store( InputStream in, 
			       String documentUniqueID, 
			       String repositoryUniqueID, 
			       String mime, 
			       String lastModified, 
			       String patID, 
			       boolean alreadyExists,
			       String mdCreationTime ) throws Exception
		    {
    // The random UUID names the new ddata row and is later recorded as the document path, so each
    // call inserts a new row.
    String did = java.util.UUID.randomUUID().toString();
    write_db_size = 0;
    java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA1");
    // counts the bytes passing through while the digest is computed
    java.security.DigestInputStream din = new java.security.DigestInputStream(in, md)
    {
      public int read( ) throws IOException
      {
  	    System.out.println("read()");
	    // The single-byte read counts one byte unless it returns -1 at end of stream.
	    int i = super.read();
	    if( i != -1 )
        {
	      write_db_size++;
        }
        return i;
      }

      public int read(byte[] b, int off, int length) throws IOException 
      {
        int len = super.read(b, off, length);
        // Only positive counts are added, so end of stream (-1) and zero-length reads leave the
        // size unchanged.
        if (len > 0)
        {
          write_db_size = write_db_size + len;
        }
        return len;
      }
    };
	
    String cryptKey = _writeToDB( din, did );
    // Despite the md5 name, this is the hex form of the SHA1 digest and is recorded with algorithm
    // SHA1 below.
    String md5String = _getMd5String( md.digest() );
    sysLog.debug("size:" + this.write_db_size + " md5:" + md5String ) ;
    RepUriData repdata = new RepUriData();
    repdata.setDocmime( mime );
    repdata.setDocuid( documentUniqueID );
    repdata.setRepuid( repositoryUniqueID );
    repdata.setDocPath( did );
    repdata.setDocDataDigest( md5String );
    repdata.setDocsize( write_db_size );
    repdata.setDocDigestAlgorithm( "SHA1" );
    repdata.setStorefrm( CdrStoreData.IdentStoreModeKey );
	repdata.setLastModified( lastModified );
	// Marks the content as deflated, matching the compression applied in _writeToDB.
	repdata.setCompressFormat("DEFLATE");
    // A store key is recorded only when a key of two or more characters came back.
    if( cryptKey != null && cryptKey.length() > 1 )
    {
      repdata.setStorekey( cryptKey );
    }
    return repdata;
  }

  /**
   * Turns each byte into two lowercase hex digits, padding values below 16 with a leading zero.
   * For example, bytes 0x0A and 0xFF give "0aff", and a 20-byte SHA1 digest gives 40 characters.
   */
  private String _getMd5String( byte[] newHash )
  {
      StringBuffer newHashStringBuffer = new StringBuffer();
      for( int i = 0 ; i < newHash.length ; i++ )
      {
        String hs = Integer.toHexString( 0xff & newHash[i] );
        if( hs.length() == 1 )  
          hs = "0" + hs;
        newHashStringBuffer.append( hs );
      }      
      return newHashStringBuffer.toString();
  }

  @Override
  protected com.lanbelor.xds.repository.handler.impl.misc.RepUriData _createIntegratedSourceRepositoryData(String documentUniqueID, String repositoryUniqueID) throws Exception
  {
    return null;
  }
}
