/*
 * Stand-in for the maker's SAML token issuer (com.lanbelor.saml.issuer), which no registry
 * serves: issues an XUA identity assertion (SAML 2.0) for a subject, valid for the given minutes,
 * signed (enveloped XML signature, RSA-SHA256) with the issuer's key and certificate.
 */
package com.lanbelor.saml.issuer;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.UUID;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.melvitro.archive.log.ArchiveLogMessage;

public class XUASignedTokenIssuer {
	private static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";
	private final ArchiveLogMessage log;

	public XUASignedTokenIssuer(ArchiveLogMessage log) {
		this.log = log;
	}

	/**
	 * The signed assertion. audience and subjectRole (optional) go into an AudienceRestriction
	 * and a subject-role attribute; nameQualifier (optional) qualifies the subject's NameID.
	 */
	public Element createXUAToken(String issuer, String subject, String audience, String subjectRole,
			int validMinutes, X509Certificate cert, PrivateKey key, String nameQualifier) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().newDocument();
		Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		Element a = doc.createElementNS(SAML, "saml2:Assertion");
		doc.appendChild(a);
		String id = "_" + UUID.randomUUID();
		a.setAttribute("ID", id);
		a.setIdAttribute("ID", true);
		a.setAttribute("Version", "2.0");
		a.setAttribute("IssueInstant", now.toString());
		add(doc, a, "Issuer").setTextContent(issuer);
		Element nameId = add(doc, add(doc, a, "Subject"), "NameID");
		nameId.setTextContent(subject);
		if (nameQualifier != null)
			nameId.setAttribute("NameQualifier", nameQualifier);
		Element cond = add(doc, a, "Conditions");
		cond.setAttribute("NotBefore", now.toString());
		cond.setAttribute("NotOnOrAfter", now.plus(validMinutes, ChronoUnit.MINUTES).toString());
		if (audience != null)
			add(doc, add(doc, cond, "AudienceRestriction"), "Audience").setTextContent(audience);
		Element authn = add(doc, a, "AuthnStatement");
		authn.setAttribute("AuthnInstant", now.toString());
		add(doc, add(doc, authn, "AuthnContext"), "AuthnContextClassRef")
				.setTextContent("urn:oasis:names:tc:SAML:2.0:ac:classes:X509");
		if (subjectRole != null) {
			Element attr = add(doc, add(doc, a, "AttributeStatement"), "Attribute");
			attr.setAttribute("Name", "urn:oasis:names:tc:xacml:2.0:subject:role");
			add(doc, attr, "AttributeValue").setTextContent(subjectRole);
		}
		sign(a, id, cert, key);
		log.log("issued XUA token " + id + " for " + subject);
		return a;
	}

	private static Element add(Document doc, Element parent, String name) {
		Element e = doc.createElementNS(SAML, "saml2:" + name);
		parent.appendChild(e);
		return e;
	}

	/** Enveloped signature after the Issuer, as SAML 2.0 places it. */
	private static void sign(Element a, String id, X509Certificate cert, PrivateKey key) throws Exception {
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		Reference ref = fac.newReference("#" + id, fac.newDigestMethod(DigestMethod.SHA256, null),
				java.util.Arrays.asList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
						fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)),
				null, null);
		SignedInfo si = fac.newSignedInfo(
				fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
				Collections.singletonList(ref));
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		DOMSignContext ctx = new DOMSignContext(key, a, a.getFirstChild().getNextSibling());
		fac.newXMLSignature(si, kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert)))))
				.sign(ctx);
	}
}
