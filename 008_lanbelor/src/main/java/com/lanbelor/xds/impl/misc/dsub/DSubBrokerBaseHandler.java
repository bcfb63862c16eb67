/*
 * Base SOAP handler for the DSub broker actor. When the class loads, it caches the WSE
 * configuration object and an optional override URL. For each request it reads the subscription id
 * from the SOAP To header and builds an endpoint URL, then passes both with the request body to
 * XDSSubscribe. That URL starts from the request URL, takes its scheme from a proxy's
 * x-forwarded-proto header, and is replaced entirely when the override is configured. A null
 * subscribe result yields an empty SOAP response, and the handler always returns CONTINUE.
 */
package com.lanbelor.xds.impl.misc.dsub;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;

import org.w3c.dom.Element;

public abstract class DSubBrokerBaseHandler extends XDSSoapHandler {
	private WSE cfgWse = null;

	private String subscriptionReponseURL = null;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		// This configuration object is passed unchanged to XDSSubscribe.process on every request.
		cfgWse = (WSE) this.handler().filter().findObject(new COBIteratorFilterClass(WSE.class), false, true);

		String tmp = handler().getAttrVal("subscriptionReponseURL");
		// A value of two or fewer characters after trimming counts as unset, so the field stays
		// null and the request-derived URL is used.
		if (tmp != null && tmp.trim().length() > 2)
			subscriptionReponseURL = tmp;
		else
			subscriptionReponseURL = null;
	}

	@Override
	protected STLActor _getActor() {
		return STLActor.XdsDsubBroker;
	}

	// extracts the subscription id following "/dsubid/" or "dsubid="
	private String _getDSubID(String servletPath) {
		if (servletPath == null)
			return null;
		String dsubid;
		// The path form is tried before the query form, and everything after the marker is
		// returned, e.g. ".../dsubid/abc" gives "abc"; a marker at the very end gives an empty
		// string.
		int index = servletPath.indexOf("/dsubid/");
		if (index != -1) {
			dsubid = servletPath.substring(index + "/dsubid/".length());
			return dsubid;
		}
		index = servletPath.indexOf("dsubid=");
		if (index != -1) {
			dsubid = servletPath.substring(index + "dsubid=".length());
			return dsubid;
		}
		return null;
	}

	@Override
	protected HandlerTerminationCondition _executeSOAP(final XdsTransactionInstance trans, IdentC ident) throws Exception {

		trans.stl().startPart(this.getClass(), "start processing.");
		try {
			Element rspElem = null;
			trans.stl().trace("its trace");
			Element requestBody = trans.data().soapRqBodyRootElem();

			String to = STLSoapUtil.getSOAPHeaderTO(trans.data().soapRqHeader(), true);
			trans.data().cachedObjects().put("XDS_DSUB_SUBSCRIPTION_REFERENCE", to);
			String servletPath = trans.data().httpRq().getRequestURL().toString();
			String tmp = trans.data().httpRq().getHeader("x-forwarded-proto");
			// replace the scheme with the one forwarded by a proxy
			if (tmp != null) {
				if (servletPath != null) {
					int index = servletPath.indexOf((int) ':');
					if (index != -1) {
						servletPath = tmp + servletPath.substring(index);
					}
					ident.getStl().debug("found attrinb 'x-forwarded-proto' -> new servletPath:" + servletPath);
				}
			}
			if (subscriptionReponseURL != null) {
				servletPath = this.subscriptionReponseURL;
				ident.getStl().debug("rewrite  servletPath with cfg-entry -> new servletPath:" + servletPath);
			}
			ident.getStl().debug("servletPath:" + servletPath + " TO:" + to);
			// The id comes from the SOAP To header, not from the servlet path; a null or empty id
			// is not added to the index text.
			String subscribeid = _getDSubID(to);
			ident.getStl().debug("subscribeid:" + subscribeid);
			if (subscribeid != null && subscribeid.length() > 0)
				trans.stl().addIndexText(subscribeid);

			XDSSubscribe subscribe = new XDSSubscribe(ident);
			rspElem = subscribe.process(trans, requestBody, trans.data().soapActionRqStr(), servletPath, subscribeid,
					this.cfgWse, to);
			if (rspElem == null)
				trans.data().setEmptySoapResponse(true);
			else
				trans.data().createSetSoapRsp(rspElem, trans.stl());

		} finally {
			trans.stl().stopActPart();
		}
		return HandlerTerminationCondition.CONTINUE;
	}
}
