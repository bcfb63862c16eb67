/*
 * Reads and writes a logged message through TextrpcImpl, which takes the log directory, a day
 * folder, a node folder and a file name as separate arguments. It also checks that names using
 * ".." to leave the log directory reach no file.
 */
package com.lanbelor.xds.gwt.service.server.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The debug screen's texts: a logged message below the log directory (date, node, id). */
class TextrpcImplTest {
	@Test
	void aMessageIsReadAndSavedAFileOutsideTheLogDirectoryIsNot(@TempDir Path tmp) throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("XDS"));
		Path msg = Files.createDirectories(dir.resolve("20241201/127.0.0.1")).resolve("0815_mime.txt");
		Files.writeString(msg, "logged");
		Path outside = Files.writeString(tmp.resolve("other.txt"), "kept");
		TextrpcImpl text = new TextrpcImpl();

		assertEquals("logged", text.getMimeText(dir.toString(), "20241201", "127.0.0.1", "0815_mime.txt"));
		// On a successful write the returned error text is the empty string.
		assertEquals("", text.setMimeText("edited", dir.toString(), "20241201", "127.0.0.1", "0815_mime.txt"));
		assertEquals("edited", Files.readString(msg));

		// A path that resolves outside the log directory reads as the empty string, and a write to
		// it leaves the outside file's content unchanged.
		assertEquals("", text.getMimeText(dir.toString(), "20241201", "..", "../other.txt"));
		text.setMimeText("overwritten", dir.toString(), "20241201", "..", "../other.txt");
		assertEquals("kept", Files.readString(outside));
	}
}
