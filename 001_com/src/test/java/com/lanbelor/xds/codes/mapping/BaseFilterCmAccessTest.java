/*
 * Checks BaseFilterCmAccess through its main output and through the lookups of the filter access
 * that ProxyCodeMapper hands out, on a fresh copy of the test configuration.
 */
package com.lanbelor.xds.codes.mapping;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanbelor.xds.codes.CodesTestCfg;

class BaseFilterCmAccessTest {

	@BeforeAll
	static void cfg() throws Exception {
		CodesTestCfg.copy();
	}

	@Test
	void mainPrintsTheProxyMapsAndTheGroupOfSpirit() throws Exception {
		String out = CodesTestCfg.stdoutOf(() -> BaseFilterCmAccess.main(new String[0]));
		assertTrue(out.contains("CodeMap.name :'OTHER_HISPIdent'"), out);
		// The group is the last line printed, after the maps.
		assertTrue(out.trim().endsWith("\nSPIRIT"), out);
	}

	@Test
	void hispLookups() throws Exception {
		BaseFilterCmAccess hisp = ProxyCodeMapper.hispFilterAccess();
		assertEquals("Others", hisp.getGroupForCfg("other"));
		// A key without an entry gives null, not an exception.
		assertNull(hisp.getGroupForCfg("nobody"));
		assertEquals("SPIRIT_HISPIdent", hisp.getMapForKeyValue("spirit").getName());
	}
}
