/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * configured service. Attribute contextPath (its HTTP path); children: its transactions (by
 * action) with their handlers. Holds a cache shared by all its transactions, and is the entry
 * point that runs a received SOAP message, a daemon run or an HL7 v2 message through the handler
 * stack. Subclasses choose the SOAP transaction class and the error response.
 */
package com.lanbelor.susi.core.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.SusiCodeObject;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.stack.SimpleExecuteHandlerStack;
import com.lanbelor.susi.core.service.handler.stack.SoapReceivingHandlerStack;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.susi.http.SusiHttpRq;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapImpl;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLType;

public class SusiService extends SusiCodeObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	private transient Map<String, Object> cache;

	/** The configuration this service belongs to (the root). */
	public SusiCfg getCS()
	{
		CodeObject o = this;
		while (o.getParent() != null)
		{
			o = o.getParent();
		}
		return o instanceof SusiCfg ? (SusiCfg) o : null;
	}

	private synchronized Map<String, Object> cache()
	{
		if (cache == null)
		{
			cache = new ConcurrentHashMap<String, Object>();
		}
		return cache;
	}

	/** Stores an object for all transactions of this service (null removes it). */
	public void storeCachedObject(String key, Object o)
	{
		if (o == null)
		{
			cache().remove(key);
		}
		else
		{
			cache().put(key, o);
		}
	}

	public Object getCachedObject(String key)
	{
		return cache().get(key);
	}

	/** Called once when the configuration starts. */
	protected void serviceStart(STL stl) throws Throwable
	{
	}

	/** Runs serviceStart (for the configuration's start). */
	public final void startService(STL stl) throws Throwable
	{
		serviceStart(stl);
	}

	/** The active transactions configured under this service. */
	public List<SusiTransaction> transactions()
	{
		List<SusiTransaction> l = new ArrayList<SusiTransaction>();
		for (CodeObject c : getChilds())
		{
			if (c.isActive() && c instanceof SusiTransaction)
			{
				l.add((SusiTransaction) c);
			}
		}
		return l;
	}

	/** The transaction for an action, or null. */
	public SusiTransaction transactionFor(String action)
	{
		for (SusiTransaction t : transactions())
		{
			if (t.action().equals(action))
			{
				return t;
			}
		}
		return null;
	}

	/** A new SOAP transaction; XdsService returns its own kind. */
	protected SusiSoapSecurityTransactionInstance newSoapTransaction()
	{
		return new SusiSoapSecurityTransactionInstance();
	}

	/** The log of a new transaction. */
	protected STLSoap newTransactionLog(STLType type, String action)
	{
		return new STLSoapImpl(type, null, null, null, new STLAction(action != null ? action : getKey()), null);
	}

	/**
	 * The response to a failed SOAP transaction: by default a SOAP 1.2 Fault (Sender for client
	 * faults, else Receiver) with each exception's code, text and location as reason.
	 */
	protected SOAPMessage createErrorRsp(SusiSoapTransactionInstance trans, List<SException> exceptions) throws Exception
	{
		return createFault(trans.data().soapRqMsgID(), exceptions);
	}

	private static SOAPMessage createFault(String relatesTo, List<SException> exceptions) throws SOAPException
	{
		SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		SOAPHeader header = msg.getSOAPHeader();
		((SOAPElement) header.addHeaderElement(new QName(SoapMessageCreator.WSA, "Action", "wsa")))
				.addTextNode("http://www.w3.org/2005/08/addressing/soap/fault");
		((SOAPElement) header.addHeaderElement(new QName(SoapMessageCreator.WSA, "MessageID", "wsa")))
				.addTextNode("urn:uuid:" + UUID.randomUUID());
		if (relatesTo != null)
		{
			((SOAPElement) header.addHeaderElement(new QName(SoapMessageCreator.WSA, "RelatesTo", "wsa")))
					.addTextNode(relatesTo);
		}
		boolean client = false;
		StringBuilder reason = new StringBuilder();
		for (SException e : exceptions)
		{
			if (e.getInfo() instanceof SExceptionInfo
					&& ((SExceptionInfo) e.getInfo()).getClientServerFault() == SExceptionInfo.ClientServerFault.CLIENT)
			{
				client = true;
			}
			if (reason.length() > 0)
			{
				reason.append("; ");
			}
			reason.append(e.getMessage());
			if (e.getLocation() != null && !e.getLocation().isEmpty() && e.getLocation().indexOf('\n') < 0)
			{
				reason.append(" (").append(e.getLocation()).append(")");
			}
		}
		SOAPFault fault = msg.getSOAPBody().addFault();
		fault.setFaultCode(client ? SOAPConstants.SOAP_SENDER_FAULT : SOAPConstants.SOAP_RECEIVER_FAULT);
		fault.addFaultReasonText(reason.toString(), java.util.Locale.ENGLISH);
		msg.saveChanges();
		return msg;
	}

	/**
	 * Runs a received SOAP message: a new transaction (newSoapTransaction), the configured
	 * transaction of its wsa:Action on the SOAP stack; the answer is in data(): soapRspMessage()
	 * (set by a handler, or createErrorRsp after exceptions) or emptySoapResponse().
	 */
	public SusiSoapTransactionInstance processSoap(SOAPMessage rq, SusiHttpRq httpRq)
	{
		SusiSoapTransactionInstance trans = newSoapTransaction();
		SusiSoapTransactionData data = trans.data();
		data.httpRq(httpRq);
		String action = null;
		SException parseError = null;
		try
		{
			data.soapRqMessage(rq);
			action = data.soapActionRqStr();
		}
		catch (SException e)
		{
			parseError = e;
		}
		SusiTransaction t = action != null ? transactionFor(action) : null;
		STLSoap stl = newTransactionLog(STLType.Backend, action);
		trans.init(this, t, stl);
		stl.addSoapRequest(rq, "SOAP request");
		if (parseError != null)
		{
			trans.addException(parseError);
		}
		else if (t == null)
		{
			trans.addException(new SException(SExceptionInfoSoap.SoapProcessingFailed,
					"no transaction for action '" + action + "'", buildCfgHierarchyInfo()));
		}
		else
		{
			SoapReceivingHandlerStack.run(trans, t.handlers());
		}
		if (trans.hasExceptions())
		{
			data.setEmptySoapResponse(false);
			try
			{
				data.soapRspMessage(createErrorRsp(trans, trans.exceptions()));
			}
			catch (Exception e)
			{
				stl.error("error response failed, sending a plain fault", e);
				try
				{
					data.soapRspMessage(createFault(data.soapRqMsgID(), trans.exceptions()));
				}
				catch (SOAPException e2)
				{
					stl.error("plain fault failed", e2);
				}
			}
		}
		else if (data.soapRspMessage() == null && !data.emptySoapResponse())
		{
			stl.warn("no handler set a response for '" + action + "': empty response");
			data.setEmptySoapResponse(true);
		}
		if (data.soapRspMessage() != null && !data.emptySoapResponse())
		{
			stl.addSoapResponse(data.soapRspMessage(), "SOAP response");
		}
		stl.commitCatched();
		return trans;
	}

	/** One run of a daemon transaction on the simple stack. */
	public DaemonTransactionInstance runDaemon(SusiTransaction t)
	{
		DaemonTransactionInstance trans = new DaemonTransactionInstance();
		STLSoap stl = newTransactionLog(STLType.Daemon, t.action());
		trans.init(this, t, stl);
		SimpleExecuteHandlerStack.run(trans, t.handlers());
		stl.commitCatched();
		return trans;
	}

	/**
	 * Runs a received HL7 v2 message: the transaction whose action is the message type
	 * ("ADT^A01"), else its message code ("ADT"), else "*". The answer is data().rspMessage().
	 */
	public V2TransactionInstance processV2(V2TransactionData data)
	{
		V2TransactionInstance trans = new V2TransactionInstance(data);
		String type = data.rqMsgType();
		SusiTransaction t = transactionFor(type);
		if (t == null && type.indexOf('^') > 0)
		{
			t = transactionFor(type.substring(0, type.indexOf('^')));
		}
		if (t == null)
		{
			t = transactionFor("*");
		}
		STLSoap stl = newTransactionLog(STLType.Backend, type);
		trans.init(this, t, stl);
		if (t == null)
		{
			trans.addException(new SException(SExceptionInfo.UnexpectedError, "no transaction for HL7 v2 message type '"
					+ type + "'", buildCfgHierarchyInfo()));
		}
		else
		{
			SimpleExecuteHandlerStack.run(trans, t.handlers());
		}
		if (trans.hasExceptions())
		{
			data.setErrorRsp(trans.exceptions().get(0).getMessage());
		}
		else if (data.rspMessage() == null)
		{
			data.setSuccessRsp();
		}
		stl.commitCatched();
		return trans;
	}
}
