/*
 * Unit checks of the XDS helpers: DateFormater's parsing and time-zone shifting, OIDFactory's
 * generated and validated OIDs, DocumentHashCreator's hash, and Identifier's stored query names.
 */
package com.lanbelor.xds.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

import com.lanbelor.xds.metadata.Identifier;

public class XdsBaseUtilTest
{
	@Test
	public void dateFormaterPicksPatternByLengthAndShiftsZone()
	{
		Calendar c = DateFormater.parseDate("20110411155929");
		// The expected millis read the 14-digit string as UTC wall time, and the 6-digit one as
		// midnight UTC on the first of its month, so the parse pattern follows the input length.
		assertEquals(1302537569000L, c.getTimeInMillis());
		assertEquals(1301616000000L, DateFormater.parseDate("201104").getTimeInMillis());
		assertEquals("20110411155929", DateFormater.formatDate(c.getTime()));
		// Shifting to Europe/Berlin adds two hours here, 1559 becoming 1759.
		assertEquals("201104111759", DateFormater.formatDate("201104111559", "Europe/Berlin"));
		// An input that fits no pattern gives null rather than an exception.
		assertNull(DateFormater.formatDate("2011x4", null));
	}

	@Test
	public void oidFactoryMakesValidDistinctOids()
	{
		OIDFactory f = OIDFactory.getInstance();
		String a = f.newOID();
		assertTrue(a.startsWith("1.2.40.0.13.1.1."), a);
		assertTrue(f.isValidOID(a), a);
		assertNotEquals(a, f.newOID());
		// A leading zero in an arc and a trailing dot are both rejected.
		assertFalse(f.isValidOID("1.02.3"));
		assertFalse(f.isValidOID("1.2."));
	}

	@Test
	public void documentHashIsSha1Hex() throws Exception
	{
		// The standard SHA-1 test vector for "abc", as lowercase hex without separators.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
				DocumentHashCreator.createHash("abc".getBytes(StandardCharsets.US_ASCII)));
	}

	@Test
	public void storedQueryNamesComeFromTheirIds()
	{
		assertEquals("Find Documents", Identifier.getQueryNameForQueryID(Identifier.FindDocuments));
		assertNull(Identifier.getQueryNameForQueryID("urn:uuid:unknown"));
	}
}
