/*
 * Stand-in for the document applet behind the XDS viewer's "Create Document" (the applet is
 * outside code the project does not hold): the form of /XDSService/applet.html (patient id,
 * title, mime type, file) posted here is sent as a provide-and-register (ITI-41) with the
 * project's document source library (007, as 007_lanbelor/examples/ProvideFile.java does, the
 * same fixed demo codes) to the first repository of xds_servlet.properties (repuid_<id>, its SOAP
 * version issoap12_<id>); the page shows the repository's answer.
 */
package com.lanbelor.console.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.source.io.XdsSourceRequest;
import com.lanbelor.xds.source.metadata.MetadataCreator;

public class CreateDocument extends HttpServlet {
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/html; charset=UTF-8");
		PrintWriter out = resp.getWriter();
		out.println("<!DOCTYPE html><html><head><title>Create Document</title></head><body><pre>");
		try {
			String patient = req.getParameter("patientId");
			Part file = req.getPart("file");
			String name = req.getParameter("title").isEmpty() ? file.getSubmittedFileName() : req.getParameter("title");
			DocumentMetadata d = new DocumentMetadata();
			d.setPatientID(patient);
			d.setSourceRecordTargetID(patient);
			d.setName(name);
			d.setMimeType(new MimeType(req.getParameter("mimeType"), file.getSubmittedFileName()));
			d.setLanguageCode("de-AT");
			d.setCreationTime(Calendar.getInstance());
			d.setClassCode(new IHEClassification("11490-0", "Discharge summary", "2.16.840.1.113883.6.1"));
			d.setTypeCode(new IHEClassification("11490-0", "Discharge summary", "2.16.840.1.113883.6.1"));
			d.setPracticeSettingCode(new IHEClassification("F001", "General medicine", "1.2.40.0.34.5.12"));
			d.setHealthcareFacilityCode(new IHEClassification("300", "Hospital", "1.2.40.0.34.5.2"));
			d.setFormatCode(new IHEClassification("urn:ihe:iti:xds-sd:pdf:2008", "Scanned document", "1.3.6.1.4.1.19376.1.2.3"));
			d.setConfidentialityCode(new ArrayList<IHEClassification>(
					Arrays.asList(new IHEClassification("N", "normal", "2.16.840.1.113883.5.25"))));
			SubmissionSetMetadata set = new SubmissionSetMetadata();
			set.setPatientID(patient);
			set.setSourceID("1.2.40.0.99.1.5");
			set.setSubmissionTime(Calendar.getInstance());
			set.setContentTypeCode(new IHEClassification("34133-9", "Summary of episode note", "2.16.840.1.113883.6.1"));
			byte[] content;
			try (InputStream in = file.getInputStream()) {
				content = in.readAllBytes();
			}
			SourceDocumentItem[] items = { new SourceDocument(content, d) };

			Properties p = new Properties();
			try (InputStream in = new FileInputStream(new File(System.getProperty("jboss.server.config.dir"), "xds_servlet.properties"))) {
				p.load(in);
			}
			String repuid = p.stringPropertyNames().stream().filter(k -> k.startsWith("repuid_")).sorted().findFirst().get()
					.substring("repuid_".length());
			SOAPMessage answer = new XdsSourceRequest().request(new MetadataCreator(items, set, null).createMetadata(), items,
					new SoapEndpoint(p.getProperty("repuid_" + repuid), "false".equals(p.getProperty("issoap12_" + repuid))
							? SOAPConstants.SOAP_1_1_PROTOCOL : SOAPConstants.SOAP_1_2_PROTOCOL), new STLSoapSysOut());
			Element response = (Element) answer.getSOAPBody().getElementsByTagNameNS("*", "RegistryResponse").item(0);
			out.println(escape(response.getAttribute("status").replaceAll(".*:", "")));
			NodeList errors = response.getElementsByTagNameNS("*", "RegistryError");
			for (int i = 0; i < errors.getLength(); i++) {
				Element e = (Element) errors.item(i);
				out.println(escape(e.getAttribute("errorCode") + ": " + e.getAttribute("codeContext")));
			}
			if (errors.getLength() == 0)
				out.println("document unique id " + escape(d.getUniqueID()) + ", patient " + escape(patient));
		} catch (Exception e) {
			out.println("Error: " + escape(String.valueOf(e.getMessage() != null ? e.getMessage() : e)));
		}
		out.println("</pre></body></html>");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
