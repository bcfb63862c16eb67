/*
 * Retrieves one document from an XDS.b repository. retreiveDocument builds a
 * RetrieveDocumentSetRequest as XML text and sends it through XdsSoap to the URL given to the
 * constructor. It then reparses the reply as a SOAP 1.2 message and hands it to
 * _handleAttachments. That method returns the bytes of an inline base64 Document element, or
 * otherwise the message's first MIME attachment. main runs one retrieval from command-line
 * arguments with built-in defaults.
 */
package com.lanbelor.xds.gwt.service.server.attach;

import com.lanbelor.xds.gwt.service.server.service.XdsSoap;
import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.xml.messaging.saaj.soap.MessageFactoryImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;


public class WsdlComm 
{
	private String url = "";
	private String namespace =  "urn:ihe:iti:xds-b:2007";
	private String serviceName = null;

	public WsdlComm
		(String url)
		throws Exception
	{
		this.url = url;
	}

	public static void main(String[] args) 
	{
		try
		{
			// optional arguments: <document unique id> <repository unique id> <repository url>
			String repurl = args.length > 2 ? args[2] : "http://localhost:8080/XDS3/repository";
			WsdlComm comm = new WsdlComm(repurl);
			comm.retreiveDocument(args.length > 0 ? args[0] : "1.2.40.0.13.1.1.10.10.10.74.20100422143012.1", 
								   args.length > 1 ? args[1] : "1.3.6.1.4.1.21367.2010.2.13.338", 
								   false, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public byte [] retreiveDocument(String docuid, String repuid, boolean isxua, String homeid) 
		throws Exception
	{
		// Credentials are empty and SOAP 1.2 is fixed, while isxua is passed through to XdsSoap
		// unchanged.
		String user = "";
		String pwd = "";
		boolean isSOAP12 = true;
		XdsSoap soap = new XdsSoap(user, pwd, url, isSOAP12, isxua);

		StringBuffer metadata = new StringBuffer();
		metadata.append("<ns5:RetrieveDocumentSetRequest " +
		                "xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' ");
		metadata.append("	xmlns:ns2='urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0' xmlns:ns3='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0'");
		metadata.append("	xmlns:ns4='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' xmlns:ns5='urn:ihe:iti:xds-b:2007'>");
		metadata.append("   <ns5:DocumentRequest>");
		// The HomeCommunityId element is added only for an id longer than one character, so null,
		// an empty string or a single character omits it.
		if ((homeid != null) && (homeid.length() > 1))
			metadata.append("	  <ns5:HomeCommunityId>"+homeid+"</ns5:HomeCommunityId>");
		metadata.append("	  <ns5:RepositoryUniqueId>"+repuid+"</ns5:RepositoryUniqueId>");
        metadata.append("	  <ns5:DocumentUniqueId>"+docuid+"</ns5:DocumentUniqueId>");
		metadata.append("   </ns5:DocumentRequest>");
		metadata.append("</ns5:RetrieveDocumentSetRequest>");

		SOAPMessage responseM = soap.SoapRetrieveRequest(metadata);
		// The reply is written out and parsed again by the SOAP 1.2 factory with the same MIME
		// headers, so its body and attachments are read as a SOAP 1.2 message.
		if (isSOAP12)
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			responseM.writeTo(bout);
			bout.flush();
			MessageFactoryImpl msgFactory_12 = (MessageFactoryImpl) MessageFactory.newInstance("SOAP 1.2 Protocol");
			responseM = msgFactory_12.createMessage(responseM.getMimeHeaders(), new ByteArrayInputStream(bout.toByteArray()));
		}
		byte [] data = _handleAttachments(responseM);
		System.out.println("size:" + data.length + " docuid:" + docuid);
		return data;
	}

	private byte [] _handleAttachments
		(SOAPMessage msg)
		throws Exception
	{
		// Matches Document elements at any depth in the body; when there are none, null is
		// returned.
		NodeList list = msg.getSOAPBody().getElementsByTagNameNS(namespace, "Document");
		if (list == null || list.getLength() == 0)
		{
			return null;
		}
		else
		{
			boolean _searchForAttachments = false;
			// The first Document without an XOP Include wins and is decoded from its first child's
			// text with the MIME base64 decoder, which tolerates line breaks. An attachment is
			// read only when every Document uses XOP.
			for (int i=0; i<list.getLength(); i++)
			{
				Element el = (Element)list.item(i);
				String id = el.getAttribute("id");
				NodeList doclist = el.getElementsByTagNameNS("http://www.w3.org/2004/08/xop/include", "Include");
				// no XOP include: the document is inlined as base64 text
				if ((doclist == null) || (doclist.getLength() == 0))
				{
					String doc = el.getFirstChild().getNodeValue();
					return java.util.Base64.getMimeDecoder().decode(doc);
				}
			}

			// Only the first attachment is returned, whatever its Content-ID, and next throws when
			// the message carries none.
			AttachmentPart ap = msg.getAttachments().next();
			String id = ap.getContentId().trim();
			System.out.println("Content-Type:" + ap.getContentType() + " ID:" +id);
			byte [] t = _readInputStream(ap.getDataHandler().getInputStream());
			FileOutputStream fout = new FileOutputStream("trace");
			fout.write(t);
			fout.close();
			return t;
		}

	}

	/**
	 * Copies the stream into memory in 8000-byte chunks until read returns -1.
	 */
	private byte [] _readInputStream(InputStream in)
		throws Exception
	{
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		byte [] buf = new byte[8000];
		int len = 0;
		while ( (len = in.read(buf)) != -1)
		{
			fos.write(buf, 0, len);
		}
		fos.flush();
		return fos.toByteArray();
	}

	private XmlSerializer xml_serializer = new XmlSerializer();
	private void formatXML(Document doc, OutputStream out)
	{
		try 
		{
			xml_serializer.serialize(doc, out);
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

}
