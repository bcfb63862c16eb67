/*
 * Serves one stored document to a browser, taking it either from a plain URL or, when asked, from
 * an XDS.b repository through a RetrieveDocumentSet SOAP call. doGet reads the request parameters,
 * checks them, and has _readObject fetch the bytes. On the repository path the SOAP reply is
 * written to a temporary file, parsed back, and the file is deleted afterwards. doGet then picks
 * an output by mime type: a DICOM text dump, an XSLT rendering to HTML, a frameset that splits a
 * multipart or PDF-carrying CDA document into two frames, or the raw bytes. Each frame calls this
 * servlet again, so the document is fetched once per frame.
 */
package com.lanbelor.xds.gwt.service.server.attach;

import com.lanbelor.saml.issuer.XUASignedTokenIssuer;
import com.lanbelor.xds.gwt.service.server.service.MYXDSharedFileInputStream;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;
import com.sun.mail.util.LineInputStream;
import com.sun.xml.messaging.saaj.soap.MessageFactoryImpl;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.activation.DataContentHandlerFactory;
import javax.mail.internet.ContentType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerFactory;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


/**
 * Holds no per-request state in instance fields; only the static filecounter is shared, and it is
 * guarded by the synchronized _getCacheFileName.
 */
public class Attach extends HttpServlet {

	/**
	 * Classpath resource name loaded through the class loader in _transformXSLT; if the resource
	 * is missing, the transform returns false and doGet sends the XML unchanged.
	 */
	private String XSLT_CCR_FILE_NAME = "web/xsl/ccr.xsl";

	/**
	 * Both CDA constants name the same stylesheet resource, so R1 and R2 documents are rendered by
	 * the same stylesheet.
	 */
	private String XSLT_CDA_1_FILE_NAME = "web/xsl/cda_2.xsl";
	private String XSLT_CDA_2_FILE_NAME = "web/xsl/cda_2.xsl";

	/**
	 * Destruction of the servlet. <br>
	 */
	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * The servlet parameter map holds String arrays, and a value is returned only when the
	 * parameter occurs exactly once. For example "?mime=a&mime=b" yields null, just like a missing
	 * parameter, so doGet then falls back to its defaults, such as mime "text/plain".
	 */
	private String _getMapValue(String key, Map map) {
		String[] values = (String[]) map.get(key);

		if ((values != null) && (values.length == 1)) {
			return values[0];
		}

		return null;
	}

	/**
	 * Reads to end of stream in 1 KB chunks; the caller owns the stream and closes it.
	 */
	private byte[] _readContent(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();

		byte[] tmp = new byte[1024];
		int len = 0;

		while ((len = in.read(tmp)) != -1) {
			buf.write(tmp, 0, len);
		}

		return buf.toByteArray();
	}

	/**
	 * Reads the headers and the data of one MIME part up to the next boundary.
	 * The content type and transfer encoding of the part are appended to
	 * mimesb and ctesb.
	 */
	private byte[] _readPart(String boundary, LineInputStream lineinputstream,
			StringBuffer mimesb, StringBuffer ctesb) throws Exception {
		// Offsets are derived from available(), which here counts the bytes left in the in-memory
		// buffer built by _grabMultipartBuffer; position = flen - available().
		int boundarylen = boundary.length();

		String ctid = "Content-Type:";
		String ct = "";

		String cteid = "Content-Transfer-Encoding:";
		String cte = "";

		int pos = 0;
		// flen is the number of bytes left when this part starts; it serves as both the mark limit
		// and the base for the start and end offsets.
		int flen = lineinputstream.available();
		System.out.println("------------ boundary:" + boundary);

		// get headers until empty line
		String s;

		// Header lines run up to the first empty line. A value is taken as everything after the
		// header name's length, so the name is expected at the start of the line.
		while ((s = lineinputstream.readLine()) != null) {
			System.out.println("s:" + s);

			if (s.length() < 1) {
				break;
			}

			if (s.indexOf(ctid) != -1) {
				ct = s.substring(ctid.length());
			}

			if (s.indexOf(cteid) != -1) {
				cte = s.substring(cteid.length());
			}
		}

		mimesb.append(ct.trim());
		ctesb.append(cte.trim());

		System.out.println("NEW !! mime:" + mimesb + " cte:" + ctesb);

		// data until next boundary found

		int start = flen - lineinputstream.available();
		// Marking the start of the body lets the scan below run ahead to the delimiter and then
		// rewind to read an exact byte count; limit flen covers all remaining data.
		lineinputstream.mark(flen);

		// Skips lines until one equals the boundary or the closing form boundary + "--"; the
		// length checks cut off most lines before the string comparison.
		while (((s = lineinputstream.readLine()) != null)
				&& (((s.length() != boundarylen) || !s.equals(boundary)) && ((s
						.length() != (boundarylen + 2)) || !s.equals(boundary
						+ "--")))) {
			;
		}

		// With no delimiter found, s is null and becomes empty, so len spans everything up to the
		// end of the buffer.
		if (s == null) {
			s = "";
		}

		int end = flen - lineinputstream.available();
		// Consumed bytes include line terminators, but only the delimiter's text length is
		// subtracted: body "abc\r\n" then "--b\r\n" gives start 0, end 10, s.length 3, len 7.
		int len = (end - start) - (s.length());
		System.out.println("s:" + s + " len:" + len + " start:" + start
				+ " end:" + end + " s.len:" + (s.length()) + " avail:"
				+ lineinputstream.available());
		// Rewinds to the mark and reads len body bytes, leaving the stream just after them.
		lineinputstream.reset();
		System.out.println("ln:" + lineinputstream.available());

		byte[] buf = new byte[len];
		lineinputstream.read(buf);

		return buf;
	}

	/**
	 * Takes the first line starting with "--" as the boundary and examines at most two parts. It
	 * returns the first part whose Content-Type equals mime, ignoring case; a BASE64 part is
	 * decoded with the MIME decoder, which tolerates line breaks. It returns null when neither
	 * part matches. If no line starts with "--", boundary stays null and _readPart throws.
	 */
	private byte[] _grabMultipartBuffer(byte[] xmlbuf, String mime)
			throws Exception {
		ByteArrayInputStream bytein = new ByteArrayInputStream(xmlbuf);
		BufferedInputStream bin = new BufferedInputStream(bytein);
		LineInputStream lineinputstream = new LineInputStream(bin);

		// find boundary line
		String boundary;

		while (((boundary = lineinputstream.readLine()) != null)
				&& !boundary.startsWith("--")) {
			;
		}

		for (int i = 0; i < 2; i++) {
			StringBuffer mimesb = new StringBuffer();
			StringBuffer ctsb = new StringBuffer();

			byte[] buf = _readPart(boundary, lineinputstream, mimesb, ctsb);
			System.out.println("mime:" + mimesb + " encode:" + ctsb);

			// Compares the whole trimmed header value, so "text/plain; charset=UTF-8" does not
			// match "text/plain".
			if (mimesb.toString().equalsIgnoreCase(mime)) {
				if (ctsb.toString().trim().equalsIgnoreCase("BASE64")) {
					return java.util.Base64.getMimeDecoder().decode(new String(buf));
				}
				return buf;
			}
		}

		return null;
	}

	/**
	 * Parses with external entities and external DTD loading switched off. As soon as one
	 * nonXMLBody element exists, it returns the first "text" element anywhere in the document,
	 * because the inner loop returns on its first pass with index 0. It returns null when there is
	 * no nonXMLBody or no text element. The factory is not namespace aware, so tag names are
	 * matched as written, prefix included.
	 */
	private Element _grabPDFElement(byte[] xmlbuf) throws Exception {
		InputStream in = new ByteArrayInputStream(xmlbuf);

		// / parse document
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// no external entities or DTDs from the retrieved document
		docBuilderFactory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		// setFeature throws if the parser does not support a feature; the exception propagates to
		// _transformXSLT's catch.
		docBuilderFactory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(in);

		// normalize text representation
		doc.getDocumentElement().normalize();

		System.out.println("Root element of the doc is "
				+ doc.getDocumentElement().getNodeName());

		NodeList nonxmllist = doc.getElementsByTagName("nonXMLBody");

		for (int i = 0; i < nonxmllist.getLength(); i++) {
			Element el = (Element) nonxmllist.item(i);
			System.out.println("Element:" + el);

			NodeList textlist = doc.getElementsByTagName("text");

			for (int ii = 0; ii < textlist.getLength(); ii++) {
				Element eltext = (Element) textlist.item(i);
				System.out.println("Element:"
						+ eltext.getAttribute("mediaType"));
				System.out.println("Element:"
						+ eltext.getAttribute("representation"));

				return eltext;
			}
		}

		return null;
	}

	/**
	 * Builds a two-row frameset: the top 30% shows the document rendered as transform1, the rest
	 * as transform2.
	 */
	private void _writeHTMLFrame(PrintWriter out, String mime, String uri,
			String transform1, String transform2) throws Exception {
		// replace all & with , -> because receiving the &
		// causes a problem.
		uri = uri.replaceAll("&", ",");

		// Each frame calls this servlet again with showxsl=true and one transform value; the path
		// is fixed and mime and uri are not URL-encoded.
		String rootUrl = "/Spirit/Attach?mime=" + mime + "&uri=" + uri
				+ "&showxsl=true&transform=";
		String cdaurl = rootUrl + transform1;
		String pdfurl = rootUrl + transform2;

		// escape the urls for the HTML attributes
		cdaurl = cdaurl.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
		pdfurl = pdfurl.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");

		// / Composite the XHTML frame
		String txt = " <html> <link rel=\"stylesheet\" type=\"text/css\" href=\"css/my.css\" media=\"all\" /><FRAMESET id=docfrm rows=\"30%,*\">"
				+ "<FRAME  name=cdafrm id=cdafrm src=\""
				+ cdaurl
				+ "\" frameborder=0 /> "
				+ "<FRAME  name=pdffrm id=pdffrm src=\""
				+ pdfurl
				+ "\" frameborder=0 /> " + "</FRAMESET></HTML>";
		System.out.println(txt);

		out.write(txt);
	}

	/**
	 * Returns true when it has written the response itself and false to let doGet send the raw
	 * XML. Three cases exist: multipart documents (frameset or one extracted part), CDA documents
	 * with an embedded PDF (frameset or decoded PDF), and everything else, which goes through the
	 * stylesheet xsltFile.
	 */
	private boolean _transformXSLT(byte[] documentB,
			HttpServletResponse response, String xsltFile, String mime,
			boolean showxsl, String uri, String transform) {
		PrintWriter out = null;
		OutputStream outs = null;
		InputStream is = null;

		// For example, mime "text/x-cda-r2+xml" with showxsl false returns here, and doGet sends
		// the XML unchanged.
		if (!(mime.equalsIgnoreCase("multipart/related") || showxsl)) {
			return false;
		}

		try {
			// For multipart, a null transform writes the frameset pointing at the text/plain and
			// application/pdf parts; any other transform value still returns true without writing.
			if (mime.equalsIgnoreCase("multipart/related")) {
				if (transform == null) {
					out = response.getWriter();
					response.setContentType("text/html");

					_writeHTMLFrame(out, mime, uri, "text/plain",
							"application/pdf");

					return true;
				} else if (transform.equalsIgnoreCase("application/pdf")) {
					response.setContentType("application/pdf");

					byte[] pdfbuf = _grabMultipartBuffer(documentB,
							"application/pdf");

					outs = response.getOutputStream();
					outs.write(pdfbuf);

					return true;
				} else if (transform.equalsIgnoreCase("text/plain")) {
					response.setContentType("text/plain");

					byte[] txtbuf = _grabMultipartBuffer(documentB,
							"text/plain");

					outs = response.getOutputStream();
					outs.write(txtbuf);

					return true;
				}

				return true;
			}

			Element el = null;

			// A CDA document whose text element came from a nonXMLBody gets a frameset. The top
			// frame asks for the same mime as transform, which is neither null nor PDF, so that
			// request falls through to the stylesheet below; the bottom frame asks for the PDF.
			if ((el = _grabPDFElement(documentB)) != null) {
				if (transform == null) {
					out = response.getWriter();
					response.setContentType("text/html");
					_writeHTMLFrame(out, mime, uri, mime, "application/pdf");

					return true;
				}

				if (transform.equalsIgnoreCase("application/pdf")) {
					response.setContentType("application/pdf");

					// Spaces are stripped from the element's text before base64 decoding; the MIME
					// decoder skips line breaks.
					byte[] dec_buf = java.util.Base64.getMimeDecoder().decode(el
							.getFirstChild().getNodeValue().replaceAll(" ", ""));
					outs = response.getOutputStream();
					outs.write(dec_buf);

					return true;
				}
			}

			// /transform xml with xsl
			InputStream in = new ByteArrayInputStream(documentB);

			// without its stylesheet the xml document is sent as it is
			is = getClass().getClassLoader().getResourceAsStream(xsltFile);
			// A missing stylesheet returns false before anything is written, so doGet can still
			// send the XML as text/xml.
			if (is == null) {
				return false;
			}

			response.setContentType("text/html");

			out = response.getWriter();

			TransformerFactory tFactory = TransformerFactory.newInstance();
			// Imports and includes inside the stylesheet are resolved through UriRes.
			tFactory.setURIResolver(new UriRes());

			// no external entities or DTDs from the retrieved document
			DocumentBuilderFactory xmlFactory = DocumentBuilderFactory
					.newInstance();
			// Namespace awareness is needed so stylesheet templates can match namespaced elements.
			xmlFactory.setNamespaceAware(true);
			xmlFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			xmlFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
			xmlFactory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// The document is parsed into a DOM with the entity-restricted factory rather than
			// handed to the transformer as bytes, so those parser settings apply to it.
			javax.xml.transform.Source xmlSource = new javax.xml.transform.dom.DOMSource(
					xmlFactory.newDocumentBuilder().parse(in));

			System.out.println("XSLT-FILE=" + xsltFile);

			javax.xml.transform.Source xslSource = new javax.xml.transform.stream.StreamSource(
					is);

			javax.xml.transform.Transformer transformer = tFactory
					.newTransformer(xslSource);

			transformer.transform(xmlSource,
					new javax.xml.transform.stream.StreamResult(out));

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		} finally {
			// Whichever of the writer or output stream was obtained is flushed and closed here,
			// which commits the response.
			if (out != null) {
				out.flush();
				out.close();
			}

			try {
				if (outs != null) {
					outs.flush();
					outs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * POSTs mess with the given headers and copies the response body to out, using the error body
	 * when the status is 400 or higher. It returns the header fields at indices 0 to 19, and
	 * throws when the status is not 200.
	 */
	private MimeHeaders _httpPOST(String url, MimeHeaders headers,
			byte[] mess, OutputStream out) throws Exception {
		int respCode = -1;
		HttpURLConnection httpConnection = null;
		OutputStream os = null;
		InputStream result = null;

		// writes the reply from the server to out
		try {
			URL u = new URL(url);
			httpConnection = (HttpURLConnection) u
					.openConnection();
			httpConnection.setRequestMethod("POST");

			// want to send
			httpConnection.setDoOutput(true);
			httpConnection.setDoInput(true);

			// no caching
			httpConnection.setUseCaches(false);

			// setFollowRedirects is static and changes the default for every HttpURLConnection in
			// the JVM.
			HttpURLConnection.setFollowRedirects(true);

			for (Iterator it = headers.getAllHeaders(); it.hasNext();) {
				MimeHeader header = (MimeHeader) it.next();

				// getHeader returns every value for the name, and several are joined with commas,
				// e.g. ["a","b"] becomes "a,b". A name listed twice by getAllHeaders is set twice
				// with the same joined value.
				String[] values = headers.getHeader(header.getName());

				if (values.length == 1) {
					httpConnection.setRequestProperty(header.getName(), header
							.getValue());
				} else {
					StringBuffer concat = new StringBuffer();

					int i = 0;
					while (i < values.length) {
						if (i != 0) {
							concat.append(',');
						}

						concat.append(values[i++]);
					}

					httpConnection.setRequestProperty(header.getName(), concat
							.toString());
				}
			}

			os = httpConnection.getOutputStream();

			os.write(mess);

			// read the result

			result = null;
			respCode = httpConnection.getResponseCode();

			// Error responses are read through getErrorStream, so their body also reaches out
			// before the status check below throws.
			if (respCode >= 400) {
				result = httpConnection.getErrorStream();
			} else {
				result = httpConnection.getInputStream();
			}

			byte[] result_buffer = new byte[50 * 1024];
			int bytes = 0;

			while ((bytes = result.read(result_buffer)) != -1) {
				out.write(result_buffer, 0, bytes);
			}

			// Read HEADERS...
			MimeHeaders mimeheaders = new MimeHeaders();

			// Header index 0 is the status line, whose key is null, so it is skipped; fields
			// beyond index 19 are not copied.
			for (int i = 0; i < 20; i++) {
				String fname = httpConnection.getHeaderFieldKey(i);
				String hvalue = httpConnection.getHeaderField(i);

				if ((fname != null) && (hvalue != null)) {
					System.out.println("name:" + fname + " value:" + hvalue);
					mimeheaders.addHeader(fname, hvalue);
				}
			}

			String respStr = httpConnection.getContentType();

			// By now out already holds the whole body; the exception message is the buffer's
			// contents, meaning the last chunk read.
			if ((respCode != 200)) {
				throw new Exception(new String(result_buffer));
			}

			os.close();
			result.close();
			httpConnection.disconnect();

			return mimeheaders;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			try {
				if (result != null) {
					result.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
	}

	/**
	 * Cycles through 0 to 999 to separate cache names created within the same millisecond.
	 */
	private static int filecounter = 0;
	/**
	 * The name is temp dir + separator + "2." + millis + counter; for example, time 1234 with
	 * counter 5 gives "2.12345". The counter resets after reaching 1000.
	 */
	private static synchronized String _getCacheFileName() {
		// Uses the server temp-dir system property, or the working directory "./" when it is
		// unset.
		String path = System.getProperty("jboss.server.temp.dir", "./");

		long time = System.currentTimeMillis();
		String fileName = path + File.separator + "2." + time  + filecounter++;

		if (filecounter == 1000) {
			filecounter = 0;
		}

		return fileName;
	}

	/**
	 * Builds a RetrieveDocumentSetRequest, wraps it in SOAP 1.1 or 1.2 with WS-Addressing headers
	 * and an optional XUA token, and posts it. The reply is saved to cacheFileName and parsed back
	 * from that file. It returns the inline base64 document, or the first attachment's bytes. A
	 * video attachment is streamed straight into httpresponse and yields null.
	 */
	private byte[] retreiveCachedDocument(boolean isSOAP12, String cacheFileName,
			String url, String docuid, String repuid, boolean isxua,
			String homeid, HttpServletResponse httpresponse) throws Exception {
         String user =  "";
         String pwd =  "";

		boolean isWSDL = true;

		// create the Initiation Message
		StringBuffer metadata = new StringBuffer();
		metadata
				.append("<ns5:RetrieveDocumentSetRequest xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' ");
		metadata
				.append("	xmlns:ns2='urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0' xmlns:ns3='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0'");
		metadata
				.append("	xmlns:ns4='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' xmlns:ns5='urn:ihe:iti:xds-b:2007'>");
		metadata.append("   <ns5:DocumentRequest>");

		// HomeCommunityId is included only when homeid is longer than one character.
		if ((homeid != null) && (homeid.length() > 1)) {
			metadata.append("	  <ns5:HomeCommunityId>" + homeid
					+ "</ns5:HomeCommunityId>");
		}

		metadata.append("	  <ns5:RepositoryUniqueId>" + repuid
				+ "</ns5:RepositoryUniqueId>");
		metadata.append("	  <ns5:DocumentUniqueId>" + docuid
				+ "</ns5:DocumentUniqueId>");
		metadata.append("   </ns5:DocumentRequest>");
		metadata.append("</ns5:RetrieveDocumentSetRequest>");
		SOAPMessage resultmessage = null;

		// Sending Document & Retreiving Document !!!
		DataContentHandlerFactory dchf = null; 
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory
				.newInstance();
		dbFactory.setNamespaceAware(true);

		DocumentBuilder builder = dbFactory.newDocumentBuilder();

		StringBufferInputStream in = new StringBufferInputStream(metadata
				.toString());
		Document document = builder.parse(in);

		// get MessageFactory & create message
		MessageFactoryImpl messageFactory = null;

		// The cast requires the SAAJ reference implementation. The same factory later parses the
		// reply, so the reply is read with the same SOAP version.
		if (isSOAP12) {
			messageFactory = (MessageFactoryImpl) MessageFactory
					.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);
		} else {
			messageFactory = (MessageFactoryImpl) MessageFactory
					.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
		}

		SOAPMessage message = messageFactory.createMessage();
		ContentType contentType = new ContentType(
				"application/xop+xml");
		message.getMimeHeaders().addHeader("Content-Type",
				contentType.toString());

		// get Mime headers & Header & init WS-addressing headers
		SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
		SOAPHeader header = envelope.getHeader();
		String action = "urn:ihe:iti:2007:RetrieveDocumentSet";
		// WS-Addressing headers: To carries the target URL, Action the retrieve action, ReplyTo
		// the anonymous address, and MessageID a fresh random UUID.
		SOAPElement sel = header.addChildElement("To", null,
				"http://www.w3.org/2005/08/addressing");
		sel.addTextNode(url);

		sel = header.addChildElement("Action", null,
				"http://www.w3.org/2005/08/addressing");
		sel.addTextNode(action);

		sel = header.addChildElement("ReplyTo", null,
				"http://www.w3.org/2005/08/addressing");

		SOAPElement selchild = sel.addChildElement("Address", null,
				"http://www.w3.org/2005/08/addressing");
		selchild
				.addTextNode("http://www.w3.org/2005/08/addressing/anonymous");

		String mid = "uuid:" + UUID.randomUUID().toString();
		sel = header.addChildElement("MessageID", null,
				"http://www.w3.org/2005/08/addressing");
		sel.addTextNode(mid);

		try {
			// The token is signed with the issuer certificate and key from ServerXUAConfiguration;
			// it is rethrown so a signing failure aborts the request.
			if (isxua) {
				// create a signed XUA Header
				ArchiveLogMessage l = new ArchiveLogMessage(new Action(
						"XUA ISSUER"), "urn:example-vendor:sts");
				XUASignedTokenIssuer issuer = new XUASignedTokenIssuer(l);
				ServerXUAConfiguration conf = ServerXUAConfiguration.getInstance();

				Element xuaelement = issuer.createXUAToken("urn:example-vendor:sts",
						"admin", null, null, 100, conf.getIssuer_certificate(),
						conf.getIssuer_signing_key(), null);

				header.addNamespaceDeclaration("wsse",
						"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
				SOAPElement Security = header.addChildElement("Security",
						"wsse");

				// The token element belongs to another DOM document and must be imported before it
				// can be appended, or appendChild fails with a wrong-document error.
				Node imported_node = Security.getOwnerDocument().importNode(
						xuaelement, true);
				Security.appendChild(imported_node);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		SOAPBody soapBody = envelope.getBody();
		// addDocument moves the request's root element into the SOAP body.
		soapBody.addDocument(document);

		// no need to add further attachments !!!

		message.getSOAPPart().addMimeHeader("Content-Id",
				"<123-be865acd-afe7-4f72-9a2f-c3d846ddf092>");
		message.getSOAPPart().addMimeHeader("Content-Transfer-Encoding",
				"binary");

		// saveChanges makes SAAJ compute the final Content-Type header, which is then rewritten.
		message.saveChanges();

		// normalize the Content-Type and add the start and action parameters
		String mm = message.getMimeHeaders().getHeader("Content-Type")[0];
		// Removes spaces and lowercases the multipart prefix, then appends start and action; e.g.
		// "Multipart/Related; boundary=x" becomes
		// "multipart/related;boundary=x;start=...;action=...".
		mm = mm.replace(" ", "");
		mm = mm.replaceAll("Multipart/Related;", "multipart/related;");
		message.getMimeHeaders().setHeader(
				"Content-Type",
				mm + ";start=\"<123-be865acd-afe7-4f72-9a2f-c3d846ddf092>\";action=\""
						+ action + "\"");

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// The message is serialized into memory because _httpPOST takes a byte array.
		message.writeTo(bout);

		bout.flush();

		// now send the request

		// / Because of "huge" message we have to create an local cache-file to
		// read
		// / the attachments later !!!
		System.out.println("cacheFileName:" + cacheFileName);

		// The reply goes to a file instead of memory; _readObject deletes the file afterwards.
		FileOutputStream fout = new FileOutputStream(cacheFileName);

		MimeHeaders headers;
		try {
			headers = _httpPOST(url, message.getMimeHeaders(), bout
					.toByteArray(), fout);
		} finally {
			// Closing before the read-back ensures every byte is on disk.
			fout.close();
		}

		// / create message factory & message
		// / set stream & headers
		MYXDSharedFileInputStream fin = new MYXDSharedFileInputStream(
				cacheFileName);
		// The reply is parsed with the headers returned by _httpPOST, whose Content-Type carries
		// the multipart boundary.
		SOAPMessage msg = messageFactory.createMessage(headers, fin);

		NodeList list = msg.getSOAPBody().getElementsByTagNameNS(
				"urn:ihe:iti:xds-b:2007", "Document");

		// No Document element in the reply yields null, and doGet then ends without writing
		// anything.
		if ((list == null) || (list.getLength() == 0)) {
			fin.close();
			return null;
		}

		boolean _searchForAttachments = false;

		// A Document element without an xop:Include child holds its content inline as base64, and
		// the first such element is returned decoded. Otherwise only the first attachment is used,
		// whichever Document referred to it.
		for (int i = 0; i < list.getLength(); i++) {
			Element el = (Element) list.item(i);

			String id = el.getAttribute("id");

			// an inlined document has no xop:Include and is base64 encoded
			NodeList doclist = el.getElementsByTagNameNS(
					"http://www.w3.org/2004/08/xop/include", "Include");

			if ((doclist == null) || (doclist.getLength() == 0)) {
				String doc = el.getFirstChild().getNodeValue();

				fin.close();
				return java.util.Base64.getMimeDecoder().decode(doc);
			}
		}

		// With no attachments, next() throws NoSuchElementException.
		AttachmentPart ap = msg.getAttachments().next();
		String id = ap.getContentId().trim();

		System.out.println("Content-Type:" + ap.getContentType() + " ID:" + id);

		// Only these three exact content types are streamed, through a 512 KB buffer. The response
		// is closed and null is returned, so doGet writes nothing more.
		if (ap.getContentType().equals("application/avi")
				|| ap.getContentType().equals("video/mp4")
				|| ap.getContentType().equals("application/mp4")) {
			// stream videos directly to the client
			httpresponse.setContentType(ap.getContentType());
			httpresponse.setStatus(200);

			OutputStream outs = httpresponse.getOutputStream();

			InputStream attin = ap.getDataHandler().getInputStream();

			byte[] buf = new byte[512 * 1024];
			long size = 0;
			int len = 0;

			while ((len = attin.read(buf)) != -1) {
				outs.write(buf, 0, len);
				size += len;
				System.out.println("Load Object:" + size);
			}

			outs.flush();
			outs.close();
			
			fin.close();
			
			return null;			
		} else {
			// All other attachment types are read fully into memory.
			InputStream apin = ap.getDataHandler().getInputStream();
			byte[] t = _readInputStream(apin);

			apin.close();
			fin.close();

			return t;
		}
	}

	/**
	 * Reads the stream to its end in 8000-byte chunks; the caller closes it.
	 */
	private byte[] _readInputStream(InputStream in) throws Exception {
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		byte[] buf = new byte[8000];
		int len = 0;

		while ((len = in.read(buf)) != -1) {
			fos.write(buf, 0, len);
		}

		fos.flush();

		return fos.toByteArray();
	}

	/**
	 * On the repository path, taken when iswsdl is "true" and repuid is non-empty, url is ignored
	 * and the endpoint is chosen from homeid or repuid. Otherwise the bytes come from url itself,
	 * and a null url makes openStream throw, which doGet answers with its HTML error page.
	 */
	private byte[] _readObject(URL url, String repuid, String docuid,
			String iswsdl, boolean isxua, String homeid, String initiatingUrl,
			HttpServletResponse response) throws Exception {
		if ("true".equalsIgnoreCase(iswsdl)
				&& ((repuid != null) && (repuid.length() >= 1))) {
			// / now we have all reqired data and we do a new WSDL call to get
			// the document
			XdsInit xdsinit = new XdsInit();
			String repurl = "";
			boolean isSOAP12 = true;

			System.out.println("homeid:" + homeid + " initiatingUrl:"
					+ initiatingUrl);

			// Uses the session's initiating URL when homeid is longer than two characters,
			// initiatingUrl is set and homeid is not "urn:oid:1.1". The SOAP version is then
			// looked up by homeid; otherwise both URL and version are looked up by repuid.
			if ((homeid != null) && (homeid.length() > 2)
					&& (initiatingUrl != null)
					&& !"urn:oid:1.1".equals(homeid)) {
				repurl = initiatingUrl;
				isSOAP12 = xdsinit.getisSOAP12forRepUID(homeid);
			} else {
				isSOAP12 = xdsinit.getisSOAP12forRepUID(repuid);
				repurl = xdsinit.getURIforRepUID(repuid);
			}

			System.out.println("*** USED URL for WSDL Connection:" + repurl);

			String cacheFileName = _getCacheFileName();

			try {
				return retreiveCachedDocument(isSOAP12, cacheFileName, repurl,
						docuid, repuid, isxua, homeid, response);
			} finally {
				// Runs even when retrieval throws, so the cache file never outlives the request; a
				// failed delete is only logged.
				File f = new File(cacheFileName);
				boolean stat = f.delete();

				System.out.println("cacheFileName:" + cacheFileName
						+ " delete:" + stat);
			}
		} else {
			// read from URL
			InputStream in = null;

			try {
				in = url.openStream();

				return _readContent(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
	}

	/**
	 * Reads the parameters, fetches the document with _readObject, then chooses an output by mime
	 * type. Anything no branch writes is sent as text/xml, and a thrown exception produces the
	 * generic HTML page.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map map = request.getParameterMap();

		System.out.println("MAP:" + map);

		// get parameters
		String showxslS = _getMapValue("showxsl", map);
		String uri = _getMapValue("uri", map);
		String mime = _getMapValue("mime", map);
		String transform = _getMapValue("transform", map);
		String formatCode = _getMapValue("formatCode", map);
		String iswsdl = _getMapValue("iswsdl", map);
		String docuid = _getMapValue("docuid", map);
		String repuid = _getMapValue("repuid", map);
		String isxua = _getMapValue("isxua", map);
		String homeid = _getMapValue("homeid", map);

		System.out.println("Attach -> uri : " + uri);
		System.out.println("Attach -> mime : " + mime);
		System.out.println("Attach -> showxsl : " + showxslS);
		System.out.println("Attach -> transfrom : " + transform);
		System.out.println("Attach -> iswsdl : " + iswsdl);
		System.out.println("Attach -> docuid : " + docuid);
		System.out.println("Attach -> repuid : " + repuid);
		System.out.println("Attach -> formatCode : " + formatCode);
		System.out.println("Attach -> isxua:" + isxua);
		System.out.println("Attach -> homeid : " + homeid);

		// Needs either a uri of at least 3 characters or a repuid of at least 2; otherwise it
		// returns with an empty response.
		if (((uri == null) || (uri.length() < 3))
				&& ((repuid == null) || (repuid.length() < 2))) {
			System.out
					.println(" Uri/RepositoryUid Parameter is null or to less :"
							+ uri + ":" + repuid + ":");

			return;
		}
		if (uri != null) {
			// Undoes the comma substitution made by _writeHTMLFrame, so every comma in uri becomes
			// an ampersand.
			uri = uri.replaceAll(",", "&");
		}
		System.out.println("2 KOS -> uri : " + uri);

		// Any value except "false" (ignoring case) turns showxsl on; a missing parameter leaves it
		// off.
		boolean showxsl = (showxslS != null)
				&& !showxslS.equalsIgnoreCase("false");

		HttpSession session = request.getSession(true);
		boolean isxuaB = false;

		if ("true".equalsIgnoreCase(isxua)) {
			isxuaB = true;
		}

		// The initiating gateway URL is read from the session attribute named "REGURL_" plus the
		// session id; it is null when unset.
		Object attrib = session.getAttribute("REGURL_" + session.getId());
		String initiatingUrl = (String) attrib;
		boolean send = false;

		try {
			URL uri_u = null;
			// A uri of "undefined" or of 3 characters or fewer counts as absent. A uri that
			// XdsInit does not accept ends the request with no output, and a malformed one throws
			// into the catch.
			if (uri != null && uri.length() > 3
					&& !uri.equalsIgnoreCase("undefined")) {

				uri_u = new java.net.URL(uri);
				if (!new XdsInit().isRepositoryURL(uri_u)) {
					System.out.println("Attach -> uri is on no repository of xds_servlet.properties: " + uri);
					return;
				}
			}

			byte[] documentB = _readObject(uri_u, repuid, docuid, iswsdl,
					isxuaB, homeid, initiatingUrl, response);

			// Null means no document was found or a video was already streamed.
			if (documentB == null) {
				return;
			}

			if (mime == null) {
				mime = "text/plain";
			}

			if (formatCode == null) {
				formatCode = "";
			}

			// Refines text/xml using substrings of formatCode, with the first match winning; four
			// codes map to CDA R2 and "CDA/IHE 1.0" maps to R1.
			if (mime.equalsIgnoreCase("text/xml")) {
				if (formatCode.indexOf("PDF/IHE 1.x") != -1) {
					mime = "text/x-cda-r2+xml";
				} else if (formatCode.indexOf("1.3.6.1.4.1.19376.1.5.3.1.1.7") != -1) {
					mime = "text/x-cda-r2+xml";
				} else if (formatCode.indexOf("IHE/PCC/MS/1.0") != -1) {
					mime = "text/x-cda-r2+xml";
				} else if (formatCode.indexOf("CDAR2/IHE 1.0") != -1) {
					mime = "text/x-cda-r2+xml";
				} else if (formatCode.indexOf("CDA/IHE 1.0") != -1) {
					mime = "text/x-cda-r1+xml";
				}
			}

			// Parses the bytes as a DICOM dataset and writes its text dump to the response, and
			// also to standard output.
			if (mime.equalsIgnoreCase("application/dicom")
					|| mime.equalsIgnoreCase("application/test")) {
				// DICOM Viewer !!!
				response.setContentType("text/plain; charset=UTF-8");

				PrintWriter out = response.getWriter();

				InputStream in = new BufferedInputStream(
						new ByteArrayInputStream(documentB));

				Dataset ds = DcmObjectFactory.getInstance().newDataset();
				ds.readFile(in, null, -1);
				ds.dumpDataset(System.out, null);
				ds.dumpDataset(out, null);

				out.flush();
				out.close();
				send = true;
			} else if (mime.equalsIgnoreCase("multipart/related")) {
				// Multipart passes no stylesheet, since only the frameset and part extraction
				// apply to it.
				send = _transformXSLT(documentB, response, null, mime, showxsl,
						uri, transform);
			}

			// CCR Transformation
			else if (mime.equalsIgnoreCase("application/x-ccr+xml")
					|| mime.equalsIgnoreCase("application/x-ccr xml")) {
				// Each type is also accepted with a space instead of "+", because form decoding of
				// a query string turns "+" into a space.
				send = _transformXSLT(documentB, response, XSLT_CCR_FILE_NAME,
						mime, showxsl, uri, transform);
			} else if (mime.equalsIgnoreCase("text/x-cda-r1+xml")
					|| mime.equalsIgnoreCase("text/x-cdar1+xml")
					|| mime.equalsIgnoreCase("text/x-cdar1 xml")
					|| mime.equalsIgnoreCase("text/x-cda-r1 xml")) {
				send = _transformXSLT(documentB, response,
						XSLT_CDA_1_FILE_NAME, mime, showxsl, uri, transform);
			} else if (mime.equalsIgnoreCase("text/x-cda-r2+xml")
					|| mime.equalsIgnoreCase("text/x-cdar2+xml")
					|| mime.equalsIgnoreCase("text/x-cdar2 xml")
					|| mime.equalsIgnoreCase("text/x-cda-r2 xml")) {
				// transform with xsl, else the xml document is sent below
				send = _transformXSLT(documentB, response,
						XSLT_CDA_2_FILE_NAME, mime, showxsl, uri, transform);
			} else if (mime.equalsIgnoreCase("image/jpg")
					|| mime.equalsIgnoreCase("image/jpeg")) {
				// send the jpg
				response.setContentType(mime);

				OutputStream outs = response.getOutputStream();
				outs.write(documentB);
				outs.close();
				send = true;
			} else if (mime.equalsIgnoreCase("application/pdf")) {
				// send the pdf document
				response.setContentType(mime);

				OutputStream outs = response.getOutputStream();
				outs.write(documentB);
				outs.close();
				send = true;
			} else if (mime.equalsIgnoreCase("text/plain")
					|| mime.equalsIgnoreCase("application/rtf")) {
				// send the text document
				response.setContentType("text/plain");

				OutputStream outs = response.getOutputStream();
				outs.write(documentB);
				outs.close();
				send = true;
			}

			// Covers unknown mime types and every case where _transformXSLT returned false.
			if (!send) {
				// just send the xml document
				response.setContentType("text/xml");

				OutputStream outs = response.getOutputStream();
				outs.write(documentB);
				outs.close();
			}
		} catch (Exception e) {
			// The page only says the document could not be shown; exception details go to the
			// stack trace alone.
			PrintWriter out = response.getWriter();
			response.setContentType("text/html");

			sendHtmlMessage(out, e);
			e.printStackTrace();
		}
	}

	/**
	 * The exception is not written into the page; the writer is closed here, which ends the
	 * response.
	 */
	public void sendHtmlMessage(PrintWriter out, Exception o) throws IOException {
		out
				.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		out.println("<HTML>");
		out.println("  <HEAD><TITLE>Document Viewer</TITLE></HEAD>");
		out.println("  <BODY background=\"web/img/backg.jpg\">");
		out.println("  The document could not be displayed.");
		out.println("  </BODY>");
		out.println("</HTML>");
		out.close();
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Parameters from a POST form body also appear in getParameterMap, so both methods share
		// one handler.
		doGet(request, response);
	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException
	 *             if an error occure
	 */
	public void init() throws ServletException {
	}
}
