/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a panel shown in a (modal) dialog with its buttons below. */
package com.gwtext.client.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

public class Window extends Panel {
	public static final String HIDE = "hide";

	private final DialogBox dialog = new DialogBox(false, false);
	private final HorizontalPanel buttons = new HorizontalPanel();

	public Window() {
		VerticalPanel content = new VerticalPanel();
		content.add(this);
		content.add(buttons);
		dialog.setWidget(content);
		setHeader(false);
	}

	public void setTitle(String title) {
		dialog.setText(title);
	}

	public void setModal(boolean modal) {
		dialog.setModal(modal);
		dialog.setGlassEnabled(modal);
	}

	public void addButton(Button button) {
		buttons.add(button);
	}

	public void setClosable(boolean closable) {
		if (closable)
			buttons.add(new com.google.gwt.user.client.ui.Button("Close", new ClickHandler() {
				public void onClick(ClickEvent event) {
					close();
				}
			}));
	}

	/** A plain window looks like any other here. */
	public void setPlain(boolean plain) {
	}

	/** Closing only hides the dialog, which can be shown again. */
	public void setCloseAction(String action) {
	}

	public void show() {
		dialog.center();
	}

	public void close() {
		dialog.hide();
	}
}
