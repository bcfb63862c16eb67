/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: panels as tabs (a GWT TabBar over a DeckPanel), titled by their titles. */
package com.gwtext.client.widgets;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.logical.shared.BeforeSelectionEvent;
import com.google.gwt.event.logical.shared.BeforeSelectionHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.TabBar;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.Position;
import com.gwtext.client.widgets.event.TabPanelListenerAdapter;
import com.gwtext.client.widgets.layout.LayoutData;

public class TabPanel extends Panel {
	private final TabBar bar = new TabBar();
	private final DeckPanel deck = new DeckPanel();
	private final List<Panel> tabs = new ArrayList<Panel>();

	public TabPanel() {
		super.add(bar, null);
		super.add(deck, null);
		deck.setSize("100%", "100%");
		bar.addSelectionHandler(new SelectionHandler<Integer>() {
			public void onSelection(SelectionEvent<Integer> event) {
				deck.showWidget(event.getSelectedItem());
			}
		});
	}

	public void add(Widget w) {
		add(w, null);
	}

	public void add(Widget w, LayoutData data) {
		Panel p = (Panel) w;
		tabs.add(p);
		// The tab label is read once here, so a later setTitle on the panel leaves its tab
		// unchanged in this stub, unlike GWT-Ext, which updates the tab's text.
		bar.addTab(p.getTitle() == null ? "" : p.getTitle());
		p.setHeader(false);
		deck.add(p);
		if (tabs.size() == 1)
			setActiveTab(0);
	}

	public void setActiveTab(int index) {
		bar.selectTab(index);
	}

	public void activate(int index) {
		setActiveTab(index);
	}

	public void addListener(final TabPanelListenerAdapter listener) {
		bar.addBeforeSelectionHandler(new BeforeSelectionHandler<Integer>() {
			public void onBeforeSelection(BeforeSelectionEvent<Integer> event) {
				int old = bar.getSelectedTab();
				if (!listener.doBeforeTabChange(TabPanel.this, tabs.get(event.getItem()), old < 0 ? null : tabs.get(old)))
					event.cancel();
			}
		});
		bar.addSelectionHandler(new SelectionHandler<Integer>() {
			public void onSelection(SelectionEvent<Integer> event) {
				listener.onTabChange(TabPanel.this, tabs.get(event.getSelectedItem()));
			}
		});
	}

	/** Tabs are always on top and sized by their titles here. */
	public void setTabPosition(Position position) {
	}

	public void setResizeTabs(boolean resize) {
	}

	public void setMinTabWidth(int width) {
	}

	public void setTabWidth(int width) {
	}
}
