/*
 * Handles XUA SAML tokens on SOAP messages, both attaching them on the sending side and extracting
 * them on the receiving side. createXUAToken signs a new token for a user name with the issuer
 * certificate and key from ServerXUAConfiguration and places it under a wsse:Security header
 * element. addSamlToken instead adds an existing OpenSAML Assertion through SoapSecurity and
 * rebuilds the message. checkXUA reads the first SAML2 assertion from the header and can validate
 * it against the configured trusted certificates. It audits a failed validation and returns the
 * user string, assertion, role and purpose of use it derives.
 */
package com.lanbelor.xds.srv.tools;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.issuer.XUASignedTokenIssuer;
import com.lanbelor.saml.utils.ServerXUAHandler;
import com.lanbelor.security.soap.SoapSecurity;
import com.lanbelor.xds.srv.tools.auditlog.RepositoryAuditLog2;
import com.lanbelor.xds.srv.tools.log.SysOut;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.util.List;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.opensaml.saml2.core.Assertion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XUAtool {

    private static final SysOut sysLog = SysOut.getInstance("XDS3");

    public static void createXUAToken(SOAPHeader header,
                                        String XUAUser) throws Exception {
        sysLog.debug("createXUAToken:" + XUAUser);

        // A null user is not an error; the header is left untouched and no token is issued.
        if (XUAUser == null) {
            sysLog.debug("createXUAToken: no xua !");
            return;
        }

        Action a = new Action("XUA ISSUER");

        ArchiveLogMessage l = new ArchiveLogMessage(a, XUAUser);
        XUASignedTokenIssuer issuer = new XUASignedTokenIssuer(l);
        ServerXUAConfiguration conf =
            ServerXUAConfiguration.getInstance();
        // The token is issued for XUAUser with the literal "admin", signed with the certificate
        // and key from the configuration singleton.
        Element xuaelement =
            issuer.createXUAToken(XUAUser,
                                  "admin",
                                  null, null, 100, conf.getIssuer_certificate(),
                                  conf.getIssuer_signing_key(), null);

        // The wsse prefix must be declared on the header before addChildElement can create the
        // Security element under it.
        header.addNamespaceDeclaration("wsse",
                                       "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");

        SOAPElement Security = header.addChildElement("Security", "wsse");
        // The token element belongs to the issuer's own DOM document, so DOM requires a deep
        // import into the header's document before it can be appended.
        Node imported_node = Security.getOwnerDocument().importNode(xuaelement, true);
        // Append the imported token to the Security header.
        Security.appendChild(imported_node);

    }

    public static SOAPMessage addSamlToken(SOAPMessage message,
                                           Object xdsxua) throws Exception {
        long start = System.currentTimeMillis();

        // Only an OpenSAML Assertion is accepted; any other type fails before the message is
        // touched.
        if (!(xdsxua instanceof Assertion)) {
            throw new Exception("Object xdsxua of type: " +
                                xdsxua.getClass().getName() +
                                " is not recognized");
        } else {
            sysLog.debug("message.getSOAPBody().getOwnerDocument :" +
                                message.getSOAPBody().getOwnerDocument().getClass());
            sysLog.debug("message.getSOAPBody().getOwnerDocument().getImplementation :" +
                                message.getSOAPBody().getOwnerDocument().getImplementation().getClass());
            SoapSecurity sec = new SoapSecurity();


            Document newEnv = message.getSOAPBody().getOwnerDocument();
            sysLog.debug("KARL IN XUATool: " + newEnv.getClass());
            sysLog.debug("KARL IN XUATool: " +
                               newEnv.getImplementation().getClass());
            sysLog.debug("KARL IN XUATool newEnvWkr: " +
                               newEnv.getClass());
            sysLog.debug("KARL IN XUATool newEnvWkr: " +
                               newEnv.getImplementation().getClass());
            // SoapSecurity returns a new Document carrying the token, and toSoap turns it back
            // into a SOAPMessage. Callers must use the returned message rather than the one passed
            // in.
            Document newEnvWithXUA =
                sec.addSamlToken(newEnv, (Assertion)xdsxua);
            message = SoapSecurity.toSoap(newEnvWithXUA);
            sysLog.debug("Add XUA Token to Message:" +
                               (System.currentTimeMillis() - start) + " ms");

            return message;
        }
    }

    /**
     * The result array is ordered user, assertion, role, purpose of use. With checkXUA false, a
     * missing assertion yields null, and an Error during extraction yields whatever values were
     * collected so far.
     */
    public Object[] checkXUA(SOAPMessage message, String transactionID,
                             String ServletName, boolean checkXUA) throws Exception {

        String auditXuaIssuer = "";
        String auditXuaUser = "";
        String auditXuaAlias = "";
        String user = null;
        String pou[] = null;
        String role[] = null;
        Assertion assertion = null;
        try {

            SoapSecurity soapSecurity = new SoapSecurity();
            List<Element> assertions =
                soapSecurity.getSAML2Assertions(message.getSOAPHeader());
            if (assertions == null || assertions.size() == 0) {
                if (checkXUA)
                    throw new Exception("No valid assertions found");
                else
                    return null;
            }

            // Only the first assertion found in the header is used.
            Element assertionElement = assertions.get(0);
            sysLog.debug("KARL: Assertion element is: " +
                               assertionElement.getClass());
            sysLog.debug("KARL: Assertion element2 is: " +
                               assertionElement.getOwnerDocument().getImplementation().getClass());
            assertion =
                    (Assertion)SAML2Utils.fromElement(assertionElement);

            // Validation runs only when checkXUA is true. Both failure paths record an
            // authentication failure before rethrowing, with an Error wrapped in an Exception. The
            // audit fields still hold their empty initial values here, because they are read from
            // the assertion only further down.
            try {
                if (checkXUA)
                    ServerXUAHandler.checkAssertion(assertion,
                                                    ServerXUAConfiguration.getInstance().getTrusted_certs(),
                                                    false);
            } catch (Error e) {
                new RepositoryAuditLog2().authenticationFailure(auditXuaAlias,
                                                                auditXuaUser,
                                                                auditXuaIssuer,
                                                                transactionID,
                                                                ServletName);
                throw new Exception(e);
            } catch (Exception e) {
                new RepositoryAuditLog2().authenticationFailure(auditXuaAlias,
                                                                auditXuaUser,
                                                                auditXuaIssuer,
                                                                transactionID,
                                                                ServletName);
                throw e;
            }

            if (assertion.getIssuer() != null &&
                assertion.getIssuer().getValue() != null)
                auditXuaIssuer = assertion.getIssuer().getValue();

            if (assertion.getSubject() != null &&
                assertion.getSubject().getNameID() != null) {
                if (assertion.getSubject().getNameID().getSPProvidedID() !=
                    null)
                    auditXuaAlias =
                            assertion.getSubject().getNameID().getSPProvidedID();

                if (assertion.getSubject().getNameID().getValue() != null)
                    auditXuaUser = assertion.getSubject().getNameID().getValue();
            }

            String xspaSubject = SAML2Utils.getXSPASubject(assertion);
            if (xspaSubject == null)
                xspaSubject = "";

            // The user string is built only when alias, user or issuer is non-empty; otherwise
            // user stays null. For alias "", user "jdoe", issuer "idp" and an empty XSPA subject,
            // it is "<jdoe@idp>".
            if ((auditXuaAlias != null && auditXuaAlias.length() > 0) ||
                (auditXuaUser != null && auditXuaUser.length() > 0) ||
                (auditXuaIssuer != null && auditXuaIssuer.length() > 0)) {
                user =
                        auditXuaAlias + "<" + auditXuaUser + "@" + auditXuaIssuer +
                        ">" + xspaSubject;
            }

            // The coded form is preferred. Otherwise the plain value is paired with the "XSPA" and
            // "OASIS" labels, and if reading it throws, all three entries become the literal
            // string "null". Role below follows the same pattern.
            pou = SAML2Utils.getPurposeOfUseCoded(assertion);
            if (pou == null) {
                try {
                    String t = SAML2Utils.getPurposeOfUse(assertion);
                    pou = new String[] { t, "XSPA", "OASIS" };
                } catch (Exception e) {
                    pou = new String[] { "null", "null", "null" };
                }
            }

            role = SAML2Utils.getRoleCoded(assertion);
            if (role == null) {
                try {
                    String t = SAML2Utils.getRole(assertion);
                    role = new String[] { t, "XSPA", "OASIS" };
                } catch (Exception e) {
                    role = new String[] { "null", "null", "null" };
                }
            }


        } catch (Error e) {
            // Only Errors are caught here, and Exceptions from the block propagate unchanged. An
            // Error is rethrown as an Exception only when checking is on; otherwise the method
            // goes on to return the partly filled result.
            sysLog.debug("1)KARL:" + e.getMessage());
            e.printStackTrace();
            if (checkXUA)
                throw new Exception(e);
        }
        sysLog.debug("user:" + user);
        sysLog.debug("xua:" + assertion);
        return new Object[] { user, assertion, role, pou };
    }

}
