/*
 * Checks the country lookups of CmCountryAccess on a copied test configuration. Some tests change
 * files in the copy and reload through GlobalCodeMapper. The copy is shared by all tests in the
 * class, so a file written by one test stays for the rest.
 */
package com.lanbelor.xds.codes.mapping;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.xds.codes.CodesTestCfg;

class CmCountryAccessTest {

	/**
	 * Kept so tests can write into the same copy the mappers read.
	 */
	static Path cfg;

	@BeforeAll
	static void cfg() throws Exception {
		cfg = CodesTestCfg.copy();
	}

	@Test
	void mainLooksUpTheGatewayOfTheIdentifiersCountry() throws Exception {
		String out = CodesTestCfg.stdoutOf(() -> CmCountryAccess.main(new String[0]));
		// Splitting on the line and subtracting one counts how often it occurs: exactly two lines
		// must hold this value. \R matches any line break.
		assertEquals(2, out.split("value found :http://127.0.0.1:8080/at\\R", -1).length - 1, out);
		assertTrue(out.contains("value found :$AT_PI_DOMAIN"), out);
	}

	@Test
	void countryLookups() throws Exception {
		assertEquals("http://127.0.0.1:8081/it", CmCountryAccess.getCfgForCountry("IT", "XCPDRspGWProxy"));
		assertEquals("1.2.40.0.34.1", CmCountryAccess.getIdentForCountry("AT", "XDS_MAIN"));
		// A country without an entry for the key throws instead of giving null.
		assertThrows(Exception.class, () -> CmCountryAccess.getCfgForCountry("DE", "XCPDRspGWProxy"));
		assertEquals("http://127.0.0.1:8081/it", CmCountryAccess.getCfgForIdent("2.16.840.1.113883.2.9", "XCPDRspGWProxy"));
		// IT_CFG has no group: it is the map name before the last "_"
		assertEquals("IT", CmCountryAccess.getGroupForX("it-gw"));
		assertNull(CmCountryAccess.getIdentForIdent("0.0.0", "XDS_DOMAIN"));
	}

	@Test
	void homeCountry() throws Exception {
		assertEquals("AT", CmCountryAccess.getHomeCountry());
		assertTrue(CmCountryAccess.isHomeCountry("AT"));
		assertFalse(CmCountryAccess.isHomeCountry("IT"));
		assertTrue(CmCountryAccess.isHomeCountryIdent("1.2.40.0.34.1"));
		assertFalse(CmCountryAccess.isHomeCountryIdent("2.16.840.1.113883.2.9"));
		assertTrue(CmCountryAccess.isHomeCountryIdent(null));

		// Points sysCfgFile at a file that is not in the copy and reloads, so the home country
		// cannot be read. The finally block restores the setting and reloads again for the other
		// tests.
		System.setProperty("sysCfgFile", cfg.resolve("none.properties").toString());
		SSysCfgImpl.instance().reload();
		try {
			assertThrows(Exception.class, () -> CmCountryAccess.isHomeCountry("AT"));
		} finally {
			System.clearProperty("sysCfgFile");
			SSysCfgImpl.instance().reload();
		}
	}

	@Test
	void countryOfAnIdentifierMapWithoutGroupIsItsNamePrefix() throws Exception {
		// A new map file whose map has no group attribute, read in on the reload below.
		Files.writeString(cfg.resolve("global/codeMap/DE.xml"), "<codeMaps><codeMap name=\"DE_Identifiers\">"
				+ "<codeItem><code>XDS_DOMAIN</code><display>1.2.276.0.76</display></codeItem></codeMap></codeMaps>");
		GlobalCodeMapper.reloadCodeMapper();
		assertEquals("DE", CmCountryAccess.getCountryForIdent("1.2.276.0.76"));
	}

	@Test
	void reloadReadsTheChangedFileAndClearsTheCache() throws Exception {
		assertEquals("old", CmCountryAccess.getCfgForIdent("2.16.840.1.113883.2.9", "reloadMe"));
		Path it = cfg.resolve("global/codeMap/IT.xml");
		Files.writeString(it, Files.readString(it).replace(">old<", ">new<"));
		GlobalCodeMapper.reloadCodeMapper();
		assertEquals("new", CmCountryAccess.getCfgForIdent("2.16.840.1.113883.2.9", "reloadMe"));
	}
}
