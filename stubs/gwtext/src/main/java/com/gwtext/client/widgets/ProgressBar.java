/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a bar filled to a value between 0 and 1, with a text. */
package com.gwtext.client.widgets;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

public class ProgressBar extends Composite {
	private final FlowPanel frame = new FlowPanel();
	private final Label bar = new Label();

	public ProgressBar() {
		initWidget(frame);
		setStyleName("x-progress-wrap");
		frame.getElement().getStyle().setProperty("border", "1px solid #6593cf");
		bar.getElement().getStyle().setProperty("background", "#c3daf9");
		bar.getElement().getStyle().setProperty("whiteSpace", "nowrap");
		frame.add(bar);
		reset();
	}

	public void setText(String text) {
		bar.setText(text);
	}

	public void setValue(float value) {
		bar.setWidth((int) (Math.max(0, Math.min(1, value)) * 100) + "%");
	}

	public void reset() {
		setValue(0);
		bar.setText("");
	}

	/** The bar sizes with the browser layout. */
	public void syncSize() {
	}
}
