import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Puts a patient's submission into the repository (ITI-41) for the console to show:
 *   ProvideDocument <repository url> <metadata.xml> <n> <patient domain OID> <text>
 * The metadata (e.g. 010's test provide.xml) names a text document Document01 and a binary one
 * Document02; {n} in it makes the unique ids (documents 1.2.40.0.99.1.3.<n>.1 and .2), and the
 * patient is 4711^^^&<domain>&ISO. Prints the repository's answer.
 */
public class ProvideDocument {
	public static void main(String[] a) throws Exception {
		String body = new String(Files.readAllBytes(Paths.get(a[1])), StandardCharsets.UTF_8).replace("{n}", a[2])
				.replace("&amp;1.2.40.0.99.1&amp;ISO", "&amp;" + a[3] + "&amp;ISO");
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		List<SoapAttachment> att = new ArrayList<>();
		att.add(new SoapAttachment(new DataHandler(new ByteArrayDataSource(a[4].getBytes(StandardCharsets.UTF_8), "text/plain")),
				"text/plain", "Document01", "urn:ihe:iti:xds-b:2007", "xdsb:Document", false));
		att.add(new SoapAttachment(new DataHandler(new ByteArrayDataSource(new byte[] { 1, 2, 3 }, "application/octet-stream")),
				"application/octet-stream", "Document02", "urn:ihe:iti:xds-b:2007", "xdsb:Document", false));
		new SusiSoapClient(new WSEImpl(a[0]), null, new STLSysOut())
				.processSoapMultipart(f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
						.getDocumentElement(), "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b", att)
				.soap().writeTo(System.out);
		System.out.println();
	}
}
