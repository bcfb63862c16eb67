package com.lanbelor.xds.repository;

import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.susi.standin.HttpStore;
import com.lanbelor.susi.standin.SusiHost;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.registry.RegistryHost;
import com.lanbelor.xds.test.RegistryTestDB;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Element;

/**
 * The registry (004's XdsRegistry.xml) and the repository (XdsRepository.xml), each started from
 * its shipped configuration by the launcher's SusiHost on free ports, once per test run, with the
 * HTTP store stand-in for the HTTP-based store modes. Databases: the one of XDS_TEST_JDBC_URL for
 * the registry (008's DDL), the same name with "_rep" for the repository (010's DDL); both
 * recreated (by 008's RegistryTestDB; the registry started by 004's RegistryHost). Tests that use it are skipped when XDS_TEST_JDBC_URL is not set.
 */
public final class RepositoryHost {

	static final String PROVIDE = "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b";
	static final String SAVE = "urn:spirit:2012:SaveDocumentSet-b";
	static final String RETRIEVE = "urn:ihe:iti:2007:RetrieveDocumentSet";
	static final String REMOVE = "urn:ihe:iti:2017:RemoveDocuments";
	static final String REP_UID = "1.2.40.0.99.1.2";
	static final String SUCCESS = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";
	static final String FAILURE = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";
	static final String XDSB = "urn:ihe:iti:xds-b:2007";

	private static SusiHost repository;
	static HttpStore store;
	static Path dir;

	private RepositoryHost() {
	}

	public static synchronized SusiHost repository() throws Exception {
		RegistryTestDB.requireJdbcUrl();
		if (repository == null) {
			String repUrl = RegistryTestDB.jdbcUrl("_rep");
			dir = Files.createTempDirectory("xds-repository-test");
			store = HttpStore.start(0, dir.resolve("httpstore"));
			// the repository's port before the registry starts: its removeUrl
			System.setProperty("xds.repository.http.port", String.valueOf(RegistryHost.freePort()));
			SusiHost registry = RegistryHost.registry();
			RegistryTestDB.recreateDatabase(repUrl, "/sql/xdsrep.sql");
			System.setProperty("xds.repository.jdbc.url", repUrl);
			System.setProperty("xds.registry.url", "http://127.0.0.1:" + registry.httpPort() + "/XdsRegistry");
			System.setProperty("xds.repository.fileContainer", dir.resolve("files").toString());
			System.setProperty("xds.repository.storeNode", "http://127.0.0.1:" + store.port() + "/store");
			System.setProperty("xds.repository.a1Service", "http://127.0.0.1:" + store.port() + "/securefs");
			System.setProperty("honeycomb.archive.dir", dir.resolve("honeycomb").toString());
			repository = SusiHost.start(RegistryHost.config("/XdsRepository.xml"));
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				repository.stop();
				store.stop();
			}));
		}
		return repository;
	}

	/** Sets one of the repository's XDS settings (XdsSrv) on the running configuration. */
	static void setting(String name, String value) throws Exception {
		repository().cfg().getCI("XdsSrv").setAttrVal(name, value);
	}

	/**
	 * A provide-and-register (or save) of provide.xml with the submission n, a text and a binary
	 * document; then each text in replace by the one after it.
	 */
	static Element provide(String action, String n, String text, byte[] binary, String... replace) throws Exception {
		String body;
		try (InputStream in = RepositoryHost.class.getResourceAsStream("provide.xml")) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{n}", n);
		}
		for (int i = 0; i < replace.length; i += 2) {
			body = body.replace(replace[i], replace[i + 1]);
		}
		List<SoapAttachment> att = new ArrayList<SoapAttachment>();
		att.add(new SoapAttachment(data(text.getBytes(StandardCharsets.UTF_8), "text/plain"), "text/plain",
				"Document01", XDSB, "xdsb:Document", false));
		att.add(new SoapAttachment(data(binary, "application/octet-stream"), "application/octet-stream",
				"Document02", XDSB, "xdsb:Document", false));
		return root(client().processSoapMultipart(parse(body), action, att).soap());
	}

	private static DataHandler data(byte[] b, String type) {
		return new DataHandler(new DataSource() {
			public InputStream getInputStream() {
				return new ByteArrayInputStream(b);
			}

			public OutputStream getOutputStream() throws IOException {
				throw new IOException("read only");
			}

			public String getContentType() {
				return type;
			}

			public String getName() {
				return "document";
			}
		});
	}

	/** The answer of a retrieve of these documents of a repository, and the documents it carries by unique id. */
	static final class Retrieved {
		Element rsp;
		Map<String, byte[]> docs = new LinkedHashMap<String, byte[]>();
	}

	static Retrieved retrieve(String repUid, String... docUids) throws Exception {
		SOAPMessage msg = client().processSoap(parse(request("RetrieveDocumentSetRequest", XDSB, repUid, docUids)), RETRIEVE)
				.soap();
		Retrieved r = new Retrieved();
		r.rsp = root(msg);
		for (int i = 0; i < r.rsp.getElementsByTagNameNS(XDSB, "DocumentResponse").getLength(); i++) {
			Element d = (Element) r.rsp.getElementsByTagNameNS(XDSB, "DocumentResponse").item(i);
			String uid = d.getElementsByTagNameNS(XDSB, "DocumentUniqueId").item(0).getTextContent();
			Element inc = (Element) d.getElementsByTagNameNS("http://www.w3.org/2004/08/xop/include", "Include").item(0);
			String cid = "<" + inc.getAttribute("href").substring(4) + ">";
			for (Iterator<?> it = msg.getAttachments(); it.hasNext();) {
				AttachmentPart p = (AttachmentPart) it.next();
				if (cid.equals(p.getContentId())) {
					r.docs.put(uid, p.getRawContentBytes());
				}
			}
		}
		return r;
	}

	static Element remove(String repUid, String... docUids) throws Exception {
		return root(client().processSoap(parse(request("RemoveDocumentsRequest", "urn:ihe:iti:rmd:2017", repUid, docUids)),
				REMOVE).soap());
	}

	private static String request(String name, String ns, String repUid, String... docUids) {
		StringBuilder sb = new StringBuilder("<r:" + name + " xmlns:r='" + ns + "'>");
		for (String d : docUids) {
			sb.append("<r:DocumentRequest><r:RepositoryUniqueId>").append(repUid).append("</r:RepositoryUniqueId>")
					.append("<r:DocumentUniqueId>").append(d).append("</r:DocumentUniqueId></r:DocumentRequest>");
		}
		return sb.append("</r:" + name + ">").toString();
	}

	/** The RegistryResponse of an answer (the answer's root, or its rs:RegistryResponse child). */
	static Element registryResponse(Element rsp) {
		return rsp.getLocalName().equals("RegistryResponse") ? rsp
				: (Element) rsp.getElementsByTagNameNS("*", "RegistryResponse").item(0);
	}

	/** The error codes of an answer. */
	static List<String> errorCodes(Element rsp) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < rsp.getElementsByTagNameNS("*", "RegistryError").getLength(); i++) {
			Element e = (Element) rsp.getElementsByTagNameNS("*", "RegistryError").item(i);
			l.add(e.getAttribute("errorCode") + ": " + e.getAttribute("codeContext"));
		}
		return l;
	}

	/** The values of the first column of a select on the repository's (rep) or the registry's database. */
	static List<String> rows(boolean rep, String sql, String... params) throws Exception {
		repository();
		try (Connection c = DriverManager.getConnection(System.getProperty(rep ? "xds.repository.jdbc.url" : "xds.jdbc.url"));
				PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			List<String> l = new ArrayList<String>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					l.add(rs.getString(1));
				}
			}
			return l;
		}
	}

	/** The bytes of the first column of a select on the repository's database. */
	static byte[] bytes(String sql, String param) throws Exception {
		try (Connection c = DriverManager.getConnection(System.getProperty("xds.repository.jdbc.url"));
				PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, param);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getBytes(1) : null;
			}
		}
	}

	private static SusiSoapClient client() throws Exception {
		return new SusiSoapClient(new WSEImpl("http://127.0.0.1:" + repository().httpPort() + "/XdsRepository"), null,
				new STLSysOut());
	}

	private static Element root(SOAPMessage msg) throws Exception {
		SOAPPart p = msg.getSOAPPart();
		for (org.w3c.dom.Node n = p.getEnvelope().getBody().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	static Element parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
	}
}
