/*
 * Walks a query request body and records the one stored query it carries in the owning
 * XdsQueryRqParser. parse passes the root element to a name check: an element whose name contains
 * AdhocQueryRequest or ends with AdhocQuery is read at once, and anything else is searched depth
 * first through its child elements. Reading a request checks that there is exactly one rim
 * AdhocQuery, takes the optional ResponseOption attributes and the query id, lets the parser's
 * object factory build a typed query chosen by that id, and stores the result with setXdsQRq. If
 * no element matches, nothing is stored and the parser's request stays null.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsQueryRq;
import com.lanbelor.xds.parser.util.XdsIdentifier;

import javax.xml.soap.SOAPBody;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XdsQueryRqModelReader
{
	/**
	 * Logger shared with the owning parser; parse wraps its work between startPart and stopActPart
	 * on it.
	 */
	private STL l = null;
	/**
	 * Parser that supplies the object factory and receives the finished request through setXdsQRq.
	 */
	private XdsQueryRqParser dataHolder = null;

// ==================================================================================================

	XdsQueryRqModelReader(STL stl, XdsQueryRqParser dh)
	{
		this.l = stl;
		this.dataHolder = dh;
	}

// ==================================================================================================

	void parse(Element bodyRootElem) throws Exception
	{
		this.l.startPart(this.getClass(), "parse");

		// Both branches only log; the same element goes on to the name check either way, so a
		// SOAPBody and a bare request element are read alike.
		if(bodyRootElem instanceof SOAPBody)
		{
			// included in SOAP request
			this.l.debug("got SOAPBody to parse ");
		}
		else
		{
			// included in XML request
			this.l.debug("got single Element to parse ");
		}

		this.handleOneChildElement(bodyRootElem);

		this.l.stopActPart();
	}

// ==================================================================================================

	private void handleOneChildElement(Node child) throws Exception
	{
		final String node_name = child.getNodeName();

		// Names are matched by substring, so any namespace prefix in front of the local name still
		// matches; a bare AdhocQuery must end the name, so that an AdhocQueryResponse does not match.
		if(node_name.contains("AdhocQueryRequest") || node_name.endsWith("AdhocQuery"))
		{
			parseQRq( (Element)child);
		}
		else parseObjects( (Element)child);
	}

// ==================================================================================================

	private void parseQRq(final Element adhocQueryRequest) throws Exception
	{
		NodeList adhocQNl = adhocQueryRequest.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "AdhocQuery");
		// isAdhocQ is true when the element passed in is itself the rim AdhocQuery. Otherwise
		// exactly one AdhocQuery must be found among its descendants, so finding none or two or
		// more throws.
		final boolean isAdhocQ = "AdhocQuery".equals(adhocQueryRequest.getLocalName()) &&
				"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0".equals(adhocQueryRequest.getNamespaceURI());

		if (!isAdhocQ && (adhocQNl == null || adhocQNl.getLength() == 0))
		{
			throw new Exception("XdsQueryRqModelReader 'AdhocQueryRequest' found but 'AdhocQuery' element with NS 'urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' is NULL ");
		}
		else if(!isAdhocQ && adhocQNl.getLength() > 1)
		{
			throw new Exception("XdsQueryRqModelReader 'AdhocQueryRequest' found but more than one 'AdhocQuery' element with NS 'urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' found ");
		}

		// Only the first ResponseOption in document order is read, and only among descendants of
		// the element passed in. DOM getAttribute returns an empty string for a missing attribute,
		// so both values stay null only when no ResponseOption exists.
		NodeList rspOpt = adhocQueryRequest.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0","ResponseOption");
		String returnComposedObjects = null;
		String returnType = null;

		if(rspOpt != null && rspOpt.getLength() > 0)
		{
			Element element = (Element) rspOpt.item(0);
			returnComposedObjects = element.getAttribute("returnComposedObjects");
			returnType = element.getAttribute("returnType");
		}

		// Uses the element itself when it is the AdhocQuery, else the single descendant that the
		// checks above guarantee.
		final Element adhocQ = isAdhocQ ? adhocQueryRequest : (Element) adhocQNl.item(0);
		final String queryID = adhocQ.getAttribute("id");
		final String queryName = XdsIdentifier.getXdsQueryActionForID(queryID);

		if(this.l.shouldLog().debug())
		{
			this.l.debug("found AdhocQueryRequest with id :"+queryID+", name :"+queryName);
		}

		// Because getAttribute yields an empty string for a missing id, the trim test is what
		// rejects an absent or blank id; the debug line above has already run with that value.
		if(queryID == null || queryID.trim().length() == 0)
		{
			throw new Exception("XdsQueryRqModelReader 'AdhocQueryRequest' found but queryID == NULL");
		}

		XdsQueryRq<?> queryRq = null;

		// The id selects the query class by exact, case-sensitive string match, and all nine ids
		// in the second branch lead to the same find-documents model. An id matching none of them
		// is not an error: it is wrapped as an unsupported query, so the parser still holds a
		// request.
		if(queryID.equals("urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3"))
		{
			queryRq = new XdsQueryRq<>(this.dataHolder.getXdsObjFac().createQGetAll(adhocQ), queryID, queryName,returnComposedObjects, returnType);
		}
		else if(queryID.equals("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d") || queryID.equals("urn:uuid:f2072993-9478-41df-a603-8f016706efe8") ||
				queryID.equals("urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94ebb9f") || queryID.equals("urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f") ||
				queryID.equals("urn:uuid:c875eb9c-0254-102e-8469-a6af440562e8") || queryID.equals("urn:uuid:80ebbd83-53c1-4453-9860-349585962af6") ||
				queryID.equals("urn:uuid:ac79c7c7-f21b-4c88-ab81-57e4889e8758") || queryID.equals("urn:uuid:0e6095c5-dc3d-47d9-a219-047064086d92") ||
				queryID.equals("urn:uuid:5BE09E2B-47E3-40AF-8F1E-7D84A9461E1F"))
		{
			queryRq = new XdsQueryRq<>(this.dataHolder.getXdsObjFac().createQFindDocs(adhocQ), queryID, queryName,returnComposedObjects, returnType);
		}
		else if(queryID.equals("urn:uuid:958f3006-baad-4929-a4de-ff1114824431"))
		{
			queryRq = new XdsQueryRq<>(this.dataHolder.getXdsObjFac().createQFindFolders(adhocQ), queryID, queryName,returnComposedObjects, returnType);
		}
		else if(queryID.equals("urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9"))
		{
			queryRq = new XdsQueryRq<>(this.dataHolder.getXdsObjFac().createQFindSubSet(adhocQ), queryID, queryName,returnComposedObjects, returnType);
		}
		else
		{
			this.l.debug("Query ID '"+queryID+"/"+queryName+"' is not supported by the parser - createUnsupportedQuery");
			queryRq = new XdsQueryRq<>(this.dataHolder.getXdsObjFac().createUnsupportedQuery(adhocQ), queryID, queryName,returnComposedObjects, returnType);
		}

		// Overwrites any earlier result, so when one walk finds several requests the last one read
		// is kept.
		this.dataHolder.setXdsQRq(queryRq);
	}

// ==================================================================================================

	private void parseObjects(Element soap_body) throws Exception
	{
		// Only element children are visited, with recursion into any that is not a query. The walk
		// goes on to later siblings after a match, so every request in the subtree gets read.
		Node child = soap_body.getFirstChild();

		while(child != null)
		{
			if(child.getNodeType() == Node.ELEMENT_NODE)
			{
				final String node_name = child.getNodeName();

				if(node_name.contains("AdhocQueryRequest" ))
				{
					parseQRq( (Element)child);
				}
				else if(node_name.endsWith("AdhocQuery"))
				{
					// For an AdhocQuery child the parent is passed, so parseQRq sees the enclosing
					// element and finds the AdhocQuery again as its descendant.
					parseQRq( (Element)child.getParentNode());
				}
				else parseObjects( (Element)child);
			}
			child = child.getNextSibling();
		}
	}

// ==================================================================================================

} // end class XdsQueryRqModelReader
