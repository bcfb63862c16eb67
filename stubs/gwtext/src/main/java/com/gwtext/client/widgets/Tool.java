/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a small button in a panel's title bar that runs a function. */
package com.gwtext.client.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.gwtext.client.core.Function;

public class Tool extends com.google.gwt.user.client.ui.Button {
	public static class ToolType {
		final String label;

		ToolType(String label) {
			this.label = label;
		}
	}

	public static final ToolType MINUS = new ToolType("-");

	public Tool(ToolType type, final Function function, String qtip) {
		super(type.label);
		setTitle(qtip);
		setStyleName("x-tool");
		addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				event.stopPropagation();
				function.execute();
			}
		});
	}
}
