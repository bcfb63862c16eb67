/*
 * Reads registry responses with XdsStatusParser. A success response yields no registry errors and
 * no failed exception. A failure response keeps one SException per registry error and also returns
 * the first as failedException; each error's info, location and message come from the response.
 */
package com.lanbelor.xds.parser;

import static com.lanbelor.xds.parser.Samples.STL;
import static com.lanbelor.xds.parser.Samples.resource;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.obj.STLLevel;

class XdsStatusParserTest
{
	@Test
	void successResponseHasNoErrors() throws Exception
	{
		XdsStatusParser s = new XdsStatusParser(resource("RegistryResponseSuccess.xml").getSOAPBody(), STL);

		assertTrue(s.success());
		assertFalse(s.failed());
		assertTrue(s.registryErrors().isEmpty());
		assertNull(s.failedException());
	}

	@Test
	void failureResponseKeepsEachRegistryError() throws Exception
	{
		// loaded so that its IHE error infos are registered
		SExceptionInfoXDS known = SExceptionInfoXDS.IHE_XDSRegistryMetadataError;

		XdsStatusParser s = new XdsStatusParser(resource("RegistryResponseFailure.xml").getSOAPBody(), STL);

		assertTrue(s.failed());
		List<SException> errors = s.registryErrors();
		assertEquals(2, errors.size());
		assertSame(errors.get(0), s.failedException());

		SException metadata = errors.get(0);
		// The known IHE code maps to the shared constant, which is marked as returnable to the
		// caller.
		assertSame(known, metadata.getInfo());
		assertEquals(SExceptionInfo.ExternalReturnable.YES, metadata.getInfo().getExternReturnable());
		assertEquals("Document01", metadata.getLocation());
		assertTrue(metadata.getMessage().contains("patient id mismatch"), metadata.getMessage());

		SException vendor = errors.get(1);
		// The vendor code gets an info carrying that code, its text and WARN as the level.
		assertEquals("VendorSpecificCode", vendor.getInfo().getCode());
		assertEquals("just a hint", vendor.getInfo().getText());
		assertEquals(STLLevel.WARN, vendor.getInfo().getLevel());
		assertEquals("SubmissionSet01", vendor.getLocation());
	}
}
