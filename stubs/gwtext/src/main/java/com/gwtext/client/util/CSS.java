/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: style sheet switching. */
package com.gwtext.client.util;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.LinkElement;

public class CSS {
	/** Replaces the style sheet link with this id (or adds one) by a link to url. */
	public static void swapStyleSheet(String id, String url) {
		Document doc = Document.get();
		Element old = doc.getElementById(id);
		if (old != null)
			old.removeFromParent();
		LinkElement link = doc.createLinkElement();
		link.setId(id);
		link.setRel("stylesheet");
		link.setType("text/css");
		link.setHref(url);
		doc.getElementsByTagName("head").getItem(0).appendChild(link);
	}
}
