/*
 * Builds a text file holding a two-part Multipart/Related message: the given plain text, then a
 * PDF as base64 lines. createMultipartDocument writes the headers and parts and calls
 * getPdfAsBase64 for the PDF body. That method reads the whole file through getBytes into memory
 * and encodes it.
 */
package com.lanbelor.xds.source.multipart;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import java.util.Base64;

public class MultipartCreator {

    
    
    public File createMultipartDocument(File pdf, String text) throws Exception {
        
        String boundary = "xds_multipart";
        
        // The relative name resolves against the working directory, so each call overwrites the
        // same file.
        File multipart = new File("xds_multipart.txt");
        // No charset is given, so the text part is written in the platform default encoding.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(multipart)));
        try {
        
        writer.write("Content-Type: Multipart/Related; boundary=" + boundary + "\n");
        writer.write("\n");
        
        writer.write("--" + boundary + "\n");
        writer.write("Content-Type: text/plain\n");
        writer.write("\n");
        writer.write(text + "\n");
        
        writer.write("--" + boundary + "\n");
        writer.write("Content-Type: application/pdf\n");
        writer.write("Content-Transfer-Encoding: BASE64\n");
        writer.write("\n");
        // The encoded PDF already ends with a newline, so the closing boundary starts on its own
        // line.
        writer.write(getPdfAsBase64(pdf));
       
        // The trailing "--" marks the final boundary; no newline follows it.
        writer.write("--" + boundary + "--");
        
        } finally {
            writer.close();
        }
        
        return multipart;
    }
    
    
    
    
    public String getPdfAsBase64(File pdf) throws Exception {
        
        FileInputStream fin = null;
        ByteArrayOutputStream baos = null;
        String b64 = null;
            
        try {
            
            fin = new FileInputStream(pdf);
            baos = new ByteArrayOutputStream();
            
            // The whole PDF is held in memory before encoding; an empty file yields an empty
            // string.
            // sun.misc.BASE64Encoder is gone in Java 17: the same 76-character lines, each ended by a newline
            // (nothing for no data)
            b64 = Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(this.getBytes(fin, baos)).replaceAll("(?s)(.+)", "$1\n");
            
        }
        finally {
            
            // Close failures are swallowed so they cannot replace an exception thrown while
            // reading or encoding.
            if (fin != null) {
                try { fin.close(); }
                catch (IOException ex) { }
            }
            
            if (baos != null) {
                try { baos.close(); }
                catch (IOException ex) { }
            }
            
        }
        
        return b64;
        
    }

    
    
    private byte[] getBytes(InputStream in, ByteArrayOutputStream out) throws Exception {
     
        // A 64 KiB buffer means, for example, a 100 KiB file is copied in at least two reads.
        byte[] buffer = new byte[1024 * 64];
        int bytes = 0;
        
        while ((bytes = in.read(buffer)) != -1) {
            
            // A read may fill only part of the buffer, so only the returned count is copied.
            out.write(buffer, 0, bytes);
            
        }
        
        return out.toByteArray();
        
    }
    
    
}
