/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: shows a panel over the whole browser window. */
package com.gwtext.client.widgets;

import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootPanel;

public class Viewport {
	public Viewport(final Panel panel) {
		RootPanel.get().add(panel);
		panel.setSize("100%", Window.getClientHeight() + "px");
		Window.addResizeHandler(new ResizeHandler() {
			public void onResize(ResizeEvent event) {
				panel.setHeight(event.getHeight() + "px");
			}
		});
	}
}
