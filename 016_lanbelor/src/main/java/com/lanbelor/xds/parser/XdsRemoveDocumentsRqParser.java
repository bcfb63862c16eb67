/*
 * Reads a remove-documents request body at construction time into a list of XdsRemoveDocItem, one
 * for each xds-b DocumentRequest element found under the body root. The constructor does all the
 * work and ends by calling parseAll, which only marks the parser as fully parsed, so pre-parsing
 * has nothing left to do. Results are exposed as the live item list, and the patient id is
 * resolved through an external resolver from the first item's document uid.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsRemoveDocItem;
import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsRemoveDocumentsRqParser extends XdsParser
{
	/**
	 * Filled only by the constructor. objToRemove hands out this same list, so edits by callers
	 * change resultFound, toString and getPatientID.
	 */
	private List<XdsRemoveDocItem> items = new ArrayList<XdsRemoveDocItem>(3);

	// ==================================================================================================

		public XdsRemoveDocumentsRqParser(Element bodyRoot, STL stl) throws SException
		{
			super(bodyRoot, stl);

			Element removeObjectsRequest = null;

			// Any failure of the lookup becomes an SException with the cause attached; a null
			// result falls back to the body root.
			try { removeObjectsRequest = STLSoapUtil.getSingleElem("urn:ihe:iti:rmd:2017", "RemoveDocumentsRequest", bodyRoot, true, false);}
			catch(Exception e)
			{
				throw new SException(SExceptionInfoXDS.MissingRemoveObjectsRequestInTransaction, " NO RemoveDocumentsRequest found with NS urn:ihe:iti:rmd:2017 in SOAP body element", stl.getActPart().getIdent().toString(), e);
			}

			if(removeObjectsRequest == null)
			{
				removeObjectsRequest = bodyRoot;
			}

			NodeList nl = null;
			// Collects DocumentRequest elements at any depth under the body root, in document
			// order.
			nl = this.bodyRootElem.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "DocumentRequest");

			final int len = nl.getLength();

			// An empty request is rejected here, so a constructed parser always starts with at
			// least one item.
			if(len == 0)
			{
				throw new SException(SExceptionInfoXDS.MissingDocumentRequestInRetrieveTransaction, stl.getActPart().getIdent().toString());
			}

			for(int i = 0; i < len; i++)
			{
				this.items.add(new XdsRemoveDocItem((Element) nl.item(i), stl));
			}

			stl.debug("found '"+this.items.size()+"' RemoveDocumentsRequest/DocumentRequest to delete");

			this.parseAll();
		}

	// ==================================================================================================

		@Override
		public void preParseXdsModel() throws Exception
		{
			// nothing to do
		}

	// ==================================================================================================

		@Override
		public void parseAll()
		{
			this.isAllParsed = true;
		}

	// ==================================================================================================

		@Override
		public boolean resultFound()
		{
			return(this.items.size() > 0);
		}

	// ==================================================================================================

		@Override
		public String toString(XdsObjToStringCfg toStrCfg)
		{
			StringBuffer sb = new StringBuffer("XdsRemoveDocumentsRequest for '"+this.items.size()+"' Documents\n");

			for(XdsRemoveDocItem si : this.items)
			{
				sb.append("     docUid :"+si.docUid()+", repoUid :"+si.repoUid()+"\n");
			}

			return sb.toString();
		}

	// ==================================================================================================

		@Override
		public String toString()
		{
			// toString(cfg) never reads the config, so null gives the same text: one header line
			// followed by one line per item.
			return toString(null);
		}

	// ==================================================================================================

		@Override
		public String getPatientID(XdsPatientIDResolver patIdResolver) throws SException
		{
			// Needs a resolver and at least one item; otherwise null is returned. Only the first
			// item's document uid is used, and the resolver's extra tag, when set, replaces the id
			// of XdsDoc.T_PatId as the tag to look up.
			if(patIdResolver != null && this.items.size() > 0)
			{
				String extraTag = patIdResolver.extraPatIdTag();

				return patIdResolver.getPatientID(this, this.items.get(0).docUid(), extraTag != null ? extraTag : XdsDoc.T_PatId.getId());
			}
			return null;
		}

	// ==================================================================================================

		@Override
		public void remove(XdsObjBase b, Iterator<?> it)
		{
			if(it != null) it.remove();
			b.remove(true);
		}

		// ==================================================================================================

		public List<XdsRemoveDocItem> objToRemove()
		{
			return this.items;
		}

	// ==================================================================================================

} // end class XdsRemoveDocumentsRqParser
