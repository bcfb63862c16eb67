/*
 * Checks GlobalCodeMapper's main, the one-time migration of an old file by
 * LDAPCodeMapper.getPropFile, and the scheme-set code lookups, all on a fresh copy of the test
 * configuration.
 */
package com.lanbelor.xds.codes.mapping;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.xds.codes.CodesTestCfg;

class GlobalCodeMapperTest {

	static Path cfg;

	@BeforeAll
	static void cfg() throws Exception {
		cfg = CodesTestCfg.copy();
	}

	@Test
	void mainPrintsTheLdapFilesAndSavesTheirSettings() throws Exception {
		String out = CodesTestCfg.stdoutOf(() -> GlobalCodeMapper.main(new String[0]));
		// Both paths are printed absolute and lie in the copy's ldap folder.
		assertTrue(out.contains("ldapProps :" + cfg.resolve("ldap/ldap.properties").toFile().getAbsolutePath()), out);
		assertTrue(out.contains("jaas :" + cfg.resolve("ldap/jaas.conf").toFile().getAbsolutePath()), out);
		Properties p = new Properties();
		try (var in = Files.newInputStream(cfg.resolve("ldap/ldapProps.xml"))) {
			p.loadFromXML(in);
		}
		// The saved setting holds only the file name, not the full path printed above.
		assertEquals("jaas.conf", p.getProperty("jaasConfig"));
	}

	@Test
	void anOldFileIsMigratedOnce() throws Exception {
		Path old = Files.writeString(cfg.resolve("old.conf"), "first");
		// The first call takes the old file's content. The second call, made after the old file
		// changed, leaves the copy as it was, so only the first call migrates.
		File f = LDAPCodeMapper.instance().getPropFile("krb5", "krb5.conf", old.toString());
		assertEquals("first", Files.readString(f.toPath()));
		Files.writeString(old, "second");
		LDAPCodeMapper.instance().getPropFile("krb5", "krb5.conf", old.toString());
		assertEquals("first", Files.readString(f.toPath()));
	}

	@Test
	void schemeSetCodes() throws Exception {
		assertEquals("normal", GlobalCodeMapper.getSchemeSetCodeNN(CodeSystemDef.general, "confidentialityCode", "N").getDisplay());
		// The NN variant throws for an unknown code, where the plain variant returns null.
		assertThrows(CodeSystemException.class, () -> GlobalCodeMapper.getSchemeSetCodeNN(CodeSystemDef.general, "confidentialityCode", "X"));
		assertNull(GlobalCodeMapper.getSchemeSetCode(CodeSystemDef.general, "confidentialityCode", "X"));
		assertThrows(CodeSystemException.class, () -> GlobalCodeMapper.getSchemeSetSystem("nope"));
	}
}
