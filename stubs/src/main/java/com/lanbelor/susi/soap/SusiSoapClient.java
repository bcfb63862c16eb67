/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: sends
 * a SOAP 1.2 request (MTOM with attachments) by HTTP POST to an endpoint and hands back the reply
 * as SAAJ message (a SOAP fault too: callers inspect it). The HTTP target is the WSE's url (else
 * the parameter's endpoint); the WSE's header properties and setRequestProp values are sent as
 * HTTP headers; the SAML assertions go into a wsse:Security header.
 */
package com.lanbelor.susi.soap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.resource.endpoint.WSEConnectPropertyImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.msg.FileContainerStreamHandler;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

public class SusiSoapClient
{
	private static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";
	private static final String SOAP11_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final Set<String> RESTRICTED = Set.of("connection", "content-length", "expect", "host", "upgrade");
	private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
			.connectTimeout(Duration.ofSeconds(30)).followRedirects(HttpClient.Redirect.NEVER).build();

	private final WSE wse;
	private final Element[] assertions;
	private final STL stl;
	private final Map<String, String> requestProps = new LinkedHashMap<String, String>();
	private FileContainerStreamHandler fileContainer;

	public SusiSoapClient(WSE wse, Element[] assertions, STL stl)
	{
		this.wse = wse;
		this.assertions = assertions;
		this.stl = stl;
	}

	/** An HTTP header sent with the request. */
	public void setRequestProp(String name, String value)
	{
		requestProps.put(name, value);
	}

	/** Streams the reply to a file of this container before it is read. */
	public void setFileContainerStreamHandler(FileContainerStreamHandler h)
	{
		fileContainer = h;
	}

	public SoapRsp processSoap(Element body, String action) throws SException
	{
		return send(defaultParameter(action), body, null, null, false);
	}

	public SoapRsp processSoap(SoapParameter p, Element body, SExceptionInfoBase onError) throws SException
	{
		return send(p, body, null, onError, false);
	}

	/** emptyRspAllowed: an empty reply (e.g. 202) gives a SoapRsp without message. */
	public SoapRsp processSoap(SoapParameter p, Element body, SExceptionInfoBase onError, boolean emptyRspAllowed)
			throws SException
	{
		return send(p, body, null, onError, emptyRspAllowed);
	}

	public SoapRsp processSoapMultipart(Element body, String action, List<SoapAttachment> attachments) throws SException
	{
		return send(defaultParameter(action), body, attachments, null, false);
	}

	public SoapRsp processSoapMultipart(SoapParameter p, Element body, List<SoapAttachment> attachments) throws SException
	{
		return send(p, body, attachments, null, false);
	}

	private SoapParameter defaultParameter(String action) throws SException
	{
		return new SoapParameter(new SoapSecurityEndpoint(targetUrl(null), SOAPConstants.SOAP_1_2_PROTOCOL, assertions), action);
	}

	private String targetUrl(SoapParameter p) throws SException
	{
		if (wse != null && wse.url() != null)
		{
			return wse.url();
		}
		if (p != null && p.getEndpoint() != null && p.getEndpoint().getEndpoint() != null)
		{
			return p.getEndpoint().getEndpoint();
		}
		throw new SException(SExceptionInfoSoap.UnableToLoadWSEFromCfg, "no endpoint to send to", "SusiSoapClient");
	}

	private SoapRsp send(SoapParameter p, Element body, List<SoapAttachment> attachments, SExceptionInfoBase onError,
			boolean emptyRspAllowed) throws SException
	{
		SExceptionInfoBase info = onError != null ? onError : SExceptionInfoSoap.SoapProcessingFailed;
		String url = targetUrl(p);
		SOAPMessage rq;
		SoapMime.Payload payload;
		try
		{
			rq = new SoapMessageCreator().createSoap(p, SusiSoapTransactionData.asDocument(body));
			Element[] tokens = p.getEndpoint() != null ? p.getEndpoint().getSecurityTokens() : null;
			if ((tokens == null || tokens.length == 0) && assertions != null && assertions.length > 0)
			{
				SOAPHeader h = rq.getSOAPHeader();
				SOAPHeaderElement sec = h.addHeaderElement(new QName(SoapMessageCreator.WSSE, "Security", "wsse"));
				sec.setMustUnderstand(true);
				for (Element a : assertions)
				{
					sec.appendChild(h.getOwnerDocument().importNode(a, true));
				}
			}
			SoapMime.addAttachments(rq, attachments);
			payload = SoapMime.write(rq);
		}
		catch (SException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoSoap.UnableToCreateXml, e.getMessage(), url, e);
		}
		if (stl instanceof STLSoap)
		{
			((STLSoap) stl).addSoapRequest(rq, "request to " + url);
		}
		else if (stl != null)
		{
			stl.debug("SOAP request " + p.getAction() + " to " + url);
		}
		try
		{
			String ct = payload.contentType;
			if (ct.startsWith("application/soap+xml") && p.getAction() != null && !ct.contains("action="))
			{
				ct = ct + "; action=\"" + p.getAction() + "\"";
			}
			HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(timeoutSec()))
					.header("Content-Type", ct).POST(HttpRequest.BodyPublishers.ofByteArray(payload.body));
			if (wse != null && wse.connectionProperties() != null)
			{
				for (WSEConnectPropertyImpl prop : wse.connectionProperties().connectProperties().values())
				{
					String v = prop.value(rq, stl);
					if (v != null)
					{
						header(b, prop.key(), v);
					}
				}
			}
			for (Map.Entry<String, String> e : requestProps.entrySet())
			{
				header(b, e.getKey(), e.getValue());
			}
			int status;
			String rspType;
			InputStream in;
			if (fileContainer != null)
			{
				Path f = fileContainer.newFile();
				HttpResponse<Path> r = HTTP.send(b.build(), HttpResponse.BodyHandlers.ofFile(f));
				status = r.statusCode();
				rspType = r.headers().firstValue("Content-Type").orElse(null);
				in = Files.size(f) > 0 ? Files.newInputStream(f) : null;
			}
			else
			{
				HttpResponse<byte[]> r = HTTP.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
				status = r.statusCode();
				rspType = r.headers().firstValue("Content-Type").orElse(null);
				in = r.body().length > 0 ? new ByteArrayInputStream(r.body()) : null;
				if (in != null && (rspType == null || !(rspType.contains("xml") || rspType.startsWith("multipart/"))))
				{
					throw new SException(info, "HTTP " + status + " from " + url + ": " + SoapMime.preview(r.body()), url);
				}
			}
			if (in == null)
			{
				if (emptyRspAllowed && status / 100 == 2)
				{
					return new SoapRsp(null);
				}
				throw new SException(info, "HTTP " + status + " without SOAP reply from " + url, url);
			}
			SOAPMessage rsp;
			try (InputStream i = in)
			{
				rsp = SoapMime.read(rspType, i);
				rsp.getSOAPPart().getEnvelope();
			}
			if (stl instanceof STLSoap)
			{
				((STLSoap) stl).addSoapResponse(rsp, "response from " + url);
			}
			return new SoapRsp(rsp);
		}
		catch (SException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SException(info, "SOAP request to " + url + " failed: " + e, url, e);
		}
	}

	private int timeoutSec()
	{
		return wse instanceof CodeObject ? ((CodeObject) wse).getAttrValInt("timeoutSec", 300) : 300;
	}

	private void header(HttpRequest.Builder b, String name, String value)
	{
		if (RESTRICTED.contains(name.toLowerCase()))
		{
			if (stl != null)
			{
				stl.warn("HTTP header " + name + " is set by the client itself, not sent");
			}
			return;
		}
		b.setHeader(name, value);
	}

	/** Throws when the document holds a SOAP fault (SOAP 1.2 or 1.1), with its code and reason. */
	public static void parseForSoapFault(Document rsp, SExceptionInfoBase onError, WSEImpl to, STL stl) throws SException
	{
		if (rsp == null)
		{
			return;
		}
		Element fault = first(rsp, SOAP12_NS, "Fault");
		String code = null;
		String reason = null;
		if (fault != null)
		{
			Element c = first(fault, SOAP12_NS, "Value");
			Element r = first(fault, SOAP12_NS, "Text");
			code = c != null ? c.getTextContent().trim() : null;
			reason = r != null ? r.getTextContent().trim() : null;
		}
		else
		{
			fault = first(rsp, SOAP11_NS, "Fault");
			if (fault == null)
			{
				return;
			}
			Element c = firstLocal(fault, "faultcode");
			Element r = firstLocal(fault, "faultstring");
			code = c != null ? c.getTextContent().trim() : null;
			reason = r != null ? r.getTextContent().trim() : null;
		}
		String where = to != null ? to.url() : "SOAP reply";
		if (stl != null)
		{
			stl.warn("SOAP fault from " + where + ": " + code + " " + reason);
		}
		throw new SException(onError != null ? onError : SExceptionInfoSoap.SoapProcessingFailed,
				"SOAP fault " + code + ": " + reason, where);
	}

	private static Element first(Object parent, String ns, String local)
	{
		NodeList l = parent instanceof Document ? ((Document) parent).getElementsByTagNameNS(ns, local)
				: ((Element) parent).getElementsByTagNameNS(ns, local);
		return l.getLength() > 0 ? (Element) l.item(0) : null;
	}

	private static Element firstLocal(Element parent, String local)
	{
		NodeList l = parent.getElementsByTagNameNS("*", local);
		if (l.getLength() == 0)
		{
			l = parent.getElementsByTagName(local);
		}
		return l.getLength() > 0 ? (Element) l.item(0) : null;
	}
}
