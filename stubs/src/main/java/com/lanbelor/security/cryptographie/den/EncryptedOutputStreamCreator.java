/*
 * Stand-in for the maker's document encryption (com.lanbelor.security.cryptographie.den), which no
 * registry serves: a CMS EnvelopedData stream (RFC 5652, AES-256-CBC content key, Bouncy Castle)
 * to the certificate stored under an alias of a key store. EncryptedInputStreamReader reads it.
 */
package com.lanbelor.security.cryptographie.den;

import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EncryptedOutputStreamCreator
{
	static final BouncyCastleProvider BC = new BouncyCastleProvider();

	private final KeyStore ks;
	private final String alias;

	/** pwd opens the private key on the reading side; encrypting needs only the certificate. */
	public EncryptedOutputStreamCreator(KeyStore ks, String alias, String pwd)
	{
		this.ks = ks;
		this.alias = alias;
	}

	/**
	 * A stream whose bytes are written encrypted to out; closing it ends the CMS structure (out
	 * itself stays open).
	 */
	public OutputStream createCMSOutputStream(OutputStream out) throws Exception
	{
		X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
		if (cert == null)
		{
			throw new KeyStoreException("no certificate under alias '" + alias + "'");
		}
		CMSEnvelopedDataStreamGenerator gen = new CMSEnvelopedDataStreamGenerator();
		gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert).setProvider(BC));
		return gen.open(out, new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider(BC).build());
	}
}
