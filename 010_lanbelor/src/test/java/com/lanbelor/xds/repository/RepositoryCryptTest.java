/*
 * Runs a provide and a retrieve with document encryption on, once in store mode 1 and once in 11,
 * against RepositoryHost's shared repository. The JDK's keytool makes a JKS key store in the run's
 * folder, and the crypt settings name it under key k1. The test checks the recorded key name, the
 * plaintext that retrieve returns, and the stored bytes in database mode.
 */
package com.lanbelor.xds.repository;

import static com.lanbelor.xds.repository.RepositoryHost.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Element;

/**
 * cryptDocument: the stored bytes are CMS-encrypted for the key store entry named by cryptDBKey
 * (repuris.storekey), and retrieve decrypts them; in the file and the database store.
 */
class RepositoryCryptTest {

	/**
	 * Settings live on the running configuration that every test shares, so encryption is switched
	 * off and mode 11 restored after each run.
	 */
	@AfterEach
	void plain() throws Exception {
		setting("cryptDocument", "false");
		setting("documentStoreMode", "11");
	}

	@ParameterizedTest
	@ValueSource(ints = { 1, 11 })
	void encryptedStoreAndRetrieve(int mode) throws Exception {
		// Starts the host if needed; dir is only set once this has run.
		repository();
		File ks = new File(dir.toFile(), "repo.jks");
		// The key store stays in the run's folder, so the second parameter reuses the one the
		// first made.
		if (!ks.exists()) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "doc",
					"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=repository", "-storetype", "JKS", "-keystore",
					ks.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
			assertEquals(0, p.waitFor());
		}
		setting("documentStoreMode", String.valueOf(mode));
		setting("cryptDocument", "true");
		setting("cryptDBKey", "k1");
		setting("crypt_KeystoreFile_k1", ks.getPath());
		setting("crypt_KeystorePasswd_k1", "secret");
		setting("crypt_KeystoreAlias_k1", "doc");
		// A distinct submission number per mode (71, 711) keeps the unique ids apart; the .1
		// document is the text one.
		String n = "7" + mode, doc = "1.2.40.0.99.1.3." + n + ".1";
		Element rsp = provide(PROVIDE, n, "geheim", new byte[] { 1, 2 });
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		assertEquals(Arrays.asList("k1"), rows(true, "select storekey from repuris where docuid = ?", doc));
		assertArrayEquals("geheim".getBytes("UTF-8"), retrieve(REP_UID, doc).docs.get(doc));
		if (mode == 11) {
			String did = rows(true, "select docpath from repuris where docuid = ?", doc).get(0);
			// 0x1f is the first byte of the gzip magic number, and database mode otherwise keeps
			// documents gzipped, so this shows the stored form is not plain gzip.
			assertNotEquals(0x1f, bytes("select ddata from ddata where did = ?", did)[0] & 0xff);
		}
	}
}
