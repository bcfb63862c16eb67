/*
 * Copies the XDS submissions of one patient from a source registry and repository to a target.
 * fetch asks the source registry for the patient's submission sets. For each set, _fetch gets its
 * metadata and documents, writes the documents under path/patid, and wraps the serialized
 * RegistryObjectList in a request envelope saved as a metadata file. _createMessage turns that
 * file and its document map into a SOAP 1.2 message with WS-Addressing headers and MIME
 * attachments, and load rebuilds the same messages from files written earlier. Results travel as
 * flat arrays of pairs (even index the SOAPMessage, odd index the map from local document file
 * path to MIME type), which start and main hand to store before deleting the document files.
 */
package com.lanbelor.xds.gwt.service.server.clone;

import com.sun.xml.messaging.saaj.soap.MessageFactoryImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.internet.ContentType;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XDSCopy {

	/**
	 * SOAP 1.2 factory shared by every _createMessage call; it stays null when creation throws,
	 * because the constructor only prints the exception.
	 */
	private MessageFactoryImpl msgFactory_12 = null;

	public XDSCopy() {

		try {

			// soap v 1.2
			msgFactory_12 = (MessageFactoryImpl) MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// adds WS-Addressing To, Action, MessageID and ReplyTo to the header
	private void _createAddressing(SOAPHeader soapHeader, String url, String action) throws Exception {

		// addChildElement already attaches the element to the header, and appendChild of an
		// existing child only moves it to the end, so the elements keep call order: To, Action,
		// MessageID, ReplyTo.
		Element add = soapHeader.addChildElement("To", null, "http://www.w3.org/2005/08/addressing");
		add.setTextContent(url);
		soapHeader.appendChild(add);

		add = soapHeader.addChildElement("Action", null, "http://www.w3.org/2005/08/addressing");
		add.setTextContent(action);
		soapHeader.appendChild(add);

		// A fresh random UUID per call gives each message its own MessageID.
		String id = "urn:uuid:" + UUID.randomUUID();
		add = soapHeader.addChildElement("MessageID", null, "http://www.w3.org/2005/08/addressing");
		add.setTextContent(id);
		soapHeader.appendChild(add);

		Element repl = soapHeader.addChildElement("ReplyTo", null, "http://www.w3.org/2005/08/addressing");
		// Address is created as a header child and then moved under ReplyTo, since DOM appendChild
		// detaches a node from its old parent first.
		Element address = soapHeader.addChildElement("Address", null, "http://www.w3.org/2005/08/addressing");
		address.setTextContent("http://www.w3.org/2005/08/addressing/anonymous");
		repl.appendChild(address);
		soapHeader.appendChild(repl);

	}

	/**
	 * Queries the registry for the patient's submission sets and runs _fetch on each ObjectRef id.
	 * Returns null when no ObjectRef comes back; otherwise a packed pairs array, e.g. 3 ObjectRefs
	 * where one _fetch returns null give a 6-slot array trimmed to length 4.
	 */
	public Object[] fetch(String regurl, String sRepUrl, String patID, String path, boolean useFastInfoSet,
			String tRepUrl, boolean isxua) throws Exception {

		XDSQuery query = new XDSQuery();
		SOAPMessage allS = query.querySubset(regurl, patID, useFastInfoSet, false);

		Element mess = XDSQuery.getFirstSoapBodyElement(allS);
		NodeList nl = mess.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ObjectRef");

		if (nl == null || nl.getLength() == 0) {
			return null;
		}
		int size = nl.getLength();
		System.out.println("found " + size + " submissions.");
		Object[] result = new Object[size * 2];
		int n = 0;

		for (int i = 0; i < size; i++) {
			// fetch content
			Element ex = (Element) nl.item(i);
			String sid = ex.getAttribute("id");

			// n counts only the kept submissions, so pairs stay contiguous when a submission has
			// no RegistryObjectList and is skipped.
			Object[] res = _fetch(regurl, sRepUrl, patID, sid, path, useFastInfoSet, tRepUrl, isxua);
			if (res == null) {
				continue;
			}

			result[n * 2] = res[0];
			result[(n * 2) + 1] = res[1];
			n++;
		}

		// Drops the unused tail left by skipped submissions.
		return Arrays.copyOf(result, n * 2);
	}

	/**
	 * Gets one submission set's metadata and documents. path is extended by patid and created;
	 * storeDocsLocal writes the documents there. The metadata file is header, serialized
	 * RegistryObjectList, footer1, one Document/Include per stored document, then footer2.
	 */
	public Object[] _fetch(String regurl, String sRepUrl, String patid, String submissinID, String path,
			boolean useFastInfoSet, String tRepUrl, boolean isxua) throws Exception {

		XDSQuery query = new XDSQuery();
		SOAPMessage allS = query.querySubsetAndContent(regurl, submissinID, useFastInfoSet);

		Element mess = XDSQuery.getFirstSoapBodyElement(allS);
		NodeList nl = mess.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "RegistryObjectList");

		if (nl == null || nl.getLength() == 0) {
			return null;
		}

		Element se = (Element) nl.item(0);
		path += File.separatorChar + patid;
		File f = new File(path);
		f.mkdirs();

		// write docs
		HashMap<String, String> attachH = query.storeDocsLocal(se, sRepUrl, path, isxua);
		String header = "<ProvideAndRegisterDocumentSetRequest xmlns=\"urn:ihe:iti:xds-b:2007\"><ns3:SubmitObjectsRequest xmlns:ns3=\"urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0\">";
		String footer1 = "</ns3:SubmitObjectsRequest>";
		String footer2 = "</ProvideAndRegisterDocumentSetRequest>";
		// With no documents the file's root is a bare SubmitObjectsRequest. With documents it is a
		// ProvideAndRegisterDocumentSetRequest, whose Document children follow the
		// SubmitObjectsRequest.
		if (attachH == null || attachH.size() == 0) {
			header = "<ns3:SubmitObjectsRequest xmlns:ns3=\"urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0\">";
			footer2 = "";
		}
		byte[] messb = XDSQuery.getElementAsByte(se);
		// one metadata file per submission set: with one name for all, each overwrote the one before
		String fname = path + File.separatorChar + "metadata_" + submissinID.replace(":", "_") + ".xml";
		f = new File(fname);
		try (FileOutputStream fout = new FileOutputStream(f)) {
		fout.write(header.getBytes());
		fout.write(messb);
		fout.write(footer1.getBytes());
		if (attachH != null) {
			Iterator<String> keys = attachH.keySet().iterator();
			while (keys.hasNext()) {
				String fn = keys.next();
				String ExtrinsicObjMimeType = attachH.get(fn);
				File file = new File(fn);
				// Reverses storeDocsLocal's ':' to '_' mapping to recover the ExtrinsicObject id.
				// The cid written here must equal the Content-Id that _createMessage sets on the
				// attachment.
				String ExtrinsicObjUUID = file.getName().replace("_", ":");
				String s = "<Document id='" + ExtrinsicObjUUID + "'>";
				fout.write(s.getBytes());
				s = "<Include xmlns='http://www.w3.org/2004/08/xop/include' href='cid:" + ExtrinsicObjUUID + "'/>";
				fout.write(s.getBytes());
				s = "</Document>";
				fout.write(s.getBytes());
			}
		}
		fout.write(footer2.getBytes());
		}
		// f now points at the metadata file, not the patient folder.
		return _createMessage(f, attachH, tRepUrl, useFastInfoSet);
	}

	/** The submission in the folder of the patient that query mode wrote, one message per metadata file. */
	public Object[] load(String path, String patid, String tRepUrl) throws Exception {
		// Only metadata_*.xml files in path/patid are taken. listFiles returns null for a missing
		// folder, which is treated like an empty one, and its order is unspecified, so message
		// order need not match query order.
		File[] files = new File(path + File.separatorChar + patid).listFiles((d, n) -> n.startsWith("metadata_") && n.endsWith(".xml"));
		if (files == null || files.length == 0)
			throw new Exception("No metadata_*.xml in " + path + File.separatorChar + patid + " (run -mode 0 first)");
		Object[] result = new Object[files.length * 2];
		for (int i = 0; i < files.length; i++) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document meta = dbf.newDocumentBuilder().parse(files[i]);
			HashMap<String, String> attachH = new HashMap<String, String>();
			NodeList docs = meta.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "Document");
			NodeList exs = meta.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ExtrinsicObject");
			// Rebuilds the map fetch would have returned. Each Document id maps
			// parent/id-with-underscores to the mimeType of the ExtrinsicObject with that id; a
			// Document with no matching ExtrinsicObject is left out.
			for (int d = 0; d < docs.getLength(); d++) {
				String id = ((Element) docs.item(d)).getAttribute("id");
				for (int e = 0; e < exs.getLength(); e++)
					if (id.equals(((Element) exs.item(e)).getAttribute("id")))
						attachH.put(files[i].getParent() + File.separatorChar + id.replace(":", "_"),
								((Element) exs.item(e)).getAttribute("mimeType"));
			}
			// FastInfoset is always off for reloaded submissions.
			Object[] res = _createMessage(files[i], attachH, tRepUrl, false);
			result[i * 2] = res[0];
			result[i * 2 + 1] = res[1];
		}
		return result;
	}

	/**
	 * Parses the metadata file f into the SOAP body and adds one attachment per map entry. The
	 * action is ProvideAndRegisterDocumentSet-b when there are documents, UpdateDocumentSet
	 * otherwise. attachH must be non-null, because the attachment loop reads its key set without a
	 * check.
	 */
	private Object[] _createMessage(File f, HashMap<String, String> attachH, String tRepUrl, boolean useFastInfoSet)
			throws Exception {
		SOAPMessage response = msgFactory_12.createMessage(useFastInfoSet, useFastInfoSet);

		ContentType contentType = new ContentType("application/xop+xml");
		response.getMimeHeaders().addHeader("Content-Type", contentType.toString());

		SOAPHeader soapheader = response.getSOAPHeader();
		if (attachH != null && attachH.size() != 0) {
			_createAddressing(soapheader, tRepUrl, "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b");
		} else {
			_createAddressing(soapheader, tRepUrl, "urn:ihe:iti:2010:UpdateDocumentSet");
		}

		// Create a DocumentBuilderFactory and set namespace awareness to true
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps the rim, lcm and xds-b prefixes bound when the document is
		// moved into the body.
		dbFactory.setNamespaceAware(true);
		// no DOCTYPE, so no external entities
		dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

		DocumentBuilder builder = dbFactory.newDocumentBuilder();
		FileInputStream bin = new FileInputStream(f);
		Document document;
		try {
			document = builder.parse(bin);
		} finally {
			bin.close();
		}

		// put the metadata into the SOAP body
		response.getSOAPBody().addDocument(document);
		// add the documents as attachments
		Iterator<String> keys = attachH.keySet().iterator();
		while (keys.hasNext()) {
			String fn = keys.next();
			String ExtrinsicObjMimeType = attachH.get(fn);
			File file = new File(fn);
			String ExtrinsicObjUUID = file.getName().replace("_", ":");

			FileInputStream ain = new FileInputStream(fn);
			DataSource ds;
			try {
				// The whole file is read into memory before the stream closes, so the attachment
				// holds no open file.
				ds = new ByteArrayDataSource(ain, ExtrinsicObjMimeType);
			} finally {
				ain.close();
			}
			AttachmentPart att = response.createAttachmentPart(new DataHandler(ds));
			// The angle-bracketed Content-Id carries the same id as the cid: href in the metadata,
			// which links each Include to its part.
			att.setContentId("<" + ExtrinsicObjUUID + ">");
			att.addMimeHeader("Content-Transfer-Encoding", "binary");
			response.addAttachmentPart(att);
		}
		// Commits the header, body and attachment changes, including MIME headers, before the
		// message is sent.
		response.saveChanges();

		return new Object[] { response, attachH }; // return SOAP + file list to delete
	}

	@SuppressWarnings("unused")
	private void _copyFile(String fname, OutputStream out) throws Exception {
		File f = new File(fname);
		FileInputStream fin = new FileInputStream(f);
		byte[] result_buffer = new byte[16384];
		int bytes = 0;
		while ((bytes = fin.read(result_buffer)) != -1) {
			out.write(result_buffer, 0, bytes);
		}
		fin.close();

	}

	@SuppressWarnings("unused")
	private String _elementToString(Element elem) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		OutputFormat format = new OutputFormat();
		format.setLineWidth(65);
		format.setIndenting(false);
		format.setIndent(2);
		format.setEncoding("UTF-8");
		format.setMediaType("application/xml");
		format.setOmitComments(true);
		format.setOmitXMLDeclaration(true);
		format.setVersion("1.0");
		format.setStandalone(true);
		XMLSerializer serializer = new XMLSerializer(bout, format);
		serializer.setNamespaces(true);
		serializer.serialize(elem);
		String mess = new String(bout.toByteArray());

		return mess;
	}

	/**
	 * Sends soapmess to repurl over a SAAJ connection, closing the connection even when the call
	 * throws, and returns the response text on success.
	 */
	public String store(String repurl, String patID, SOAPMessage soapmess) throws Exception {

		String user = null;
		String pwd = null;
		boolean isWSDL = true;
		boolean isSOAP12 = true;

		SOAPConnectionFactory connFactory = SOAPConnectionFactory.newInstance();
		SOAPConnection conn = connFactory.createConnection();
		SOAPMessage response = null;

		try {
			response = conn.call(soapmess, repurl);
		} finally {
			conn.close();
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		response.writeTo(baos);
		baos.flush();
		String res = baos.toString();
		System.out.println(res);
		// Success is a substring search of the whole response for the Success status. On failure
		// the exception carries "codeContext  errorCode" when both attributes are found, otherwise
		// the raw response.
		if (res.indexOf("urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success") == -1) {
			String code = _getErrorCode(res);
			String codeContext = _getCodeContext(res);
			if (code == null) {
				throw new Exception(res);
			}
			if (codeContext == null) {
				throw new Exception(res);
			}
			throw new Exception(codeContext + "  " + code);
		}
		return res;

	}

	private String _getCodeContext(String res) {
		// Takes only the first codeContext attribute, e.g. codeContext="Bad id" gives "Bad id". If
		// the attribute or its closing quote is missing, the result is null.
		int index = res.indexOf("codeContext=\"");
		int index2 = res.indexOf("\"", index + "codeContext=\"".length());
		if (index == -1 || index2 == -1) {
			return null;
		}
		return res.substring(index + "codeContext=\"".length(), index2);
	}

	private String _getErrorCode(String res) {
		// Same extraction as _getCodeContext, for the first errorCode attribute.
		int index = res.indexOf("errorCode=\"");
		int index2 = res.indexOf("\"", index + "errorCode=\"".length());
		if (index == -1 || index2 == -1) {
			return null;
		}
		return res.substring(index + "errorCode=\"".length(), index2);
	}

	/**
	 * Server-side run of the whole copy under the server temp directory property (default ".")
	 * plus /clone. Fetch runs first; each pair is then stored to tRepUrl when it has documents,
	 * else to tRegUrl, and its document files are deleted. Returns elapsed seconds.
	 */
	public double start(String patID, String sRegUrl, String sRepUrl, String tRepUrl, String tRegUrl, boolean isxua)
			throws Exception {

		String path = System.getProperty("jboss.server.temp.dir", "."); // jboss temp
		path += File.separatorChar + "clone";
		System.out.println("Path:" + path);
		System.out.println("regurl:" + sRegUrl);
		System.out.println("patID:" + patID);
		System.out.println("repurl:" + tRepUrl);

		boolean useFastInfoSet = false;
		long start, stop;

		try {

			start = System.currentTimeMillis();
			XDSCopy copy = new XDSCopy();

			long readend = System.currentTimeMillis();
			Object[] res = copy.fetch(sRegUrl, sRepUrl, patID, path, useFastInfoSet, tRepUrl, isxua);

			readend = System.currentTimeMillis();
			System.out.println("QUERY/RETRIEVE TIME:" + ((readend - start) / 1000.0) + " sec.");
			if (res == null) {
				// No submission was found, so only the query time is returned.
				return (readend - start) / 1000.0;
			}
			stop = 0L;

			// Two slots per pair: i indexes the message, the i++ below moves it to the map, and
			// the loop increment then lands on the next message.
			for (int i = 0; i < res.length; i++) {

				HashMap<String, String> attachH = (HashMap<String, String>) res[i + 1];

				if (attachH != null && attachH.size() != 0) {
					copy.store(tRepUrl, patID, (SOAPMessage) res[i]);
				} else {
					copy.store(tRegUrl, patID, (SOAPMessage) res[i]);
				}
				// Measured from readend, so each SUBMIT TIME line is cumulative over the
				// submissions sent so far.
				stop = System.currentTimeMillis();
				System.out.println("SUBMIT TIME:" + ((stop - readend) / 1000.0) + " sec.");

				// delete files
				i++;
				Iterator<String> keys = attachH.keySet().iterator();
				while (keys.hasNext()) {
					String fn = keys.next();
					File file = new File(fn);
					// Only document files are deleted; the metadata files stay.
					file.delete();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return (stop - start) / 1000.0;
	}

	/**
	 * Compares the first 100 bytes of two fixed files and prints each position where they differ.
	 */
	public static void main1(String[] args) {

		try {

			String path = "D:/jboss/jboss-4.0.5.GA/server/default/tmp/";

			File f1 = new File(path + "12675459077502");
			File f2 = new File(path + "12675454941250");

			int len = (int) f2.length();
			System.out.println("le1:" + f1.length() + " len2:" + f2.length());
			FileInputStream fin1 = new FileInputStream(f1);
			FileInputStream fin2 = new FileInputStream(f2);
			for (int i = 0; i < 100; i++) {

				int b1 = fin1.read();
				int b2 = fin2.read();
				if (b1 != b2) {
					System.out.println("byte missmatch b1:" + b1 + " b2:" + b2 + " pos:" + i);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// start from command line
	public static void main(String[] args) {

		String usage = "usage: XDSCopy -mode <0=query,1=submit,2=both> -path <directory> -pat <patid> -reg <registry-url (source)> -rep <repositoryurl (destination)>";
		boolean isxua = false;
		String path = "/Users/exampleuser/spirit/jboss-4.0.5.GA/server/default/tmp";
		String regurl = "http://source-host.example:8081/XDS3/registry";
		String repurl = "http://localhost:8081/XDS3/repository";
		// target registry and source repository as settings (the option list names neither)
		String regUrl = System.getProperty("xdscopy.targetRegistry", "http://localhost:8081/XDS3/registry");
		String sRepUrl = System.getProperty("xdscopy.sourceRepository", "http://source-host.example:8081/XDS3/repository");
		String patID = "A.133466839328010^^^&1.2.3.4.5.1.1000.990.1&ISO";
		int mode = 2;
		boolean useFastInfoSet = false;

		for (int i = 0; i < args.length; i++) {

			if (args[i].equals("-mode")) {
				// Each option consumes the next argument, so an option given last with no value
				// throws ArrayIndexOutOfBoundsException.
				i++;
				// parseInt throws NumberFormatException on a non-number; any mode other than 0 or
				// 2 takes the load path.
				mode = Integer.parseInt(args[i]);
			} else if (args[i].equals("-path")) {
				i++;
				path = args[i];
			} else if (args[i].equals("-pat")) {
				i++;
				patID = args[i];
			} else if (args[i].equals("-reg")) {
				i++;
				regurl = args[i];
			} else if (args[i].equals("-rep")) {
				i++;
				repurl = args[i];
			} else {
				System.out.println("unknown key:" + args[i]);
				System.out.println(usage);
				System.exit(1);
			}
		}

		// Wildcard characters are rejected so the query targets a single patient.
		if (patID.indexOf("*") != -1 || patID.indexOf("%") != -1) {
			System.out.println("Can 't use *,% for patientID !");
			System.exit(1);
		}

		System.out.println("mode:" + mode);
		System.out.println("Path:" + path);
		System.out.println("regurl:" + regurl);
		System.out.println("patID:" + patID);
		System.out.println("repurl:" + repurl);

		try {
			long start = System.currentTimeMillis();
			XDSCopy copy = new XDSCopy();

			long readend = System.currentTimeMillis();
			Object[] res = null;
			// load throws when query mode has not written any metadata_*.xml for this patient.
			if (mode == 0 || mode == 2) {
				res = copy.fetch(regurl, sRepUrl, patID, path, useFastInfoSet, repurl, isxua);
				readend = System.currentTimeMillis();
				System.out.println("QUERY/RETRIEVE TIME:" + ((readend - start) / 1000.0) + " sec.");
			} else {
				// submit mode: the submissions that query mode stored in the folder
				res = copy.load(path, patID, repurl);
			}

			System.out.println(mode);
			// Same two-slot stepping as in start: the allobjs++ below moves from the message to
			// its map.
			for (int allobjs = 0; allobjs < res.length; allobjs++) {

				HashMap<String, String> attachH = (HashMap<String, String>) res[allobjs + 1];

				// In mode 0 nothing is sent; the pairs are only walked.
				if (mode == 1 || mode == 2) { // submit

					String result = null;
					if (attachH != null && attachH.size() != 0) {
						result = copy.store(repurl, patID, (SOAPMessage) res[allobjs]);
					} else {
						result = copy.store(regUrl, patID, (SOAPMessage) res[allobjs]);
					}
					System.out.println(result);

					long stop = System.currentTimeMillis();
					System.out.println("SUBMIT TIME:" + ((stop - readend) / 1000.0) + " sec.");
				}
				allobjs++;
				// query mode keeps the files for a later submit
				Iterator<String> keys = attachH.keySet().iterator();
				// The mode check leaves the document files in place in query mode.
				while (mode != 0 && keys.hasNext()) {
					String fn = keys.next();
					File file = new File(fn);
					file.delete();
				}

			}

			// Exits explicitly on success too, ending the JVM with status 0.
			System.exit(0);

		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

	}
}
