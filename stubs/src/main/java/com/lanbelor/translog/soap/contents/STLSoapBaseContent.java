/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * A SOAP message kept in a log. Its action info comes from the message's WS-Addressing action:
 * an IHE action (urn:ihe:...) is an XDS action, any other a SOAP action.
 */
package com.lanbelor.translog.soap.contents;

import javax.xml.soap.SOAPMessage;

import com.lanbelor.translog.log.cfg.STLActionInfo;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoapUtil;

public abstract class STLSoapBaseContent extends STLContent
{
	protected final boolean isRequest;

	protected STLSoapBaseContent(SOAPMessage content, String description, boolean isRequest)
	{
		super(content, description);
		this.isRequest = isRequest;
	}

	@Override
	public String add(STL l, STLLevel level)
	{
		String action = null;
		try
		{
			action = STLSoapUtil.getSOAPHeaderAction(((SOAPMessage) content).getSOAPHeader(), false);
		}
		catch (Exception e)
		{
			l.debug("no WS-Addressing action in " + description + ": " + e);
		}
		actionInfo = new STLActionInfo(action != null && action.startsWith("urn:ihe:")
				? STLActionInfo.STLActionType.XDS.name() : STLActionInfo.STLActionType.SOAP.name());
		return (isRequest ? "request '" : "response '") + description + "' action " + action;
	}
}
