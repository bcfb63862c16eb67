/*
 * Wraps one series request element of a retrieve message. The constructor keeps the element and
 * its seriesInstanceUID attribute, then turns every DocumentRequest element beneath it into an
 * XdsRetrieveItem, and fails when there is none. XdsIStudyItem creates one of these for each
 * SeriesRequest it finds.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsISeriesItem
{
	private String seriesInstanceUID = null;
	private Element xml;
	private List<XdsRetrieveItem> items = new ArrayList<XdsRetrieveItem>(3);

	public XdsISeriesItem(Element seriesRq, STL stl) throws SException
	{
		this.xml = seriesRq;
		seriesInstanceUID = seriesRq.getAttribute("seriesInstanceUID");
		// getElementsByTagNameNS matches descendants at any depth, not only direct children, and
		// returns them in document order.
		NodeList nl = seriesRq.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007","DocumentRequest");
		int len=nl.getLength();
		// A series with no document requests is rejected before any item is built.
		if(len == 0)
		{
			throw new SException(SExceptionInfoXDS.MissingDocumentRequestInRetrieveTransaction,stl.getActPart().getIdent().toString());
		}
		for(int i=0;i<len;i++)
		{
			items.add(new XdsRetrieveItem((Element)nl.item(i), stl));
		}
	}

	public String seriesInstanceUID()
	{
		return seriesInstanceUID;
	}

	/**
	 * Returns the live list rather than a copy, so callers can change the stored items.
	 */
	public List<XdsRetrieveItem> items()
	{
		return items;
	}

	public Element xmlRef()
	{
		return xml;
	}

	@Override
	public String toString()
	{
		return "XdsISeriesItem seriesInstanceUID:"+seriesInstanceUID+"\n"+items.toString();
	}
}
