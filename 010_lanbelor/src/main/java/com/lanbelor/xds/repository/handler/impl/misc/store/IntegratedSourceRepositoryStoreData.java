/*
 * Serves documents that stay in an external source repository: nothing is written here, and a
 * retrieve fetches the bytes with an HTTP GET. _createIntegratedSourceRepositoryData builds the
 * RepUriData record that later drives _getInputStream. The record's store key holds the base URL,
 * and its storefrm holds IdentStoreModeKey, which StorageFactory matches to pick this class again.
 * _getInputStream reads the whole reply into memory and writes the reply's mime type,
 * last-modified time and byte count back into that same record before returning.
 */
package com.lanbelor.xds.repository.handler.impl.misc.store;

import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.repository.handler.impl.misc.esig.WriteDataImpl;
import com.lanbelor.xds.utils.base.IdentC;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IntegratedSourceRepositoryStoreData extends StoreData
{

	protected IntegratedSourceRepositoryStoreData(int mode, IdentC identp) throws Exception
	  {
	  super(mode, identp);
	  }

	@Override
	protected RepUriData _store(WriteDataImpl writer, String documentUniqueID, String repositoryUniqueID, String mime,String lastModified, String patID, boolean alreadyExists, String mdCreationTime) throws Exception
	  {
	  // Storing is not supported in this mode; every call ends with this exception.
	  throw new Exception("IntegratedSourceRepositoryStoreData: _store not Implemented!");
	  }

	  
	  @Override
	  protected RepUriData _createIntegratedSourceRepositoryData(String documentUniqueID, String repositoryUniqueID) throws Exception
	    {
		RepUriData repdata = new RepUriData();
	    // A retrieve asks the source for docuid and repuid, so both ids are kept here.
	    repdata.setDocuid(documentUniqueID);
	    repdata.setRepuid(repositoryUniqueID);
	    // The base URL comes through StorageFactory from the SunStorageTekNode config key, used
	    // here as a full URL rather than a host name.
	    repdata.setStorekey(StorageFactory.getConfigStorageTekNodeURL(ident));
	    repdata.setStorefrm(IdentStoreModeKey);
	    // Default mime type until a successful retrieve replaces it with the server's
	    // Content-Type.
	    repdata.setDocmime("application/octet-stream");
	    //integratedSourceRepository has no docuid in the repository - however - we need a LastModified -> default is now
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");	    	
	    String lastModified = sdf.format(new Date());	    	
	    repdata.setLastModified(lastModified);
	    
		return repdata;
	    }
	  
	  
	  
	@Override
	protected void _delete(RepUriData repdata) throws Exception
	  {
	  //Only the Meta-Data will be deleted - the data itself
	  //stays in the integrated Source Repository.
	  sysLog.debug("IntegratedSourceRepositoryStoreData delete :" + repdata.toString());  
	  }

	
	/**
	* if null or empty then the value as is - else the URLEncoder.encode   
	* @param val
	* @return
	*/
	private String _checkValueFroUri(String val) 
	  {
		// Null and empty values pass through unchanged, so an empty id gives an empty query value.
		if (val==null || val.length()==0)
		  {
		  return val;
		  }
		// Form-encodes with the platform default charset so an id cannot split the query: a&b
		// becomes a%26b, and a space becomes +.
		String tmp = URLEncoder.encode(val);
		return tmp;
	  }


	/**
	 * Read buffer of 512 KiB; each retrieve allocates its own buffer of this size.
	 */
	private static int BUFFER_SIZE = 512 * 1024;


	@Override
	protected InputStream _getInputStream(RepUriData repdata) throws Exception
	  {
	  sysLog.debug("IntegratedSourceRepositoryStoreData _retrieve: start hash:" + this.hashCode());

	  // Counts the copied bytes; the total is stored as the record's docsize on success.
	  int docsize=0;
	  String server = repdata.getStorekey();
	  String docuid = _checkValueFroUri(repdata.getDocuid());
	  String repuid = _checkValueFroUri(repdata.getRepuid());
      URL u = new URL(server + "?docuid=" + docuid + "&repuid=" + repuid);
      sysLog.debug("IntegratedSourceRepositoryStoreData _retrieve:" + u.toString());

      long start = System.currentTimeMillis();
	    
      HttpURLConnection huc = (HttpURLConnection) u.openConnection();
      huc.setRequestMethod("GET");
      huc.setDoInput(true);
      huc.connect();
        
      byte[] buf = new byte[BUFFER_SIZE];
      
      // check errors
      try
        {
	   // Fetching the status code waits for the reply's status line, so a slow or unreachable
	   // server blocks or fails here.
	   int respCode = huc.getResponseCode();
	   sysLog.debug("IntegratedSourceRepositoryStoreData respCode:" + respCode);
	   // Every status from 200 up to and including 300 counts as success, so the body of a 300
	   // reply is returned as the document.
	   if (respCode >= 200 && respCode <= 300) 
	     {
	     //get the InputStream
	     InputStream httpin = huc.getInputStream();

	     // copy all data
	     ByteArrayOutputStream out = new ByteArrayOutputStream();
	     int len = 0;
	     // Copies until end of stream, so the whole document is held in memory before the caller
	     // sees any of it.
	     while ((len = httpin.read(buf)) != -1)
	       {
	       docsize+=len;
	       out.write(buf, 0, len);
	       }
	     out.flush();

	     // When sent, the server's Content-Type replaces the octet-stream default set when the
	     // record was created.
	     if (huc.getContentType()!=null) // mime type
		   {
		   repdata.setDocmime(huc.getContentType());
		   }

	     // getLastModified returns 0 when the header is absent, which leaves the creation-time
	     // value in place.
	     if (huc.getLastModified()>0) // last modified
		   {
		   SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		   String lastModified = sdf.format(new Date(huc.getLastModified()));
		   repdata.setLastModified(lastModified);
		   }

	     sysLog.debug("IntegratedSourceRepositoryStoreData MimeType:" + repdata.getDocmime() + " LastModified:" + repdata.getLastModified());
	     
	     huc.disconnect();
	     long end = System.currentTimeMillis();
	      
	     // The record is changed in place, so after the call the caller's RepUriData carries size,
	     // mime type and time.
	     repdata.setDocsize(docsize);
	     
	     sysLog.debug("Time for IntegratedSourceRepositoryStoreData read " + docsize + " Byte -> " + (end - start) + " ms hash:" + this.hashCode());
	     sysLog.debug("IntegratedSourceRepositoryStoreData _retrieve: end size:" + docsize + " hash:" + this.hashCode());
	     sysLog.debug("END reading from IntegratedSourceRepositoryStoreData ! hash:" + this.hashCode());
	     return new ByteArrayInputStream(out.toByteArray());
	     }
	   else 
	     {
	     sysLog.debug("Error can't read from " + u.toString()+" status:"+respCode);
	       
	     // When present, the error body is appended to the exception text so that the server's
	     // reason reaches the caller.
	     InputStream result = huc.getErrorStream();
	     ByteArrayOutputStream bout = new ByteArrayOutputStream();
	     int bytes=0;
	     // the error stream is null if the server sent no body
	     if (result != null)
	       {
	       while ((bytes = result.read(buf)) != -1)
	         {
	         bout.write(buf, 0, bytes);
	         }
	       }
	     
	     huc.disconnect();
	     // The error body is decoded with the platform default charset.
	     throw new Exception("Error IntegratedSourceRepositoryStoreData reading from URL:" + u.toString()+" HttpErrorCode="+respCode+" -> "+new String(bout.toByteArray()));
	     }
	    
        }
      finally
        {
        // Runs after the success return, the error throw and any failure while reading, so the
        // connection is released on every path.
        huc.disconnect();
        }
	  }//_getInputStream

	public final static String IdentStoreModeKey = "INTEGRATED_SR";
}
