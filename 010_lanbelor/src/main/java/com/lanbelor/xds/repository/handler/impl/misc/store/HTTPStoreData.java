/*
 * Stores documents through an HTTP service that addresses each one by its document unique id plus
 * a repuid query parameter. _store sends a PUT to base/<docuid>?repuid=<repuid> and records the
 * base URL as the store key and the unique id as the doc path. When alreadyExists is true, _store
 * instead hands off to FileStoreData and returns that local-file record, marked "FILE". Read and
 * delete first check the row's store mode. FILE rows go to a FileStoreData on the same
 * configuration, and all others get a GET or DELETE on the same URL form. Reads buffer the body in
 * memory and check size and digest for uncompressed rows.
 */
package com.lanbelor.xds.repository.handler.impl.misc.store;

import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.repository.handler.impl.misc.esig.WriteDataImpl;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class HTTPStoreData extends StoreData {
	public final static String	IdentStoreModeKey = "HTTP"; 


	protected HTTPStoreData(int mode, IdentC identp) throws Exception {
		super(mode, identp);
	}
	
	@Override
	protected void _delete(RepUriData repdata) throws Exception {
		String mode = repdata.getStorefrm();
		sysLog.debug("HTTPStoreData _delete repdata:"+repdata);
		// getStorefrm() must not be null here, or equalsIgnoreCase throws.
		if ( mode.equalsIgnoreCase("FILE") ) {
			sysLog.debug("HTTPStoreData _delete switch to FileStoreData:"+repdata);
			// Rows marked "FILE" come from the alreadyExists path of _store. FileStoreData's
			// _delete still applies its write-once check.
			FileStoreData fsd = new FileStoreData(1, ident);
			fsd._delete(repdata);
			return;
		}
		sysLog.debug("_delete: start hash:"+this.hashCode());
		String filelocation = repdata.getStorekey();
		// The doc path and repuid are URL-encoded; the store key is used exactly as stored.
		String fname =  _checkValueFroUri(repdata.getDocPath()); 
		String repuid = _checkValueFroUri(repdata.getRepuid()); 
		// This matches the URL of the original PUT as long as the row's repuid equals the
		// repository id the document was stored with.
		URL u = new URL (filelocation+"/"+fname+"?repuid="+repuid);  
		sysLog.debug("_delete:"+u.toString());
        long start = System.currentTimeMillis();
        HttpURLConnection huc = (HttpURLConnection)  u.openConnection ();
        huc.setRequestMethod ("DELETE");
        huc.setDoInput(true);
        huc.setDoOutput(true);
        huc.connect();
        byte buf [] = new byte[BUFFER_SIZE];
        // getResponseCode sends the DELETE. Statuses 200 through 300 count as success; otherwise
        // the error body is read and thrown.
        int respCode = huc.getResponseCode();
        sysLog.debug("_delete respCode:"+respCode);
        if ( respCode >= 200 && respCode <= 300 ) {
        	huc.disconnect();
        	long end = System.currentTimeMillis();
        	sysLog.debug("Time for _delete in "+(end-start)+" ms hash:"+this.hashCode());        	
        } else {
        	sysLog.debug("_delete:Error can't read from "+u.toString()+" status:"+respCode);
        	InputStream result = huc.getErrorStream();
        	ByteArrayOutputStream bout = new ByteArrayOutputStream();
        	int bytes = 0;
        	while ( result != null && (bytes=result.read(buf)) != -1 ) {
        		bout.write(buf,0,bytes);
        	}
        	huc.disconnect();
        	throw new Exception("_delete:Error reading from URL:"+u.toString()+" HttpErrorCode="+respCode+" -> "+new String (bout.toByteArray()) ); 
        }
	}
	
	/**
	 * Null and empty values are returned unchanged. URLEncoder.encode(String) uses the platform
	 * default charset and turns spaces into '+'.
	 */
	private String _checkValueFroUri(String val) {
		if ( val == null || val.length() == 0 ) {
			return val;
		}
		String tmp = URLEncoder.encode(val);
		return tmp;
	}
	

	@Override
	protected InputStream _getInputStream(RepUriData repdata) throws Exception {
		String mode = repdata.getStorefrm();
		sysLog.debug("HTTPStoreData _retrieve repdata:"+repdata);
		if ( mode.equalsIgnoreCase("FILE") ) {
			sysLog.debug("HTTPStoreData _retrieve switch to FileStoreData:"+repdata);
			FileStoreData fsd = new FileStoreData(1, ident);
			// Delegates to FileStoreData's own getInputStream, which reads the local path stored
			// in the row.
			return fsd.getInputStream(repdata);
		}
		sysLog.debug("HTTPStoreData _retrieve: start hash:"+this.hashCode());
        int docsize = 0;        
        String md5String = null;
		String filelocation = repdata.getStorekey();
		String fname =  _checkValueFroUri(repdata.getDocPath()); 
		String repuid = _checkValueFroUri(repdata.getRepuid()); 
		URL u = new URL (filelocation+"/"+fname+"?repuid="+repuid);  

		sysLog.debug("HTTPStoreData _retrieve:"+u.toString());
        long start = System.currentTimeMillis();
        HttpURLConnection huc = (HttpURLConnection)  u.openConnection ();
        huc.setRequestMethod ("GET");

        huc.setDoInput(true);
        huc.connect();
        byte buf [] = new byte[BUFFER_SIZE];
        // The status is checked before the body is read, so an error status is handled by the code
        // after this block.
        int respCode = huc.getResponseCode();
        sysLog.debug("HTTPStoreData _retrieve respCode:"+respCode);
        if ( respCode >= 200 && respCode <= 300 ) {
            InputStream httpin = huc.getInputStream(); 
            // SHA-1 despite the variable name md5String. Its hex form is compared with the row's
            // docDataDigest.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            BufferedInputStream os = new BufferedInputStream(httpin);
            DigestInputStream dos = new DigestInputStream(os, md);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
        	int len = 0;
            while ( (len=dos.read(buf)) != -1 ) {
            	docsize += len;
            	out.write(buf, 0, len);        	
            }   
            out.flush();
            md5String = _getMd5String(md.digest());
        	huc.disconnect();
           	long end = System.currentTimeMillis();
           	sysLog.debug("HTTPStoreData Time for read "+docsize+" Byte -> "+(end-start)+" ms hash:"+this.hashCode());
           	sysLog.debug("HTTPStoreData _retrieve: end size:"+docsize+" hash:"+this.hashCode());
            // Size and hash of the row are the document's, the stored bytes are its GZIP or
            // ASiC-S container (WriteDataImpl), so only an uncompressed row can be compared.
            if ( (repdata.getCompressFromat() == null || repdata.getCompressFromat().length() == 0) && repdata.getDocsize() != docsize ) {
            	throw new Exception("HTTPStoreData)Readsize ("+docsize+") != expected Docsize ("+repdata.getDocsize()+") !");
            }
            if ( (repdata.getCompressFromat() == null || repdata.getCompressFromat().length() == 0) && !md5String.equalsIgnoreCase(repdata.getDocDataDigest()) ) {
            	throw new Exception("3) MD5 is different (s:"+repdata.getDocDataDigest()+" read:"+md5String+") !");
            }
            sysLog.debug("END reading from HTTPStoreData ! hash:"+this.hashCode());
            // Returns an in-memory copy; the connection was already disconnected above.
            return new ByteArrayInputStream(out.toByteArray());
        } 
     	sysLog.debug("HTTPStoreData Error can't read from "+u.toString()+" status:"+respCode);
    	// getErrorStream can be null, which the loop guards against. The stream is closed before
    	// the error body is thrown.
    	InputStream result = huc.getErrorStream();
    	ByteArrayOutputStream bout = new ByteArrayOutputStream();
    	int bytes = 0;
    	while ( result != null && (bytes=result.read(buf)) != -1 ) {
    		bout.write(buf,0,bytes);
    	}
    	if ( result != null ) result.close();
    	huc.disconnect();
    	throw new Exception("HTTPStoreData Error reading from URL:"+u.toString()+" HttpErrorCode="+respCode+" -> "+new String (bout.toByteArray()) ); 
	}
	
	private String _getMd5String(byte[] newHash) {
		StringBuffer newHashStringBuffer = new StringBuffer();
        for (int i = 0; i < newHash.length; i++) {
   		 String hs = Integer.toHexString(0xFF & newHash[i]);
   		 if ( hs.length() == 1 )
   			 hs = "0" + hs;
   		 newHashStringBuffer.append(hs);
        }
        return newHashStringBuffer.toString();
	}
	
	/**
	 * 512 × 1024 = 524288 bytes per read.
	 */
	private static int BUFFER_SIZE = 512 * 1024;
	
	private String _getConfigURL(IdentC identp) throws Exception {
		String server = identp.getAttrVal(ConfigKeys.SunStorageTekNode, "http://localhost:xx/yy");
		return server;
	}


	/**
	 * Returns the base URL unchanged, so there are no date folders, unlike the HCAP variant.
	 */
	private String _createFilePath(String container) throws Exception {
		return container;
	}
	
	/**
	 * FileStoreData stores the document under its own date folders and marks the row "FILE". That
	 * mark is what later routes reads and deletes for this row back to FileStoreData.
	 */
	private RepUriData _storeAlreadyExistsToDisk(WriteDataImpl writer,  String documentUniqueID
			, String repositoryUniqueID, String mime, String lastModified, String patID, String mdCreationTime) throws Exception {
		sysLog.debug("HTTPStoreData _storeAlreadyExistsToDisk:"+documentUniqueID);
		boolean alreadyExists = false;
		FileStoreData fsd = new FileStoreData(1, ident);
		return fsd.store(writer, documentUniqueID, repositoryUniqueID, mime, lastModified, patID, alreadyExists, mdCreationTime);
	}
	
	@Override
	protected RepUriData _store(WriteDataImpl writer,  String documentUniqueID
			, String repositoryUniqueID, String mime, String lastModified, String patID, boolean alreadyExists, String mdCreationTime) throws Exception {
		sysLog.debug("HTTPStoreData:"+alreadyExists+" docuid:"+documentUniqueID);
		// A document that already exists goes to local disk instead of the HTTP service.
		if ( alreadyExists ) { 
			return _storeAlreadyExistsToDisk(writer, documentUniqueID, repositoryUniqueID, mime, lastModified, patID, mdCreationTime);
		}
			
		String cfgurl = this._getConfigURL(ident);
		String filelocation = this._createFilePath(cfgurl);
		String docuid = _checkValueFroUri(documentUniqueID); 
		String repuid = _checkValueFroUri(repositoryUniqueID); 
        // For docuid "1.2.3" and repuid "4.5" the URL is base/1.2.3?repuid=4.5. Characters such as
        // '^' would be percent-encoded as %5E.
        URL u = new URL (filelocation+"/"+docuid+"?repuid="+repuid);  
        sysLog.debug("HTTPStoreData: start store buffer! hash:"+this.hashCode()+" url:"+u);
        long start = System.currentTimeMillis();
        HttpURLConnection huc = (HttpURLConnection)  u.openConnection ();
        huc.setRequestMethod ("PUT"); 
         
        huc.setDoOutput(true);
        huc.setUseCaches(false); 
        // A static, JVM-wide setting that affects every HttpURLConnection.
        HttpURLConnection.setFollowRedirects(true);         
        huc.connect();
        
        byte buf[] = new byte[BUFFER_SIZE]; 
        OutputStream httpout = huc.getOutputStream();

       // The body is streamed directly into the request; getResponseCode below completes it and
       // waits for the reply.
       writer.write(httpout, mime,ident.getStl());
       httpout.flush();
       
        int respCode = huc.getResponseCode();
        sysLog.debug("respCode:"+respCode);
        if ( respCode >= 200 && respCode <= 300 ) {
        	// On failure the error body is read instead and thrown as the exception message.
        	httpout.close();
           	huc.disconnect();  
           	long end = System.currentTimeMillis();
           	// The byte count comes from the writer's file info, not from counting here.
           	sysLog.debug("Time for write "+writer.getFileInfo().size+" Byte -> "+(end-start)+" ms. hash:"+this.hashCode());
           	sysLog.debug("HTTPStoreData: end store buffer -> server:"+u.toString()+" Size:"+writer.getFileInfo().size+" hash:"+this.hashCode());
            RepUriData repdata = new RepUriData();
            repdata.setStorefrm(IdentStoreModeKey);
            // The store key is the bare base URL; the document part is added again from the doc
            // path on read and delete.
            repdata.setStorekey(filelocation);
            // The row needs a docpath; read and delete address the document by its unique id, as
            // the PUT above did.
            repdata.setDocPath(documentUniqueID);
            sysLog.debug(repdata);
            return repdata;
        } 
    	// Reached for any status outside 200 to 300. The error body becomes the exception message.
    	InputStream result = huc.getErrorStream();
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	int bytes = 0;
    	while ( result != null && (bytes=result.read(buf)) != -1 ) {
    		out.write(buf,0,bytes);
    	}
    	if ( result != null ) result.close();
    	httpout.close();
    	huc.disconnect();
    	throw new Exception(new String(out.toByteArray())); 
	}

	@Override
	protected RepUriData _createIntegratedSourceRepositoryData(	
			String documentUniqueID			
			, String repositoryUniqueID			
	) throws Exception {
		// Always returns null.
		return null;
	}
	

}
