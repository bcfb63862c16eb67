/*
 * Builds a GWT panel for browsing and managing subscriptions held by a registry. A toolbar picks
 * the registry and acts on the selected tree entry, the tree lists subscribers, notifications and
 * failed notifications, and a read-only text area shows the details of the picked entry or
 * message. Most actions end in _refresh, which clears the tree, rebuilds the filter-URL list and
 * asks the server for both record lists; each tree reply is checked against refreshGeneration so
 * only the newest refresh fills the tree. The subscribe button starts a ten-second poll that fills
 * the bottom message list, and the unsubscribe button, enabled after a successful subscribe and
 * disabled after a successful unsubscribe, stops it.
 */
package com.lanbelor.xds.gwt.service.client.subscribe;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;
import com.lanbelor.xds.gwt.service.client.subscribe.rpc.SubscribeRPC;

public class XDSSubscribe extends Composite {

	/**
	 * Kept as a field so the timer methods can enable and disable it.
	 */
	private PushButton subremoveButton;
	private ListBox subscribelistBox;
	private Tree tree;
	private TextArea textArea;
	private TextBox textBox;
	/**
	 * Subscription URLs of the chosen registry, led by an empty entry; the selected text is sent
	 * as filterUrl.
	 */
	private ListBox surl_listBox;
	/**
	 * Registry URLs; the selected text is the url passed to most server calls.
	 */
	private ListBox listBox;
	private AbsolutePanel rootPanel;
	/**
	 * Set from a successful subscribeTo reply; entries 0 and 1 are passed to unsubcribe, and while
	 * it is null the unsubscribe click does nothing.
	 */
	private String[] subinf = null;
	/**
	 * Non-null exactly while polling is scheduled, so at most one timer exists.
	 */
	private Timer subscribeTimer = null;
	/**
	 * The three group roots carry no user object, which _addInfo and _doChange use to ignore
	 * clicks on them.
	 */
	private TreeItem failedNotificationsTreeItem;
	private TreeItem subscribesTreeItem;
	private TreeItem notificationsTreeItem;
	/**
	 * Counts _refresh calls. A tree reply that belongs to an older call is dropped.
	 */
	private int refreshGeneration = 0;

	public XDSSubscribe() {

		rootPanel = new AbsolutePanel();
		initWidget(rootPanel);
		rootPanel.setSize("100%", "100%");

		VerticalPanel mainPanel = new VerticalPanel();
		rootPanel.add(mainPanel);
		mainPanel.setSize("100%", "100%");

		// Toolbar, content and action rows take 7%, 70% and 20% of the height.
		AbsolutePanel toolbarPanel = new AbsolutePanel();
		mainPanel.add(toolbarPanel);
		mainPanel.setCellHeight(toolbarPanel, "7%");
		mainPanel.setCellWidth(toolbarPanel, "100%");
		toolbarPanel.setSize("100%", "100%");

		PushButton refreshButton = new PushButton(new Image("img/icons/refresh.jpg"));
		// Placed at x 238, just right of the 233px registry list at x 0.
		toolbarPanel.add(refreshButton, 238, 0);
		refreshButton.setWidth("30px");
		refreshButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				_refresh();
			}
		});
		refreshButton.setTitle("Refresh");

		listBox = new ListBox();
		toolbarPanel.add(listBox, 0, 0);
		listBox.setVisibleItemCount(1);
		listBox.setWidth("233px");
		// Switching registry reloads everything; _refresh also rebuilds the filter list for the
		// new registry.
		listBox.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				_refresh();
			}
		});

		PushButton updateButton = new PushButton(new Image("img/icons/request.jpg"));
		toolbarPanel.add(updateButton, 279, 0);
		updateButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// _doChange returns at once when nothing or a group root is selected.
				_doChange(getTree().getSelectedItem(), "UPDATE");
			}
		});
		updateButton.setWidth("30px");
		updateButton.setTitle("Update");

		PushButton deleteButton = new PushButton(new Image("img/icons/trash.jpg"));
		toolbarPanel.add(deleteButton, 322, 0);
		deleteButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				_doChange(getTree().getSelectedItem(), "DELETE");
			}
		});
		deleteButton.setWidth("30px");
		deleteButton.setTitle("Delete");

		HorizontalPanel contentPanel = new HorizontalPanel();
		mainPanel.add(contentPanel);
		contentPanel.setSize("100%", "100%");
		mainPanel.setCellHeight(contentPanel, "70%");
		mainPanel.setCellWidth(contentPanel, "100%");

		AbsolutePanel leftPanel = new AbsolutePanel();
		contentPanel.add(leftPanel);
		contentPanel.setCellHeight(leftPanel, "100%");
		contentPanel.setCellWidth(leftPanel, "40%");
		leftPanel.setSize("100%", "100%");

		VerticalPanel listPanel = new VerticalPanel();
		leftPanel.add(listPanel);
		listPanel.setSpacing(1);
		listPanel.setSize("100%", "100%");

		AbsolutePanel surlPanel = new AbsolutePanel();
		listPanel.add(surlPanel);
		surlPanel.setSize("100%", "20px");
		listPanel.setCellHeight(surlPanel, "5%");
		listPanel.setCellWidth(surlPanel, "100%");

		surl_listBox = new ListBox();
		surlPanel.add(surl_listBox);
		surl_listBox.setVisibleItemCount(1);
		surl_listBox.setWidth("200px");
		// A new filter URL reloads the tree with that filter.
		surl_listBox.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				_refresh();
			}
		});

		HorizontalPanel patientFilterPanel = new HorizontalPanel();
		listPanel.add(patientFilterPanel);
		patientFilterPanel.setSize("100%", "20px");
		listPanel.setCellHeight(patientFilterPanel, "5%");
		listPanel.setCellWidth(patientFilterPanel, "100%");

		Label patientidLabel = new Label("PatientID");
		patientFilterPanel.add(patientidLabel);
		patientidLabel.setWidth("100%");
		patientFilterPanel.setCellWidth(patientidLabel, "30%");

		textBox = new TextBox();
		patientFilterPanel.add(textBox);
		textBox.setWidth("100%");
		patientFilterPanel.setCellWidth(textBox, "70%");
		textBox.addKeyUpHandler(new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
				}
				// Runs on every key release, so the tree narrows while typing.
				_filterForPatientID();
			}
		});

		ScrollPanel scrollPanel = new ScrollPanel();
		listPanel.add(scrollPanel);
		scrollPanel.setSize("100%", "100%");
		listPanel.setCellHeight(scrollPanel, "90%");
		listPanel.setCellWidth(scrollPanel, "100%");

		tree = new Tree();
		scrollPanel.setWidget(tree);
		tree.addSelectionHandler(new SelectionHandler<TreeItem>() {
			public void onSelection(SelectionEvent<TreeItem> event) {
				// Group roots clear the text area instead of showing details.
				_addInfo(event.getSelectedItem());
			}
		});
		tree.setSize("100%", "100%");

		subscribesTreeItem = new TreeItem();
		tree.addItem(subscribesTreeItem);
		subscribesTreeItem.setText("Subscribers");

		failedNotificationsTreeItem = new TreeItem();
		failedNotificationsTreeItem.setText("Failed Notifications");
		tree.addItem(failedNotificationsTreeItem);

		notificationsTreeItem = new TreeItem();
		notificationsTreeItem.setText("Notifications");
		tree.addItem(notificationsTreeItem);

		AbsolutePanel rightPanel = new AbsolutePanel();
		contentPanel.add(rightPanel);
		contentPanel.setCellHeight(rightPanel, "100%");
		contentPanel.setCellWidth(rightPanel, "60%");
		rightPanel.setSize("100%", "100%");

		textArea = new TextArea();
		rightPanel.add(textArea);
		// Read-only because it only displays record details and message text.
		textArea.setReadOnly(true);
		textArea.setSize("100%", "100%");

		AbsolutePanel actionPanel = new AbsolutePanel();
		mainPanel.add(actionPanel);
		mainPanel.setCellHeight(actionPanel, "20%");
		mainPanel.setCellWidth(actionPanel, "100%");
		actionPanel.setSize("100%", "100%");

		HorizontalPanel actionRowPanel = new HorizontalPanel();
		actionPanel.add(actionRowPanel);
		actionRowPanel.setSize("100%", "100%");

		AbsolutePanel buttonColumnPanel = new AbsolutePanel();
		actionRowPanel.add(buttonColumnPanel);
		actionRowPanel.setCellHeight(buttonColumnPanel, "100%");
		actionRowPanel.setCellWidth(buttonColumnPanel, "10%");
		buttonColumnPanel.setSize("100%", "100%");

		VerticalPanel buttonPanel = new VerticalPanel();
		buttonColumnPanel.add(buttonPanel);
		buttonPanel.setSize("100%", "100%");

		PushButton subaddButton = new PushButton(new Image("img/icons/small_subscribe.jpg"));
		buttonPanel.add(subaddButton);
		subaddButton.setWidth("30px");
		subaddButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Null when no registry is selected; it is passed on as is.
				String url = _getSelectedURL();
				SubscribeRPC.Util.getInstance().subscribeTo(url, new AsyncCallback() {
					public void onFailure(Throwable caught) {
						MyLogger.logError(caught.getMessage());
					}

					public void onSuccess(Object result) {
						subinf = (String[]) result;
						// Starts the message poll and, the first time, a refresh.
						_startSubscribeTimer();
					}
				});
			}
		});
		subaddButton.setTitle("Subscribe");
		buttonPanel.setCellHeight(subaddButton, "50%");
		buttonPanel.setCellWidth(subaddButton, "100%");

		subremoveButton = new PushButton(new Image("img/icons/unsubscribe.jpg"));
		buttonPanel.add(subremoveButton);
		subremoveButton.setWidth("30px");
		subremoveButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Before any successful subscribe there is nothing to cancel.
				if (subinf == null)
					return;
				SubscribeRPC.Util.getInstance().unsubcribe(subinf[0], subinf[1], new AsyncCallback() {
					public void onFailure(Throwable caught) {
						MyLogger.logError(caught.getMessage());
					}

					public void onSuccess(Object result) {
						_stopSubscribeTimer();
					}
				});
			}
		});
		subremoveButton.setTitle("Unsubscribe");
		buttonPanel.setCellHeight(subremoveButton, "50%");
		buttonPanel.setCellWidth(subremoveButton, "100%");

		AbsolutePanel subscribeListPanel = new AbsolutePanel();
		actionRowPanel.add(subscribeListPanel);
		actionRowPanel.setCellHeight(subscribeListPanel, "100%");
		actionRowPanel.setCellWidth(subscribeListPanel, "90%");
		subscribeListPanel.setSize("100%", "100%");

		subscribelistBox = new ListBox();
		subscribeListPanel.add(subscribelistBox, 0, 0);
		subscribelistBox.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				int index = getSubscribelistBox_1().getSelectedIndex();
				// nothing selected, e.g. a click on an empty list
				if (index < 0)
					return;
				// The row text is only "Message n"; the full message is kept as the row value and
				// shown here.
				String mess = getSubscribelistBox_1().getValue(index);
				getTextArea().setText(mess);
			}
		});
		subscribelistBox.setSize("100%", "100%");

		subscribelistBox.setVisibleItemCount(5);
		// Loads registry URLs asynchronously; the filter list follows only once they arrive.
		initListBox();

		setSize("100%", "100%");
		// Disabled until a subscribe succeeds.
		getSubremoveButton().setEnabled(false);
	}

	/**
	 * Enables unsubscribe and, only if no timer exists yet, polls _fetchSubscribeInfo every 10000
	 * ms (10 s) and refreshes once; a repeated subscribe re-enables the button but keeps the
	 * running timer and skips the refresh.
	 */
	private void _startSubscribeTimer() {
		getSubremoveButton().setEnabled(true);
		if (subscribeTimer != null)
			return;
		subscribeTimer = new Timer() {
			public void run() {
				_fetchSubscribeInfo();
			}
		};
		subscribeTimer.scheduleRepeating(10000);
		_refresh();
	}

	/**
	 * Disables unsubscribe; when a timer runs it is cancelled and cleared so a later subscribe can
	 * create a new one, followed by one refresh.
	 */
	private void _stopSubscribeTimer() {
		getSubremoveButton().setEnabled(false);
		if (subscribeTimer == null)
			return;
		subscribeTimer.cancel();
		subscribeTimer = null;
		_refresh();
	}

	/**
	 * Replaces the message list with the server's strings, each shown as "Message i" with the
	 * string as value; three strings give Message 0, Message 1 and Message 2. A failure only logs
	 * and keeps the old list. These replies are not checked against refreshGeneration.
	 */
	private void _fetchSubscribeInfo() {
		SubscribeRPC.Util.getInstance().getSubscribeInfos(new AsyncCallback() {
			public void onFailure(Throwable caught) {
				MyLogger.logError(caught.getMessage());
			}

			public void onSuccess(Object result) {
				String[] mess = (String[]) result;
				getSubscribelistBox_1().clear();
				for (int i = 0; i < mess.length; i++)
					getSubscribelistBox_1().addItem("Message " + i, mess[i]);
			}
		});
	}

	/**
	 * event is compared ignoring case; values other than UPDATE and DELETE do nothing. Group roots
	 * and an empty selection return early because they have no user object.
	 */
	private void _doChange(TreeItem item, String event) {
		if (item == null)
			return;
		Object o = item.getUserObject();
		if (o == null)
			return;

		String url = _getSelectedURL();
		ihesubsC sub = (ihesubsC) item.getUserObject();

		if ("UPDATE".equalsIgnoreCase(event)) {
			// Only entries with a non-zero errStat are sent again; with errStat 0 the click does
			// nothing.
			if (sub.errStat == 0) {
				return;
			}
			SubscribeRPC.Util.getInstance().updateSubscribeOrders(url, sub.subscribeID, new AsyncCallback() {
				public void onFailure(Throwable caught) {
					MyLogger.logError(caught.getMessage());
				}

				public void onSuccess(Object result) {
					_refresh();
				}
			});
		} else if ("DELETE".equalsIgnoreCase(event)) {
			// An entry with no stored submission (notifE null or shorter than two characters, such
			// as the default "") is cancelled at its own change URL; otherwise its order is
			// deleted on the selected registry. Either success reloads the tree.
			if (sub.notifE == null || sub.notifE.length() < 2) {
				SubscribeRPC.Util.getInstance().unsubcribe(sub.notifChangeUrl, sub.subscribeID, new AsyncCallback() {
					public void onFailure(Throwable caught) {
						MyLogger.logError(caught.getMessage());
					}

					public void onSuccess(Object result) {
						_refresh();
					}
				});
			} else {
				SubscribeRPC.Util.getInstance().deleteSubscribeOrders(url, sub.subscribeID, new AsyncCallback() {
					public void onFailure(Throwable caught) {
						MyLogger.logError(caught.getMessage());
					}

					public void onSuccess(Object result) {
						_refresh();
					}
				});
			}
		}
	}

	/**
	 * Shows one line per field, then query, error and submission blocks; null fields print as
	 * "null" through string concatenation.
	 */
	private void _addInfo(TreeItem item) {
		Object o = item.getUserObject();
		if (o == null) {
			getTextArea().setText("");
			return;
		}
		ihesubsC sub = (ihesubsC) item.getUserObject();
		String txt = "";
		txt = txt.concat("Date:" + sub.datetime + " \n");
		txt = txt.concat("Topic Expression:" + sub.topicExpression + " \n");
		txt = txt.concat("Termination Date:" + sub.terminationTime + " \n");
		txt = txt.concat("Client:" + sub.clNotifyUrl + " \n");
		txt = txt.concat("SubscribeID:" + sub.subscribeID + " \n");
		txt = txt.concat("Change Url:" + sub.notifChangeUrl + " \n");
		txt = txt.concat("Patient:" + sub.patID + " \n");
		txt = txt.concat("Status:" + sub.errStat + " \n");
		txt = txt.concat("\nQuery:\n" + sub.adquery + " \n");
		txt = txt.concat("\nError:\n" + sub.errorTxt + " \n");
		txt = txt.concat("\nSubmission:\n" + sub.notifE + " \n");
		getTextArea().setText(txt);
	}

	/**
	 * Applies the same patient filter to all three groups.
	 */
	private void _filterForPatientID() {
		String patfilter = getTextBox().getText();
		_filterTreeItem(subscribesTreeItem, patfilter);
		_filterTreeItem(failedNotificationsTreeItem, patfilter);
		_filterTreeItem(notificationsTreeItem, patfilter);
	}

	/**
	 * Shows a child when its patID contains the filter as a case-sensitive substring, with a null
	 * patID read as "". An empty filter matches every child, since indexOf("") is 0. Filter "23"
	 * on "P1234" gives 2, so the child is visible; on "P999" it gives -1, so it is hidden. Hidden
	 * children stay in the tree. Each child's user object must be an ihesubsC, as _refresh sets
	 * it.
	 */
	private void _filterTreeItem(TreeItem item, String patfilter) {
		int cnt = item.getChildCount();
		for (int i = 0; i < cnt; i++) {
			TreeItem child = item.getChild(i);
			ihesubsC sub = (ihesubsC) child.getUserObject();
			if ((sub.patID == null ? "" : sub.patID).indexOf(patfilter) != -1) {
				child.setVisible(true);
			} else {
				child.setVisible(false);
			}
		}
	}

	/**
	 * Returns the text of the selected registry row, or null when no row is selected.
	 */
	private String _getSelectedURL() {
		int index = getListBox().getSelectedIndex();
		if (index < 0) {
			return null;
		}
		String url = getListBox().getItemText(index);
		return url;
	}

	/**
	 * Returns the text of the selected filter row, or null when none is selected; the leading
	 * empty row gives "".
	 */
	private String _getSelectedFilterURL() {
		int index = getSurl_listBox_1().getSelectedIndex();
		if (index < 0) {
			return null;
		}
		String url = getSurl_listBox_1().getItemText(index);
		return url;
	}

	public void _refresh() {
		// Each call takes a new number, and a tree reply whose number is no longer current returns
		// unused. Two quick refreshes get 1 and 2; a late reply for 1 sees refreshGeneration 2 and
		// is dropped.
		final int generation = ++refreshGeneration;
		_fetchSubscribeInfo();
		// Both selections are read before initSubscribeListBox clears the filter list, so the
		// requests use the filter chosen before this refresh.
		String url = _getSelectedURL();
		String filterUrl = _getSelectedFilterURL();

		getTextArea().setText("");
		// The tree is emptied before the replies arrive and stays empty if a request fails.
		failedNotificationsTreeItem.removeItems();
		subscribesTreeItem.removeItems();
		notificationsTreeItem.removeItems();

		initSubscribeListBox(url);

		// The two requests run independently and may answer in either order; each reapplies the
		// patient filter so new items respect the text box.
		SubscribeRPC.Util.getInstance().selectSubscribe(url, filterUrl, new AsyncCallback() {
			public void onFailure(Throwable caught) {
				MyLogger.logError(caught.getMessage());
			}

			public void onSuccess(Object result) {
				if (generation != refreshGeneration)
					return;
				ihesubsC[] res = (ihesubsC[]) result;
				for (int i = 0; res != null && i < res.length; i++) {
					ihesubsC sub = res[i];
					TreeItem item = new TreeItem();
					item.setText(sub.patID + " " + sub.clNotifyUrl);
					item.setUserObject(sub);
					subscribesTreeItem.addItem(item);
				}
				// Expands the group so the new entries are visible.
				subscribesTreeItem.setState(true);
				_filterForPatientID();
			}
		});
		SubscribeRPC.Util.getInstance().selectSubscribeOrders(url, filterUrl, new AsyncCallback() {
			public void onFailure(Throwable caught) {
				MyLogger.logError(caught.getMessage());
			}

			public void onSuccess(Object result) {
				if (generation != refreshGeneration)
					return;
				ihesubsC[] res = (ihesubsC[]) result;
				for (int i = 0; res != null && i < res.length; i++) {
					ihesubsC sub = res[i];
					TreeItem item = new TreeItem();
					item.setText(sub.patID + " " + sub.clNotifyUrl);
					item.setUserObject(sub);
					// errStat 0 goes under Notifications; any other value goes under Failed
					// Notifications.
					if (sub.errStat == 0) {
						notificationsTreeItem.addItem(item);
					} else {
						failedNotificationsTreeItem.addItem(item);
					}
				}
				notificationsTreeItem.setState(true);
				failedNotificationsTreeItem.setState(true);
				_filterForPatientID();
			}
		});
	}

	protected ListBox getListBox() {
		return listBox;
	}

	/**
	 * Clears the registry list, refills it from getRegistryConfig (a null reply leaves it empty),
	 * then loads filter URLs for the selected row; with no row selected the url is null and
	 * initSubscribeListBox returns at once.
	 */
	public void initListBox() {
		getListBox().clear();
		SubscribeRPC.Util.getInstance().getRegistryConfig(new AsyncCallback() {
			public void onFailure(Throwable caught) {
				MyLogger.logError(caught.getMessage());
			}

			public void onSuccess(Object result) {
				String[] url = (String[]) result;
				for (int i = 0; url != null && i < url.length; i++) {
					getListBox().addItem(url[i]);
				}
				String u = _getSelectedURL();
				initSubscribeListBox(u);
			}
		});
	}

	/**
	 * Returns for a null or empty registry URL. The current filter is read before the clear, which
	 * drops the selection, and the list is refilled with an empty first row meaning no filter,
	 * then the server's URLs. The row equal to the old filter is reselected at i + 1 to skip the
	 * empty row: old filter "b" and reply {"a","b"} give rows "", "a", "b" with row 2 selected.
	 */
	public void initSubscribeListBox(String regurl) {
		if (regurl == null || regurl.length() < 1)
			return;

		final String filterUrl = _getSelectedFilterURL();
		getSurl_listBox_1().clear();
		SubscribeRPC.Util.getInstance().getSubscribeUrls(regurl, new AsyncCallback() {
			public void onFailure(Throwable caught) {
				MyLogger.logError(caught.getMessage());
			}

			public void onSuccess(Object result) {
				String[] url = (String[]) result;
				getSurl_listBox_1().addItem("");
				for (int i = 0; url != null && i < url.length; i++) {
					getSurl_listBox_1().addItem(url[i]);
					// the filter chosen before stays chosen
					if (url[i].equals(filterUrl))
						getSurl_listBox_1().setSelectedIndex(i + 1);
				}
			}
		});
	}

	protected ListBox getSurl_listBox_1() {
		return surl_listBox;
	}

	protected TextBox getTextBox() {
		return textBox;
	}

	protected TextArea getTextArea() {
		return textArea;
	}

	protected Tree getTree() {
		return tree;
	}

	protected ListBox getSubscribelistBox_1() {
		return subscribelistBox;
	}

	protected PushButton getSubremoveButton() {
		return subremoveButton;
	}
}
