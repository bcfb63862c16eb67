/*
 * Accepts an incoming Notify SOAP request, records where it was addressed and its topic, and
 * answers with a registry success response marked as empty. The To value in the SOAP header is
 * cached as the subscription reference and as the forward targets. When To parses as a URL, its
 * host replaces the IP and host entries. The subscription id taken from To is indexed in the log.
 * classLoaded reads an optional URL that replaces the logged request path.
 */
package com.lanbelor.xds.dsubdaemon.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;

import java.net.URL;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

public class DSubOtherNotifyAuditHandler extends XDSSoapHandler 
{
	/**
	 * Null unless the attribute has more than two characters after trimming; for example "ab"
	 * gives null. A value that passes is stored untrimmed.
	 */
	private String subscriptionReponseURL = null;
	
	@Override
	public void classLoaded() throws CodeSystemException 
	{
		super.classLoaded();
		String tmp = handler().getAttrVal("subscriptionReponseURL");
		if(tmp != null && tmp.trim().length() > 2)
		{
			subscriptionReponseURL = tmp;
		}
		else
		{
			subscriptionReponseURL = null;
		}
	}

	@Override
	protected int _getDefaultTransationTimeoutSec()
	{
	 return TransationTimeoutSecNotSet;	
	}
	
	@Override
	protected STLActor _getActor() 
	{
		return STLActor.XdsDsubBroker;
	}
	
	/**
	 * Returns everything after the first "/dsubid/", otherwise everything after the first
	 * "dsubid=", otherwise null. For example, "/x/dsubid/42" gives "42", while "?dsubid=42&a=1"
	 * gives "42&a=1", because trailing parameters are not cut off.
	 */
	private String _getDSubID(String servletPath)
	{
		if(servletPath == null)
		{
			return null;
		}
		int index = servletPath.indexOf("/dsubid/");
		if(index != -1)
		{
			String dsubid = servletPath.substring(index + "/dsubid/".length());
			return dsubid;
		}
		
		// fall back to a dsubid parameter
		index = servletPath.indexOf("dsubid=");
		if(index != -1)
		{
			String dsubid = servletPath.substring(index  + "dsubid=".length());
			return dsubid;
		}
		
		return null;
	}
	
	@Override
	protected HandlerTerminationCondition _executeSOAP(XdsTransactionInstance trans, IdentC ident) throws Exception 
	{
		trans.stl().startPart(getClass(), "start processing.");
		try
		{
			
			trans.stl().trace("its trace");
			
			trans.data().soapRqBodyRootElem();
			
			// the To field of the SOAP header as string
			String to = STLSoapUtil.getSOAPHeaderTO(trans.data().soapRqHeader(), true);
			trans.data().cachedObjects().put("XDS_DSUB_SUBSCRIPTION_REFERENCE", to);
			//--------------------------------------
			String servletPath = trans.data().httpRq().getRequestURL().toString();
			//--------------------------------------
			String tmp = trans.data().httpRq().getHeader("x-forwarded-proto");
			// When a proxy reports the original scheme, that scheme replaces everything before the
			// first colon; for example, http with header https becomes https followed by the
			// unchanged rest of the URL.
			if(tmp != null && servletPath != null)
			{
				int index = servletPath.indexOf(':');
				if(index != -1)
				{
					servletPath = tmp + servletPath.substring(index);
				}
				ident.getStl().debug("found attrinb 'x-forwarded-proto' -> new servletPath:" + servletPath );
			}

			// A configured URL overrides both the request URL and the scheme rewrite.
			if(subscriptionReponseURL != null)
			{
				servletPath = subscriptionReponseURL;
				ident.getStl().debug("rewrite  servletPath with cfg-entry -> new servletPath:" + servletPath);
			}
			
			ident.getStl().debug("servletPath:" + servletPath + " TO:" + to);
			
			String subscribeid = _getDSubID(to);
			ident.getStl().debug("subscribeid:" + subscribeid);
			// Only a non-empty id is indexed; a To with neither marker adds no index text.
			if(subscribeid != null && subscribeid.length() > 0)
			{
				trans.stl().addIndexText(subscribeid);
			}
			
			
			//--------------------------------------
			trans.stl().addContent(STLLevel.INFO, new STLContentString("Notify", to));
			
			
			//--------------------------------------
			SOAPMessage rq = trans.data().soapRqMessage();
			String Topic = STLSoapUtil.getSingleElemTextContent("http://docs.oasis-open.org/wsn/b-2", "Topic", STLSoapUtil.getSingleBodyRootElem(rq, true), true, true);
			trans.stl().debug("_sendNotification Topic:"+Topic);
			
			// The topic is cached under its own text as the key.
			trans.data().storeCachedObject(Topic, Topic);
			// All three forward entries first hold the raw To, so they are set even when To does
			// not parse as a URL. When it does parse, the block below overwrites the IP and host
			// entries with its host part as written, not a resolved address.
			trans.data().storeCachedObject("ForwardToUrl", to);
			trans.data().storeCachedObject("ForwardToIp", to);
			trans.data().storeCachedObject("ForwardToHost", to);
			
			try
			{
				URL u = new URL(to);
				trans.data().storeCachedObject("ForwardToIp", u.getHost());
				trans.data().storeCachedObject("ForwardToHost", u.getHost());
			}
			catch(Exception e)
			{
				// A malformed or null To is not an error here; the exception is only logged, and
				// the raw values stay.
				trans.stl().debug("Info:"+e.getMessage());
			}
			
			//--------------------------------------
			Element rspElem = new XdsRegistryResponseBuilder().createXdsRegistrySuccessElem(trans);
			trans.data().createSetSoapRsp(rspElem, trans.stl());
			trans.data().setEmptySoapResponse(true);
		}
		finally
		{
			trans.stl().stopActPart();
		}
		// The handler chain always continues after this handler, whatever was cached.
		return HandlerTerminationCondition.CONTINUE;
	}
}
