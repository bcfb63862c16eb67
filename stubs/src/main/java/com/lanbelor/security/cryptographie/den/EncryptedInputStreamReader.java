/*
 * Stand-in for the maker's document encryption (com.lanbelor.security.cryptographie.den), which no
 * registry serves: decrypts a CMS EnvelopedData stream (as EncryptedOutputStreamCreator writes it)
 * with the private key under an alias of a key store (Bouncy Castle).
 */
package com.lanbelor.security.cryptographie.den;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;

public class EncryptedInputStreamReader
{
	private final KeyStore ks;
	private final String alias;
	private final String pwd;
	private final InputStream in;

	public EncryptedInputStreamReader(KeyStore ks, String alias, String pwd, InputStream in)
	{
		this.ks = ks;
		this.alias = alias;
		this.pwd = pwd;
		this.in = in;
	}

	/** The decrypted content, read as it streams from the encrypted input. */
	public InputStream setupInputStream() throws Exception
	{
		PrivateKey key = (PrivateKey) ks.getKey(alias, pwd.toCharArray());
		X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
		if (key == null || cert == null)
		{
			throw new CMSException("no private key and certificate under alias '" + alias + "'");
		}
		RecipientInformation r = new CMSEnvelopedDataParser(in).getRecipientInfos().get(new JceKeyTransRecipientId(cert));
		if (r == null)
		{
			throw new CMSException("document is not encrypted for alias '" + alias + "'");
		}
		return r.getContentStream(new JceKeyTransEnvelopedRecipient(key).setProvider(EncryptedOutputStreamCreator.BC))
				.getContentStream();
	}
}
