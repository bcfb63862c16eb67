package com.lanbelor.xds.gwt.service.server.attach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.xds.gwt.service.server.Console;
import com.lanbelor.xds.repository.ConsoleServices;

import org.junit.jupiter.api.Test;

/**
 * The document view of the XDS viewer: Attach retrieves the document from the repository of its
 * unique id and shows it by its mime type (a DICOM file as the dump of its data set).
 */
class AttachTest {
	@Test
	void storedDocumentIsShownAnUnknownOneGivesAnEmptyPage() throws Exception {
		assertEquals(ConsoleServices.SUCCESS + "[]", ConsoleServices.provide("17", "1.2.40.0.99.17", "Arztbrief vom Mai\n"));
		String q = "Attach?showxsl=true&mime=text/plain&formatCode=&iswsdl=true&repuid=" + ConsoleServices.REP_UID
				+ "&isxua=false&uri=undefined&homeid=&docuid=";
		assertEquals("Arztbrief vom Mai\n", Console.get(q + "1.2.40.0.99.1.3.17.1"));
		// the repository answers without a document: Attach sends nothing
		assertEquals("", Console.get(q + "1.2.40.0.99.1.3.17.9"));
	}

	/** Without a repository unique id the document's URI is read, on the host of a repository only. */
	@Test
	void aDocumentUriIsReadFromARepositoryOnly() throws Exception {
		String q = "Attach?mime=text/plain&iswsdl=false&uri=";
		assertTrue(Console.get(q + ConsoleServices.repositoryUrl()).length() > 0);
		java.nio.file.Path local = java.nio.file.Files.writeString(java.nio.file.Files.createTempFile("attach", ".txt"), "local file");
		assertEquals("", Console.get(q + local.toUri()));
	}

	@Test
	void dicomDocumentIsShownAsTheDumpOfItsDataSet() throws Exception {
		java.io.ByteArrayOutputStream dcm = new java.io.ByteArrayOutputStream();
		dcm.write(new byte[128]);
		dcm.write("DICM".getBytes("US-ASCII"));
		element(dcm, 0x0002, 0x0010, "UI", "1.2.840.10008.1.2.1\0");
		element(dcm, 0x0010, 0x0010, "PN", "Doe^John");
		// a sequence of undefined length with one item: the evidence of a key object selection
		java.io.ByteArrayOutputStream item = new java.io.ByteArrayOutputStream();
		element(item, 0x0020, 0x000D, "UI", "1.2.3.4\0");
		dcm.write(new byte[] { 0x40, 0x00, 0x75, (byte) 0xA3, 'S', 'Q', 0, 0, -1, -1, -1, -1, -2, -1, 0x00, (byte) 0xE0,
				(byte) item.size(), 0, 0, 0 });
		item.writeTo(dcm);
		dcm.write(new byte[] { -2, -1, (byte) 0xDD, (byte) 0xE0, 0, 0, 0, 0 });
		assertEquals(ConsoleServices.SUCCESS + "[]", ConsoleServices.provide("18", "1.2.40.0.99.18", "-", dcm.toByteArray()));

		String dump = Console.get("Attach?showxsl=true&mime=application/dicom&iswsdl=true&repuid=" + ConsoleServices.REP_UID
				+ "&isxua=false&uri=undefined&homeid=&docuid=1.2.40.0.99.1.3.18.2");
		assertTrue(dump.contains("(0010,0010) PN #8 [Doe^John]"), dump);
		assertTrue(dump.contains("(0040,A375) SQ #1 items") && dump.contains(">(0020,000D) UI #8 [1.2.3.4]"), dump);
	}

	/** The WADO view: the image of a DICOM object, fetched from the WADO server of its AET, comes as JPEG. */
	@Test
	void wadoImageIsSentAsJpeg() throws Exception {
		java.io.ByteArrayOutputStream dcm = new java.io.ByteArrayOutputStream();
		dcm.write(new byte[128]);
		dcm.write("DICM".getBytes("US-ASCII"));
		element(dcm, 0x0002, 0x0010, "UI", "1.2.840.10008.1.2.1\0");
		element(dcm, 0x0028, 0x0002, "US", "\1\0");
		element(dcm, 0x0028, 0x0004, "CS", "MONOCHROME2 ");
		element(dcm, 0x0028, 0x0010, "US", "\10\0");
		element(dcm, 0x0028, 0x0011, "US", "\10\0");
		element(dcm, 0x0028, 0x0100, "US", "\10\0");
		element(dcm, 0x0028, 0x0101, "US", "\10\0");
		element(dcm, 0x0028, 0x0102, "US", "\7\0");
		element(dcm, 0x0028, 0x0103, "US", "\0\0");
		dcm.write(new byte[] { (byte) 0xE0, 0x7F, 0x10, 0x00, 'O', 'B', 0, 0, 64, 0, 0, 0 });
		for (int i = 0; i < 64; i++)
			dcm.write(i * 4);
		byte[] file = dcm.toByteArray();
		com.sun.net.httpserver.HttpServer wado = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		wado.createContext("/wado", x -> {
			x.sendResponseHeaders(200, file.length);
			x.getResponseBody().write(file);
			x.close();
		});
		wado.start();
		try {
			Console.port();
			java.nio.file.Files.writeString(java.nio.file.Path.of(System.getProperty("jboss.server.config.dir"), "xds_servlet.properties"),
					"aet_WADO1=http://127.0.0.1:" + wado.getAddress().getPort() + "/wado\n", java.nio.file.StandardOpenOption.APPEND);
			java.net.URL u = new java.net.URL("http://127.0.0.1:" + Console.port()
					+ "/XDSService/com.lanbelor.xds.gwt.service.XDSService/DicomWado?aet=WADO1&studyUID=1.2.3&seriesUID=1.2.3.4&objectUID=1.2.3.4.5");
			java.awt.image.BufferedImage img;
			try (java.io.InputStream in = u.openStream()) {
				img = javax.imageio.ImageIO.read(in);
			}
			assertTrue(img != null && img.getWidth() == 8 && img.getHeight() == 8, String.valueOf(img));
		} finally {
			wado.stop(0);
		}
	}

	/** An explicit VR little endian element with a short value. */
	static void element(java.io.ByteArrayOutputStream out, int group, int elem, String vr, String value) throws Exception {
		out.write(new byte[] { (byte) group, (byte) (group >> 8), (byte) elem, (byte) (elem >> 8) });
		out.write(vr.getBytes("US-ASCII"));
		out.write(new byte[] { (byte) value.length(), (byte) (value.length() >> 8) });
		out.write(value.getBytes("US-ASCII"));
	}
}
