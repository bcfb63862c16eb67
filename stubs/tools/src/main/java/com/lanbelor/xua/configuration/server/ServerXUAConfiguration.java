/*
 * Stand-in for the maker's XUA configuration (com.lanbelor.xua.configuration.server), which no
 * registry serves: the issuer's certificate and signing key from the key store (PKCS#12 or JKS)
 * that the system property xua.keystore names, with xua.keystore.password and xua.keystore.alias
 * (default: its first key entry); the trusted issuer certificates are the certificates of the
 * store that xua.truststore names (with xua.truststore.password), by default the issuer's own.
 * getInstance reads the settings anew.
 */
package com.lanbelor.xua.configuration.server;

import com.lanbelor.security.certificate.CertificateReader;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerXUAConfiguration
{
	private final X509Certificate certificate;
	private final PrivateKey key;
	private final List<X509Certificate> trusted = new ArrayList<X509Certificate>();

	private ServerXUAConfiguration() throws Exception
	{
		KeyStore ks = load("xua.keystore");
		char[] pwd = password("xua.keystore.password");
		String alias = System.getProperty("xua.keystore.alias");
		if (alias == null)
		{
			for (String a : Collections.list(ks.aliases()))
			{
				if (ks.isKeyEntry(a))
				{
					alias = a;
					break;
				}
			}
		}
		if (alias == null || !ks.isKeyEntry(alias))
			throw new Exception("no key entry " + alias + " in " + System.getProperty("xua.keystore"));
		certificate = (X509Certificate) ks.getCertificate(alias);
		key = (PrivateKey) ks.getKey(alias, pwd);
		if (System.getProperty("xua.truststore") == null)
			trusted.add(certificate);
		else
		{
			KeyStore ts = load("xua.truststore");
			for (String a : Collections.list(ts.aliases()))
			{
				if (ts.getCertificate(a) instanceof X509Certificate)
					trusted.add((X509Certificate) ts.getCertificate(a));
			}
		}
	}

	public static ServerXUAConfiguration getInstance() throws Exception
	{
		return new ServerXUAConfiguration();
	}

	private static KeyStore load(String property) throws Exception
	{
		String file = System.getProperty(property);
		if (file == null)
			throw new Exception("XUA configuration: set -D" + property + "=<key store file>");
		return new CertificateReader().readUnknownCertificate(Files.readAllBytes(Paths.get(file)),
				password(property + ".password"));
	}

	private static char[] password(String property)
	{
		return System.getProperty(property, "").toCharArray();
	}

	public X509Certificate getIssuer_certificate()
	{
		return certificate;
	}

	public PrivateKey getIssuer_signing_key()
	{
		return key;
	}

	public List<X509Certificate> getTrusted_certs()
	{
		return trusted;
	}
}
