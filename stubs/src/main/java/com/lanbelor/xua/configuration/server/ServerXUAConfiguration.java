/*
 * Stand-in for the maker's XUA configuration (com.lanbelor.xua.configuration.server), which no
 * registry serves: the token issuer's certificate and signing key, from a PKCS12 key store named
 * by the system properties xua.keystore, xua.keystore.password and xua.key.alias (default: the
 * first key entry).
 */
package com.lanbelor.xua.configuration.server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

public class ServerXUAConfiguration {
	private static ServerXUAConfiguration instance;
	private final X509Certificate certificate;
	private final PrivateKey key;

	private ServerXUAConfiguration() throws Exception {
		String file = System.getProperty("xua.keystore");
		if (file == null)
			throw new IllegalStateException("no XUA key store: set -Dxua.keystore=<file.p12>");
		char[] pwd = System.getProperty("xua.keystore.password", "").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, pwd);
		}
		String alias = System.getProperty("xua.key.alias");
		for (String a : Collections.list(ks.aliases()))
			if (alias == null && ks.isKeyEntry(a))
				alias = a;
		certificate = (X509Certificate) ks.getCertificate(alias);
		key = (PrivateKey) ks.getKey(alias, pwd);
	}

	public static synchronized ServerXUAConfiguration getInstance() throws Exception {
		if (instance == null)
			instance = new ServerXUAConfiguration();
		return instance;
	}

	public X509Certificate getIssuer_certificate() {
		return certificate;
	}

	public PrivateKey getIssuer_signing_key() {
		return key;
	}
}
