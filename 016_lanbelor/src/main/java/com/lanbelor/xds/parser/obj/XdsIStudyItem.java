/*
 * Wraps one study request element. The constructor keeps the element and its studyInstanceUID
 * attribute and builds an XdsISeriesItem for each SeriesRequest found below it. A study therefore
 * fails to parse when it has no series, or when any of its series lacks a DocumentRequest.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsIStudyItem
{
	private String studyInstanceUID = null;
	private Element xml;
	private List<XdsISeriesItem> xdsISeries = new ArrayList<XdsISeriesItem>(3);

	public XdsIStudyItem(Element studyRq, STL stl) throws SException
	{
		this.xml = studyRq;
		studyInstanceUID = studyRq.getAttribute("studyInstanceUID");
		NodeList nl = studyRq.getElementsByTagNameNS("urn:ihe:rad:xdsi-b:2009","SeriesRequest");
		int len=nl.getLength();
		// When there are zero SeriesRequest elements, the constructor throws and passes the
		// qualified element name as extra detail.
		if(len == 0)
		{
			throw new SException(SExceptionInfoXDS.MissingDocumentRequestInRetrieveTransaction,"urn:ihe:rad:xdsi-b:2009/SeriesRequest",stl.getActPart().getIdent().toString());
		}
		for(int i=0;i<len;i++)
		{
			xdsISeries.add(new XdsISeriesItem((Element)nl.item(i), stl));
		}
	}

	public List<XdsISeriesItem> series()
	{
		return xdsISeries;
	}

	public String studyInstanceUID()
	{
		return studyInstanceUID;
	}

	public Element xmlRef()
	{
		return xml;
	}
}
