/*
 * Drives the repository in database store mode through RepositoryHost. It covers a
 * provide-and-register checked in the registry's slots, the repuris and ddata tables and a
 * retrieve, then a remove; a save that skips the registry and replaces on repeat; and a signed
 * document. Each test uses its own submission number, so unique ids stay apart in the shared
 * databases.
 */
package com.lanbelor.xds.repository;

import static com.lanbelor.xds.repository.RepositoryHost.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The jobs of the repository started from XdsRepository.xml (store mode database), with the
 * registry: provide and register (ITI-41), retrieve (ITI-43), remove (ITI-86), and the save-only
 * document set.
 */
class RepositoryDocumentSetTest {

	static final String TEXT = "Entlassungsbrief\n";
	/**
	 * Includes 0, 0xff, CR and LF, so any text conversion on the way would change the bytes.
	 */
	static final byte[] BINARY = { 0, 1, 2, (byte) 0xff, (byte) 0xfe, 10, 13, 0, 127 };
	/**
	 * With submission 1, .1 is the text document and .2 the binary one, as the sizes below
	 * confirm.
	 */
	static final String DOC1 = "1.2.40.0.99.1.3.1.1", DOC2 = "1.2.40.0.99.1.3.1.2";

	@Test
	void provideRetrieveRemove() throws Exception {
		Element rsp = provide(PROVIDE, "1", TEXT, BINARY);
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		assertEquals(REP_UID, slot(rsp, "repositoryUniqueId"));
		// Size 17 is the UTF-8 length of TEXT (16 letters plus a newline), and 9 is that of
		// BINARY.
		assertEquals(Arrays.asList(REP_UID, "47577c339124f60670efd3b514f94779d6311647", "17"), registrySlots(DOC1));
		assertEquals(Arrays.asList(REP_UID, "bf6b94d10c9fe2a17d1cec8f034161638a6cd4e2", "9"), registrySlots(DOC2));
		// The three union all branches return storage form, compression and size as one list.
		assertEquals(Arrays.asList("DB", "GZIP", "17"), rows(true, "select storefrm from repuris where docuid = ? union all "
				+ "select dcomp from repuris where docuid = ? union all select docs from repuris where docuid = ?", DOC1, DOC1, DOC1));
		// In database mode docpath holds the id of the ddata row with the content.
		String did = rows(true, "select docpath from repuris where docuid = ?", DOC1).get(0);
		// ddata keeps the text gzipped.
		assertArrayEquals(TEXT.getBytes("UTF-8"), gunzip(bytes("select ddata from ddata where did = ?", did)));

		Retrieved r = retrieve(REP_UID, DOC1, DOC2);
		assertEquals(SUCCESS, registryResponse(r.rsp).getAttribute("status"), errorCodes(r.rsp).toString());
		assertArrayEquals(TEXT.getBytes("UTF-8"), r.docs.get(DOC1));
		assertArrayEquals(BINARY, r.docs.get(DOC2));
		// The first DocumentResponse's mimeType comes from the text document's metadata.
		assertEquals("text/plain", r.rsp.getElementsByTagNameNS(XDSB, "mimeType").item(0).getTextContent());

		rsp = remove(REP_UID, DOC1, DOC2);
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		// Remove deletes the repuris rows and, checked next, the ddata content.
		assertEquals(Arrays.asList(), rows(true, "select docuid from repuris where docuid in (?,?)", DOC1, DOC2));
		assertEquals(Arrays.asList(), rows(true, "select did from ddata where did = ?", did));
		// A retrieve of a removed document fails.
		assertEquals(FAILURE, registryResponse(retrieve(REP_UID, DOC1).rsp).getAttribute("status"));
	}

	@Test
	void saveStoresWithoutRegistryAndReplaces() throws Exception {
		String doc = "1.2.40.0.99.1.3.3.1";
		// SAVE stores without registering, so the registry has no entry for the document
		// afterwards.
		Element rsp = provide(SAVE, "3", "first", BINARY);
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		assertEquals(Arrays.asList(), registrySlots(doc));
		rsp = provide(SAVE, "3", "second", BINARY);
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		// The second save with the same number replaces the first: one row remains, with size 6
		// for "second".
		assertEquals(Arrays.asList("6"), rows(true, "select docs from repuris where docuid = ?", doc));
		assertArrayEquals("second".getBytes("UTF-8"), retrieve(REP_UID, doc).docs.get(doc));
	}

	@Test
	void signedDocumentIsKeptAsAsicSAndItsSignatureRetrieved() throws Exception {
		// token is the text placed in the signature slot and compared after the round trip.
		String doc = "1.2.40.0.99.1.3.6.1", token = "MIAGCSqGSIb3DQEHAqCAMIACAQEx";
		java.io.ByteArrayOutputStream gz = new java.io.ByteArrayOutputStream();
		try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(gz)) {
			out.write(token.getBytes("UTF-8"));
		}
		String eo = "mimeType=\"text/plain\" objectType=\"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1\">";
		// The replace pair inserts an urn:ts:etsSignature slot, holding the Base64 of the gzipped
		// token, right after the text document's ExtrinsicObject attributes.
		Element rsp = provide(PROVIDE, "6", TEXT, BINARY, eo, eo + "<rim:Slot name=\"urn:ts:etsSignature\"><rim:ValueList><rim:Value>"
				+ java.util.Base64.getEncoder().encodeToString(gz.toByteArray()) + "</rim:Value></rim:ValueList></rim:Slot>");
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		// The signed document is kept with compression ASIC_S, and the registry does not keep the
		// signature slot.
		assertEquals(Arrays.asList("ASIC_S"), rows(true, "select dcomp from repuris where docuid = ?", doc));
		assertEquals(Arrays.asList(), rows(false, "select s.value from slot s join externalidentifier e on e.registryObject = s.parent"
				+ " where e.value = ? and s.name_ = 'urn:ts:etsSignature'", doc));

		Retrieved r = retrieve(REP_UID, doc);
		assertArrayEquals(TEXT.getBytes("UTF-8"), r.docs.get(doc));
		// etsInfo has the form ('docuid','base64'). doc.length()+5 skips the "('" before the id
		// and the "','" after it, and the last two characters "')" are dropped.
		String info = slot(r.rsp, "urn:ts:etsInfo");
		assertEquals("('" + doc + "','", info.substring(0, doc.length() + 5));
		byte[] b64 = java.util.Base64.getDecoder().decode(info.substring(doc.length() + 5, info.length() - 2));
		assertArrayEquals(token.getBytes("UTF-8"), gunzip(b64));
	}

	/** The registry's repositoryUniqueId, hash and size of a document entry. */
	static java.util.List<String> registrySlots(String docUid) throws Exception {
		// FIELD orders the rows as repositoryUniqueId, hash, size, so the lists compare by
		// position; an unregistered document gives an empty list.
		return rows(false, "select s.value from slot s join externalidentifier e on e.registryObject = s.parent"
				+ " where e.value = ? and s.name_ in ('repositoryUniqueId', 'hash', 'size') order by field(s.name_, "
				+ "'repositoryUniqueId', 'hash', 'size')", docUid);
	}

	/** The value of a slot of the answer's ResponseSlotList. */
	static String slot(Element rsp, String name) {
		// Slots match in any namespace; the first with the name wins and its first Value is
		// returned, or null when none matches.
		for (int i = 0; i < rsp.getElementsByTagNameNS("*", "Slot").getLength(); i++) {
			Element s = (Element) rsp.getElementsByTagNameNS("*", "Slot").item(i);
			if (name.equals(s.getAttribute("name"))) {
				return s.getElementsByTagNameNS("*", "Value").item(0).getTextContent();
			}
		}
		return null;
	}

	/**
	 * Reads the whole gzip stream into memory.
	 */
	static byte[] gunzip(byte[] b) throws Exception {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
			return in.readAllBytes();
		}
	}
}
