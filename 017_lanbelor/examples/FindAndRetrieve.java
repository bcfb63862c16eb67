/*
 * README example of the XDS document consumer library (017): runs FindDocuments (ITI-18, approved
 * entries) for a patient at the running registry, prints what it found, and retrieves (ITI-43) one
 * document from the running repository into a file: the one with the given unique id, else the
 * first found. URLs from -Dxds.registry.url (default http://127.0.0.1:8080/XdsRegistry) and
 * -Dxds.repository.url (default http://127.0.0.1:8081/XdsRepository).
 *
 *   java -cp "017_lanbelor/target/classes:017_lanbelor/target/lib/*" 017_lanbelor/examples/FindAndRetrieve.java <patient id> <output file> [<document unique id>]
 */
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.xml.soap.SOAPConstants;

import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsStoredQuery;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;

public class FindAndRetrieve
{
	public static void main(String[] args) throws Exception
	{
		String registry = System.getProperty("xds.registry.url", "http://127.0.0.1:8080/XdsRegistry");
		String repository = System.getProperty("xds.repository.url", "http://127.0.0.1:8081/XdsRepository");
		STLSoapSysOut stl = new STLSoapSysOut();

		List<DocumentItem> docs = new XdsStoredQuery(new SoapEndpoint(registry, SOAPConstants.SOAP_1_2_PROTOCOL), stl)
				.getDocumentsForPatient(null, new DocumentEntryPatientId(args[0]), null, null, null, null, null, null, null, null,
						null, null, null, new String[] { "Approved" });
		System.out.println(docs.size() + " document(s) for " + args[0]);
		DocumentItem chosen = null;
		for (DocumentItem d : docs)
		{
			System.out.println("  " + d.getUniqueID() + "  " + d.getMimeType().getMimeType() + "  " + d.getSize() + " bytes  "
					+ d.getCreationTime() + "  " + d.getName() + "  (repository " + d.getRepositoryUniqueID() + ")");
			if (chosen == null || (args.length > 2 && args[2].equals(d.getUniqueID())))
			{
				chosen = d;
			}
		}
		if (chosen == null)
		{
			return;
		}
		try (InputStream in = new XdsStoredQuery(new SoapEndpoint(repository, SOAPConstants.SOAP_1_2_PROTOCOL), stl)
				.retrieveDocument(chosen).getDocumentStream())
		{
			Files.copy(in, Paths.get(args[1]), StandardCopyOption.REPLACE_EXISTING);
		}
		System.out.println("retrieved " + chosen.getUniqueID() + " into " + args[1]);
	}
}
