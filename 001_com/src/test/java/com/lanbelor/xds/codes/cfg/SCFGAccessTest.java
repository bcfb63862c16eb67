/*
 * Checks the configuration lookups of SCFGAccess and the output of TestACfg against a fresh copy
 * of the test configuration. The copy is made once, before the first test, so every lookup in this
 * class reads the same copied files, and the expected names and values come from them.
 */
package com.lanbelor.xds.codes.cfg;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanbelor.xds.codes.CodesTestCfg;

class SCFGAccessTest {

	@BeforeAll
	static void cfg() throws Exception {
		// Must run before the first lookup, since it sets spiritCfgDir, the folder the lookups
		// read.
		CodesTestCfg.copy();
	}

	@Test
	void testACfgPrintsTheRegistryConfigAndItsDatasource() throws Exception {
		String out = CodesTestCfg.stdoutOf(() -> TestACfg.main(new String[0]));
		assertTrue(out.contains("Found CFG start"), out);
		assertTrue(out.contains("Key1 :v1"), out);
		assertTrue(out.contains("Key2 :null"), out);
		assertTrue(out.contains("KeyXXX :defValue"), out);
		assertTrue(out.contains("datasource  :jdbc:mariadb://127.0.0.1:3306/xdsreg"), out);
	}

	@Test
	void everyFilterItemMustMatch() throws Exception {
		// ServiceInstance, VAR:, CodeMap:XDS and CodeMap:proxy all match for this instance name
		assertEquals("XDSRegistry_Instance", SCFGAccess.instance().getCfg("XDSRegistry", "My Local one").name());
		assertNull(SCFGAccess.instance().getCfg("XDSRegistry", "Remote one"));

		// HostName, HostAddress and SysProp: (an unset property is "null")
		assertNull(SCFGAccess.instance().getCfg("Host", "any"));
		// With this property unset, the Host lookup above gave null; setting it makes the Host
		// configuration match, and the finally block clears it again for later tests.
		System.setProperty("codes.test.mode", "on");
		try {
			assertEquals("Host_Instance", SCFGAccess.instance().getCfg("Host", "any").name());
		} finally {
			System.clearProperty("codes.test.mode");
		}
	}

	@Test
	void unknownFilterKeyFailsTheLookup() {
		Exception e = assertThrows(Exception.class, () -> SCFGAccess.instance().getCfg("Bad", "any"));
		// The message names the unknown filter key, which differs from the service name passed in.
		assertEquals("Unknown filter :Colour", e.getMessage());
	}

	@Test
	void noConfigGivesARunningEmptyOne() throws Exception {
		// An unknown service gives a placeholder configuration, not null, and that placeholder
		// reports itself as running.
		ACFG cfg = SCFGAccess.instance().getCfg("NoSuchService", "any");
		assertEquals("Empty-ACFG", cfg.name());
		assertTrue(cfg.value("isRunning", false));
	}
}
