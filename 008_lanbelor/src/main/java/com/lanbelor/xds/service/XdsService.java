package com.lanbelor.xds.service;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.excpetion.XDSException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The SOAP service of the XDS actors (registry, repository, DSUB broker and notify daemon). Its
 * transactions are XdsTransactionInstances, and a failed XDS transaction is answered the IHE way:
 * a RegistryResponse (an AdhocQueryResponse for queries, a RetrieveDocumentSetResponse for
 * retrieves) with status Failure and one RegistryError per exception. Other actions (DSUB, HL7 v3)
 * get the framework's SOAP Fault.
 *
 * Service attribute addStackTraceToRegistryError (default false): when true, each RegistryError
 * carries the stack trace of its exception as its text; when false, XDSHandler puts the stack trace
 * of an unexpected exception into the exception's location instead.
 */
public class XdsService extends SusiService {

	private static final long serialVersionUID = 1L;

	public static final String AddStackTraceToRegistryErrorKey = "addStackTraceToRegistryError";

	private static final String NS_RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	private static final String NS_QUERY = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	private static final String NS_RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	private static final String NS_XDSB = "urn:ihe:iti:xds-b:2007";

	private static final String STATUS_FAILURE = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";
	private static final String STATUS_PARTIAL = "urn:ihe:iti:2007:ResponseStatusType:PartialSuccess";
	private static final String SEVERITY_ERROR = "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error";
	private static final String SEVERITY_WARNING = "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Warning";

	/** actions answered with a RegistryResponse */
	private static final Set<String> registryResponseActions = new HashSet<String>(Arrays.asList(
			"urn:ihe:iti:2007:RegisterDocumentSet-b",
			"urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b",
			"urn:ihe:iti:2010:UpdateDocumentSet",
			"urn:ihe:iti:2010:RegisterOnDemandDocumentEntry",
			"urn:ihe:iti:2018:RestrictedUpdateDocumentSet",
			"urn:ihe:iti:2010:DeleteDocumentSet",
			"urn:ihe:iti:2017:RemoveDocuments"));

	/** actions answered with an AdhocQueryResponse */
	private static final Set<String> queryActions = new HashSet<String>(Arrays.asList(
			"urn:ihe:iti:2007:RegistryStoredQuery",
			"urn:ihe:iti:2007:CrossGatewayQuery",
			"urn:ihe:iti:2009:MultiPatientStoredQuery",
			"urn:ihe:iti:2011:CrossGatewayFetch"));

	/** actions answered with a RetrieveDocumentSetResponse */
	private static final Set<String> retrieveActions = new HashSet<String>(Arrays.asList(
			"urn:ihe:iti:2007:RetrieveDocumentSet",
			"urn:ihe:iti:2007:CrossGatewayRetrieve"));

	/** actions of the repository: their internal errors are XDSRepositoryError */
	private static final Set<String> repositoryActions = new HashSet<String>(Arrays.asList(
			"urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b",
			"urn:ihe:iti:2007:RetrieveDocumentSet",
			"urn:ihe:iti:2017:RemoveDocuments"));

	/**
	 * True when the service attribute addStackTraceToRegistryError is set to true.
	 */
	public boolean addStackTraceToRegistryError() {
		return getAttrValBool(AddStackTraceToRegistryErrorKey, false);
	}

	@Override
	protected SusiSoapSecurityTransactionInstance newSoapTransaction() {
		return new XdsTransactionInstance();
	}

	@Override
	protected SOAPMessage createErrorRsp(SusiSoapTransactionInstance trans, List<SException> exceptions)
			throws Exception {
		String action = trans.data().soapActionRqStr();
		if (action == null || !(registryResponseActions.contains(action) || queryActions.contains(action)
				|| retrieveActions.contains(action))) {
			return super.createErrorRsp(trans, exceptions);
		}

		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().newDocument();

		Element rsp;
		Element registryResponse;
		if (queryActions.contains(action)) {
			rsp = doc.createElementNS(NS_QUERY, "query:AdhocQueryResponse");
			registryResponse = rsp;
		} else if (retrieveActions.contains(action)) {
			rsp = doc.createElementNS(NS_XDSB, "xdsb:RetrieveDocumentSetResponse");
			registryResponse = doc.createElementNS(NS_RS, "rs:RegistryResponse");
			rsp.appendChild(registryResponse);
		} else {
			rsp = doc.createElementNS(NS_RS, "rs:RegistryResponse");
			registryResponse = rsp;
		}
		doc.appendChild(rsp);

		boolean addStackTrace = addStackTraceToRegistryError();
		String internalCode = repositoryActions.contains(action) ? "XDSRepositoryError" : "XDSRegistryError";
		boolean error = false;
		Element list = doc.createElementNS(NS_RS, "rs:RegistryErrorList");
		for (SException e : exceptions) {
			SExceptionInfoBase info = e.getInfo();
			boolean isError = info == null || info.getLevel() == null
					|| info.getLevel().value() >= STLLevel.ERROR.value();
			error |= isError;

			Element re = doc.createElementNS(NS_RS, "rs:RegistryError");
			re.setAttribute("errorCode",
					(info != null && info.getExternReturnable() == SExceptionInfo.ExternalReturnable.YES)
							? info.getCode() : internalCode);
			re.setAttribute("codeContext", _codeContext(e));
			re.setAttribute("severity", isError ? SEVERITY_ERROR : SEVERITY_WARNING);
			String location = _location(e.getLocation());
			if (location != null && location.length() > 0) {
				re.setAttribute("location", location);
			}
			if (addStackTrace) {
				re.setTextContent(SUtil.stacktraceToString(e));
			}
			list.appendChild(re);
		}
		list.setAttribute("highestSeverity", error ? SEVERITY_ERROR : SEVERITY_WARNING);
		registryResponse.setAttribute("status", error ? STATUS_FAILURE : STATUS_PARTIAL);
		registryResponse.appendChild(list);
		if (queryActions.contains(action)) {
			rsp.appendChild(doc.createElementNS(NS_RIM, "rim:RegistryObjectList"));
		}

		trans.stl().debug("XdsService: " + exceptions.size() + " exception(s) answered with <" + rsp.getNodeName()
				+ "> status " + registryResponse.getAttribute("status") + " for '" + action + "'");
		return trans.data().createSoapRsp(doc, trans.stl(), null);
	}

	/**
	 * The exception's text without its "code: " prefix, followed by the message of its cause (for
	 * an XDSException its code context) when the text doesn't contain it yet.
	 */
	private static String _codeContext(SException e) {
		String text = e.getMessage();
		if (text == null) {
			text = "";
		}
		SExceptionInfoBase info = e.getInfo();
		if (info != null && info.getCode() != null && text.startsWith(info.getCode() + ": ")) {
			text = text.substring(info.getCode().length() + 2);
		}
		Throwable cause = e.getCause();
		if (cause != null) {
			String causeText = (cause instanceof XDSException) ? ((XDSException) cause).getCodeContext()
					: cause.getMessage();
			if (causeText == null || causeText.length() == 0) {
				causeText = cause.getClass().getName();
			}
			if (text.indexOf(causeText) < 0) {
				text = text.length() == 0 ? causeText : text + ": " + causeText;
			}
		}
		return text;
	}

	/**
	 * XDSException gives its location as an attribute fragment (' location="escaped text"'); the
	 * attribute gets the text itself.
	 */
	private static String _location(String location) {
		if (location == null) {
			return null;
		}
		String l = location.trim();
		if (l.startsWith("location=\"") && l.endsWith("\"") && l.length() >= 11) {
			return StringEscapeUtils.unescapeXml(l.substring(10, l.length() - 1));
		}
		return location;
	}
}
