/*
 * Stand-in for the maker's XUA token issuer (com.lanbelor.saml.issuer), which no registry serves:
 * issues a SAML 2.0 assertion (OpenSAML 2) for a user, signed (RSA-SHA256, exclusive c14n, the
 * certificate in KeyInfo) with the issuer's key. The issuer is the certificate's subject; the
 * assertion holds the XSPA subject id, the role and, when given, the purpose of use and the
 * organisation as attributes, is valid for the given minutes and, with an audience, is restricted
 * to it. Each token is written to the archive log.
 */
package com.lanbelor.saml.issuer;

import com.lanbelor.saml.SAML2Utils;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.AttributeValue;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.AuthnContext;
import org.opensaml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Subject;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.x509.X509KeyInfoGeneratorFactory;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.signature.Signer;
import org.w3c.dom.Element;

public class XUASignedTokenIssuer
{
	private final ArchiveLogMessage log;

	public XUASignedTokenIssuer(ArchiveLogMessage log)
	{
		this.log = log;
	}

	/** The signed assertion, the document element of its own document. */
	public Element createXUAToken(String user, String role, String purposeOfUse, String organization,
			int validMinutes, X509Certificate certificate, PrivateKey key, String audience) throws Exception
	{
		SAML2Utils.bootstrap();
		XMLObjectBuilderFactory f = Configuration.getBuilderFactory();
		DateTime now = new DateTime();

		Assertion a = build(f, Assertion.DEFAULT_ELEMENT_NAME);
		a.setID("_" + UUID.randomUUID());
		a.setVersion(SAMLVersion.VERSION_20);
		a.setIssueInstant(now);
		Issuer issuer = build(f, Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(certificate.getSubjectX500Principal().getName());
		a.setIssuer(issuer);

		Subject subject = build(f, Subject.DEFAULT_ELEMENT_NAME);
		NameID nameId = build(f, NameID.DEFAULT_ELEMENT_NAME);
		nameId.setValue(user);
		nameId.setFormat(NameID.UNSPECIFIED);
		subject.setNameID(nameId);
		a.setSubject(subject);

		Conditions conditions = build(f, Conditions.DEFAULT_ELEMENT_NAME);
		conditions.setNotBefore(now.minusMinutes(1));
		conditions.setNotOnOrAfter(now.plusMinutes(validMinutes));
		if (audience != null)
		{
			AudienceRestriction ar = build(f, AudienceRestriction.DEFAULT_ELEMENT_NAME);
			Audience au = build(f, Audience.DEFAULT_ELEMENT_NAME);
			au.setAudienceURI(audience);
			ar.getAudiences().add(au);
			conditions.getAudienceRestrictions().add(ar);
		}
		a.setConditions(conditions);

		AuthnStatement authn = build(f, AuthnStatement.DEFAULT_ELEMENT_NAME);
		authn.setAuthnInstant(now);
		AuthnContext ctx = build(f, AuthnContext.DEFAULT_ELEMENT_NAME);
		AuthnContextClassRef ref = build(f, AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
		ref.setAuthnContextClassRef(AuthnContext.UNSPECIFIED_AUTHN_CTX);
		ctx.setAuthnContextClassRef(ref);
		authn.setAuthnContext(ctx);
		a.getAuthnStatements().add(authn);

		AttributeStatement attrs = build(f, AttributeStatement.DEFAULT_ELEMENT_NAME);
		attribute(f, attrs, SAML2Utils.XSPA_SUBJECT, user);
		attribute(f, attrs, SAML2Utils.XACML_ROLE, role);
		attribute(f, attrs, SAML2Utils.XSPA_PURPOSE_OF_USE, purposeOfUse);
		attribute(f, attrs, "urn:oasis:names:tc:xspa:1.0:subject:organization", organization);
		a.getAttributeStatements().add(attrs);

		Credential cred = SecurityHelper.getSimpleCredential(certificate, key);
		Signature sig = build(f, Signature.DEFAULT_ELEMENT_NAME);
		sig.setSigningCredential(cred);
		sig.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
		sig.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
		X509KeyInfoGeneratorFactory kif = new X509KeyInfoGeneratorFactory();
		kif.setEmitEntityCertificate(true);
		sig.setKeyInfo(kif.newInstance().generate(cred));
		a.setSignature(sig);

		Element element = Configuration.getMarshallerFactory().getMarshaller(a).marshall(a);
		Signer.signObject(sig);
		log.log("issued assertion " + a.getID() + " for " + user + " valid until " + conditions.getNotOnOrAfter());
		return element;
	}

	private static void attribute(XMLObjectBuilderFactory f, AttributeStatement st, String name, String value)
	{
		if (value == null)
			return;
		Attribute attr = build(f, Attribute.DEFAULT_ELEMENT_NAME);
		attr.setName(name);
		XSString v = (XSString) f.getBuilder(XSString.TYPE_NAME).buildObject(AttributeValue.DEFAULT_ELEMENT_NAME,
				XSString.TYPE_NAME);
		v.setValue(value);
		attr.getAttributeValues().add(v);
		st.getAttributes().add(attr);
	}

	@SuppressWarnings("unchecked")
	private static <T> T build(XMLObjectBuilderFactory f, QName name)
	{
		return (T) f.getBuilder(name).buildObject(name);
	}
}
