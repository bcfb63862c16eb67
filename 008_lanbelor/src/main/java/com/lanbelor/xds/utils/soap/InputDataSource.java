/*
 * Wraps content, given as Base64 text, raw bytes or an open stream, together with its content type
 * as a JavaBeans Activation DataSource, so consumers can read the content back as a stream.
 */
package com.lanbelor.xds.utils.soap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.xml.bind.DatatypeConverter;

public class InputDataSource implements DataSource {
    private byte[] data     = null;
    private String ContentType   = null;
    private InputStream sourceIn = null;

    public InputDataSource( String base64data, String ContentType) throws Exception {
        // Decodes the Base64 text once, at construction, so getInputStream serves the decoded
        // bytes.
        data = DatatypeConverter.parseBase64Binary(base64data);
        this.ContentType = ContentType;
    }

    public InputDataSource( byte[] dataValue, String ContentType) throws Exception {
        data = dataValue;
        this.ContentType = ContentType;
    }

    public InputDataSource( InputStream in, String ContentType) throws Exception {
        data = null;
        this.ContentType = ContentType;
        this.sourceIn = in;
    }

    @Override
    public String getContentType() {
        return this.ContentType;
    }

    @Override
    public InputStream getInputStream() throws IOException {
       // A stream-backed instance hands back the same stream on every call, while a byte-backed
       // one gets a fresh stream starting at the first byte each time.
       if(sourceIn != null) return sourceIn;
       else return new ByteArrayInputStream(data);
    }

    @Override
    public String getName() {
        return "InputDataSource" + hashCode();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return null;
    }
}
