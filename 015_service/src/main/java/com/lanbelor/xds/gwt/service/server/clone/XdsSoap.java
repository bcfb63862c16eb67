/*
 * Builds a SOAP request around a caller-supplied XML query, sends it synchronously to the
 * configured endpoint and returns the reply. Separate static methods install a JVM-wide default
 * SSL socket factory from key and trust files. The query and retrieve entry points differ only in
 * the action URI they pass to the shared builder. The constructor fixes the SOAP version and
 * whether WS-Addressing headers and the Content-Type action parameter are written.
 * SetSecurityfiles changes the default factory used by HttpsURLConnection instances created after
 * it runs.
 */
package com.lanbelor.xds.gwt.service.server.clone;

import com.sun.xml.messaging.saaj.soap.MessageFactoryImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

import javax.activation.DataContentHandlerFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Soap-Message Layer for XDS-Query
 */
public class XdsSoap {
	
	/**
	 * Passed unchanged to the request builder on every call.
	 */
	private Element securityAssertion = null;
	private	String url = null;
	/**
	 * True writes WS-Addressing headers and appends the action to Content-Type; false sends a
	 * SOAPAction MIME header instead.
	 */
	private boolean isWSDL = false;
	/**
	 * True selects the SOAP 1.2 message factory; false selects SOAP 1.1.
	 */
	private boolean isSOAP12 = false;

	
	
	/**
	 * Stores the endpoint and the two format switches, which every request built by this instance
	 * reuses.
	 */
	public XdsSoap(String user, String pwd, String url, boolean isWSDL, boolean isSOAP12) {
		super();
		this.url = url;
		this.isWSDL = isWSDL;
		this.isSOAP12 = isSOAP12;
	}
	
	/**
	 * Sends the metadata with the stored-query action and blocks until the reply arrives.
	 */
	public SOAPMessage SoapQueryRequest(StringBuffer metadata, boolean useFastInfoSet)  throws Exception {
		SOAPMessage mess = _soapRequestMessage(metadata, url, securityAssertion, queryAction, useFastInfoSet);
		return mess;
	}
	
	public SOAPMessage SoapRetrieveRequest(StringBuffer metadata, boolean useFastInfoSet)  throws Exception {
		SOAPMessage mess =  _soapRequestMessage(metadata, url, securityAssertion, retrieveAction, useFastInfoSet);
		return mess;
	}
	
	/**
	 * These URIs go into the wsa:Action header and the Content-Type action parameter, but only
	 * when isWSDL is true.
	 */
	private String queryAction="urn:ihe:iti:2007:RegistryStoredQuery";
	private String retrieveAction="urn:ihe:iti:2007:RetrieveDocumentSet";
	/**
	 * Parses the metadata into a DOM, wraps it in an envelope with mode-dependent headers, posts
	 * it to url and returns the reply; any parse, build or transport failure is thrown to the
	 * caller.
	 */
	private SOAPMessage _soapRequestMessage(StringBuffer metadata, String url, Element securityAssertion, String action, boolean useFastInfoSet) throws Exception {
		SOAPMessage resultmessage = null;
		DataContentHandlerFactory dchf = null;
		String headervalue=" ";
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();      
		// Namespace awareness keeps the query and rim prefixes bound when the root element is
		// copied into the SOAP body.
		dbFactory.setNamespaceAware(true);
		// no DOCTYPE, so no external entities are resolved
		dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = dbFactory.newDocumentBuilder();
		ByteArrayInputStream in = new ByteArrayInputStream(metadata.toString().getBytes());
		Document document = builder.parse(in);
		MessageFactoryImpl messageFactory = null;
		if(this.isSOAP12){
			// The cast is needed because the two-flag createMessage overload used for Fast Infoset
			// exists only on the implementation class.
			messageFactory = (MessageFactoryImpl) MessageFactory.newInstance("SOAP 1.2 Protocol");
		}else{
			messageFactory = (MessageFactoryImpl) MessageFactory.newInstance("SOAP 1.1 Protocol");
		}
		SOAPMessage message = null;
		if(useFastInfoSet){
			message = messageFactory.createMessage(false, useFastInfoSet);	
		}else{
			message = messageFactory.createMessage();	
		}
		SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();

		// Set Header
		SOAPHeader header = envelope.getHeader();
		if(this.isWSDL){
			// The wsa:To header carries the same endpoint URL the message is posted to.
			SOAPElement sel =header.addChildElement("To", null, "http://www.w3.org/2005/08/addressing");
			sel.addTextNode(url);
		
			sel =header.addChildElement("Action", null, "http://www.w3.org/2005/08/addressing");
			sel.addTextNode(action);
			sel =header.addChildElement("ReplyTo", null, "http://www.w3.org/2005/08/addressing");
			// The anonymous ReplyTo address asks the service to answer on the same HTTP
			// connection.
			SOAPElement selchild = sel.addChildElement("Address", null, "http://www.w3.org/2005/08/addressing");
			selchild.addTextNode("http://www.w3.org/2005/08/addressing/anonymous");
			sel =header.addChildElement("MessageID", null, "http://www.w3.org/2005/08/addressing");
			// A new MessageID is generated for every request.
			sel.addTextNode("uuid:" + UUID.randomUUID().toString());
		}else{
			MimeHeaders mmheaders = message.getMimeHeaders();
			// Without addressing, the SOAPAction MIME header is sent with a single space as its
			// value.
			mmheaders.addHeader("SOAPAction", " ");
		}
		
		SOAPBody soapBody = envelope.getBody();
		// The parsed query's root element becomes the content of the SOAP body.
		soapBody.addDocument(document);

		if(this.isWSDL){
			// add the action parameter to the Content-Type HTTP header
			message.saveChanges();
			MimeHeaders mheaders = message.getMimeHeaders();
			String mm = mheaders.getHeader("Content-Type")[0];
			// Spaces are removed before the action is appended, e.g. "application/soap+xml;
			// charset=utf-8" becomes
			// "application/soap+xml;charset=utf-8;action=\"urn:ihe:iti:2007:RegistryStoredQuery\"".
			mm = mm.replace(" ", "");
			mm = mm.concat(";action=\"" + action + "\"");
			mheaders.setHeader("Content-Type", mm);
		}
		
		// send
		SOAPConnectionFactory connFactory = SOAPConnectionFactory.newInstance();
		SOAPConnection conn = connFactory.createConnection();
		System.out.println("URL:" +url);
		SOAPMessage response = null;
		try{
			// Closing in finally releases the connection even when the call throws.
			response = conn.call(message, url);
		}finally{
			conn.close();
		}
		return response;
	}

	/** Set the Security Keystore / Truststore handling to access the XDS Server
	 * @param keystore the Keystore
	 * @param keystorepass Passwd of the Keystore
	 * @param certsfile the Truststore
	 * @param certsfilepass Passwd of the Truststore
	 */
	public static void SetSecurityfiles(String keystore, String keystorepass, String certsfile, String certsfilepass) throws Exception {
		// The property value is prefixed to each file name; with the empty default, the names must
		// already be full URLs.
		String path = System.getProperty("jboss.server.config.url", ""); 
		_setSecurity(path, keystore, keystorepass, certsfile, certsfilepass);
	}

	/** Initializes the KeyStore from resource
	 */
	private static void _initKeyStore(KeyStore key, String path, String keystore, String keystorepass) throws Exception{
		InputStream in = null;
		try{
			in = new URL(path + keystore).openStream();
			key.load(in, keystorepass.toCharArray());
		}finally{
			if( in != null) in.close();
		}
	}

	/** Tries to generate the right Keysore format from resources (works also with X.509)
	 */
	private static KeyStore _readKeyStore(String path, String keystore, String keystorepass) throws Exception{
		System.out.println("Try to read Keystore File:" + keystore );

		try{
			KeyStore keyPKCS12 = KeyStore.getInstance("PKCS12");
			_initKeyStore(keyPKCS12, path, keystore, keystorepass);
			System.out.println(" Fileformat PKCS12: " + keystore);
			return keyPKCS12;
		}catch(Exception e){
			System.out.println(" 	Not a PKCS12 :" + keystore + " try with JKS :"+ e.getMessage());
		}

		try{
			KeyStore keyJKS = KeyStore.getInstance("JKS");
			_initKeyStore(keyJKS, path, keystore, keystorepass);
			System.out.println(" Fileformat JKS: " + keystore);
			return keyJKS;
		}catch(Exception e){
			System.out.println(" 	Not a JKS :" + keystore + " try with X.509 :"+ e.getMessage());
		}
		KeyStore keyDefault = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with a null stream yields an empty store that can then take certificate entries.
		keyDefault.load(null, "KEYSTORE_PASSWORD".toCharArray()) ;

		InputStream in = null;
		try{
			in = new URL(path + keystore).openStream();
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Collection certificates = cf.generateCertificates(in);
			Iterator iterator = certificates.iterator();
			int nr = 0;
			String alias = "cert_";
			while(iterator.hasNext()) {
				Certificate cert = (Certificate) iterator.next();
				// Aliases run cert_0, cert_1, and so on; three certificates give cert_0 to cert_2
				// and leave nr at 3.
				keyDefault.setCertificateEntry(alias+nr, cert);
				nr++;
			}
			System.out.println(" Fileformat X.509: " + keystore + " with " + nr + ". Certificate(s)." );
		}finally{
			if( in != null) in.close();
		}
		return keyDefault;
	}

	/**
	 * The key store supplies the client identity and the cert store supplies the trusted
	 * certificates. The resulting context replaces the HttpsURLConnection default for the whole
	 * JVM.
	 */
	private static void _setSecurity(String path, String keystorefile, String keystorepass, String certsfile, String certsfilepass) throws Exception {
		System.out.println("keystorefile:" + keystorefile);
		System.out.println("certsfile:" + certsfile);

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		KeyStore keystore = _readKeyStore(path, keystorefile, keystorepass);
		// The key entries are recovered with the same password as the key store itself.
		kmf.init(keystore, keystorepass.toCharArray());
		KeyStore certstore = _readKeyStore(path, certsfile, certsfilepass);
		tmf.init(certstore);
		KeyManager[] kms = kmf.getKeyManagers();
		TrustManager[] tms = tmf.getTrustManagers();
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(kms, tms, new SecureRandom());
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		System.out.println("------------> XDS-Consumer with SSL !<-------------------");
	}

}
