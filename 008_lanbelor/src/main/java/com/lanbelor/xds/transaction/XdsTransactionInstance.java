package com.lanbelor.xds.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.util.XdsIdentifier;

/**
 * The transaction of a SOAP request to an XDS service. Besides the SOAP transaction it gives the
 * XDS object model of the request body, parsed once on first use.
 */
public class XdsTransactionInstance extends SusiSoapSecurityTransactionInstance {

	private XdsSubmitRqParser submitRequestParser = null;
	private XdsQueryRqParser queryRequestParser = null;
	private XdsQueryRspParser dsubQueryResponseParser = null;

	/** True for a provide-and-register or register document set-b request. */
	public boolean isSubmitAction() {
		String action = data().soapActionRqStr();
		return XdsIdentifier.ACTION_XDS_REGISTER_DOC.equals(action)
				|| XdsIdentifier.ACTION_XDS_PROVIDE_REGISTER_DOC.equals(action);
	}

	/** The submit request in the body, with exactly one submission set. */
	public XdsSubmitRqParser submitRequestParser() throws SException {
		if (submitRequestParser == null) {
			try {
				submitRequestParser = new XdsSubmitRqParser(data().soapRqBodyRootElem(), stl());
			} catch (SException e) {
				throw e;
			} catch (Exception e) {
				throw new SException(SExceptionInfoXDS.CouldNotParseMetadata, "unable to parse the submit request",
						getClass().getSimpleName(), e);
			}
		}
		return submitRequestParser;
	}

	/** The stored query in the body. */
	public XdsQueryRqParser queryRequestParser() throws SException {
		if (queryRequestParser == null) {
			try {
				queryRequestParser = new XdsQueryRqParser(data().soapRqBodyRootElem(), stl());
			} catch (Exception e) {
				throw new SException(SExceptionInfoXDS.CouldNotParseMetadata, "unable to parse the stored query",
						getClass().getSimpleName(), e);
			}
		}
		return queryRequestParser;
	}

	/** The metadata carried by a DSUB notification or publish in the body. */
	public XdsQueryRspParser dsubQueryResponseParser() throws SException {
		if (dsubQueryResponseParser == null) {
			try {
				dsubQueryResponseParser = new XdsQueryRspParser(data().soapRqBodyRootElem(), stl());
			} catch (Exception e) {
				throw new SException(SExceptionInfoXDS.CouldNotParseMetadata, "unable to parse the notified metadata",
						getClass().getSimpleName(), e);
			}
		}
		return dsubQueryResponseParser;
	}
}
