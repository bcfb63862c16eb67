/*
 * Keeps document bytes in an object archive reached through the com.sun.honeycomb client,
 * addressed by the object identifier the archive returns. _store renders the document into memory
 * through WriteDataImpl and feeds it to the archive through a reading channel that counts bytes
 * and builds a SHA1 digest; the returned record keeps the identifier as its doc path.
 * _getInputStream pulls the object back through a writing channel that counts and hashes in the
 * same way, then checks size and digest against the record before returning an in-memory stream.
 */
package com.lanbelor.xds.repository.handler.impl.misc.store;

import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.repository.handler.impl.misc.esig.WriteDataImpl;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.sun.honeycomb.client.NameValueObjectArchive;
import com.sun.honeycomb.client.ObjectIdentifier;
import com.sun.honeycomb.client.SystemRecord;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;

/**
 * StoreData für die Sun Storage 5800
 * 
 */
public class SunStoreData extends StoreData
{

	/**
	 * Client for the archive at the host and port given to _init; store, retrieve and delete on
	 * this instance all share it.
	 */
	private NameValueObjectArchive archive;

	protected SunStoreData(int mode, IdentC identp) throws Exception
		{
		super(mode,identp);
		URL u = _getConfigURL(identp);
		_init(u);
		}
	
	protected SunStoreData(RepUriData repdata, int mode, IdentC identp) throws Exception
	{
	super(mode, identp);
	URL u = new URL(repdata.getStorekey());
	_init(u);
	
	} 
	
	
	protected void _init(URL u) throws Exception
	  {
	  try {
	  sysLog.debug("INIT SunStoreData:"+u+" Version:"+"1"+"."+"1");
	  String host = u.getHost();
	  // URL.getPort returns -1 when the URL names no explicit port.
	  int port = u.getPort();
	  archive = new NameValueObjectArchive(host,port);
	  }
	  catch(NoClassDefFoundError exa)
	    {
	    // Turns a missing client library class into an ordinary Exception that names the URL, so
	    // callers only need to catch Exception.
	    throw new Exception("Sun Config:"+u,exa);
	    }
	  }//_init()
	
	private URL _getConfigURL(IdentC identp) throws Exception
	  {
	  String server = identp.getAttrVal( ConfigKeys.SunStorageTekNode, "localhost");
	  String tmp = identp.getAttrVal(ConfigKeys.SunStorageTekPort,"8090");
 	  URL u = new URL("http://"+server+":"+tmp);
	  return u;
	  }

	
	/* (non-Javadoc)
	 * @see com.lanbelor.xds.repository.handler.impl.misc.store.StoreData#_getInputStream(com.lanbelor.xds.repository.handler.impl.misc.RepUriData)
	 */
	@Override
	protected InputStream _getInputStream(RepUriData repdata) throws Exception
	  {
	  ByteArrayOutputStream bout = new ByteArrayOutputStream();
	  MyWritableByteChannel channel = new MyWritableByteChannel(bout);
	  
	  
      sysLog.debug("_retrieve: start hash:" + this.hashCode());

      long start = System.currentTimeMillis();
	  // The archive pushes the object into the channel; the return value is the archive's own
	  // count of bytes delivered.
	  long readsize = archive.retrieveObject( new ObjectIdentifier( repdata.getDocPath()), channel);
	    
	      
	  long end = System.currentTimeMillis();
	  
	  int writtenSize = channel.getWrittenSize();
	  // The digest is read only after the retrieve, because getMD5 finishes the digest, and a
	  // second call would hash no data.
	  String md5String = channel.getMD5();
	      
      sysLog.debug("Time for read " + writtenSize + " Byte -> " + (end - start) + " ms hash:" + this.hashCode());
      sysLog.debug("_retrieve: end size:" + readsize + " hash:" + this.hashCode());

      // Three checks before returning: the size recorded with the document, the bytes that passed
      // through the channel, and the digest against the stored one.
      // Size and hash of the row are the document's, the stored bytes are its GZIP or
      // ASiC-S container (WriteDataImpl), so only an uncompressed row can be compared.
      boolean plain = repdata.getCompressFromat() == null || repdata.getCompressFromat().length() == 0;
      if (plain && repdata.getDocsize()!=readsize)
        {
        throw new Exception("1)Readsize (" + readsize + ") != expected Docsize (" + repdata.getDocsize() + ") !");
        }
      // Runs for every row: the archive's count must match the bytes that passed through the
      // channel.
      if (writtenSize!=readsize)
        {
        throw new Exception("2)Readsize (" + readsize + ") != writtenSize (" + writtenSize + ") !");
        }
      // getDocDataDigest must hold the same lower-case hex text that getMD5 produces, or the
      // equals test fails.
      if (plain && !md5String.equals(repdata.getDocDataDigest()))
        {
        throw new Exception("3) MD5 is different (s:" + repdata.getDocDataDigest() + " read:" + md5String + ") !");
        }
      
      sysLog.debug("END reading from SUN ! hash:" + this.hashCode());
	  return new ByteArrayInputStream(bout.toByteArray());
	  
	  }

	
	@Override
	protected void _delete(RepUriData repdata) throws Exception
	  {
	  // The doc path holds the archive's object identifier text written by _store.
	  String oid = repdata.getDocPath();
	  archive.delete(new ObjectIdentifier(oid));
	  }
	

	@Override
	protected RepUriData _store(WriteDataImpl writer, String documentUniqueID, String repositoryUniqueID, String mime, String lastModified, String patID, boolean alreadyExists, String mdCreationTime) throws Exception
	  {
	  // Only the address is needed here, to be saved as the record's store key.
	  URL u = _getConfigURL(ident);
	  sysLog.debug("Sun: start store buffer! hash:"+this.hashCode());
	    long start = System.currentTimeMillis();

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// The full rendered document is buffered in memory before the archive sees any byte.
		writer.write(bout, mime,ident.getStl());
	    byte bytes[] = bout.toByteArray();
	      
		MyReadableByteChannel bchan = new MyReadableByteChannel(new ByteArrayInputStream(bytes));
		// The archive pulls bytes through bchan until its read returns -1.
		SystemRecord sr = archive.storeObject(bchan);
		
		String oid = sr.getObjectIdentifier().toString();
		
		long end = System.currentTimeMillis();
		// Size and digest go only to the log; the record built below does not carry them.
		String md5String = bchan.getMD5();
		int size = bchan.getWrittenSize();
		
		sysLog.debug("Time for write " + size + " Byte -> " + (end - start) + " ms. hash:" + this.hashCode());
		sysLog.debug("Sun: end store buffer -> id:"+oid+" Size:"+size+" MD5:"+md5String+" hash:"+this.hashCode());
		
		// Sets only the object identifier, the store mode name and the address.
		RepUriData repdata = new RepUriData();
	    repdata.setDocPath(oid);
	    repdata.setStorefrm(SunStoreData.IdentStoreModeKey);
	    repdata.setStorekey(u.toString());	    
	    
	    return repdata;
	  } //_store(writer)

	// channel that writes into a stream and builds the digest of the written data
	private class MyWritableByteChannel implements WritableByteChannel
      {
      private DigestOutputStream dos=null;
      private boolean isopen=true;
	  private MessageDigest md = null;
      private int writtenSize=0;
      
	  
	  
      public MyWritableByteChannel(OutputStream out) throws Exception
        {
        // The algorithm is SHA1; getMD5 returns its digest as hex text.
        md = MessageDigest.getInstance("SHA1");
        BufferedOutputStream os = new BufferedOutputStream(out);
	    dos = new DigestOutputStream(os,md);
	    
        }
      
      private static final int BUFFER_SIZE = 8192;
      /**
       * Staging array; a single write moves at most 8192 bytes.
       */
      private byte data[] = new byte[BUFFER_SIZE];
	  
	  @Override
	  public int write(ByteBuffer src) throws IOException
	    {
		// Takes at most one buffer's worth per call: with 20000 bytes remaining, this call takes
		// 8192 and leaves 11808 for the caller's next write.
		int len = Math.min(BUFFER_SIZE,src.remaining());
		sysLog.debug("write MyWritableByteChannel:"+len);
		src.get(data, 0, len);
        dos.write(data,0,len);
        // Flushes so each chunk passes the buffered layer into the target stream at once.
        dos.flush();
        
        writtenSize += len;
	    
		return len;
	    }

	  private String _getMd5String(byte[] newHash)
      {
      StringBuffer newHashStringBuffer = new StringBuffer();
  	  for (int i=0;i<newHash.length;i++)
  	    {
  	    // Masks each byte to 0..255 and pads single digits: byte -1 gives ff, 10 gives 0a, and a
  	    // 20-byte SHA1 gives 40 characters.
  	    String hs = Integer.toHexString(newHash[i] & 0xff );
  	    if (hs.length()==1) hs="0"+hs;
  	    newHashStringBuffer.append(hs);
  	    }
  	  return newHashStringBuffer.toString();
      }
      
	  
	 public String getMD5()
       {
	   //Hashwert auslesen
	   return _getMd5String(md.digest());
       }

	 public int getWrittenSize()
       {
       return writtenSize;
       }
	  
      @Override
	  public void close()
	    {
   	    sysLog.debug("Closed !!");
        // Only sets the flag; the wrapped stream stays open, and write does not check the flag.
        isopen=false;
	    }

	  @Override
	  public boolean isOpen()
	    {
        return isopen;
	    }
      
      }
	
	// channel that reads from a stream and builds the digest of the read data
	private class MyReadableByteChannel implements ReadableByteChannel
      {
      private DigestInputStream dos=null;
      private boolean isopen=true;
	  private MessageDigest md = null;
      private int writtenSize=0;
      
	  
	  
      public MyReadableByteChannel(InputStream in) throws Exception
        {
        // Same SHA1 digest as the writing channel, so stored and retrieved digests compare as
        // equal hex strings.
        md = MessageDigest.getInstance("SHA1");
        BufferedInputStream os = new BufferedInputStream(in);
	    dos = new DigestInputStream(os,md);
	    
        }
      
      private static final int BUFFER_SIZE = 8192;
      private byte buf[] = new byte[BUFFER_SIZE];
	  
	  @Override
	  public int read(ByteBuffer src) throws IOException
	    {
		// Reads at most 8192 bytes or the space left in src, whichever is smaller.
		int maxlen = Math.min(BUFFER_SIZE,src.remaining());
		int len = dos.read(buf,0,maxlen);
		sysLog.debug("read start MyReadableByteChannel:"+len);
		// At end of the source it returns -1 without touching the count or src.
		if (len==-1) return -1;

        // Here writtenSize counts the bytes handed to the archive.
        writtenSize+=len;
        
		src.put(buf,0,len);
        
		sysLog.debug("read end MyReadableByteChannel: len:"+len);
		return len;
	    }

	  private String _getMd5String(byte[] newHash)
      {
      StringBuffer newHashStringBuffer = new StringBuffer();
  	  for (int i=0;i<newHash.length;i++)
  	    {
  	    String hs = Integer.toHexString(newHash[i] & 0xff );
  	    if (hs.length()==1) hs="0"+hs;
  	    newHashStringBuffer.append(hs);
  	    }
  	  return newHashStringBuffer.toString();
      }
      
       public int getWrittenSize()
       {
       return writtenSize;
       }
       
	 public String getMD5()
       {
	   //Hashwert auslesen
	   return _getMd5String(md.digest());
       }

	  @Override
	  public void close() throws IOException
	    {
   	    sysLog.debug("Closed !!");
        isopen=false;
	    }

	  @Override
	  public boolean isOpen()
	    {
        return isopen;
	    }
      
      }



	/**
	 * Mode=IDENT SunStoreData 
	 */
	public final static String IdentStoreModeKey = "SUN StorageTek 5800";

	@Override
	protected RepUriData _createIntegratedSourceRepositoryData(
			String documentUniqueID, String repositoryUniqueID) throws Exception {
		// This back end builds no integrated source repository record, so callers get null.
		return null;
	}
	
	
}
