/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * data of a SOAP transaction: the request message and its WS-Addressing values, and the response
 * (a SOAP 1.2 message with wsa:Action = request action + "Response" and wsa:RelatesTo = request
 * MessageID, MTOM attachments as AttachmentParts), or an empty response.
 */
package com.lanbelor.susi.soap;

import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapUtil;

public class SusiSoapTransactionData extends SusiHttpTransactionData
{
	/** The WS-Addressing values of the request. */
	public static class SoapRqContent
	{
		private final String action;
		private final String msgID;
		private final String replyTo;

		public SoapRqContent(String action, String msgID, String replyTo)
		{
			this.action = action;
			this.msgID = msgID;
			this.replyTo = replyTo;
		}

		public String getAction()
		{
			return action;
		}

		public String getMsgID()
		{
			return msgID;
		}

		public String getReplyTo()
		{
			return replyTo;
		}
	}

	private SOAPMessage rq;
	private Element rqBodyRoot;
	private SoapRqContent rqContent = new SoapRqContent(null, null, null);
	private SOAPMessage rsp;
	private boolean emptyRsp;

	/** Sets the request and reads its WS-Addressing header and body root. */
	public void soapRqMessage(SOAPMessage msg) throws SException
	{
		rq = msg;
		try
		{
			SOAPHeader h = msg.getSOAPHeader();
			rqBodyRoot = STLSoapUtil.getSingleBodyRootElem(msg, false);
			String replyTo = null;
			Element rt = h != null ? STLSoapUtil.getSingleElem(SoapMessageCreator.WSA, "ReplyTo", h, false, false) : null;
			if (rt != null)
			{
				replyTo = STLSoapUtil.getSingleElemTextContent(SoapMessageCreator.WSA, "Address", rt, false, false);
			}
			rqContent = h == null ? new SoapRqContent(null, null, null)
					: new SoapRqContent(STLSoapUtil.getSOAPHeaderAction(h, false), STLSoapUtil.getSOAPHeaderMsgID(h, false),
							replyTo);
		}
		catch (SOAPException e)
		{
			throw new SException(SExceptionInfoSoap.UnableToGetSoapBodyFromRqMessage, e.getMessage(), "SOAP request", e);
		}
	}

	public SOAPMessage soapRqMessage()
	{
		return rq;
	}

	public SOAPHeader soapRqHeader()
	{
		try
		{
			return rq != null ? rq.getSOAPHeader() : null;
		}
		catch (SOAPException e)
		{
			return null;
		}
	}

	/** The first element of the request body. */
	public Element soapRqBodyRootElem()
	{
		return rqBodyRoot;
	}

	/** The request's wsa:Action. */
	public String soapActionRqStr()
	{
		return rqContent.getAction();
	}

	public String soapRqMsgID()
	{
		return rqContent.getMsgID();
	}

	/** The request's wsa:ReplyTo address, or null. */
	public String replyTo()
	{
		return rqContent.getReplyTo();
	}

	public SoapRqContent soapRqContent()
	{
		return rqContent;
	}

	public SOAPMessage soapRspMessage()
	{
		return rsp;
	}

	public void soapRspMessage(SOAPMessage msg)
	{
		rsp = msg;
	}

	/** Whether the answer is an empty HTTP response (202 Accepted). */
	public boolean emptySoapResponse()
	{
		return emptyRsp;
	}

	public void setEmptySoapResponse(boolean empty)
	{
		emptyRsp = empty;
	}

	/** A response to the request with the document's root as body and the attachments (may be null). */
	public SOAPMessage createSoapRsp(Document body, STL stl, List<SoapAttachment> attachments) throws SException
	{
		try
		{
			String action = soapActionRqStr() != null ? soapActionRqStr() + "Response"
					: "http://www.w3.org/2005/08/addressing/soap/response";
			SoapParameter p = new SoapParameter(new SoapEndpoint((String) null, SOAPConstants.SOAP_1_2_PROTOCOL), action,
					soapRqMsgID(), "urn:uuid:" + UUID.randomUUID());
			SOAPMessage msg = new SoapMessageCreator().createSoap(p, body);
			SoapMime.addAttachments(msg, attachments);
			if (stl != null)
			{
				stl.debug("response " + action + (attachments != null ? " with " + attachments.size() + " attachments" : ""));
			}
			return msg;
		}
		catch (SException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoSoap.UnableToCreateXml, e.getMessage(), "SOAP response", e);
		}
	}

	public void createSetSoapRsp(Element bodyRoot, STL stl) throws SException
	{
		createSetSoapRsp(bodyRoot, stl, null);
	}

	/** Builds the response (createSoapRsp) around an element and sets it. */
	public void createSetSoapRsp(Element bodyRoot, STL stl, List<SoapAttachment> attachments) throws SException
	{
		soapRspMessage(createSoapRsp(asDocument(bodyRoot), stl, attachments));
		setEmptySoapResponse(false);
	}

	/** The element's document when it is its root, else a new document holding a copy. */
	static Document asDocument(Element e) throws SException
	{
		Document owner = e.getOwnerDocument();
		if (owner != null && owner.getDocumentElement() == e)
		{
			return owner;
		}
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document d = f.newDocumentBuilder().newDocument();
			d.appendChild(d.importNode(e, true));
			return d;
		}
		catch (Exception ex)
		{
			throw new SException(SExceptionInfoSoap.UnableToCreateXml, ex.getMessage(), "SOAP body", ex);
		}
	}
}
