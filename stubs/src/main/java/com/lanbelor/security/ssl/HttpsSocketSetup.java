/*
 * Stand-in for the maker's HTTPS setup (com.lanbelor.security.ssl), which no registry serves: key
 * and trust managers made from certificate bytes (any format CertificateReader reads).
 */
package com.lanbelor.security.ssl;

import com.lanbelor.security.certificate.CertificateReader;

import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class HttpsSocketSetup
{
	private static final HttpsSocketSetup INSTANCE = new HttpsSocketSetup();

	public static HttpsSocketSetup getInstance()
	{
		return INSTANCE;
	}

	/** The key managers of the private keys in the key store (their password is the store's). */
	public KeyManager[] getPrivateKeyManager(byte[] certificate, char[] password) throws Exception
	{
		KeyStore ks = new CertificateReader().readUnknownCertificate(certificate, password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		return kmf.getKeyManagers();
	}

	/** Trust managers that trust the certificates in the key store. */
	public TrustManager[] getTrustedKeyManager(byte[] certificate, char[] password) throws Exception
	{
		KeyStore ks = new CertificateReader().readUnknownCertificate(certificate, password);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		return tmf.getTrustManagers();
	}
}
