/*
 * Stand-in for the maker's certificate reader (com.lanbelor.security.certificate), which no
 * registry serves: reads certificate bytes of a format it works out itself, a PKCS#12 or JKS key
 * store (with the password), or else X.509 certificates (DER or PEM), put into a new key store as
 * trusted entries "cert0", "cert1", ...
 */
package com.lanbelor.security.certificate;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

public class CertificateReader
{
	public KeyStore readUnknownCertificate(byte[] certificate, char[] password) throws Exception
	{
		for (String type : new String[] { "PKCS12", "JKS" })
		{
			try
			{
				KeyStore ks = KeyStore.getInstance(type);
				ks.load(new ByteArrayInputStream(certificate), password);
				return ks;
			}
			catch (Exception e)
			{
				// not of this type
			}
		}
		Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509")
				.generateCertificates(new ByteArrayInputStream(certificate));
		if (certs.isEmpty())
			throw new Exception("no key store or certificate in the given bytes");
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(null, null);
		int i = 0;
		for (Certificate c : certs)
			ks.setCertificateEntry("cert" + i++, c);
		return ks;
	}
}
