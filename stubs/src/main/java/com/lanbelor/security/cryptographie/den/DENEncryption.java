/*
 * Stand-in for the maker's document encryption (com.lanbelor.security.cryptographie.den), which no
 * registry serves: password-based CMS EnvelopedData (RFC 3211 PasswordRecipientInfo, PBKDF2 with a
 * random salt, AES-256-CBC; Bouncy Castle) of a byte array.
 */
package com.lanbelor.security.cryptographie.den;

import java.security.SecureRandom;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.PasswordRecipient;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JcePasswordEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JcePasswordRecipientInfoGenerator;

public class DENEncryption
{
	private static final int ITERATIONS = 10000;

	public byte[] encrypt(byte[] data, String pwd) throws Exception
	{
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
		gen.addRecipientInfoGenerator(new JcePasswordRecipientInfoGenerator(CMSAlgorithm.AES256_CBC, pwd.toCharArray())
				.setProvider(EncryptedOutputStreamCreator.BC).setPasswordConversionScheme(PasswordRecipient.PKCS5_SCHEME2_UTF8)
				.setSaltAndIterationCount(salt, ITERATIONS));
		return gen.generate(new CMSProcessableByteArray(data),
				new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider(EncryptedOutputStreamCreator.BC).build())
				.getEncoded();
	}

	public byte[] decrypt(String pwd, byte[] data) throws Exception
	{
		RecipientInformation r = new CMSEnvelopedData(data).getRecipientInfos().getRecipients().iterator().next();
		return r.getContent(new JcePasswordEnvelopedRecipient(pwd.toCharArray())
				.setPasswordConversionScheme(PasswordRecipient.PKCS5_SCHEME2_UTF8).setProvider(EncryptedOutputStreamCreator.BC));
	}
}
