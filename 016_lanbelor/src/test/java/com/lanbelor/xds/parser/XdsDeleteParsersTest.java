/*
 * Parses the sample remove-objects and remove-documents requests directly with their parsers. The
 * remove-objects parser yields the set of referenced object ids, and its constructor raises
 * MissingRemoveObjectsRequestInTransaction when the ObjectRefList element is gone. The
 * remove-documents parser yields one item per document, each with a repository and a document
 * unique id.
 */
package com.lanbelor.xds.parser;

import static com.lanbelor.xds.parser.Samples.STL;
import static com.lanbelor.xds.parser.Samples.first;
import static com.lanbelor.xds.parser.Samples.resource;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.Test;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.parser.obj.XdsRemoveDocItem;

class XdsDeleteParsersTest
{
	@Test
	void removeObjectsRequestListsTheReferencedObjects() throws Exception
	{
		XdsDeleteRqParser p = new XdsDeleteRqParser(resource("RemoveObjectsRq.xml").getSOAPBody(), STL);

		// objToRemove returns a Set, so the order of the references in the request does not
		// matter.
		assertEquals(Set.of("urn:uuid:d0000001-0000-4000-8000-000000000000", "urn:uuid:f0000001-0000-4000-8000-000000000000"),
				p.objToRemove());
	}

	@Test
	void removeObjectsRequestWithoutObjectRefListIsRejected() throws Exception
	{
		SOAPMessage msg = resource("RemoveObjectsRq.xml");
		Samples.remove(first(msg, "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ObjectRefList"));

		SException e = assertThrows(SException.class, () -> new XdsDeleteRqParser(msg.getSOAPBody(), STL));
		assertSame(SExceptionInfoXDS.MissingRemoveObjectsRequestInTransaction, e.getInfo());
	}

	@Test
	void removeDocumentsRequestListsTheDocuments() throws Exception
	{
		XdsRemoveDocumentsRqParser p = new XdsRemoveDocumentsRqParser(resource("RemoveDocumentsRq.xml").getSOAPBody(), STL);

		// The sample holds one document request, so index 0 is the only item.
		assertEquals(1, p.objToRemove().size());
		XdsRemoveDocItem item = p.objToRemove().get(0);
		assertEquals("1.2.3.4.5.100", item.repoUid());
		assertEquals("1.2.3.4.5.200.1", item.docUid());
	}
}
