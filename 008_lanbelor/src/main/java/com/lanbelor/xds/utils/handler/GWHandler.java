/*
 * Routes a SOAP message through a SusiSoapServer in-process instead of over the network. The
 * message is serialized, wrapped in a hand-built HTTP POST, and fed to the server through mock
 * servlet request and response objects. The SOAP response is then taken from the resulting
 * transaction data. The message ID from the header is stored in the log first, because the HTTP
 * buffer reads it back from the log's properties.
 */
package com.lanbelor.xds.utils.handler;

import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.http.mocks.SusiHttpServletRequestMock;
import com.lanbelor.susi.http.mocks.SusiHttpServletResponseMock;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapUtil;

import javax.xml.soap.SOAPMessage;

import java.io.ByteArrayOutputStream;

public class GWHandler {

	public SOAPMessage hanldeTransaction( SusiService service,
			SOAPMessage msg,
			STL log ) throws Exception
	{
		final String action = "";
		// The header's To value becomes the endpoint handed to fault parsing at the end.
		final String to = STLSoapUtil.getSOAPHeaderTO(msg.getSOAPHeader(), true);
		WSEImpl wsTo = new WSEImpl(to);

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		msg.writeTo(bout);

		final String susiURLPattern = service.getAttrVal("contextPath");

		String msgID = STLSoapUtil.getSOAPHeaderMsgID(msg.getSOAPHeader(), true);
		log.addProp( "messageID", msgID );
		log.addSubTransactionMarker(msgID);


		// An empty action, a null content type and a null SOAP 1.1 action select the SOAP 1.2
		// content-type header carrying action="".
		byte[] reqData = this._createHTTPBuffer( log, susiURLPattern, bout.toByteArray(), action, null, null ) ;

		SusiHttpServletRequestMock rq = new SusiHttpServletRequestMock(reqData);
		SusiHttpServletResponseMock srsp = new SusiHttpServletResponseMock();

		SusiSoapServer srv = new SusiSoapServer(true);

		// init the server ---------------------
		MyServletConfig cfg = new MyServletConfig(service, log);
		srv.init(cfg);

		// run the server params-------------------------------
		SusiSoapTransactionData data = (SusiSoapTransactionData) srv.handleSoapIntern(rq, srsp,true);

		SOAPMessage rsp = data.soapRspMessage();
		// A null response skips fault parsing and is returned as null.
		if (rsp != null) {
			// we have just to check whether there is an exception
			SusiSoapClient.parseForSoapFault(rsp.getSOAPBody().getOwnerDocument(), null, wsTo, log);
		}

		return rsp;
	}

	private byte[] _createHTTPBuffer( STL stl,
			String url,
			byte[] soap,
			String action,
			String contentType,
			String Soap1_1ActionStr	) throws Exception {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Header lines end in a bare \n, and getBytes uses the platform default charset. With url
		// "/xds" the first line is "POST /xds HTTP/1.1".
		out.write(("POST "+url+ " HTTP/1.1\n").getBytes());
		out.write("Host: localhost:0000\n".getBytes());
		out.write("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8\n".getBytes());
		out.write("User-Agent: SusiTest\n".getBytes());

		out.write( ("messageID: " + (String)stl.getProp("messageID") + "\n").getBytes() );

		out.write(("contextID: "+ stl.contextID() + "\n").getBytes());
		out.write(("STLID: "+ stl.getID().value() + "\n").getBytes());

		if (contentType==null) {
			// if Soap1_1ActionStr is null , it means it is SOAP 1.2
			if (Soap1_1ActionStr == null) {
				out.write( ("content-type: application/soap+xml; charset=utf-8; action=\"" + action +  "\"\n").getBytes() );
			}
			else {
				out.write( ("content-type: text/xml; charset=utf-8;\n").getBytes() );
				out.write(("soapaction: " + action + "\n").getBytes());
			}
		}
		else {
			out.write(contentType.getBytes());
			out.write("\n".getBytes());
		}
		// content-length is the byte count of the serialized message, and the blank line separates
		// the headers from the body. With a null body neither is written.
		if (soap != null) {
			out.write(("content-length: " + soap.length + "\n").getBytes());
			out.write("\n".getBytes());
			out.write(soap);
		}
		return out.toByteArray();
	}
}
