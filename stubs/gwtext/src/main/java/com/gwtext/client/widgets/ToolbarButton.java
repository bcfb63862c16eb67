/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a toolbar button, optionally with an icon before its text. */
package com.gwtext.client.widgets;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.DOM;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;

public class ToolbarButton extends Button {
	private final String text;

	public ToolbarButton(String text, ButtonListenerAdapter listener) {
		super(text);
		this.text = text;
		getElement().setId(DOM.createUniqueId());
		addListener(listener);
	}

	public String getId() {
		return getElement().getId();
	}

	public void setIcon(String url) {
		setHTML("<img src=\"" + SafeHtmlUtils.htmlEscape(url) + "\" style=\"vertical-align:middle\"> "
				+ SafeHtmlUtils.htmlEscape(text));
	}
}
