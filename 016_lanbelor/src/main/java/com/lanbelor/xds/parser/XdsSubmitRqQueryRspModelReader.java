package com.lanbelor.xds.parser;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsClassification;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;

import javax.xml.soap.SOAPBody;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fills the containers of the passed parser with the objects found in a submit request or query
 * response body.
 */
public class XdsSubmitRqQueryRspModelReader
{

	private STL                       l          = null;
	private XdsSubmitRqQueryRspParser dataHolder = null;
	
	XdsSubmitRqQueryRspModelReader(STL hh, XdsSubmitRqQueryRspParser dh)
	{
		l = hh;
		dataHolder = dh;
	}
	
	void parse(Element ss) throws Exception
	{
		l.startPart(this.getClass(), "parse");

		// takes either the SOAPBody itself or a single element below it
		if (ss instanceof SOAPBody)
		{
			l.debug("got SOAPBody to parse ");
			// Only element children of the SOAPBody are handled. Text and comment nodes are
			// skipped.
			Node soapChild = ss.getFirstChild();
			while (soapChild != null)
			{
				if (soapChild.getNodeType() == Node.ELEMENT_NODE)
				{
					handleOneChildElement(soapChild);
				}
				soapChild = soapChild.getNextSibling();
			}
		}
		else
		{
			l.debug("got single Element to parse ");
			handleOneChildElement(ss);
		}

		l.stopActPart();
	}
	
	
	private void handleOneChildElement(Node soapChild) throws Exception
	{
		// Names are matched with contains, so prefixed names such as rim:RegistryObjectList are
		// recognised too.
		String sName = soapChild.getNodeName();
		if (sName.contains("RegistryObjectList"))
		{
			parseRegistryObjectList((Element) soapChild);
		}
		else
		{
			parseObjects((Element) soapChild);
		}
	}
	
	/**
	 * parses a Node named 'RegistryObjectList' this node should contain 0..n of:
	 *   - ExtrinsicObject
	 *   - RegistryPackage
	 *   - Association
	 *   - Classification
	 *   
	 * If one of this is found it will be parsed (its child tags will be parsed!)
	 * 
	 * @param registryObjectList a Node named 'RegistryObjectList'
	 * @throws Exception
	 */
	private void parseRegistryObjectList(Element registryObjectList) throws Exception
	{
		// The keyword checks run in this order and the first match wins, so a name containing
		// several keywords goes to the earliest branch.
		Node soapChild = registryObjectList.getFirstChild();
		while (soapChild != null)
		{
			if (soapChild.getNodeType() == Node.ELEMENT_NODE)
			{
				Element child = (Element) soapChild;
				String sChildName = soapChild.getNodeName();
				if (sChildName.contains("ExtrinsicObject"))
				{
					XdsDoc doc = dataHolder.getXdsObjFac().createDoc(child, dataHolder.getDocs());
					l.addIndexIDs(doc.getId().value());
					l.addIndexIDs(XdsDoc.T_PatId.getXValue(doc).value());
					l.addIndexIDs(XdsDoc.T_SourcePatientId.getXValue(doc).value());
					dataHolder.addDoc(doc);
					if (l.shouldLog().trace()) l.trace("parseRegistryObjectList ExtrinsicObject found added XdsDoc :"+doc.getId());
				}
				else if (sChildName.contains("RegistryPackage"))
				{
					// registry package can be subset or folder!
					XdsSubSet subSet = dataHolder.getXdsObjFac().createSubSet(child, dataHolder.getSubSets());
					l.addIndexIDs(subSet.getId().value());
					l.addIndexIDs(XdsSubSet.T_PatId.getXValue(subSet).value());
					
					// checks whether it is a folder or a subset > add the object
					if (isFolder(subSet))
					{
						// creates folder from the subset
						XdsFolder folder = dataHolder.getXdsObjFac().createFolder(child, dataHolder.getFodlers());
						// The folder is built from the same element. The external identifiers
						// already read for the subset are copied over instead of being read again.
						folder.setExternalIdentifiers_cache(subSet.getExternalIdentifiers_cache());
						
						// the subset is not used any further
						subSet = null;
						// add the folder
						dataHolder.addFolder(folder);
						if (l.shouldLog().trace()) l.trace("parseRegistryObjectList RegistryPackage found added XdsFolder :"+folder.getId());
					}
					else
					{
						// add the subset
						dataHolder.addSubSet(subSet);
						if (l.shouldLog().trace()) l.trace("parseRegistryObjectList RegistryPackage found added XdsSubSet :"+subSet.getId());
					}
				}
				else if (sChildName.contains("Association"))
				{
					XdsAssoc assoc = dataHolder.getXdsObjFac().createAssoc(child, dataHolder.getAssocs());
					l.addIndexIDs(assoc.getId().value());
					dataHolder.addAssoc(assoc);
					if (l.shouldLog().trace()) l.trace("parseRegistryObjectList Association found added XdsAssoc :"+assoc.getId());
				}
				else if (sChildName.contains("Classification"))
				{
					XdsClassification classif = dataHolder.getXdsObjFac().createClassification(child, dataHolder.getClassifications());
					l.addIndexIDs(classif.getId().value());
					dataHolder.addClassification(classif);
					if (l.shouldLog().trace()) l.trace("parseRegistryObjectList Classification found added XdsClassification :"+classif.getId());
				}
				else
				{
					l.trace("ignore unknown child element '"+sChildName+"' in RegistryObjectList");
				}
			}
			soapChild = soapChild.getNextSibling();
		}
	}
	
	/**
	 * Searches depth first for RegistryObjectList elements. The children of a found list are not
	 * searched for further lists.
	 */
	private void parseObjects(Element soapBodyChild) throws Exception
	{
		Node soapChild = soapBodyChild.getFirstChild();
		
		while (soapChild != null)
		{
			if (soapChild.getNodeType() == Node.ELEMENT_NODE)
			{
				String sName = soapChild.getNodeName();
				if (sName.contains("RegistryObjectList"))
				{
					parseRegistryObjectList((Element) soapChild);
				}
				else
				{
					parseObjects((Element) soapChild);
				}
			}
			soapChild = soapChild.getNextSibling();
		}
	}
	
	/**
	 * checks whether the folder external identifier scheme is mentioned as external identifier of an
	 * object, if not, it is a subset
	 * 
	 * @param objBase
	 * @return true if obj is a folder, false if categorized as a subset
	 * @throws Exception
	 */
	private boolean isFolder(XdsObjBase objBase) throws Exception
	{
		// check whether there is an external identifier of the folder scheme
		String foundExIdName = XdsObjectReader.getSpecifiedExternalIdentifierValue(objBase, null, "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a");
		
		// A RegistryPackage without that identifier is treated as a subset, whatever else it
		// carries.
		return foundExIdName != null;
	}
	
}
