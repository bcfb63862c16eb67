/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * configured handler that forwards a request, as the handlers before it left it, to another SOAP
 * service and takes that service's answer as the transaction's response (e.g. the repository's
 * provide-and-register: the metadata to the registry). Settings: a WSE (url) under the handler or
 * above it; attribute action, the wsa:Action sent (default: the request's); attribute element, the
 * local name of the element under the request body that is sent (default: the body's root). A
 * SOAP fault, or an answer whose root has a status ending in ":Failure", fails the transaction
 * with the answer's error codes and texts.
 */
package com.lanbelor.susi.soap;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;

public class SusiSoapForwardHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance>
{
	private WSE wse;

	@Override
	public void classLoaded() throws CodeSystemException
	{
		wse = (WSE) handler().filter().findObject(new COBIteratorFilterClass(WSE.class), true, true);
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
	{
		SusiSoapTransactionData data = trans.data();
		String where = handler().buildCfgHierarchyInfo();
		Element body = data.soapRqBodyRootElem();
		String name = handler().getAttrVal("element");
		if (name != null)
		{
			NodeList l = body.getElementsByTagNameNS("*", name);
			if (l.getLength() == 0)
			{
				throw new SException(SExceptionInfoSoap.UnableToGetSoapBodyFromRqMessage, "no element " + name + " in the request", where);
			}
			body = (Element) l.item(0);
		}
		Element[] assertions = trans instanceof SusiSoapSecurityTransactionInstance
				? ((SusiSoapSecurityTransactionInstance) trans).assertionElements4WSE(wse) : null;
		data.storeCachedObject("ForwardToWse", wse);
		data.storeCachedObject("ForwardToUrl", wse.url());
		SOAPMessage rsp = new SusiSoapClient(wse, assertions, trans.stl())
				.processSoap(body, handler().getAttrVal("action", data.soapActionRqStr())).soap();
		Element root;
		try
		{
			if (rsp.getSOAPBody().hasFault())
			{
				throw new SException(SExceptionInfoSoap.SoapProcessingFailed, wse.url() + " answered with a fault: "
						+ rsp.getSOAPBody().getFault().getFaultString(), where);
			}
			root = firstElement(rsp.getSOAPBody());
		}
		catch (javax.xml.soap.SOAPException e)
		{
			throw new SException(SExceptionInfoSoap.UnableToGetSoapRootElementFromRspBody, e.getMessage(), where, e);
		}
		if (root == null)
		{
			throw new SException(SExceptionInfoSoap.UnableToGetSoapRootElementFromRspBody, "empty answer from " + wse.url(), where);
		}
		if (root.getAttribute("status").endsWith(":Failure"))
		{
			StringBuilder sb = new StringBuilder();
			NodeList errors = root.getElementsByTagNameNS("*", "RegistryError");
			for (int i = 0; i < errors.getLength(); i++)
			{
				Element e = (Element) errors.item(i);
				sb.append(i > 0 ? "; " : "").append(e.getAttribute("errorCode")).append(": ").append(e.getAttribute("codeContext"));
			}
			throw new SException(SExceptionInfoSoap.SoapProcessingFailed, wse.url() + " answered Failure: " + sb, where);
		}
		data.createSetSoapRsp(root, trans.stl());
		return HandlerTerminationCondition.CONTINUE;
	}

	private static Element firstElement(Node n)
	{
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
		{
			if (c instanceof Element)
			{
				return (Element) c;
			}
		}
		return null;
	}
}
