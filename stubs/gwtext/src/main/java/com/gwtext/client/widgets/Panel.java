/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a container with an optional title bar (tools, collapse on click), top and bottom toolbars and a body laid out by its layout. */
package com.gwtext.client.widgets;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.dom.client.Style.Overflow;
import com.google.gwt.dom.client.StyleInjector;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.widgets.layout.ContainerLayout;
import com.gwtext.client.widgets.layout.LayoutData;

public class Panel extends Composite {
	private final FlowPanel frame = new FlowPanel();
	private final FlowPanel header = new FlowPanel();
	private final InlineLabel titleLabel = new InlineLabel();
	private final FlowPanel tools = new FlowPanel();
	private final SimplePanel top = new SimplePanel();
	private final SimplePanel bottom = new SimplePanel();
	private final SimplePanel bodyHolder = new SimplePanel();
	private com.google.gwt.user.client.ui.Panel body;
	private ContainerLayout layout = new ContainerLayout();
	private final List<Widget> items = new ArrayList<Widget>();
	private final List<LayoutData> itemData = new ArrayList<LayoutData>();
	private String title;
	private boolean collapsible;

	static {
		// a column (by class, as setVisible resets the inline display): the body takes the height
		// that header and toolbars leave, so a fitted child fills it
		StyleInjector.inject(".x-panel{display:flex;flex-direction:column}.x-panel-body{flex:1 1 auto}", true);
	}

	public Panel() {
		initWidget(frame);
		getElement().setId(DOM.createUniqueId());
		setStyleName("x-panel");
		header.setStyleName("x-panel-header");
		tools.setStyleName("x-tools");
		tools.getElement().getStyle().setProperty("float", "right");
		header.add(tools);
		header.add(titleLabel);
		header.setVisible(false);
		header.addDomHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (collapsible)
					bodyHolder.setVisible(!bodyHolder.isVisible());
			}
		}, ClickEvent.getType());
		frame.add(header);
		frame.add(top);
		bodyHolder.setStyleName("x-panel-body");
		frame.add(bodyHolder);
		frame.add(bottom);
		setLayout(layout);
	}

	public Panel(String title) {
		this();
		setTitle(title);
	}

	public String getId() {
		return getElement().getId();
	}

	public void setTitle(String title) {
		this.title = title;
		titleLabel.setText(title);
		header.setVisible(title != null);
	}

	public String getTitle() {
		return title;
	}

	public void setHeader(boolean header) {
		this.header.setVisible(header);
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
	}

	public void setBorder(boolean border) {
		getElement().getStyle().setProperty("border", border ? "1px solid #99bbe8" : "none");
	}

	public void setPaddings(int px) {
		bodyHolder.getElement().getStyle().setProperty("padding", px + "px");
	}

	public void setBaseCls(String cls) {
		addStyleName(cls);
	}

	public void setAutoScroll(boolean scroll) {
		bodyHolder.getElement().getStyle().setOverflow(scroll ? Overflow.AUTO : Overflow.HIDDEN);
	}

	/** Sizes follow the browser layout here, so there is no resize to buffer. */
	public void setBufferResize(boolean buffer) {
	}

	public void setWidth(int px) {
		setWidth(px + "px");
	}

	public void setHeight(int px) {
		setHeight(px + "px");
	}

	public void setTopToolbar(Toolbar toolbar) {
		top.setWidget(toolbar);
	}

	public void setBottomToolbar(Toolbar toolbar) {
		bottom.setWidget(toolbar);
	}

	public void addTool(Tool tool) {
		tools.add(tool);
		header.setVisible(true);
	}

	/** A new layout takes the children already added. */
	public void setLayout(ContainerLayout layout) {
		this.layout = layout;
		body = layout.createBody();
		bodyHolder.setWidget(body);
		for (int i = 0; i < items.size(); i++)
			layout.add(body, items.get(i), itemData.get(i));
	}

	public void add(Widget w) {
		add(w, null);
	}

	public void add(Widget w, LayoutData data) {
		items.add(w);
		itemData.add(data);
		layout.add(body, w, data);
	}

	/** Removes the child whose element has this id. */
	public void remove(String id) {
		for (int i = 0; i < items.size(); i++)
			if (id.equals(items.get(i).getElement().getId())) {
				body.remove(items.get(i));
				items.remove(i);
				itemData.remove(i);
				return;
			}
	}

	public void removeAll() {
		for (Widget w : items)
			body.remove(w);
		items.clear();
		itemData.clear();
	}

	/** The browser lays out the GWT panels, so there is nothing to recompute. */
	public void syncSize() {
	}

	public void doLayout() {
	}

	/** Puts the panel into the element with this id unless it is shown already. */
	public void render(String elementId) {
		if (!isAttached() && RootPanel.get(elementId) != null)
			RootPanel.get(elementId).add(this);
	}
}
