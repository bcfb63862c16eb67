/*
 * Calls DBViewRPCImpl through Console.servlet against the registry database: the datasource names,
 * the database and table names under the registry datasource, and an SQL count like the chart
 * page's run through getSQL.
 */
package com.lanbelor.xds.gwt.service.server.dbview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.xds.gwt.service.server.Console;
import com.lanbelor.xds.repository.ConsoleServices;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The datasources and SQL of the chart and database pages (DBViewRPCImpl) on the registry's database. */
class DBViewRPCImplTest {
	@Test
	void datasourcesOfTheStatusEndpointAndACountOverTheRegistryTables() throws Exception {
		// Only this test provides a document with domain 1.2.40.0.99.16, which is what makes the
		// count below exactly 1.
		assertEquals(ConsoleServices.SUCCESS + "[]", ConsoleServices.provide("16", "1.2.40.0.99.16", "Befund\n"));
		DBViewRPCImpl db = Console.servlet(new DBViewRPCImpl());
		// The names come from the datasources Console wrote into the host settings.
		Vector<String> ds = db.getConnectionNames();
		assertTrue(ds.contains("java:/XdsRegistryDS") && ds.contains("java:/XdsRepositoryDS"), ds.toString());

		// Database name taken as the last path segment before "?" of the registry JDBC URL.
		String reg = ConsoleServices.jdbcUrl(false).replaceAll("^.*/(\\w+)\\?.*$", "$1");
		assertTrue(Arrays.asList(db.getDatabaseNames("java:/XdsRegistryDS")).contains(reg));
		// extrinsicobject must be among the tables, since the count query reads it.
		assertTrue(Arrays.asList(db.getTablesNames("java:/XdsRegistryDS", reg)).contains("extrinsicobject"));

		// the patient count of the chart page: distinct XDS patient ids of documents created in a range
		Vector<?> rows = db.getSQL("java:/XdsRegistryDS", reg, "select count(distinct(xpat.value)) \"Patients\""
				+ " from extrinsicobject doc, slot stime, externalidentifier xpat where stime.name_ = 'creationTime'"
				+ " and stime.value >= '20000101' and stime.value <= '20991231' and stime.parent = xpat.registryobject"
				+ " and xpat.identificationscheme = 'urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427'"
				+ " and xpat.value = '4711^^^&1.2.40.0.99.16&ISO' and doc.id = doc.lid and doc.id = stime.parent", 100);
		// The result holds two entries for a single result row.
		assertEquals(2, rows.size());
		// The second entry holds the count as strings: one patient.
		assertArrayEquals(new String[] { "1" }, (String[]) rows.get(1));
	}
}
