package com.lanbelor.xds.impl.misc.ebxml;

import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The ids of an ebXML request body as DOM: the ids it defines, and the replacement of symbolic ids
 * with the ids the registry gave the objects.
 */
public class UIDTool {

	/** Attributes that hold an object id or a reference to one. */
	public static final String[] ID_ATTRIBUTES = { "id", "lid", "sourceObject", "targetObject", "classifiedObject",
			"registryObject", "classificationScheme", "classificationNode", "identificationScheme" };

	/**
	 * The id attributes of all elements below body, once each, in document order. ObjectRef
	 * elements only refer to stored objects and are left out.
	 */
	public List<String> getIds(Element body, STL stl) {
		List<String> ids = new ArrayList<String>();
		_collectIds(body, ids);
		stl.debug("UIDTool.getIds: " + ids);
		return ids;
	}

	private void _collectIds(Element elem, List<String> ids) {
		for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			String name = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
			String id = e.getAttribute("id");
			if (!name.endsWith("ObjectRef") && id.length() > 0 && !ids.contains(id)) {
				ids.add(id);
			}
			_collectIds(e, ids);
		}
	}

	/**
	 * Writes the new ids into body: every id attribute (id, lid and the references sourceObject,
	 * targetObject, classifiedObject, registryObject ...) whose value is a key of idMap gets the
	 * mapped value.
	 */
	public void replaceIDs(Element body, HashMap<String, String> idMap, STL stl) {
		int cnt = _replaceIDs(body, idMap);
		stl.debug("UIDTool.replaceIDs: " + cnt + " attributes replaced with " + idMap);
	}

	private int _replaceIDs(Element elem, HashMap<String, String> idMap) {
		int cnt = 0;
		for (String attr : ID_ATTRIBUTES) {
			String newId = idMap.get(elem.getAttribute(attr));
			if (elem.hasAttribute(attr) && newId != null) {
				elem.setAttribute(attr, newId);
				cnt++;
			}
		}
		for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				cnt += _replaceIDs((Element) n, idMap);
			}
		}
		return cnt;
	}
}
