/*
 * Checks CodeMappingReader on resource folders with links and local variables, checks that the old
 * maps are kept when resolving fails, and checks that the SUSI mapper's name filter holds across a
 * reload. Before the tests, the SUSI maps file is moved out of the copied configuration into its
 * own temporary folder, and mainProps.xml is rewritten to name that folder.
 */
package com.lanbelor.xds.codes.mapping;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanbelor.xds.codes.CodesTestCfg;

class CodeMappingReaderTest {

	static Path susiMaps;

	/** The SUSI maps lie outside the configuration, named by an absolute susi_CodeMapDir. */
	@BeforeAll
	static void cfg() throws Exception {
		Path cfg = CodesTestCfg.copy();
		susiMaps = Files.createTempDirectory("susiMaps");
		// After the move, the mapper can find the maps only through the absolute folder set in
		// susi_CodeMapDir.
		Files.move(cfg.resolve("susi/codeMap/Maps.xml"), susiMaps.resolve("Maps.xml"));
		Files.writeString(cfg.resolve("mainProps.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
				+ "<properties><entry key=\"susi_CodeMapDir\">" + susiMaps + "</entry></properties>\n");
	}

	@Test
	void linksAndLocalVariablesAreResolved() throws Exception {
		LinkedHashMap<String, CodeMap> maps = new LinkedHashMap<String, CodeMap>();
		new CodeMappingReader().readAll(CodesTestCfg.resource("links"), maps);
		// each file has its own LVARS
		assertEquals("http://a-host/x", maps.get("A").getCodeItem("url").getDisplay());
		assertEquals("b-host", maps.get("B").getCodeItem("k").getDisplay());
		// A file's LVARS map is kept under LVARS plus the file name without its extension; here
		// LVARSb, from b.xml.
		assertEquals("b-host", maps.get("LVARSb").getCodeItem("host").getDisplay());
		// a link to a field, to a linked value, and in the code, which rekeys the item
		CodeItem k = maps.get("A").getCodeItem("k");
		assertEquals("b-host", k.getDisplay());
		assertEquals("cs-AT", k.getCodingScheme());
	}

	@Test
	void aMissingLinkFailsAndKeepsTheMaps() throws Exception {
		LinkedHashMap<String, CodeMap> maps = new LinkedHashMap<String, CodeMap>();
		new CodeMappingReader().readAll(CodesTestCfg.resource("links"), maps);
		// readAll fills mapCodes only after every link resolves, so this failure leaves the maps
		// read by the call before.
		Exception e = assertThrows(Exception.class, () -> new CodeMappingReader().readAll(CodesTestCfg.resource("brokenLink"), maps));
		assertTrue(e.getMessage().contains("CodeMap 'C'") && e.getMessage().contains("'Nowhere'"), e.getMessage());
		assertEquals("http://a-host/x", maps.get("A").getCodeItem("url").getDisplay());
	}

	@Test
	void theNameFilterHoldsOnReadAndAfterAReload() throws Exception {
		CodeMapper cm = SusiCodeMapper.getCodeMapper();
		// The filter leaves just Reg_SCM in the mapper, and the reload below must keep it that
		// way.
		assertEquals("[Reg_SCM]", cm.getMapCodes().keySet().toString());
		assertEquals("8080", cm.getCodeMap("Reg_SCM").getNotNull("port"));

		Path f = susiMaps.resolve("Maps.xml");
		Files.writeString(f, Files.readString(f).replace("8080", "8443"));
		cm = SusiCodeMapper.reloadCodeMapper();
		assertEquals("[Reg_SCM]", cm.getMapCodes().keySet().toString());
		assertEquals("8443", cm.getCodeMap("Reg_SCM").getNotNull("port"));
	}
}
