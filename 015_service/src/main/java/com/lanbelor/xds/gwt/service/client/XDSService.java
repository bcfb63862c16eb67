/*
 * Runs a browser-side admin console: on module load it shows only a login form, and a successful
 * login replaces it with a full-window border layout. The layout has a navigation tree on the
 * west, a shared log panel on the south and a centre area that holds one view at a time. Clicking
 * a tree node creates that node's view on first use, keeps it in a field and hands it to
 * _addToCenter. _addToCenter clears the previous view and stops the online log when the user
 * leaves it. The centre panel must exist before any node can be clicked.
 */
package com.lanbelor.xds.gwt.service.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.core.Margins;
import com.gwtext.client.core.RegionPosition;
import com.gwtext.client.data.Node;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.SimpleStore;
import com.gwtext.client.data.Store;
import com.gwtext.client.util.CSS;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.gwtext.client.widgets.Viewport;
import com.gwtext.client.widgets.form.ComboBox;
import com.gwtext.client.widgets.form.event.ComboBoxListenerAdapter;
import com.gwtext.client.widgets.layout.AccordionLayout;
import com.gwtext.client.widgets.layout.BorderLayout;
import com.gwtext.client.widgets.layout.BorderLayoutData;
import com.gwtext.client.widgets.layout.FitLayout;
import com.gwtext.client.widgets.tree.TreeNode;
import com.gwtext.client.widgets.tree.TreePanel;
import com.gwtext.client.widgets.tree.event.TreeNodeListenerAdapter;
import com.lanbelor.xds.gwt.service.client.chart.DocumentChart;
import com.lanbelor.xds.gwt.service.client.config.XDSConfig;
import com.lanbelor.xds.gwt.service.client.dbview.DBView;
import com.lanbelor.xds.gwt.service.client.dbview.DBeditor;
import com.lanbelor.xds.gwt.service.client.debug.XDSDebug;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;
import com.lanbelor.xds.gwt.service.client.login.Login;
import com.lanbelor.xds.gwt.service.client.login.LoginListener;
import com.lanbelor.xds.gwt.service.client.onlinelog.OnlineLog;
import com.lanbelor.xds.gwt.service.client.service.XDSServices;
import com.lanbelor.xds.gwt.service.client.statistic.StatisticPanel;
import com.lanbelor.xds.gwt.service.client.subscribe.XDSSubscribe;
import com.lanbelor.xds.gwt.service.client.transactionbroker.TransactionBrokerView;

public class XDSService implements EntryPoint {
	/**
	 * Lazily created views follow; each stays null until its tree node is first clicked and is
	 * then reused, so a view keeps its state when the user switches away and back.
	 */
	private TabPanel tabPanel;
	private Panel centerPanel;
	private DocumentChart docchart = null;
	private XDSServices xdsserv = null;
	private XDSDebug xdsdebug = null;
	private XDSConfig xdsconf = null;
	private XDSSubscribe xdssubs = null;
	private TransactionBrokerView transactionBroker = null;
	private DBView dbview = null;
	private DBeditor dbeditor = null;
	private OnlineLog onlinelog = null;
	private StatisticPanel statisticPanel = null;

	public void onModuleLoad() {
		// The link id "theme" is the same one the theme combo box swaps later, so a new selection
		// replaces this stylesheet rather than adding a second one.
		CSS.swapStyleSheet("theme",
				"../themes/silverCherry/css/xtheme-silverCherry.css");
		final Login login = new Login();
		RootPanel rootPanel = RootPanel.get();
		AbsolutePanel abs = new AbsolutePanel();
		rootPanel.add(abs);
		abs.setSize("100%", "100%");
		// Until login succeeds, the login widget is the only content on the page.
		abs.add(login, 0, 0);
		login.addListener(new LoginListener() {

			@Override
			public void logout() {
				// NOP
			}

			@Override
			public void onSuccess() {
				// The main UI is built only here, after authentication; logout above does nothing,
				// so the console stays up once it is shown.
				_createRootPanel();
			}
		});
	}

	/**
	 * Docks the shared logger panel at the bottom; with split on, the user can drag its height
	 * only between 100 and 200 pixels.
	 */
	private void _createSouthPanel(Panel parent) {
		BorderLayoutData southData = new BorderLayoutData(RegionPosition.SOUTH);
		southData.setFloatable(false);
		southData.setMinSize(100);
		southData.setMaxSize(200);
		southData.setMargins(new Margins(0, 0, 0, 0));
		southData.setSplit(true);
		// The log panel comes from the MyLogger singleton, so every view that logs writes into
		// this one panel.
		parent.add(MyLogger.getInstance().getLogPanel(), southData);
	}

	private void _createWestPanel(Panel parent) {
		Panel panel = new Panel();
		panel.setWidth(150);
		panel.setCollapsible(true);
		panel.setTitle("Menu");
		BorderLayoutData panelData = new BorderLayoutData(RegionPosition.WEST);
		panelData.setFloatable(false);
		panelData.setMinSize(150);
		panelData.setMaxSize(200);
		panelData.setMargins(new Margins(0, 0, 0, 0));
		panelData.setSplit(true);
		parent.add(panel, panelData);
		
		// The accordion layout lets the collapsible west panel stack its children as sections, one
		// expanded at a time.
		AccordionLayout accordion = new AccordionLayout(true);
		panel.setLayout(accordion);
		
		_createNavi(panel);
	}

	private void _createNavi(Panel parent) {
		// The root node is hidden (see setRootVisible below), so its children appear as the
		// top-level menu entries.
		TreeNode root = new TreeNode("root");
	
		TreeNode xds = new TreeNode("XDSDebug");
		xds.addListener(new TreeNodeListenerAdapter() {
			public void onClick(Node node, EventObject e) {

				super.onClick(node, e);
				// The view is built once and then reused; later clicks only bring the existing
				// instance back into the centre.
				if (xdsdebug == null)
					xdsdebug = new XDSDebug();

				_addToCenter(xdsdebug);
			}
		});
		xds.setIcon("img/icons/debug16.jpg");

		TreeNode xdsviewer = new TreeNode("XDSViewer"); 
		xdsviewer.addListener(new TreeNodeListenerAdapter() {
			public void onClick(Node node, EventObject e) {

				super.onClick(node, e);

				if (xdsserv == null) {
					xdsserv = new XDSServices();
				}
				_addToCenter(xdsserv);

			}
		});

		xdsviewer.setIcon("img/icons/ehr16.jpg");
		root.appendChild(xdsviewer);

		TreeNode xdsconfig = new TreeNode("XDSConfig");
		xdsconfig.addListener(new TreeNodeListenerAdapter() {
			public void onClick(Node node, EventObject e) {
				super.onClick(node, e);
				if (xdsconf == null) {
					xdsconf = new XDSConfig();
				}
				_addToCenter(xdsconf);
			}
		});

		xdsconfig.setIcon("img/icons/service16.jpg");
		root.appendChild(xdsconfig);

		TreeNode subscribe = new TreeNode("XDSSubscribe");
		subscribe.addListener(new TreeNodeListenerAdapter() {
			public void onClick(Node node, EventObject e) {
				super.onClick(node, e);
				if (xdssubs == null) {
					xdssubs = new XDSSubscribe();
				}
				_addToCenter(xdssubs);
			}
		});

		subscribe.setIcon("img/icons/subscribe16.jpg");
		root.appendChild(subscribe);
		
		TreeNode tb = new TreeNode("TransactionBroker");
		tb.addListener(new TreeNodeListenerAdapter() {
			public void onClick(Node node, EventObject e) {
				super.onClick(node, e);
				if (transactionBroker == null) {
					String url = GWT.getModuleBaseURL();			
					url = url.concat("../TransactionBroker");
					
					// setTBURL is called once, right after construction, so the view is configured
					// before it is first shown.
					transactionBroker = new TransactionBrokerView();
					transactionBroker.setTBURL();
				}
				_addToCenter(transactionBroker);
			}
		});

		tb.setIcon("img/icons/tb16.jpg");
		
		TreeNode db = new TreeNode("DatabaseViewer");
		db.addListener(new TreeNodeListenerAdapter() {
			public void onClick(Node node, EventObject e) {
				super.onClick(node, e);
				if (dbview == null) {
					dbview = new DBView();
				}
				_addToCenter(dbview);
			}
		});
		db.setIcon("img/icons/db16.jpg");
		
		TreeNode dbedit = new TreeNode("SQLEditor");
		dbedit.addListener(new TreeNodeListenerAdapter() {
			public void onClick(Node node, EventObject e) {
				super.onClick(node, e);
				if (dbeditor == null) {
					dbeditor = new DBeditor();
				}
				_addToCenter(dbeditor);
			}
		});
		dbedit.setIcon("img/icons/dbeditor16.jpg");
		
		TreeNode doct = new TreeNode("Pat. Calculation");
		doct.addListener(new TreeNodeListenerAdapter() {
			public void onClick(Node node, EventObject e) {
				super.onClick(node, e);
				if(docchart==null)
					docchart=new DocumentChart();
				_addToCenter(docchart);
			}
		});
		doct.setIcon("img/icons/chart_bar.gif");
		root.appendChild(doct);
		
		TreeNode statisticT = new TreeNode("statistic");
		statisticT.addListener(new TreeNodeListenerAdapter(){
			public void onClick(Node node, EventObject e) {
				// Unlike the other handlers, this one and the Logging handler do not call
				// super.onClick before switching the view.
				if (statisticPanel == null) {
					statisticPanel = new StatisticPanel();
				}
				_addToCenter(statisticPanel);
			}
		});
		statisticT.setIcon("img/icons/statistic16.jpg");
		
		TreeNode onlinelogt = new TreeNode("Logging");
		onlinelogt.addListener(new TreeNodeListenerAdapter(){
			public void onClick(Node node, EventObject e) {
				if (onlinelog == null) {
					onlinelog = new OnlineLog();
				}
				
				_addToCenter(onlinelog);
				// Logging starts each time the node is clicked, and _addToCenter stops it when
				// another view replaces this one, so log polling runs only while the view is
				// visible.
				onlinelog.startLog();
			}
		});
		onlinelogt.setIcon("img/icons/log16.jpg");
		root.appendChild(onlinelogt);

		TreePanel treePanel = new TreePanel();
		treePanel.setTitle("Navigation");
		treePanel.setWidth(200);
		treePanel.setHeight(400);
		treePanel.setRootNode(root);
		treePanel.setRootVisible(false);
		parent.add(treePanel);
	}

	/**
	 * Remembers the widget now in the centre so the next switch can tell whether it is leaving the
	 * online log.
	 */
	private Widget oldComp=null;
	private void _addToCenter(Widget comp) {
		// Removal happens only when the new widget differs from the current one; clicking the node
		// that is already shown skips removeAll and stopLog.
		if(oldComp!=null && oldComp!=comp)
		{
			// stop the online log when switching away from it
			if(oldComp instanceof OnlineLog)
			{
				// The field is used rather than oldComp, because onlinelog is the only OnlineLog
				// this class creates.
				onlinelog.stopLog();
			}
			centerPanel.removeAll();
		}
		centerPanel.add(comp);
		
		// Sizing to 100% together with the centre's fit layout makes the view fill the whole
		// region.
		comp.setSize("100%", "100%");
		comp.setVisible(true);
		oldComp=comp;
		// syncSize runs after the add and resize, so the panel lays out with the new child's size.
		centerPanel.syncSize();

		centerPanel.render(comp.getElement().getId());
	}

	private void _createRootPanel() {
		// Clears the login widget out of the root panel before the viewport takes over the whole
		// window.
		RootPanel.get().clear();

		Panel panel = new Panel();
		panel.setBorder(false);
		panel.setPaddings(1);
		panel.setLayout(new FitLayout());

		Panel borderPanel = new Panel();
		BorderLayout bl = new BorderLayout();
		borderPanel.setLayout(bl);

		// The centre panel is assigned before the west panel and its tree exist, so any node click
		// that reaches _addToCenter finds it non-null.
		centerPanel = new Panel();
		centerPanel.setBaseCls("background-spirit");
		centerPanel.setLayout(new FitLayout());
		centerPanel.setAutoScroll(false);

		borderPanel.add(centerPanel, new BorderLayoutData(RegionPosition.CENTER));
		_createSouthPanel(borderPanel);
		_createWestPanel(borderPanel);
		panel.add(borderPanel);
		// The viewport fills the browser window with the outer fit-layout panel and resizes it
		// when the window resizes.
		new Viewport(panel);
	}

	/**
	 * Builds a non-editable combo box whose entries pair a stylesheet path (field "theme") with a
	 * display label (field "label").
	 */
	private void _createTheme(Panel parent) {
		Store store = new SimpleStore(new String[] { "theme", "label" },
				new Object[][] {
						{ "/XDSService/themes/green/css/xtheme-green.css",
								"Green" },
						{ "/XDSService/themes/slate/css/xtheme-slate.css",
								"Slate" },
						{ "/XDSService/js/ext/resources/css/xtheme-gray.css",
								"Gray" },
						{ "/XDSService/js/ext/resources/css/ext-all.css",
								"Aero Glass" },
						{ "/XDSService/themes/indigo/css/xtheme-indigo.css",
								"Indigo" },
						{
								"/XDSService/themes/silverCherry/css/xtheme-silverCherry.css",
								"Silver Cherry" }

				});

		// Loads the inline array into the store so the combo has entries when it first opens.
		store.load();
		ComboBox box = new ComboBox();
		box.setFieldLabel("Select Theme");
		box.setEditable(false);
		box.setStore(store);
		box.setDisplayField("label");
		box.setForceSelection(true);
		// ALL makes the trigger button list every theme rather than filtering by the current text.
		box.setTriggerAction(ComboBox.ALL);
		box.setValue("Green");
		box.setFieldLabel("Switch theme");
		box.addListener(new ComboBoxListenerAdapter() {
			public void onSelect(ComboBox comboBox, Record record, int index) {
				// Example: choosing "Slate" reads "/XDSService/themes/slate/css/xtheme-slate.css"
				// from the record and swaps it into the "theme" link.
				String theme = record.getAsString("theme");
				MyLogger.log("theme:"+theme);
				
				CSS.swapStyleSheet("theme", theme);
				
			}
		});
		
		box.setWidth(100);

		parent.add(box);
	}
}
