/*
 * Creates a throwaway PKCS12 keystore once per class with keytool, and publishes its path and
 * password as the system properties xua.keystore and xua.keystore.password. messageWithToken
 * builds a SOAP 1.2 query message whose header gets a token from XUAtool.createXUAToken. The tests
 * run checkXUA on that message, on a message the token was copied into with addSamlToken, on a
 * message whose NameID was changed afterwards, and on a message with no token. The expected
 * identity ends with the keystore's CN, which ties the issued tokens to this key.
 */
package com.lanbelor.xds.srv.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.saml.SAML2Utils;

import java.io.File;
import java.nio.file.Paths;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/** XUAtool issues a signed XUA token into a SOAP header and checks the token of a message. */
class XUAtoolTest {

	@TempDir
	static File dir;

	/** An RSA key and its self-signed certificate, made with the JDK's keytool. */
	@BeforeAll
	static void issuerKey() throws Exception {
		String ks = new File(dir, "xua.p12").getPath();
		// keytool is taken from the running JDK's java.home, so no keytool on the PATH is needed,
		// and inheritIO puts its output in the test log.
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-alias", "xua", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=XUA Test Issuer", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", ks, "-storepass", "secret", "-keypass", "secret").inheritIO().start();
		// A non-zero exit means there is no keystore, so the run fails here rather than in every
		// test.
		assertEquals(0, p.waitFor());
		System.setProperty("xua.keystore", ks);
		System.setProperty("xua.keystore.password", "secret");
	}

	static SOAPMessage messageWithToken(String user) throws Exception {
		SOAPMessage m = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		m.getSOAPBody().addChildElement("AdhocQueryRequest", "query", "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0");
		XUAtool.createXUAToken(m.getSOAPHeader(), user);
		// saveChanges brings the message up to date with the added body and header before it is
		// checked.
		m.saveChanges();
		return m;
	}

	@Test
	void anIssuedTokenPassesTheCheck() throws Exception {
		Object[] xua = new XUAtool().checkXUA(messageWithToken("dr.who"), "tx1", "XDSRegistry", true);
		// The first result element joins the NameID and the issuer's distinguished name as
		// "<user@issuer>user"; the third is read as a String array of three entries.
		assertEquals("<dr.who@CN=XUA Test Issuer>dr.who", xua[0]);
		assertArrayEquals(new String[] { "admin", "XSPA", "OASIS" }, (String[]) xua[2]);
	}

	@Test
	void anAddedTokenPassesTheCheck() throws Exception {
		// The Assertion is lifted out of a signed message and put into an empty one, so the check
		// passes only if the signature still verifies in the new message.
		Element token = (Element) messageWithToken("dr.who").getSOAPHeader()
				.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion").item(0);
		SOAPMessage m = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		m = XUAtool.addSamlToken(m, SAML2Utils.fromElement(token));
		assertEquals("<dr.who@CN=XUA Test Issuer>dr.who", new XUAtool().checkXUA(m, "tx4", "XDSRegistry", true)[0]);
	}

	@Test
	void aTamperedTokenIsRejectedAndAudited() throws Exception {
		SOAPMessage m = messageWithToken("dr.who");
		Element nameId = (Element) m.getSOAPHeader().getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "NameID")
				.item(0);
		// The NameID is changed after signing, so the signature no longer matches the content.
		nameId.setTextContent("dr.evil");
		// The listener is opened before the check so it catches the audit record the failure
		// produces; try-with-resources closes it afterwards.
		try (ToolsHost.AuditListener l = new ToolsHost.AuditListener()) {
			Exception e = assertThrows(Exception.class, () -> new XUAtool().checkXUA(m, "tx2", "XDSRepository", true));
			assertTrue(e.getMessage().contains("Signature did not validate"), e.getMessage());
			Element audit = l.next();
			// The summary string built by AuditMessagesTest.event is compared with a fixed
			// expected value.
			assertEquals("110114 E 8 110122", AuditMessagesTest.event(audit));
		}
	}

	@Test
	void withoutATokenTheCheckFailsOnlyWhenRequired() throws Exception {
		SOAPMessage m = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		// With the last argument false, a message without a token yields null; with true, the same
		// message throws.
		assertEquals(null, new XUAtool().checkXUA(m, "tx3", "XDSRegistry", false));
		assertThrows(Exception.class, () -> new XUAtool().checkXUA(m, "tx3", "XDSRegistry", true));
	}
}
