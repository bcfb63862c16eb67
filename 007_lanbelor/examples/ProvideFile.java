/*
 * README example of the XDS document source library (007): sends one file as a provide-and-register
 * (ITI-41) to the running repository, with metadata built by MetadataCreator (fixed demo codes, the
 * patient id given), and prints the answer. The repository's URL is taken from -Dxds.repository.url
 * (default http://127.0.0.1:8081/XdsRepository).
 *
 *   java -cp "007_lanbelor/target/classes:007_lanbelor/target/lib/*" 007_lanbelor/examples/ProvideFile.java <file> <patient id> [<mime type>]
 *   e.g. ... ProvideFile.java letter.pdf '4711^^^&1.2.40.0.99.1&ISO' application/pdf
 */
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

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

public class ProvideFile
{
	public static void main(String[] args) throws Exception
	{
		File file = new File(args[0]);
		String patient = args[1];
		String mimeType = args.length > 2 ? args[2] : Files.probeContentType(file.toPath());
		String url = System.getProperty("xds.repository.url", "http://127.0.0.1:8081/XdsRepository");

		DocumentMetadata d = new DocumentMetadata();
		d.setPatientID(patient);
		d.setSourceRecordTargetID(patient);
		d.setName(file.getName());
		// MimeType is also given the file name.
		d.setMimeType(new MimeType(mimeType != null ? mimeType : "application/octet-stream", file.getName()));
		d.setLanguageCode("de-AT");
		d.setCreationTime(Calendar.getInstance());
		// The class and type codes use the same fixed values; no code is derived from the file's
		// content.
		d.setClassCode(new IHEClassification("11490-0", "Discharge summary", "2.16.840.1.113883.6.1"));
		d.setTypeCode(new IHEClassification("11490-0", "Discharge summary", "2.16.840.1.113883.6.1"));
		d.setPracticeSettingCode(new IHEClassification("F001", "General medicine", "1.2.40.0.34.5.12"));
		d.setHealthcareFacilityCode(new IHEClassification("300", "Hospital", "1.2.40.0.34.5.2"));
		d.setFormatCode(new IHEClassification("urn:ihe:iti:xds-sd:pdf:2008", "Scanned document", "1.3.6.1.4.1.19376.1.2.3"));
		// The confidentiality codes are wrapped in a new, modifiable ArrayList.
		d.setConfidentialityCode(new ArrayList<IHEClassification>(
				Arrays.asList(new IHEClassification("N", "normal", "2.16.840.1.113883.5.25"))));
		SubmissionSetMetadata set = new SubmissionSetMetadata();
		set.setPatientID(patient);
		// The source id is fixed, whatever file is sent.
		set.setSourceID("1.2.40.0.99.1.5");
		set.setSubmissionTime(Calendar.getInstance());
		set.setContentTypeCode(new IHEClassification("34133-9", "Summary of episode note", "2.16.840.1.113883.6.1"));
		// One item: the whole file read into memory, together with its metadata.
		SourceDocumentItem[] items = { new SourceDocument(Files.readAllBytes(file.toPath()), d) };

		// MetadataCreator builds the registry metadata from the items and the set, with null as
		// its third argument, and request sends that metadata and the items to the endpoint as
		// SOAP 1.2.
		SOAPMessage answer = new XdsSourceRequest().request(new MetadataCreator(items, set, null).createMetadata(), items,
				new SoapEndpoint(url, SOAPConstants.SOAP_1_2_PROTOCOL), new STLSoapSysOut());
		// Prints the status of the first RegistryResponse; if the answer has none, item(0) is null
		// and the cast element throws.
		System.out.println("answer: " + ((Element) answer.getSOAPBody().getElementsByTagNameNS("*", "RegistryResponse").item(0))
				.getAttribute("status"));
		// The unique id and UUID are never set here; they are read from d after the metadata has
		// been created from it and sent.
		System.out.println("document unique id: " + d.getUniqueID() + ", entry " + d.getUUID() + ", patient " + patient);
	}
}
