/*
 * Stand-in for the maker's XUA check (com.lanbelor.saml.utils.ServerXUAHandler), which no registry
 * serves: an assertion passes when it is signed (SAML signature profile), the certificate in its
 * KeyInfo is one of the trusted ones, the signature verifies with it and, unless acceptExpired,
 * the time lies within its conditions. Any other assertion throws.
 */
package com.lanbelor.saml.utils;

import com.lanbelor.saml.SAML2Utils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.security.SAMLSignatureProfileValidator;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureValidator;

public class ServerXUAHandler
{
	public static void checkAssertion(Assertion assertion, List<X509Certificate> trustedCerts, boolean acceptExpired)
			throws Exception
	{
		SAML2Utils.bootstrap();
		Signature sig = assertion.getSignature();
		if (sig == null)
			throw new SecurityException("assertion " + assertion.getID() + " is not signed");
		new SAMLSignatureProfileValidator().validate(sig);
		X509Certificate cert = certificate(sig);
		if (cert == null || !trustedCerts.contains(cert))
			throw new SecurityException("assertion " + assertion.getID() + " is not signed by a trusted issuer");
		new SignatureValidator(SecurityHelper.getSimpleCredential(cert, null)).validate(sig);
		Conditions c = assertion.getConditions();
		DateTime now = new DateTime();
		if (!acceptExpired && c != null && ((c.getNotBefore() != null && now.isBefore(c.getNotBefore()))
				|| (c.getNotOnOrAfter() != null && !now.isBefore(c.getNotOnOrAfter()))))
			throw new SecurityException("assertion " + assertion.getID() + " is not valid now");
	}

	/** The first X.509 certificate of the signature's KeyInfo, or null. */
	private static X509Certificate certificate(Signature sig) throws Exception
	{
		if (sig.getKeyInfo() == null || sig.getKeyInfo().getX509Datas().isEmpty()
				|| sig.getKeyInfo().getX509Datas().get(0).getX509Certificates().isEmpty())
			return null;
		byte[] der = Base64.getMimeDecoder()
				.decode(sig.getKeyInfo().getX509Datas().get(0).getX509Certificates().get(0).getValue());
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
	}
}
