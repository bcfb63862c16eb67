/*
 * Adapts a Base64 string, a byte array or an open input stream to the JavaBeans Activation
 * DataSource interface, so the content can be read back together with its content type. The string
 * constructor decodes the Base64 text up front. Every constructor takes an id argument but does
 * not store it. Reads return the supplied stream if one was given, otherwise a fresh stream over
 * the bytes.
 */
package com.lanbelor.xds.repository.handler.impl.misc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.xml.bind.DatatypeConverter;

  public class InputDataSource implements DataSource
  {

    private byte[] data = null;
    private String ContentType = null;
    private InputStream sourceIn = null;

    public InputDataSource(  String base64data, String contentType, String id ) throws Exception
    {
      data = DatatypeConverter.parseBase64Binary( base64data );
      ContentType = contentType;
    }

    public InputDataSource(  byte[] dataValue, String contentType, String id ) throws Exception
    {
      data = dataValue;
      ContentType = contentType;
    }

    public InputDataSource( InputStream in, String contentType, String id ) throws Exception
    {
      this.data = null;
      ContentType = contentType;
      this.sourceIn = in;
    }

    public String getContentType()
    {
      return ContentType ;
    }

    public java.io.InputStream getInputStream() throws java.io.IOException
    {
      // A supplied stream is handed out as the same object on every call, so a second reader
      // continues where the first one stopped. Byte data gives a new stream on each call.
      if( sourceIn != null )
      {
        return sourceIn;
      }
      return new ByteArrayInputStream( data );
    }

    public String getName()
    {
      // The name comes from the identity hash, so it varies between instances.
      return "InputDataSource" + hashCode();
    }

    public java.io.OutputStream getOutputStream() throws java.io.IOException
    {
      // Returns null, so callers cannot write through this source.
      return null;
    }

  }
