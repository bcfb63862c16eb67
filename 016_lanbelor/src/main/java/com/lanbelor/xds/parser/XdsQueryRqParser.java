/*
 * Holds the one stored query read from a query request body and gives typed access to it.
 * Construction either pre-parses right away or leaves that to a later preParseXdsModel call. That
 * call runs XdsQueryRqModelReader once, and the reader hands the query back through setXdsQRq;
 * parseAll then has that query parse itself fully. The typed getters check the pre-parse flag
 * before casting the query. Patient ids are read from or written into the query's DOM, and a scan
 * of the query's rim Slot elements serves as fallback when no typed value is found.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsObjFac;
import com.lanbelor.xds.parser.obj.XdsQGetAll;
import com.lanbelor.xds.parser.obj.XdsQueryFindDocs;
import com.lanbelor.xds.parser.obj.XdsQueryFindFolders;
import com.lanbelor.xds.parser.obj.XdsQueryFindSubSets;
import com.lanbelor.xds.parser.obj.XdsQueryRq;
import com.lanbelor.xds.parser.obj.XdsUnsupportedQ;
import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;
import com.lanbelor.xds.parser.obj.values.XdsValueString;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XdsQueryRqParser extends XdsParser
{
	/**
	 * Request built by the model reader. It is null until pre-parsing finds an AdhocQuery, and
	 * resultFound reports on exactly this.
	 */
	private XdsQueryRq<?> xdsQRq = null;

// ==================================================================================================

	public XdsQueryRqParser(Element body_root, STL stl) throws Exception
	{
		super(XdsObjFac.defaultFacQuery(), body_root, stl);

		this.preParseXdsModel();
	}

// ==================================================================================================

	public XdsQueryRqParser(Element body_root, STL stl, XdsObjFac fac, boolean preParse) throws Exception
	{
		super(fac, body_root, stl);

		// With preParse false nothing is read yet, and the typed getters below throw until
		// preParseXdsModel has run.
		if(preParse) this.preParseXdsModel();
	}

// ==================================================================================================

	@Override
	public void preParseXdsModel() throws Exception
	{
		// The flag is set only after the reader returns, so a call that threw leaves it false and
		// a later call reads the body again.
		if(this.preParsed) return;

		this.l.startPart(this.getClass(), "preParseXdsModel");

		(new XdsQueryRqModelReader(this.l, this)).parse(this.bodyRootElem);

		this.preParsed = true;

		this.l.stopActPart();
	}

// ==================================================================================================

	@Override
	public void parseAll() throws Exception
	{
		this.l.startPart(getClass(), "parseAll");

		this.preParseXdsModel();

		// No request was found in the body, so this returns without marking everything as parsed.
		if(this.xdsQRq == null) { this.l.stopActPart(); return; }
		this.xdsQRq.getQuery().parseAll();

		this.isAllParsed = true;
		this.l.stopActPart();
	}

// ==================================================================================================

	@Override
	public String toString(XdsObjToStringCfg toStrCfg)
	{
		String s = "";

		if(this.xdsQRq != null)
		{
			s += this.xdsQRq.toString(toStrCfg)+"\n";
		}
		else s = "xdsQRq == NULL";

		return s;
	}

// ==================================================================================================

	@Override
	public String toString()
	{
		return toString(new XdsObjToStringCfg(true, true, true));
	}

// ==================================================================================================

	@Override
	public boolean resultFound()
	{
		return(this.xdsQRq != null);
	}

// ==================================================================================================

	void setXdsQRq(XdsQueryRq<?> q)
	{
		this.xdsQRq = q;
	}

// ==================================================================================================

	public XdsQueryRq<?> getQueryRq()
	{
		return this.xdsQRq;
	}

// ==================================================================================================

	public boolean isFindDocsRq()
	{
		// Only pre-parsing is checked. The query type is tested here with instanceof, whereas the
		// getters below cast directly and fail with ClassCastException on any other type.
		if(!this.isPreParsed())
		{
			throw new RuntimeException("preParse was not called");
		}
		return (this.getQueryRq().getQuery() instanceof XdsQueryFindDocs);
	}

// ==================================================================================================

	public XdsQueryFindDocs getFindDocsRq()
	{
		if(!this.isPreParsed())
		{
			throw new RuntimeException("preParse was not called");
		}
		return (XdsQueryFindDocs)this.xdsQRq.getQuery();
	}

// ==================================================================================================

	public XdsQueryFindFolders getFindFolderRq()
	{
		if(!this.isPreParsed())
		{
			throw new RuntimeException("preParse was not called");
		}
		return (XdsQueryFindFolders)this.xdsQRq.getQuery();
	}

// ==================================================================================================

	public XdsQueryFindSubSets getFindSubmissionSetRq()
	{
		if(!this.isPreParsed())
		{
			throw new RuntimeException("preParse was not called");
		}
		return (XdsQueryFindSubSets)this.xdsQRq.getQuery();
	}

// ==================================================================================================

	public boolean isGetAllRq()
	{
		if(!this.isPreParsed())
		{
			throw new RuntimeException("preParse was not called");
		}
		return (this.getQueryRq().getQuery() instanceof XdsQGetAll);
	}

// ==================================================================================================

	public XdsQGetAll getGetAllRq()
	{
		if(!this.isPreParsed())
		{
			throw new RuntimeException("preParse was not called");
		}
		return (XdsQGetAll)this.xdsQRq.getQuery();
	}

// ==================================================================================================

	public boolean isUnsupportedQueryRq()
	{
		return( ((XdsQueryRq<?>)this.getQueryRq()).getQuery() instanceof XdsUnsupportedQ);
	}

// ==================================================================================================

	public void setPatientID(String newPatID, STL stl) throws SException
	{
		try
		{
			// The patient-id tags of the four query classes are tried on the current query in
			// turn, and the first one that yields a non-null value is the one whose DOM node is
			// rewritten.
			XdsValueString id = XdsQGetAll.T_PatId.getXValue(this.getQueryRq().getQuery());
			if(id == null || id.value() == null) id = XdsQueryFindDocs.T_PatId.getXValue(this.getQueryRq().getQuery());
			if(id == null || id.value() == null) id = XdsQueryFindFolders.T_PatId.getXValue(this.getQueryRq().getQuery());
			if(id == null || id.value() == null) id = XdsQueryFindSubSets.T_PatId.getXValue(this.getQueryRq().getQuery());

			if(id == null || id.value() == null)
			{
				throw new SException(SExceptionInfoXDS.UnableToGetPatientIDFromStoredQRq, this.l.getActIdent().toString());
			}

			((Node)id.getXmlRef()).setNodeValue(newPatID);

			if(stl.shouldLog().debug())
			{
				stl.debug("old patientID is :"+id.value()+", set new one :"+newPatID);
			}

			// setNodeValue above writes straight into the DOM node the value refers to; the
			// query's tag map is emptied only after that write.
			this.getQueryRq().getQuery().getTagMap().clear();
		}
		catch(Exception e)
		{
			// SExceptions pass through unchanged. Any other failure, such as a cast or DOM error,
			// is wrapped under the same info code with its message and cause kept.
			if(e instanceof SException)
			{
				throw (SException)e;
			}
			else throw new SException(SExceptionInfoXDS.UnableToGetPatientIDFromStoredQRq,e.getMessage(), this.l.getActIdent().toString(), e);
		}
	}

// ==================================================================================================

	@Override
	public String getPatientID(XdsPatientIDResolver patIDResolver) throws SException
	{
		try
		{
			String patID = null;
			// Only a resolver can turn this off, and only on the slot fallback path. With no
			// resolver a missing id is returned as null rather than thrown.
			boolean allowNullPatID = true;

			if(this.getQueryRq().getQuery() instanceof XdsQueryFindDocs)
			{
				patID = XdsQueryFindDocs.T_PatId.getXValue(this.getFindDocsRq()).value();

				// For find-documents queries a missing patient id falls back to the source patient
				// id.
				if(patID == null) patID = XdsQueryFindDocs.T_SourcePatientId.getXValue(this.getFindDocsRq()).value();
				this.l.debug("patientID from findDocument request is :"+patID);
			}
			else if(this.getQueryRq().getQuery() instanceof XdsQueryFindFolders)
			{
				patID = XdsQueryFindFolders.T_PatId.getXValue(this.getFindFolderRq()).value();
				this.l.debug("patientID from findDocument request is :"+patID);
			}
			else if(this.getQueryRq().getQuery() instanceof XdsQueryFindSubSets)
			{
				patID = XdsQueryFindSubSets.T_PatId.getXValue(this.getFindSubmissionSetRq()).value();
				this.l.debug("patientID from findDocument request is :"+patID);
			}
			else if(this.getQueryRq().getQuery() instanceof XdsQGetAll)
			{
				patID = XdsQGetAll.T_PatId.getXValue(this.getGetAllRq()).value();
				this.l.debug("patientID from getAll request is :"+patID);
			}

			// Reached for an unsupported query type or when the typed tag gave no value. A slot
			// name qualifies if, lowercased, it contains patientid but not source, so
			// XDSDocumentEntryPatientId qualifies and XDSDocumentEntrySourcePatientId does not.
			// There is no break, so the last qualifying slot wins.
			if(patID == null)
			{
				final NodeList Slots = this.getQueryRq().getQuery().getXmlRef().getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Slot");

				for(int i = 0; i < Slots.getLength(); i++)
				{
					Element Slot = (Element) Slots.item(i);
					String name = Slot.getAttribute("name");

					if(name.toLowerCase().indexOf("patientid") != -1 && name.toLowerCase().indexOf("source") == -1)
					{
						// Takes the first of the split values from that slot's first ValueList.
						patID = getSlotValue(Slot, name);
					}
				}

				if(patID != null)
				{
					// Strips list syntax, e.g. "('P1^^^&amp;1.2.3&amp;ISO')" becomes
					// "P1^^^&1.2.3&ISO".
					patID = patID.replace("(","");
					patID = patID.replace(")","");

					patID = patID.replace("'","");
					patID = patID.replace("&amp;","&");
				}

				if(patIDResolver != null)
				{
					//TODO FIXME brauchen wir dazu nen cache??

					this.l.alert("patient ID cache lookup not implemented for query :"+this.getQueryRq().getStoredQueryID()+"/"+this.getQueryRq().getStoredQueryName());
					allowNullPatID = patIDResolver.allowNullPatID();
				}
			}

			if(patID == null && !allowNullPatID)
			{
				throw new SException(SExceptionInfoXDS.UnableToGetPatientIDFromStoredQRq, this.l.getActIdent().toString());
			}
			return patID;
		}
		catch(Exception e)
		{
			if(e instanceof SException)
			{
				throw (SException)e;
			}
			else throw new SException(SExceptionInfoXDS.UnableToGetPatientIDFromStoredQRq,e.getMessage(), this.l.getActIdent().toString(), e);
		}
	}

// ==================================================================================================

	private static String getSlotValue(Element Slot, String slot_name) throws Exception
	{
		return getSlotValues(Slot,slot_name).get(0);
	}

// ==================================================================================================

	private static ArrayList<String> getSlotValues(Element Slot, String slot_name) throws Exception
	{
		// Only the first ValueList of the slot is read, but every Value inside it. Each value's
		// first child text loses its parentheses and single quotes, has &amp; turned into &, and
		// is then split on commas, so a Value of ('a','b') adds a and b as two entries.
		final NodeList ValueList = Slot.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ValueList");

		// A slot with no ValueList, or a ValueList with no Value, throws here; getPatientID wraps
		// that as an SException.
		if(ValueList.getLength() == 0)
		{
			throw new Exception("Slot "+slot_name+" has no child ValueList");
		}

		final NodeList Value = ((Element) ValueList.item(0)).getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Value");

		if(Value.getLength() == 0)
		{
			throw new Exception("ValueList "+slot_name+" has no child Value");
		}
		int len = Value.getLength();
		ArrayList<String> list = new ArrayList<String>();

		for(int i=0; i < len; i++)
		{
			String[] ss;
			String s = Value.item(i).getFirstChild().getNodeValue();

			s = s.replace("(","");
			s = s.replace(")","");

			s = s.replace("'","");
			s = s.replace("&amp;","&");

			ss = s.split(",");

			for(String val : ss)
			{
				list.add(val);
			}
		}
		return list;
	}

// ==================================================================================================

	@Override
	public void remove(XdsObjBase b, Iterator<?> it)
	{
		// The entry is first dropped from the caller's collection through its iterator, if one is
		// given, and the object is then removed with the true flag.
		if(it != null) it.remove();
		b.remove(true);
	}

// ==================================================================================================

} // end class XdsQueryRqParser
