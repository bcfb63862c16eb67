/*
 * Computes SHA checksums over document content and returns them as hex strings. The content can
 * come from a DataHandler, a File, an InputStream or a byte array. Each overload creates its own
 * SHA instance, so no state is shared between calls.
 */
package com.lanbelor.xds.util;

import com.lanbelor.security.checksum.SHA;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import javax.activation.DataHandler;

/**
 * Hilfsklasse zum Bilden der SHA Hashs
 * 
 *
 */
public class DocumentHashCreator 
{
	
    /**
     * Erzeugt einen Hash mit mit in der DataHandler gesteckten Daten.
     * @param dh
     * @param fname
     * @return Hash als Hex-String
     */
    public static String createHash(DataHandler dh, String fname)
    throws IOException, NoSuchAlgorithmException
    {
        // The whole DataHandler content is copied into memory before hashing, so memory use grows
        // with the document size.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        dh.writeTo(baos);
        baos.close();

        SHA checksum = new SHA();
        return checksum.toHexString(checksum.encode(baos.toByteArray()));
    }

    public static String createHash(File document)
    throws NoSuchAlgorithmException, FileNotFoundException, IOException 
    {
		InputStream stream = new FileInputStream(document);
		// The finally block closes the file stream whether hashing returns or throws.
		try {
			return createHash(stream);
		} finally {
			stream.close();
		}
	}
    
    public static String createHash(InputStream stream)
    throws NoSuchAlgorithmException, IOException 
    {
		SHA checksum = new SHA();
		return checksum.toHexString(checksum.encode(stream));
	}

	/**
	 * Hashes the array exactly as given, with no stream involved.
	 */
	public static String createHash(byte[] document)
	throws NoSuchAlgorithmException, IOException 
	{
		SHA checksum = new SHA();
		return checksum.toHexString(checksum.encode(document));
	}
}
