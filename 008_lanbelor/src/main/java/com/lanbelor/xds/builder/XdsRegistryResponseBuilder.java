/*
 * Creates a fresh DOM document whose root is an rs:RegistryResponse with status Success, logs this
 * with the transaction's SOAP action and returns the root. Any failure along the way is wrapped in
 * an SException with UnexpectedError.
 */
package com.lanbelor.xds.builder;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the ebXML registry responses (rs:RegistryResponse) that XDS handlers answer with.
 */
public class XdsRegistryResponseBuilder {

	public static final String NS_RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	public static final String STATUS_SUCCESS = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";

	/** A RegistryResponse with status Success, as the root of a new document. */
	public Element createXdsRegistrySuccessElem(XdsTransactionInstance trans) throws SException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().newDocument();
			Element rsp = doc.createElementNS(NS_RS, "rs:RegistryResponse");
			// The status is a plain attribute without a namespace.
			rsp.setAttribute("status", STATUS_SUCCESS);
			// The element is appended as the root, so a caller can serialize the whole response
			// through getOwnerDocument.
			doc.appendChild(rsp);
			trans.stl().debug("created RegistryResponse Success for '" + trans.data().soapActionRqStr() + "'");
			return rsp;
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.UnexpectedError, "unable to create the RegistryResponse",
					getClass().getSimpleName(), e);
		}
	}
}
