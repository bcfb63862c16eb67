/*
 * Parses a stored query response as its base class does, and also builds a status parser over the
 * same body element. checkQueryRsp logs the status and throws when it is unsuccessful.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsObjFac;

import org.w3c.dom.Element;

public class XdsQueryRspParser extends XdsSubmitRqQueryRspParser {
	
	private XdsStatusParser			status				= null;

	public XdsQueryRspParser(Element bodyRootElem, STL l) throws Exception {
		super(bodyRootElem, l);
		status = new XdsStatusParser(bodyRootElem,l);
	}
	
	public XdsQueryRspParser(Element bodyRootElem, STL l, XdsObjFac facApi, boolean preParse) throws Exception {
		super(bodyRootElem, l, facApi, preParse);
		status = new XdsStatusParser(bodyRootElem,l);
	}
	
	public XdsStatusParser status() {
		return status;
	}
	
	public void checkQueryRsp(STL l, String traceID_withMsgTypeID) throws SException {
		if(!status().success()) {
			l.notice("having NO success response from XDS registry for stored query");
			l.notice(status().toString());
			// just throw first XdsError
			if(status().registryErrors().size() > 0) {
				// Only the first registry error is thrown; the others appear only in the status
				// text logged above.
				throw status().registryErrors().get(0);
			}
			// Reached when the status is unsuccessful but no registry error was collected.
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, status().toString(), traceID_withMsgTypeID);
		}    	
	}
}
