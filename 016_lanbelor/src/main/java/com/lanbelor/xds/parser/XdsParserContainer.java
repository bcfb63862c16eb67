/*
 * Chooses, for one SOAP body, the XDS parser that recognises the message, then stands in for it.
 * Each constructor passes the body to the base class and immediately runs detection. Detection
 * tries four parsers in fixed order: query request, submit request or query response, retrieve
 * request, retrieve response. The first whose resultFound() is true is kept, and the overridden
 * parser methods forward to it.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsObjFac;
import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;

import java.util.Iterator;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

public class XdsParserContainer extends XdsParser{
	
	/**
	 * Holds the parser detection accepted, or null when none matched; the methods below then
	 * return false, null, a fixed text or the inherited factory.
	 */
	private XdsParser 					usedParser 	= null;
	private XdsQueryRqParser 			queryRqParser;
	private XdsSubmitRqQueryRspParser 	submitRqQueryRspParser;
	private XdsRetrieveRqParser			retrieveParser 		= null;
	private XdsRetrieveRspParser		retrieveRspParser	= null;

	public XdsParserContainer(Element bodyRootElem, STL l) throws Exception {
		super(bodyRootElem, l);
		detectSpecificParser();
	}
	public XdsParserContainer(SOAPMessage soapMessage, STL l) throws Exception {
		super(soapMessage.getSOAPBody(),l);
		detectSpecificParser();
	}
	
	public void detectSpecificParser() throws Exception {
		// The log part opened here is closed in the finally block, so it is closed even when
		// detection throws.
		l.startPart(getClass(),"detectSpecificParser");
		try {
			XdsQueryRqParser 				queryParser;
			XdsSubmitRqQueryRspParser 		submitRqQueryRspParser;
			// Replaces the inherited body element with the single root element from STLSoapUtil,
			// so the candidate parsers and getBodyRootElem use it. A null result aborts
			// construction.
			bodyRootElem				= STLSoapUtil.getSingleBodyRootElem(bodyRootElem,false);
			if (bodyRootElem == null) {
				throw new Exception("XdsParser NO SingleBodyRootElem found!");
			}
			// Query Parser
			queryParser = new XdsQueryRqParser(bodyRootElem, l);
			// A later candidate is built only when the earlier ones fail, so a body matching
			// several kinds goes to the first in this order.
			if (queryParser.resultFound()) {
				l.debug("found XdsQueryRq");
				queryRqParser 	= queryParser;
				usedParser 		= queryRqParser;
			}else {
				l.debug("is NO XdsQueryRq");
				// Query Response Parser
				submitRqQueryRspParser = new XdsSubmitRqQueryRspParser(bodyRootElem, l);
				if (submitRqQueryRspParser.resultFound()) {
					l.debug("found XdsSubmitRqQueryRsp");
					// The local variable shadows the field, so this. is needed to store the match.
					this.submitRqQueryRspParser = submitRqQueryRspParser;
					usedParser 	= this.submitRqQueryRspParser;
				}else {
					l.debug("is NO XdsSubmitRqQueryRsp - no more parsers available");
				}				
			}
			// Retrieve parsers are tried only when neither query parser matched; they fill their
			// own fields, not the ones isQueryRq and isSubmitRqQueryRsp read.
			if (usedParser == null) {
				// Retrieve Document Request Parser
				XdsRetrieveRqParser parser = new XdsRetrieveRqParser(bodyRootElem, l,true);
				if (parser.resultFound()) {
					retrieveParser 		= parser;
					usedParser 			= parser;
				}
			}
			if (usedParser == null) {
				// Retrieve Document Response Parser
				XdsRetrieveRspParser parser = new XdsRetrieveRspParser(bodyRootElem, l,true);
				if (parser.resultFound()) {
					retrieveRspParser 	= parser;
					usedParser 			= parser;
				}
			}
			
		}finally {
			l.stopActPart();
		}
	}
	
	public boolean isQueryRq() {
		return (queryRqParser != null);
	}
	
	public boolean isSubmitRqQueryRsp() {
		return (submitRqQueryRspParser != null);
	}
	
	/**
	 * Reads only the two query fields, so a body matched by a retrieve parser gives false here
	 * while getUsedParser returns that parser.
	 */
	public boolean isParserFound() {
		return (isSubmitRqQueryRsp() || isQueryRq());
	}
	
	public XdsQueryRqParser 			getQueryRqParser() {
		return queryRqParser;
	}
	public XdsSubmitRqQueryRspParser 	getSubmitRqQueryRspParser() {
		return submitRqQueryRspParser;
	}
	public XdsParser 					getUsedParser() {
		return usedParser;
	}
	
	@Override
	public String toString() {
		if (usedParser != null) {
			return usedParser.toString();
		}
		return "NO parser found";
	}
	@Override
	public void preParseXdsModel() throws Exception {
		if (usedParser != null) {
			usedParser.preParseXdsModel();
		}
	}
	@Override
	public void parseAll() throws Exception {
		if (usedParser != null) {
			usedParser.parseAll();
		}		
	}
	@Override
	public boolean resultFound() {
		if (usedParser != null) {
			return usedParser.resultFound();
		}
		return false;
	}
	
	@Override
	public String toString(XdsObjToStringCfg cfg) {
		if (usedParser != null) {
			return usedParser.toString(cfg);
		}
		return "NO parser found";
	}
	@Override
	public boolean isXdsModelParsed() {
		if (usedParser != null) {
			return usedParser.isXdsModelParsed();
		}
		return false;
	}
	@Override
	public XdsObjFac getXdsObjFac() {
		if (usedParser != null) {
			return usedParser.getXdsObjFac();
		}
		return xdsObjFac;
	}
	@Override
	public boolean isAllParsed() {
		if (usedParser != null) {
			return usedParser.isAllParsed();
		}
		return false;
	}

	@Override
	public Element getBodyRootElem() {
		return bodyRootElem;
	}

	@Override
	public STL stl() {
		return l;
	}

	@Override
	public String getPatientID(XdsPatientIDResolver patIDResolver) throws SException {
		if (usedParser != null) {
			return usedParser.getPatientID(patIDResolver);
		}
		return null;
	}

	@Override
	public void remove(XdsObjBase obj, Iterator<?> it) {
		// Forwards without a null check, so it may only be called after detection selected a
		// parser.
		usedParser.remove(obj,it);
	}
}
