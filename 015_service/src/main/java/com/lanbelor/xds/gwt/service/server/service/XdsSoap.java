/*
 * Builds SOAP 1.2 requests for IHE XDS transactions from an XML string, sends each one
 * synchronously to a single endpoint and returns the reply. It also configures TLS for the whole
 * process. Each public request method chooses a WS-Addressing action and whether to use MTOM, then
 * hands off to _soapRequestMessage. That method parses the metadata, prints it, adds addressing,
 * subscription and XUA headers, puts the document in the body, rewrites the Content-Type and posts
 * the message. The static SetSecurityfiles needs no instance; it replaces the default SSL socket
 * factory and hostname verifier of HttpsURLConnection, so it has to run before the HTTPS
 * connections that should use them are opened.
 */
package com.lanbelor.xds.gwt.service.server.service;

import com.lanbelor.saml.issuer.XUASignedTokenIssuer;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

import javax.mail.internet.ContentType;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XdsSoap {
	/**
	 * Serves both as the WS-Addressing To value and as the address the request is posted to.
	 */
	private String url = null;
	private boolean isSOAP12 = false;
	/**
	 * When true, every request carries a freshly issued, signed XUA token inside a wsse:Security
	 * header.
	 */
	private boolean isXUA = false;

	public XdsSoap(String user, String pwd, String url, boolean isSOAP12, boolean isXUA) {
		this.url = url;
		this.isSOAP12 = isSOAP12;
		this.isXUA = isXUA;
	}


	public SOAPMessage SoapRequestRemove(StringBuffer metadata) throws Exception {
		SOAPMessage mess = _soapRequestMessage(metadata, this.url, this.isXUA, this.deleteAction /*deletedocumentset*/,
				false, null);
		return mess;
	}


	public SOAPMessage SoapQueryRequest(StringBuffer metadata) throws Exception {
		SOAPMessage mess = _soapRequestMessage(metadata, this.url, this.isXUA, this.queryAction/*RegistryStoredQuery*/,
				false, null);
		return mess;
	}

	/**
	 * A non-null SubscribeID becomes a dsub SubscriptionId header, flagged as a WS-Addressing
	 * reference parameter; action goes unchanged into both the Action header and the Content-Type
	 * action parameter.
	 */
	public SOAPMessage SoapRequestSubscribe(StringBuffer metadata, String action, boolean isMtom, String SubscribeID)
			throws Exception {
		SOAPMessage mess =
				_soapRequestMessage(metadata, this.url, this.isXUA, action, isMtom, SubscribeID);
		return mess;
	}

	public SOAPMessage SoapRequest(StringBuffer metadata, String action, boolean isMtom) throws Exception {
		SOAPMessage mess = _soapRequestMessage(metadata, this.url, this.isXUA, action, isMtom, null);
		return mess;
	}

	/**
	 * The only request with a fixed action that is sent as MTOM, so its Content-Type becomes
	 * multipart/related with a start parameter.
	 */
	public SOAPMessage SoapRetrieveRequest(StringBuffer metadata) throws Exception {
		SOAPMessage mess =
				_soapRequestMessage(metadata, this.url, this.isXUA, this.retrieveAction/*RetrieveDocumentSet*/, true,
						null);
		return mess;
	}

	private String queryAction = "urn:ihe:iti:2007:RegistryStoredQuery";
	private String deleteAction = "urn:ihe:iti:2010:DeleteDocumentSet";
	private String retrieveAction = "urn:ihe:iti:2007:RetrieveDocumentSet";

	/**
	 * Writes the parsed request to standard output for tracing; serialization errors are only
	 * printed, so tracing cannot stop a request.
	 */
	protected void _traceMessage(Document doc) {
		try {
			// Serialize the DOM
			OutputFormat format = new OutputFormat();
			format.setLineWidth(65);
			format.setIndenting(false);
			format.setIndent(2);
			format.setEncoding("UTF-8");

			format.setDoctype(
					"-//W3C//DTD MathML 2.0//EN",
					"http://www.w3.org/TR/MathML2/dtd/mathml2.dtd");

			format.setMediaType("application/xml");
			format.setOmitComments(true);
			format.setOmitXMLDeclaration(false);
			format.setVersion("1.0");
			format.setStandalone(true);

			XMLSerializer serializer = new XMLSerializer(System.out, format);
			serializer.serialize(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private SOAPMessage _soapRequestMessage(StringBuffer metadata, String url, boolean isXUA, String action,
	                                        boolean isMtom, String SubscribeID) throws Exception {
		// Parsing comes first, so malformed metadata fails before any header is built or the
		// network is used.
		Document document = XMLTool.createDocumentFromString(metadata.toString());

		_traceMessage(document);
		/// Create message
		SOAPMessage message = MessageFactory.newInstance("SOAP 1.2 Protocol").createMessage();
		// Sets the XOP content type on the message's MIME headers; the final Content-Type is
		// rewritten after saveChanges below.
		if (isMtom) {
			ContentType contentType = new ContentType("application/xop+xml");
			message.getMimeHeaders().addHeader("Content-Type", contentType.toString());
		}

		/// Header
		SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
		SOAPHeader header = envelope.getHeader();

		/// Subscription reference parameter
		if (SubscribeID != null) {
			SOAPElement sel;
			sel = header.addChildElement("SubscriptionId", null, "urn:ihe:iti:dsub:2009");
			sel.addTextNode(SubscribeID);
			sel.setAttribute("a:IsReferenceParameter", "true");
			sel.setAttribute("xmlns:a", "http://www.w3.org/2005/08/addressing");
		}
		/// WS-Addressing headers
		boolean isWSDL = true;
		if (isWSDL) {
			SOAPElement sel;
			sel = header.addChildElement("To", null, "http://www.w3.org/2005/08/addressing");
			sel.addTextNode(url);

			sel = header.addChildElement("Action", null, "http://www.w3.org/2005/08/addressing");
			sel.addTextNode(action);
			sel.setAttribute("env:mustUnderstand", "1");

			sel = header.addChildElement("ReplyTo", null, "http://www.w3.org/2005/08/addressing");
			SOAPElement selchild = sel.addChildElement("Address", null, "http://www.w3.org/2005/08/addressing");
			selchild.addTextNode("http://www.w3.org/2005/08/addressing/anonymous");

			// Each call gets a new random MessageID, so two requests built from the same metadata
			// still differ in this header.
			String mid = "uuid:" + UUID.randomUUID().toString();
			sel = header.addChildElement("MessageID", null, "http://www.w3.org/2005/08/addressing");
			sel.addTextNode(mid);
		} else {
			MimeHeaders mmheaders = message.getMimeHeaders();
			mmheaders.addHeader("SOAPAction", " ");
		}

		// X-UA
		try {
			if (isXUA) {
				ArchiveLogMessage logMessage = new ArchiveLogMessage(new Action("XUA ISSUER"), "urn:tiani-spirit:sts");
				XUASignedTokenIssuer issuer = new XUASignedTokenIssuer(logMessage);
				ServerXUAConfiguration conf;
				conf = ServerXUAConfiguration.getInstance();
				// The token is created anew for each request, using fixed issuer and subject
				// values plus the issuer certificate and signing key read from the shared
				// configuration singleton.
				Element xuaelement =
						issuer.createXUAToken("urn:tiani-spirit:sts", "admin", null,
								null, 100, conf.getIssuer_certificate(), conf.getIssuer_signing_key(), null);
				header.addNamespaceDeclaration("wsse",
						"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");

				SOAPElement Security = header.addChildElement("Security", "wsse");
				// The token element belongs to another DOM document, so it is deep-imported into
				// the header's owner document first; appending it directly would raise a
				// wrong-document DOM error.
				Node imported_node = Security.getOwnerDocument().importNode(xuaelement, true);
				Security.appendChild(imported_node);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after printing, so a failed token issue aborts the request before anything
			// is sent.
			throw e;
		}

		/// Body
		SOAPBody soapBody = envelope.getBody();
		soapBody.addDocument(document);

		/// Request endpoint
		if (isWSDL) {
			if (isMtom) {
				message.getSOAPPart().addMimeHeader("Content-Id", "<123-be865acd-afe7-4f72-9a2f-c3d846ddf092>");
				message.getSOAPPart().addMimeHeader("Content-Transfer-Encoding", "binary");
				// saveChanges has to run before Content-Type is read, because SAAJ writes the
				// final MIME headers at that point; taking index 0 assumes the header exists.
				message.saveChanges();
				String mm = message.getMimeHeaders().getHeader("Content-Type")[0];
				mm = mm.replace(" ", "");
				// Removes spaces and lower-cases the media type; start names the Content-Id just
				// set on the SOAP part, so the receiver can find the root part.
				mm = mm.replaceAll("Multipart/Related;", "multipart/related;");
				message.getMimeHeaders().setHeader("Content-Type", mm +
						";start=\"<123-be865acd-afe7-4f72-9a2f-c3d846ddf092>\";action=\"" + action + "\"");
			} else {
				message.saveChanges();
				MimeHeaders mheaders = message.getMimeHeaders();
				String mm = mheaders.getHeader("Content-Type")[0];
				System.out.println("mm:" + mm);
				// For example, "application/soap+xml; charset=utf-8" becomes
				// "application/soap+xml;charset=utf-8;action=\"urn:ihe:iti:2007:RegistryStoredQuery\"".
				mm = mm.replace(" ", "");
				mm = mm.concat(";action=\"" + action + "\"");
				mheaders.setHeader("Content-Type", mm);
			}
		}

		System.out.println("url:" + url);
		SOAPConnectionFactory connFactory = SOAPConnectionFactory.newInstance();
		SOAPConnection conn = connFactory.createConnection();
		SOAPMessage response;
		// The connection is closed even when call throws; the exception still reaches the caller.
		try {
			response = conn.call(message, url);
		} finally {
			conn.close();
		}

		return response;
	}

	/** stellt Dateien bereit f Zertifikate 2 httpclient
	 */
	public static void SetSecurityfiles(String keystore,
			String keystorepass, String certsfile, String certsfilepass)
			throws Exception {
		// With an empty prefix, keystore and certsfile must each be a complete URL string such as
		// a file: URL, because the URL constructor rejects strings without a protocol.
		String path = "";
		_setSecurity(path, keystore, keystorepass, certsfile, certsfilepass);
	}

	private static void _initKeyStore(KeyStore key, String path, String keystore, String keystorepass)
			throws Exception {
		InputStream in = null;
		try {
			in = new URL(path + keystore).openStream();
			// The stream is closed whether loading succeeds or fails.
			key.load(in, keystorepass.toCharArray());
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	private static KeyStore _readKeyStore(String path, String keystore,
			String keystorepass) throws Exception {
		KeyStore key;
		System.out.println("Try to read Keystore File:" + keystore);

		try {
			// Formats are tried in turn: PKCS12, then JKS, then a plain X.509 certificate file.
			// The first one that loads wins.
			key = KeyStore.getInstance("PKCS12");
			_initKeyStore(key, path, keystore, keystorepass);
			System.out.println(" Fileformat PKCS12: " + keystore);
		} catch (Exception e1) {
			System.out.println(" \tNot a PKCS12 :" + keystore + " try with JKS :" + e1.getMessage());
			try {
				key = KeyStore.getInstance("JKS");
				_initKeyStore(key, path, keystore, keystorepass);
				System.out.println(" Fileformat JKS: " + keystore);
			} catch (Exception e2) {
				System.out.println(" \tNot a JKS :" + keystore + " try with X.509 :" + e2.getMessage());
				key = KeyStore.getInstance(KeyStore.getDefaultType());
				// The fallback starts from an empty store of the platform default type and fills
				// it only with certificate entries, so it is usable for trust but holds no private
				// keys.
				key.load(null, "keystore-password".toCharArray());
				InputStream in = new URL(path + keystore).openStream();
				try {
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					Collection<? extends Certificate> certificates = cf.generateCertificates(in);
					Iterator<? extends Certificate> iterator = certificates.iterator();
					// Aliases are numbered from zero, so a file with three certificates gives
					// cert_0, cert_1 and cert_2, and the log reports 3.
					int certCount = 0;
					String alias = "cert_";
					while (iterator.hasNext()) {
						Certificate cert = iterator.next();
						key.setCertificateEntry(alias + certCount, cert);
						certCount++;
					}
					System.out.println(" Fileformat X.509: " + keystore + " with " + certCount + ". Certificate(s).");
				} finally {
					if (in != null) {
						in.close();
					}
				}
			}
		}

		return key;
	}

	private static void _setSecurity(String path, String keystorefile,
			String keystorepass, String certsfile, String certsfilepass)
			throws Exception {
		System.out.println("keystorefile:" + keystorefile);
		System.out.println("certsfile:" + certsfile);
		KeyManagerFactory kmf =
				KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		TrustManagerFactory tmf =
				TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

		KeyStore keystore = _readKeyStore(path, keystorefile, keystorepass);
		// The keystore password is also used to unlock the private key entries for the client
		// certificate.
		kmf.init(keystore, keystorepass.toCharArray());

		KeyStore certstore = _readKeyStore(path, certsfile, certsfilepass);
		// Certificates in certsfile decide which server certificates are accepted during the
		// handshake.
		tmf.init(certstore);

		KeyManager[] kms = kmf.getKeyManagers();
		TrustManager[] tms = tmf.getTrustManagers();

		SSLContext sc;
		sc = SSLContext.getInstance("SSL");
		sc.init(kms, tms, new SecureRandom());

		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// Delegates to the verifier that was the default before this call and returns its result
		// unchanged; a mismatch is only logged in addition.
		HostnameVerifier hv = new HostnameVerifier() {
			@Override
			public boolean verify(String urlHostName, SSLSession session) {
				boolean verified = defaultVerifier.verify(urlHostName, session);
				if (!verified) {
					System.out.println("Warning: URL host '"
							+ urlHostName + "' is different to SSLSession host '"
							+ session.getPeerHost() + "'.");
				}
				return verified;
			}
		};
		// Both defaults apply to every HttpsURLConnection created later in this JVM, not just to
		// this class.
		HttpsURLConnection.setDefaultHostnameVerifier(hv);
		System.out.println("------------> XDS-Consumer with SSL !<-------------------");
	}
}
