/*
 * Checks how RefID reads an HL7 CX reference id: the name is its fifth ^-separated component, and
 * the value is the whole string. The static cleanValue strips the quoting a query parameter puts
 * around such a value.
 */
package com.lanbelor.xds.impl.misc.mpq.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.lanbelor.translog.log.msg.STLSysOut;

class RefIDTest
{
	@Test
	void identifierTypeIsTheFifthComponentAndTheValueTheWholeCx()
	{
		// Split at ^: "4711", "", "", "&1.2.40.0.34.3.1.1&ISO", then the identifier type as the
		// fifth component.
		String cx = "4711^^^&1.2.40.0.34.3.1.1&ISO^urn:ihe:iti:xds:2013:accession";
		RefID id = new RefID(cx, new STLSysOut());
		assertEquals("urn:ihe:iti:xds:2013:accession", id.getName());
		assertEquals(cx, id.getValue());

		// a sixth component (assigning facility) doesn't change the type
		RefID withFacility = new RefID("ab-1^^^&1.2.3&ISO^urn:elga:iti:xds:2014:ownDocument_setId^&1.2.4&ISO",
				new STLSysOut());
		assertEquals("urn:elga:iti:xds:2014:ownDocument_setId", withFacility.getName());
	}

	@Test
	void valueWithoutIdentifierTypeHasNoName()
	{
		assertNull(new RefID("4711^^^&1.2.3&ISO", new STLSysOut()).getName());
		// With a trailing ^ the fifth component is empty, and the name is still null.
		assertNull(new RefID("4711^^^&1.2.3&ISO^", new STLSysOut()).getName());
	}

	@Test
	void cleanValueStripsTheQueryParameterWrapping()
	{
		// Surrounding blanks, the parentheses and the single quotes are all removed; a bare value
		// passes unchanged, and null gives null.
		assertEquals("4711^^^&1.2.3&ISO^urn:ihe:iti:xds:2013:accession",
				RefID.cleanValue(" ('4711^^^&1.2.3&ISO^urn:ihe:iti:xds:2013:accession') "));
		assertEquals("x^^^&1&ISO^t", RefID.cleanValue("'x^^^&1&ISO^t'"));
		assertEquals("x^^^&1&ISO^t", RefID.cleanValue("x^^^&1&ISO^t"));
		assertNull(RefID.cleanValue(null));
	}
}
