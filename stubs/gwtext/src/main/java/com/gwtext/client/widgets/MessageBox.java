/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: one message dialog at a time: alert, wait/progress message, prompt. */
package com.gwtext.client.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

public class MessageBox {
	public static class Button {
		final String id;

		Button(String id) {
			this.id = id;
		}
	}

	public static final Button OK = new Button("ok");

	public interface PromptCallback {
		void execute(String btnID, String text);
	}

	private static DialogBox box;

	public static void alert(String message) {
		open("", message, null, true, null);
	}

	public static void show(MessageBoxConfig config) {
		// config.width is ignored in this stub, and a wait message shows its progress text only as
		// a still label, unlike GWT-Ext, which sizes the box to the width and animates a progress
		// bar.
		open("", config.msg, config.wait ? config.progressText : null, config.buttons != null, null);
	}

	public static void prompt(String title, String message, PromptCallback callback) {
		open(title, message, null, true, callback);
	}

	public static void hide() {
		if (box != null)
			box.hide();
		box = null;
	}

	private static void open(String title, String message, String progressText, boolean ok, final PromptCallback callback) {
		hide();
		final DialogBox d = new DialogBox(false, false);
		box = d;
		d.setText(title == null ? "" : title);
		VerticalPanel p = new VerticalPanel();
		p.setSpacing(6);
		p.add(new HTML(message == null ? "" : message));
		if (progressText != null)
			p.add(new Label(progressText));
		final TextBox text = new TextBox();
		if (callback != null)
			p.add(text);
		HorizontalPanel buttons = new HorizontalPanel();
		if (ok)
			buttons.add(button("OK", "ok", d, text, callback));
		if (callback != null)
			buttons.add(button("Cancel", "cancel", d, text, callback));
		p.add(buttons);
		d.setWidget(p);
		d.center();
	}

	private static com.google.gwt.user.client.ui.Button button(String label, final String id, final DialogBox d,
			final TextBox text, final PromptCallback callback) {
		return new com.google.gwt.user.client.ui.Button(label, new ClickHandler() {
			public void onClick(ClickEvent event) {
				d.hide();
				if (box == d)
					box = null;
				if (callback != null)
					callback.execute(id, text.getText());
			}
		});
	}
}
