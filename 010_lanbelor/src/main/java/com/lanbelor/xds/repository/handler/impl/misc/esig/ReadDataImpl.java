/*
 * Turns a raw stored-document stream back into the document bytes described by a RepUriData. It
 * first decrypts when the row names a crypt key, then unpacks by compress format: GZIP, DEFLATE or
 * ASIC_S. Any other format returns the stream unchanged. For ASIC_S it also keeps the extracted
 * signature.
 */
package com.lanbelor.xds.repository.handler.impl.misc.esig;

import com.lanbelor.ets.etsi.asic.io.AsicSReaderStream;
import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.repository.handler.impl.misc.store.CryptTool;
import com.lanbelor.xds.utils.base.IdentC;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class ReadDataImpl {

	public static final String COMPRESS_FORMAT_ASIC_S = "ASIC_S";
	public static final String COMPRESS_FORMAT_GZIP = "GZIP";
	public static final String COMPRESS_FORMAT_DEFLATER = "DEFLATE";
	
    private final IdentC identp;
    private final RepUriData repdata;
    /**
     * Set only by an ASIC_S read; it stays null for every other format.
     */
    private byte[] signatureData = null;
    
    
    /**
     * Construktor
     * @param identp
     * @param repdata
     * @throws Exception
     */
    public ReadDataImpl(IdentC identp,RepUriData repdata) throws Exception
    {
        this.identp = identp;     
        this.repdata = repdata;                          
    }
    
    
    // auslesen
    public InputStream getSignedDataInputStream(InputStream indata) throws Exception
    {
    	return _getInputStream(indata);
    }
    
    public RepUriData getRepUriData() {
    	return repdata;
    }

    public boolean hasSignature() {
    	return COMPRESS_FORMAT_ASIC_S.equals(repdata.getCompressFromat());
    }
    public byte[] getSignatureData()
    {
    	return signatureData;
    }
	private InputStream _getInputStream(InputStream indata) throws Exception {
				
		// zuerst Decrypten
		InputStream in = indata;
		String cryptKey = repdata.getStorekey();
		// The storekey is a suffix for the keystore attribute names, so "k1" reads
		// crypt_KeystoreFile_k1. Keys shorter than two characters skip decryption.
		// Only FILE and DB rows keep a crypt key in storekey; the other stores keep their URL
		// there, which is no key name.
		if(cryptKey!=null && cryptKey.length()>1
				&& ("FILE".equalsIgnoreCase(repdata.getStorefrm()) || "DB".equalsIgnoreCase(repdata.getStorefrm()))) {
			identp.getStl().debug("cfg:"+cryptKey);
			// All three keystore attributes default to null, so a missing setting reaches
			// CryptTool as null.
			String keystore_file = identp.getAttrVal("crypt_KeystoreFile_"  + cryptKey, null);
			String keystore_passwd = identp.getAttrVal("crypt_KeystorePasswd_"  + cryptKey, null);
			String keystore_alias = identp.getAttrVal("crypt_KeystoreAlias_"  + cryptKey, null);
			
			in = new CryptTool().getDecryptInputStream(keystore_file, keystore_alias,
					keystore_passwd, indata, identp.getStl());
		}		
	
		// dekomprimieren, obs ein asics ist, oder nicht
		InputStream returnin = in;
		// Decompression wraps the possibly decrypted stream. Closing the returned stream therefore
		// closes the decompressor and the chain beneath it.
		String compFormat = repdata.getCompressFromat();
		// Format names are compared case-sensitively, so for example "gzip" falls through and the
		// stream is returned undecompressed.
		if(COMPRESS_FORMAT_GZIP.equals(compFormat)) 
		{
			// The subclass only adds a debug line after the normal close. It pairs by hash code
			// with the creation log in RepeatableInputDataSource.
			returnin = new GZIPInputStream(in) {
				public void close() throws IOException {
					super.close();
					identp.getStl().debug("close InputStream:: " + this.hashCode());
				}
			};
		}
		else if (COMPRESS_FORMAT_DEFLATER.equals(compFormat)) 
		{
			returnin = new InflaterInputStream(in) {
				public void close() throws IOException {
					super.close();
					identp.getStl().debug("close InputStream:: " + this.hashCode());
				}
			};

		}
		else if (COMPRESS_FORMAT_ASIC_S.equals(compFormat)) 
		{
			AsicSReaderStream asic = new AsicSReaderStream();
			returnin = asic.getSignedDataInputStream(in, identp.getStl());
			// The signature is read right after the reader is built. It replaces any signature
			// from an earlier read by this instance.
			this.signatureData = asic.getESignature();
		}
		
		return returnin;
	}
}
