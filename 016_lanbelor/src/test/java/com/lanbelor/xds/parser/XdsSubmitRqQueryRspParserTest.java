/*
 * Covers XdsSubmitRqQueryRspParser on provide-and-register and register requests and on a
 * stored-query response, and XdsSubmitRqParser on its own. parseAll, or mapRelations on the
 * parser, links the associations so that each object lists its parents and children. An
 * association end that is not in the message becomes an empty-reference object. A submit request
 * must hold exactly one submission set, and the repository unique id is read from a slot of the
 * first document.
 */
package com.lanbelor.xds.parser;

import static com.lanbelor.xds.parser.Samples.STL;
import static com.lanbelor.xds.parser.Samples.example;
import static com.lanbelor.xds.parser.Samples.first;
import static com.lanbelor.xds.parser.Samples.resource;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;

class XdsSubmitRqQueryRspParserTest
{
	private static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	/**
	 * Ids of the objects in list order, so a parser's lists can be compared with plain string
	 * lists.
	 */
	private static List<String> ids(List<? extends XdsObjBase> objs)
	{
		return objs.stream().map(o -> o.getId().value()).toList();
	}

	/**
	 * Ids of the objects that an object's child relations point to, in relation order.
	 */
	private static List<String> childIds(XdsObjBase o)
	{
		return o.getChilds().stream().map(c -> c.getXObj().getId().value()).toList();
	}

	@Test
	void provideAndRegisterRequestGoesToTheSubmitParser() throws Exception
	{
		SOAPMessage msg = resource("ProvideAndRegisterRq.xml");
		XdsParserContainer c = new XdsParserContainer(msg, STL);

		assertTrue(c.isSubmitRqQueryRsp());
		assertFalse(c.isQueryRq());
		XdsSubmitRqQueryRspParser p = c.getSubmitRqQueryRspParser();
		assertSame(p, c.getUsedParser());
		c.parseAll();
		assertTrue(c.isAllParsed());

		assertEquals(List.of("Document01", "Document02"), ids(p.getDocs()));
		assertEquals(List.of("SubmissionSet01"), ids(p.getSubSets()));
		assertEquals(List.of("as01", "as02", "as03"), ids(p.getAssocs()));
		assertEquals(List.of("cl01"), ids(p.getClassifications()));
		XdsSubSet subSet = p.getSubSets().get(0);
		// The member associations make both documents children of the one submission set.
		assertEquals(List.of("Document01", "Document02"), childIds(subSet));
		assertEquals("1.2.3.4.5.300", XdsSubSet.T_UniqueID.getXValue(subSet).value());
		assertEquals("1.2.3.4.5.302", XdsDoc.T_UniqueID.getXValue(p.getDocs().get(1)).value());
		assertEquals("4711^^^&1.2.3.4.5.6&ISO", c.getPatientID(null));
		// the xds-b:Document of the first entry, inline base64
		assertArrayEquals("Hello".getBytes(StandardCharsets.US_ASCII), p.getDocs().get(0).attachmentForUUID(msg, STL));
	}

	@Test
	void nonMemberAssociationMakesTheTargetTheParentAndUnknownEndsBecomeMissingRefs() throws Exception
	{
		XdsSubmitRqQueryRspParser p = new XdsParserContainer(resource("ProvideAndRegisterRq.xml"), STL)
				.getSubmitRqQueryRspParser();
		// mapRelations links the associations without a full parseAll; the parents below depend on
		// it.
		p.mapRelations();

		// RPLC: Document02 replaces a document that is not in the request
		XdsDoc doc2 = p.getDocs().get(1);
		List<XdsObjBase> parents = doc2.getParents().stream().map(r -> r.getXObj()).toList();
		assertEquals(List.of("SubmissionSet01", "urn:uuid:d0000001-0000-4000-8000-000000000000"),
				parents.stream().map(o -> o.getId().value()).toList());
		// The replaced entry becomes a TYPE_EMPTY_REF placeholder with Document02 as its only
		// child, and the third association's target is that same object.
		assertEquals(XdsObjBase.TYPE_EMPTY_REF, parents.get(1).getObjType());
		assertEquals(List.of("Document02"), childIds(parents.get(1)));
		assertSame(parents.get(1), p.getAssocs().get(2).getTarget());
	}

	@Test
	void removedSubmissionSetIsNoLongerAParentOfItsDocuments() throws Exception
	{
		XdsSubmitRqQueryRspParser p = new XdsParserContainer(resource("ProvideAndRegisterRq.xml"), STL)
				.getSubmitRqQueryRspParser();
		p.mapRelations();

		// Removing the submission set also takes it out of its documents' parent lists; Document01
		// had no other parent, so its list ends empty.
		p.remove(p.getSubSets().get(0), null);

		XdsDoc doc1 = p.getDocs().get(0);
		assertEquals(List.of(), doc1.getParents().stream().map(r -> r.getXObj().getId().value()).toList());
	}

	@Test
	void registerDocumentSetRequestGoesToTheSubmitParser() throws Exception
	{
		XdsParserContainer c = new XdsParserContainer(resource("RegisterDocumentSetRq.xml"), STL);

		assertTrue(c.isSubmitRqQueryRsp());
		XdsSubmitRqQueryRspParser p = c.getSubmitRqQueryRspParser();
		assertEquals(List.of("Document01"), ids(p.getDocs()));
		p.mapRelations();
		// In the register request, the submission set's only child is its one document.
		assertEquals(List.of("Document01"), childIds(p.getSubSets().get(0)));
		assertEquals("4711^^^&1.2.3.4.5.6&ISO", XdsSubSet.T_PatId.getXValue(p.getSubSets().get(0)).value());
	}

	@Test
	void repositoryUidComesFromTheFirstDocumentAndIsRequired() throws Exception
	{
		SOAPMessage registerRq = resource("RegisterDocumentSetRq.xml");
		// The first document of the register request carries the repository unique id slot.
		assertEquals("1.2.3.4.5.100", new XdsSubmitRqParser(registerRq.getSOAPBody(), STL).repositoryUid());

		// a provide-and-register request carries no repositoryUniqueId slot yet
		XdsSubmitRqParser pnr = new XdsSubmitRqParser(resource("ProvideAndRegisterRq.xml").getSOAPBody(), STL);
		// When the slot is absent, the exception is thrown when repositoryUid is called, not when
		// the parser is built.
		SException e = assertThrows(SException.class, pnr::repositoryUid);
		assertSame(SExceptionInfoXDS.UnableTorReadXdsRepositoryUid, e.getInfo());
	}

	@Test
	void submitRequestNeedsExactlyOneSubmissionSet() throws Exception
	{
		SOAPMessage none = resource("RegisterDocumentSetRq.xml");
		// The first RegistryPackage is the only submission set; once it is removed, none is left.
		Samples.remove(first(none, RIM, "RegistryPackage"));
		SException e = assertThrows(SException.class, () -> new XdsSubmitRqParser(none.getSOAPBody(), STL));
		assertSame(SExceptionInfoXDS.NoSubSetReceived, e.getInfo());

		SOAPMessage two = resource("RegisterDocumentSetRq.xml");
		Element subSet = first(two, RIM, "RegistryPackage");
		// A deep copy under a new id gives two submission sets, which the constructor rejects.
		Element copy = (Element) subSet.cloneNode(true);
		copy.setAttribute("id", "SubmissionSet02");
		subSet.getParentNode().appendChild(copy);
		e = assertThrows(SException.class, () -> new XdsSubmitRqParser(two.getSOAPBody(), STL));
		assertSame(SExceptionInfoXDS.MultipleSubSetReceived, e.getInfo());
	}

	@Test
	void storedQueryResponseGoesToTheSubmitParser() throws Exception
	{
		XdsParserContainer c = new XdsParserContainer(example("7-Docs-RegistryStoredQuery_GetAllRsp.xml"), STL);

		assertTrue(c.isSubmitRqQueryRsp());
		XdsSubmitRqQueryRspParser p = c.getSubmitRqQueryRspParser();
		c.parseAll();
		// The sample response holds seven documents, seven associations and seven children of the
		// one submission set, and no folders.
		assertEquals(7, p.getDocs().size());
		assertEquals(1, p.getSubSets().size());
		assertEquals(0, p.getFodlers().size());
		assertEquals(1, p.getClassifications().size());
		assertEquals(7, p.getAssocs().size());
		assertEquals(7, p.getSubSets().get(0).getChilds().size());
	}
}
