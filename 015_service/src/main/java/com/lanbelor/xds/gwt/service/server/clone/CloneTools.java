/*
 * Fetches documents over HTTP GET and reads values out of them with one shared DOM parser.
 * fetchPatientIDs turns an XML reply into the list of "a" attributes of its "p" elements.
 * getProperty cuts the first "<table border='0" ... "</table>" block out of an HTML page, parses
 * only that block, and returns the value of a named input field. Both methods read the whole body
 * into memory before looking at it, and both throw an Exception carrying the body text when the
 * status is not 200. The factory is configured once when the class loads, and whichever method
 * runs first creates the builder, which is then kept for every later call on any instance.
 */
package com.lanbelor.xds.gwt.service.server.clone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CloneTools {

	/**
	 * Shared by every instance; its features are set in the static block below before any builder
	 * is made from it.
	 */
	private static DocumentBuilderFactory factory = DocumentBuilderFactory
			.newInstance();

	// responses come from remote servers, so external entities are not resolved
	static {
		try {
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			factory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
		} catch (ParserConfigurationException e) {
			// If the parser rejects a feature, the exception is only printed and the remaining
			// setFeature calls in the try are skipped; the two setters after the try still run.
			e.printStackTrace();
		}
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
	}

	/**
	 * Created on first use by either fetch method, so a ParserConfigurationException surfaces as a
	 * checked exception of that call.
	 */
	private static DocumentBuilder builder = null;

	public static void main(String args[]) {
		try {
			CloneTools ct = new CloneTools();
			Vector<String> v = ct
					.fetchPatientIDs(args.length > 0 ? args[0] : "http://localhost:8080/XDS3/registry?patidsearch=1");
			System.out.println(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Vector<String> fetchPatientIDs(String sregurl) throws Exception {
		if (builder == null) {
			builder = factory.newDocumentBuilder();
		}
		Vector<String> patIdsV = new Vector<String>();
		URL u = new URL(sregurl);
		System.out.println(sregurl);
		HttpURLConnection httpConnection = (HttpURLConnection) u
				.openConnection();

		httpConnection.setRequestMethod("GET");
		httpConnection.setDoOutput(false);
		httpConnection.setDoInput(true);
		httpConnection.setUseCaches(false);
		// This is a static setting, so it changes redirect handling for every HttpURLConnection in
		// the JVM, not just this one.
		HttpURLConnection.setFollowRedirects(true);

		// getResponseCode sends the request; when the server answers with an error status,
		// getErrorStream is non-null and the error body is read instead of the normal one.
		int respCode = httpConnection.getResponseCode();
		InputStream result = httpConnection.getErrorStream();
		if (result == null) {
			result = httpConnection.getInputStream();
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] result_buffer = new byte[16384];
		int bytes = 0;
		try {
			while ((bytes = result.read(result_buffer)) != -1) {
				out.write(result_buffer, 0, bytes);
			}
		} finally {
			result.close();
		}
		// The body is already fully read and the stream closed, so both branches work from the
		// buffered bytes; a 500 reply with body "no registry" becomes an Exception whose message
		// is "no registry".
		if (respCode == 200) {
			byte[] d = out.toByteArray();
			Document doc = builder.parse(new ByteArrayInputStream(d));
			NodeList nl = doc.getElementsByTagName("p");
			int size = nl.getLength();
			for (int i = 0; i < size; i++) {
				Element e = (Element) nl.item(i);
				// getAttribute gives an empty string when "a" is absent, so such an element still
				// adds an entry; order follows the document and duplicates are kept.
				String id = e.getAttribute("a");
				patIdsV.addElement(id);
			}
		} else {
			throw new Exception(new String(out.toByteArray()));
		}
		return patIdsV;
	}

	public String getProperty(String url, String propkey) throws Exception {
		if (builder == null) {
			builder = factory.newDocumentBuilder();
		}
		URL u = new URL(url);
		HttpURLConnection httpConnection = (HttpURLConnection) u
				.openConnection();

		httpConnection.setRequestMethod("GET");
		httpConnection.setDoOutput(false);
		httpConnection.setDoInput(true);
		httpConnection.setUseCaches(false);
		HttpURLConnection.setFollowRedirects(true);

		// Unlike fetchPatientIDs, the input stream is opened before the status is read;
		// HttpURLConnection throws an IOException here for 4xx and 5xx statuses, so the non-200
		// branch below only sees other codes.
		InputStream result = httpConnection.getInputStream();
		int respCode = httpConnection.getResponseCode();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] result_buffer = new byte[16384];
		int bytes = 0;
		try {
			while ((bytes = result.read(result_buffer)) != -1) {
				out.write(result_buffer, 0, bytes);
			}
		} finally {
			result.close();
		}
		// scan the whole response at once so that a tag is never split
		// across reads; the padding keeps the look-ahead inside the buffer
		InputStream whole = new ByteArrayInputStream(out.toByteArray());
		result_buffer = new byte[out.size() + 16];
		out.reset();
		// starter is the offset of the fragment in the buffer, and bytes is reused as its length
		// once a marker is found.
		int starter = 0;
		boolean foundstarter = false;
		boolean foundend = false;
		// The buffer is larger than the whole body, so this loop normally finishes in one pass;
		// foundstarter and foundend carry state across passes only if a read returns less.
		while ((bytes = whole.read(result_buffer)) != -1) {
			starter = 0;
			if (!foundstarter) {
				nextstarter: for (int i = 0; i < bytes; i++) {
					if ( // look for <table border='0
					(result_buffer[i] == '<'
							&& result_buffer[i + 1] == 't'
							&& result_buffer[i + 2] == 'a'
							&& result_buffer[i + 3] == 'b'
							&& result_buffer[i + 4] == 'l'
							&& result_buffer[i + 5] == 'e'
							&& result_buffer[i + 6] == ' '
							&& result_buffer[i + 7] == 'b'
							&& result_buffer[i + 8] == 'o'
							&& result_buffer[i + 9] == 'r'
							&& result_buffer[i + 10] == 'd'
							&& result_buffer[i + 11] == 'e'
							&& result_buffer[i + 12] == 'r'
							&& result_buffer[i + 13] == '=' && result_buffer[i
							+ 14] == '\'' && result_buffer[i + 15] == '0')) {
						foundstarter = true;
						starter = i;
						// bytes becomes the count from the start marker to the end of the data, so
						// the end search covers only that range; in a 1000-byte page with the
						// marker at 100, bytes becomes 900.
						bytes = bytes - i;
						break nextstarter;
					}
				}
			}
			if (foundstarter && !foundend) {
				nextend: for (int i = starter; i < (starter + bytes); i++) {
					if ( // look for </table>
					(result_buffer[i] == '<' && result_buffer[i + 1] == '/'
							&& result_buffer[i + 2] == 't'
							&& result_buffer[i + 3] == 'a'
							&& result_buffer[i + 4] == 'b'
							&& result_buffer[i + 5] == 'l'
							&& result_buffer[i + 6] == 'e' && result_buffer[i + 7] == '>')) {
						foundend = true;
						// The length includes the 8 bytes of "</table>": with the start at 100 and
						// "</table>" at 400, bytes is 400 + 8 - 100 = 308, covering positions 100
						// through 407.
						bytes = i + 8 - starter;
						break nextend;
					}
				}
			}
			// If the start marker never occurs, nothing is written, out stays empty, and the parse
			// below throws on the empty input.
			if (foundstarter) {
				out.write(result_buffer, starter, bytes);
			}
			if (foundend) {
				break;
			}
		}
		if (respCode == 200) {
			byte[] d = out.toByteArray();
			// The DOM parser needs well-formed XML, so only the extracted table is parsed, not the
			// whole page.
			Document doc = builder.parse(new ByteArrayInputStream(d));
			NodeList nl = doc.getElementsByTagName("input");
			int size = nl.getLength();
			for (int i = 0; i < size; i++) {
				Element e = (Element) nl.item(i);
				String key = e.getAttribute("name");
				// Names are compared ignoring case and the first match wins; if no input matches,
				// null is returned below.
				if (propkey.equalsIgnoreCase(key)) {
					String value = e.getAttribute("value");
					return value;
				}
			}
		} else {
			throw new Exception(new String(out.toByteArray()));
		}

		return null;
	}
}
