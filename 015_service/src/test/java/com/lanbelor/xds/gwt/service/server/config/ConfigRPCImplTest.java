/*
 * Checks ConfigRPCImpl: getXDSConfig returns the three systems that Console wrote into the host
 * settings, getOrganizations reads the file named by the organisation.config system property, and
 * a drop/create with a wrong confirmation password is refused.
 */
package com.lanbelor.xds.gwt.service.server.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanbelor.xds.gwt.service.server.Console;
import com.lanbelor.xds.repository.ConsoleServices;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The config page's server side: the systems of the local status endpoint, the organisations of the chart. */
class ConfigRPCImplTest {
	@Test
	void systemsFromTheStatusEndpointAndOrganisationsFromTheSettingsFile() throws Exception {
		String[] urls = Console.servlet(new ConfigRPCImpl()).getXDSConfig();
		assertEquals(Set.of(ConsoleServices.registryUrl(), ConsoleServices.repositoryUrl(), Console.brokerUrl()), Set.of(urls));

		Path orgs = Files.createTempFile("organisations", ".properties");
		Files.writeString(orgs, "2.o=Landesklinikum\n2.oid=1.2.40.0.99.2\n1.o=General Hospital\n1.oid=1.2.40.0.99.1\n");
		// A JVM-wide property that stays set for any later test.
		System.setProperty("organisation.config", orgs.toString());
		// The file lists key 2 first, yet General Hospital comes back first.
		assertArrayEquals(new String[] { "General Hospital", "Landesklinikum" }, new ConfigRPCImpl().getOrganizations());
	}

	@Test
	void dropCreateWithAWrongPasswordIsRefused() throws Exception {
		ConfigRPCImpl config = Console.servlet(new ConfigRPCImpl());
		// Console set confirm_password to rr, so "r" is wrong; the failure must carry exactly this
		// message.
		assertEquals("Wrong password", assertThrows(Exception.class, () -> config.doDropCreate(ConsoleServices.registryUrl(), "dropdb", "r")).getMessage());
	}
}
