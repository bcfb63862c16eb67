/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a push button whose listeners get its clicks. */
package com.gwtext.client.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;

public class Button extends com.google.gwt.user.client.ui.Button {
	public Button(String text) {
		super(text);
	}

	public void addListener(final ButtonListenerAdapter listener) {
		addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				listener.onClick(Button.this, new EventObject());
			}
		});
	}
}
