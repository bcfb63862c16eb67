/*
 * Stores and reads documents on an HTTP object store whose base URL comes from configuration.
 * _store sends the writer's output with a PUT to base/yyyy/MM/dd/<random UUID>, using the current
 * date. It records the day URL as the store key and the UUID as the doc path. _getInputStream
 * joins those two values, reads the GET body into memory and checks its size and digest before
 * returning it. Both requests carry an authentication cookie derived from the login setting that
 * the constructor reads once. Delete only logs.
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
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

public class HCAPStoreData extends StoreData {
	public final static String	IdentStoreModeKey = "HCAP"; 
	/**
	 * Read once in the constructor. It is null when the configured value is shorter than two
	 * characters, and then no cookie is sent.
	 */
	private String hcaplogininfo = null;


	protected HCAPStoreData(int mode, IdentC identp) throws Exception {
		super(mode, identp);
		this.hcaplogininfo = _getLoginConfig(identp);
	}
	
	@Override
	protected void _delete(RepUriData repdata) throws Exception {
		sysLog.debug("HCAPStoreData delete :"+repdata.toString());
		//!!! Todo: implement
	}
	
	private String _getLoginConfig(IdentC identp) throws Exception { 
		String up = identp.getAttrVal(ConfigKeys.HCAPLoginValue, "myuser/PASSWORD_PLACEHOLDER"); 
		if ( up == null || up.length() < 2  ) {
			return null;
		}
		return up; 
	}

	/**
	 * Splits at the first separator found, trying '@', then ',', then ':', then '/'. For "a:b/c"
	 * this gives user "a" and password "b/c". The result is base64 of the user, a colon, and the
	 * lower-case MD5 hex of the password. It is null when there is no separator, when the
	 * separator is the last character, or when the input is the literal "8080".
	 */
	private String _getHCAPLoginInfo(String up) throws Exception { 
    	if ( up == null || up.length() < 2  ) {
    		return null;
    	}
    	if ( "8080".equals(up) ) {
    		return null;
    	}
        String  userpass[] = { "", "" }; 
        int index = up.indexOf("@");
        if ( index == -1 ) { index = up.indexOf(","); }
        if ( index == -1 ) { index = up.indexOf(":"); }
        if ( index == -1 ) { index = up.indexOf("/"); }
        if ( index == -1 || ! (index < up.length()-1) ) {
        	sysLog.debug("Can't identify/split username and password tried to split them (used chars: @,:/)");
        	return null;
        }
        userpass[0] = up.substring(0,index); userpass[1] = up.substring(index+1);
        userpass[0] = DatatypeConverter.printBase64Binary(userpass[0].getBytes("UTF-8"));
        userpass[1] = _hashPassword(userpass[1]);
        return userpass[0]+":"+userpass[1];
    }	
	
    /**
     * A null or unsplittable login sends the request without the cookie rather than failing.
     */
    private void _addHCAPAuthentication(HttpURLConnection conn, String up) throws Exception { 
        // add the necessary authentication header
    	if ( up == null ) {
    		return;
    	}
        String cookie = _getHCAPLoginInfo(up);  
    	if ( cookie == null ) {
    		return;	
    	}
		conn.setRequestProperty ("Cookie",  "hcp-ns-auth="+cookie); 
		sysLog.debug("Auth: hcp-ns-auth cookie set");
    }	

    private String _hashPassword(String password) {
        String hashword = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(password.getBytes("UTF-8"));
            // Signum 1 keeps the value positive. The hex is zero-padded to 32 digits. Returns null
            // if digesting throws.
            BigInteger hash = new BigInteger(1, md5.digest());
            hashword = String.format("%032x", hash);
        } catch (Exception e) {
        	sysLog.error(e);
        }
        return hashword;
    }

	
	@Override
	protected InputStream _getInputStream(RepUriData repdata) throws Exception {
		sysLog.debug("_retrieve: start hash:"+this.hashCode());
        int docsize = 0;        
        String md5String = null; 
        String server = repdata.getStorekey();
        String fname =  repdata.getDocPath(); 
        // The URL is rebuilt from the store key (the day URL) and the doc path (the UUID) saved by
        // _store.
        URL u = new URL (server+"/"+fname);
        long start = System.currentTimeMillis();
        HttpURLConnection huc = (HttpURLConnection)  u.openConnection (); 
        // The header must be set before connect(), because request properties cannot be changed
        // once connected.
        _addHCAPAuthentication(huc, this.hcaplogininfo);
        huc.setRequestMethod ("GET"); 
        huc.setDoInput(true);
        huc.connect();
        InputStream httpin = null;
        try {
        // HttpURLConnection throws here for statuses of 400 and above, so the body is read before
        // the status is inspected.
        httpin = huc.getInputStream(); 
        // The digest is SHA-1 despite the variable name md5String. Its hex form is what gets
        // compared with the row's docDataDigest.
        MessageDigest md = MessageDigest.getInstance("SHA1");

        byte [] buf = new byte[BUFFER_SIZE];
        BufferedInputStream os = new BufferedInputStream(httpin);
        DigestInputStream dos = new DigestInputStream(os, md);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
    	int len = 0;
        // The DigestInputStream updates md as bytes pass through. The whole body is buffered in
        // memory while docsize counts the bytes.
        while ( (len=dos.read(buf)) != -1 ) {
        	docsize += len;
        	out.write(buf, 0, len);        	
        }   
        out.flush();
        md5String = _getMd5String(md.digest());

        int respCode = huc.getResponseCode();
        // Any status from 200 through 300 inclusive counts as success.
        if ( respCode >= 200 && respCode <= 300 ) {
           	huc.disconnect();
           	long end = System.currentTimeMillis(); 
           	sysLog.debug("Time for read "+docsize+" Byte -> "+(end-start)+" ms hash:"+this.hashCode());        	
        } else {
        	sysLog.debug("Error can't read from "+u.toString()+" status:"+respCode);
        	// getErrorStream can be null, which the loop guards against. The error body becomes
        	// part of the exception message.
        	InputStream result = huc.getErrorStream();
        	ByteArrayOutputStream bout = new ByteArrayOutputStream();
        	int bytes = 0;
        	while ( result != null && (bytes=result.read(buf)) != -1 ) {
        		bout.write(buf,0,bytes);
        	}
        	huc.disconnect();
        	throw new Exception("Error reading from URL:"+u.toString()+" HttpErrorCode="+respCode+" -> "+new String (bout.toByteArray()) ); 
        }
        sysLog.debug("_retrieve: end size:"+docsize+" hash:"+this.hashCode());
        // Size is checked before the digest. Either mismatch throws, and no data is returned.
        // Size and hash of the row are the document's, the stored bytes are its GZIP or
        // ASiC-S container (WriteDataImpl), so only an uncompressed row can be compared.
        if ( (repdata.getCompressFromat() == null || repdata.getCompressFromat().length() == 0) && repdata.getDocsize() != docsize ) {
        	throw new Exception("1)Readsize ("+docsize+") != expected Docsize ("+repdata.getDocsize()+") !");
        }
        if ( (repdata.getCompressFromat() == null || repdata.getCompressFromat().length() == 0) && !md5String.equalsIgnoreCase(repdata.getDocDataDigest()) ) {
        	throw new Exception("3) MD5 is different (s:"+repdata.getDocDataDigest()+" read:"+md5String+") !");
        }
        sysLog.debug("END reading from HCAP ! hash:"+this.hashCode());
        // Returns an in-memory copy, so the stream stays readable after the connection is closed
        // in finally.
        return new ByteArrayInputStream(out.toByteArray());
        } finally {
        	if ( httpin != null ) {
        		httpin.close();
        	}
        	// Runs on every path, so disconnect is safe to repeat after the earlier calls.
        	huc.disconnect();
        }
	}
	
	/**
	 * Masks each byte to 0..255 and writes it as two hex digits: byte -1 becomes "ff" and byte 5
	 * becomes "05". A 20-byte SHA-1 digest yields 40 characters.
	 */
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
	
	/**
	 * Base URL from configuration. The default is a placeholder that will not form a working URL.
	 */
	private String _getConfigURL(IdentC identp) throws Exception {
		String server = identp.getAttrVal(ConfigKeys.SunStorageTekNode, "http://localhost:xx/yy");
		return server;
	}
	private String _toPrint(int val) {
		if ( val < 10 ) {
			return "0"+val;
		}
		return ""+val;
	}

	/**
	 * Uses '/' rather than File.separatorChar because the result is a URL path. Month 3 and day 7
	 * give base/<year>/03/07.
	 */
	private String _createFilePath(String container) throws Exception {
		Calendar today = Calendar.getInstance();
		String path = container +"/"+String.valueOf(today.get(Calendar.YEAR))+"/"+_toPrint(today.get(Calendar.MONTH)+1)+"/"+_toPrint(today.get(Calendar.DAY_OF_MONTH));
		return path;
	}
	
	@Override
	protected RepUriData _store(WriteDataImpl writer, String documentUniqueID
			, String repositoryUniqueID, String mime, String lastModified, String patID, boolean alreadyExists, String mdCreationTime) throws Exception {
		String md5String = null;
		int docsize = 0;
        // get next filename for storage
        String fname = UUID.randomUUID().toString();

		String cfgurl = this._getConfigURL(ident);
		// The day folder always comes from the current date; mdCreationTime is not used here.
		String filelocation = this._createFilePath(cfgurl);
        URL u = new URL (filelocation+"/"+fname);  
      
        sysLog.debug("HCAP: start store buffer! hash:"+this.hashCode());
        long start = System.currentTimeMillis();
        HttpURLConnection huc = (HttpURLConnection)  u.openConnection (); 
        _addHCAPAuthentication(huc, this.hcaplogininfo);
        huc.setRequestMethod ("PUT"); 
         
        huc.setDoOutput(true);
        huc.setUseCaches(false); 
        // setFollowRedirects is static, so it changes the default for every HttpURLConnection in
        // the JVM.
        HttpURLConnection.setFollowRedirects(true);         
        huc.connect();
        
        OutputStream httpout = null;
        try {
        httpout = huc.getOutputStream();

       // The writer streams the body straight into the request. getResponseCode below completes
       // the request and waits for the reply.
       writer.write(httpout, mime,ident.getStl());
       httpout.flush();
       
	        int respCode = huc.getResponseCode();
	        byte buf[] = new byte[BUFFER_SIZE]; 
	        sysLog.debug("respCode:"+respCode);
	        if ( respCode >= 200 && respCode <= 300 ) {
	           	huc.disconnect();
	           	long end = System.currentTimeMillis(); 
	           	sysLog.debug("Time for write "+docsize+" Byte -> "+(end-start)+" ms. hash:"+this.hashCode());	           	
	        } else {
	        	InputStream result = huc.getErrorStream();
	        	ByteArrayOutputStream out = new ByteArrayOutputStream();
	        	int bytes = 0;
	        	while ( result != null && (bytes=result.read(buf)) != -1 ) {
	        		out.write(buf,0,bytes);
	        	}
	        	huc.disconnect();
	            // The exception message is just the server's error body, or empty when there is
	            // none.
	            throw new Exception(new String(out.toByteArray()));        	
	        } 

	        sysLog.debug("HCAP: end store buffer -> server:"+u.toString()+" Size:"+docsize+" MD5:"+md5String+" hash:"+this.hashCode());
            RepUriData repdata = new RepUriData();
            // The doc path holds only the UUID and the store key holds the day URL.
            // _getInputStream joins them with "/".
            repdata.setDocPath(fname);
            repdata.setStorefrm(IdentStoreModeKey);
            repdata.setStorekey(filelocation);
            return repdata;
        } finally {
        	if ( httpout != null ) {
        		httpout.close();
        	}
        	huc.disconnect();
        }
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
