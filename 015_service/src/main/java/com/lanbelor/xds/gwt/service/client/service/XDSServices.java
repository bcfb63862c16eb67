/*
 * Builds a GWT screen for querying an XDS registry. It has patient id and URL fields, option check
 * boxes, a row of icon buttons, a result tree with information and document panels, and request
 * and response text areas. A search, started by the search button or by Enter in either text box,
 * clears every result view and passes the form values, the text areas and the tree to
 * XDSQueryHandl.getPatients. Selecting a tree node shows its id and XML and then calls
 * XDSQueryHandl.getChilds for that node. The check boxes and URL are read again at each action, so
 * every call uses their state at click time.
 */
package com.lanbelor.xds.gwt.service.client.service;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalSplitPanel;

public class XDSServices extends Composite {
	
	/**
	 * Passed to each XDSQueryHandl built for search, resend and child loading; updateDocumentTime
	 * passes null instead.
	 */
	private Label timeLabel;
	/**
	 * Read-only box that shows the id of the tree node selected last; _doSearch empties it.
	 */
	private TextBox IDtextBox;
	private VerticalSplitPanel verticalSplitPanel;
	private AbsolutePanel mainPanel;
	private CheckBox soap12CheckBox;
	private Frame frame;
	private TextArea responseTextArea;
	private TextArea requestTextArea;
	private Tree tree;
	private TextArea infoTextArea;
	private TextBox urlT;
	private TextBox patientidTextBox;
	/**
	 * Its value is read by every request call, but with no panel holding it the user cannot change
	 * it from the initial unchecked state.
	 */
	private CheckBox xuaCheckBox;
	private CheckBox oddCheckBox;
	private CheckBox versionCheckBox;
	private DeletePopup delpop;
	private ChangeStatusPopup changeStatuspop;
	private ChangePatientPopup changePatientpop;
	private SSLConfigPopup sslconfigpop = new SSLConfigPopup();
	
	/**
	 * Construtor
	 */
	public XDSServices() {
		
		// The popups are created once here and the same instances are reused, shown and positioned
		// again on each click.
		this.delpop = new DeletePopup();
		this.changeStatuspop = new ChangeStatusPopup();
		this.changePatientpop = new ChangePatientPopup();
		
		this.mainPanel = new AbsolutePanel();
		getMainPanel().setSize("100%", "100%");
		// initWidget wraps mainPanel as this Composite's widget and must come before the composite
		// is sized or attached, so setSize on the next line applies to the wrapped panel.
		initWidget(getMainPanel());
		setSize("100%", "100%");
		
		AbsolutePanel formPanel = new AbsolutePanel();
		getMainPanel().add(formPanel);
		formPanel.setWidth("100%");
		
		Grid fieldGrid = new Grid();
		formPanel.add(fieldGrid);
		fieldGrid.setWidth("100%");
		// Two rows by seven columns: column 0 holds labels, 1 the text boxes, 4 and 5 the check
		// boxes, 6 the ID box and time label; columns 2 and 3 stay empty.
		fieldGrid.resize(2, 7);
		
		Label patientidLabel = new Label("PatientID");
		fieldGrid.setWidget(0, 0, patientidLabel);
		patientidLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		
		Label urlLabel = new Label("Url");
		fieldGrid.setWidget(1, 0, urlLabel);
		urlLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		
		this.patientidTextBox = new TextBox();
		this.patientidTextBox.addKeyUpHandler(new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				// Only Enter triggers a search; other keys just edit the text.
				if(event.getNativeKeyCode() == KeyCodes.KEY_ENTER)
					_doSearch();
			}
		});
		
		fieldGrid.setWidget(0, 1, this.patientidTextBox);
		this.patientidTextBox.setWidth("250px");
		this.patientidTextBox.setTextAlignment(TextBoxBase.ALIGN_LEFT);
		// Default patient id, used if the user searches without typing one.
		this.patientidTextBox.setText("XDS3");
		
		this.urlT = new TextBox();
		this.urlT.addKeyUpHandler(new KeyUpHandler() {
			//searchButton do the same job
			public void onKeyUp(KeyUpEvent event) {
				if(event.getNativeKeyCode() == KeyCodes.KEY_ENTER)
					_doSearch();
			}
		});
		
		fieldGrid.setWidget(1, 1, this.urlT);
		this.urlT.setWidth("250px");
		this.urlT.setTextAlignment(TextBoxBase.ALIGN_LEFT);
		this.urlT.setText("http://localhost:8081/SpiritXDSRegistry/Reg1");

		this.versionCheckBox = new CheckBox();
		fieldGrid.setWidget(1, 5, this.versionCheckBox);
		this.versionCheckBox.setText("Version");
		this.versionCheckBox.setValue(true);
		
		this.oddCheckBox = new CheckBox();
		fieldGrid.setWidget(0, 4, this.oddCheckBox);
		this.oddCheckBox.setText("OnDD");
		this.oddCheckBox.setValue(false);
		
		// not placed in the grid
		this.xuaCheckBox = new CheckBox();
		this.xuaCheckBox.setText("XUA");
		
		this.soap12CheckBox = new CheckBox();
		fieldGrid.setWidget(1, 4, this.soap12CheckBox);
		this.soap12CheckBox.setText("SOAP 1.2");
		this.soap12CheckBox.setValue(true);
		
		Grid buttonGrid = new Grid();
		formPanel.add(buttonGrid);
		buttonGrid.setWidth("100%");
		// One row of seven cells, filled out of creation order: search 0, create 1, clear 2, send
		// 3, delete 4, SSL 5, update 6.
		buttonGrid.resize(1, 7);
		
		PushButton searchButton = new PushButton(new Image("img/icons/search.jpg"));
		buttonGrid.setWidget(0, 0, searchButton);
		searchButton.setTitle("Search");
		searchButton.setWidth("30px");
		buttonGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
		fieldGrid.getCellFormatter().setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_CENTER);
		
		this.IDtextBox = new TextBox();
		fieldGrid.setWidget(0, 6, IDtextBox);
		this.IDtextBox.setReadOnly(true);
		this.IDtextBox.setWidth("300px");
		
		this.timeLabel = new Label("Time:");
		fieldGrid.setWidget(1, 6, this.timeLabel);
		
		searchButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				_doSearch();
			}
		});
		
		PushButton sendButton = new PushButton(new Image("img/icons/request.jpg"));
		buttonGrid.setWidget(0, 3, sendButton);
		sendButton.setTitle("Send Request");
		sendButton.setWidth("30px");
		buttonGrid.getCellFormatter().setHorizontalAlignment(0, 3, HasHorizontalAlignment.ALIGN_CENTER);
		
		sendButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				XDSServices.this.getRequestTextArea_1().getText();
				
				// Sends whatever is in the request area now, so a user can edit a generated
				// request before resending; the OnDD flag comes first, then two null arguments,
				// then the XUA, Version and SOAP 1.2 flags, the URL and the three text areas.
				new XDSQueryHandl(XDSServices.this.getTimeLabel()).resendMessage(
						XDSServices.this.oddCheckBox.getValue(), null, null, 
						XDSServices.this.getXuaCheckBox().getValue(), 
						XDSServices.this.getVersionCheckBox().getValue(),					
						XDSServices.this.getSoap12CheckBox().getValue(), 
						XDSServices.this.getUrlT().getText(), 
						XDSServices.this.getRequestTextArea_1(),
						XDSServices.this.getResponseTextArea(),
						XDSServices.this.getInfoTextArea());
			}
		});
		
		PushButton clearButton = new PushButton(new Image("img/icons/clear.jpg"));
		buttonGrid.setWidget(0, 2, clearButton);
		clearButton.setTitle("Clear Response");
		clearButton.setWidth("30px");
		buttonGrid.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_CENTER);
		
		clearButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Only the response area is emptied; the request, tree and info panel keep their
				// content.
				XDSServices.this.getResponseTextArea().setText("");
			}
		});
		
		PushButton deleteButton = new PushButton(new Image("img/icons/trash.jpg"));
		buttonGrid.setWidget(0, 4, deleteButton);
		deleteButton.setTitle("Delete Item");
		deleteButton.setWidth("30px");
		buttonGrid.getCellFormatter().setHorizontalAlignment(0, 4, HasHorizontalAlignment.ALIGN_CENTER);
		deleteButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				
				TreeItem item = XDSServices.this.getTree().getSelectedItem();
				// With no tree selection the click does nothing and no popup appears.
				if(item == null) return;
				
				int y = XDSServices.this.getMainPanel().getOffsetHeight();
				int x = XDSServices.this.getMainPanel().getOffsetWidth();				
				
				// Places the popup at a third of the width and half of the height of the main
				// panel; for a 900 by 600 panel that is left 300, top 300.
				XDSServices.this.getDeletePopup().setPopupPosition((x / 3), (y / 2));
				// The selected item's user object is cast to RespChild, so this expects the tree
				// to be built with RespChild user objects.
				XDSServices.this.getDeletePopup().showIt(null, null,
						XDSServices.this.getXuaCheckBox().getValue(), 
						XDSServices.this.getVersionCheckBox().getValue(),
						XDSServices.this.getSoap12CheckBox().getValue(), 
						XDSServices.this.getUrlT().getText(), 
						(RespChild)item.getUserObject(), 
						oddCheckBox.getValue());
			}				
		});
	
		PushButton updateDocButton = new PushButton(new Image("img/icons/update.jpg"));
		buttonGrid.setWidget(0, 6, updateDocButton);
		updateDocButton.setTitle("Update Document");
		updateDocButton.setWidth("30px");
		updateDocButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// All checks and the request are in updateDocumentTime; the click only delegates.
				updateDocumentTime();				
			}
		});
		buttonGrid.getCellFormatter().setHorizontalAlignment(0, 6, HasHorizontalAlignment.ALIGN_CENTER);
		PushButton createDocButton = new PushButton(new Image("img/icons/newdoc.jpg"));
		buttonGrid.setWidget(0, 1, createDocButton);
		createDocButton.setTitle("Create Document");
		createDocButton.setWidth("30px");
		createDocButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Moving the split to 99% gives almost the whole body height to the top row, where
				// the frame then loads the applet page; _doSearch puts the split back to 50%.
				XDSServices.this.getVerticalSplitPanel().setSplitPosition("99%");
				XDSServices.this.getFrame().setUrl("/XDSService/applet.html");
			}
		});
		buttonGrid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_CENTER);
		
		PushButton sslConfigPushButton = new PushButton(new Image("img/icons/config.jpg"));
		buttonGrid.setWidget(0, 5, sslConfigPushButton);
		buttonGrid.getCellFormatter().setHorizontalAlignment(0, 5, HasHorizontalAlignment.ALIGN_CENTER);
		sslConfigPushButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				int y = XDSServices.this.getMainPanel().getOffsetHeight();
				int x = XDSServices.this.getMainPanel().getOffsetWidth();				
				
				// Same position rule as the delete popup: a third across, half down.
				XDSServices.this.getSSLConfigPopup().setPopupPosition((x / 3), (y / 2));
				XDSServices.this.getSSLConfigPopup().showIt();
			}				
		});
		sslConfigPushButton.setTitle("SSL Config");
		sslConfigPushButton.setWidth("30px");
		
		AbsolutePanel bodyPanel = new AbsolutePanel();
		getMainPanel().add(bodyPanel);
		// The body takes 83% of the height, leaving the rest above it for the form and button
		// grids.
		bodyPanel.setSize("100%", "83%");
		
		verticalSplitPanel = new VerticalSplitPanel();
		bodyPanel.add(verticalSplitPanel);
		verticalSplitPanel.setSize("100%", "100%");
		// Starts with the top row (tree, info, document) and the bottom row (request, response) at
		// equal height.
		verticalSplitPanel.setSplitPosition("50%");
		
		AbsolutePanel topPanel = new AbsolutePanel();
		verticalSplitPanel.setTopWidget(topPanel);
		topPanel.setSize("100%", "100%");
		
		HorizontalPanel topHorizontalPanel = new HorizontalPanel();
		topPanel.add(topHorizontalPanel, 0, 0);
		topHorizontalPanel.setSize("100%", "100%");
		
		AbsolutePanel ehrPanel = new AbsolutePanel();
		topHorizontalPanel.add(ehrPanel);
		ehrPanel.setTitle("EHR");
		ehrPanel.setSize("100%", "100%");
		
		ScrollPanel scrollPanel = new ScrollPanel();
		ehrPanel.add(scrollPanel, 0, 0);
		scrollPanel.setSize("100%", "100%");
		
		tree = new Tree();
		scrollPanel.setWidget(tree);
		// setStyleName replaces every style name on the tree with this single string.
		tree.setStyleName("gwt-Tree .gwt-TreeItem-selected");
		tree.addSelectionHandler(new SelectionHandler<TreeItem>() {
			public void onSelection(SelectionEvent<TreeItem> event) {
				// Each selection reads the node's id and XML into the ID box and info area before
				// the child request starts, so these show the node even while the request runs.
				RespChild ch = (RespChild)event.getSelectedItem().getUserObject();
				XDSServices.this.getIDtextBox().setText(ch.id);
				XDSServices.this.getInfoTextArea().setText(ch.xmlMess);
				// The selected TreeItem and the document frame are passed along with the node, so
				// getChilds works with that item and the frame.
				new XDSQueryHandl(XDSServices.this.getTimeLabel()).getChilds(
						XDSServices.this.oddCheckBox.getValue(),
						null, 
						null, 
						XDSServices.this.getXuaCheckBox().getValue(),
						XDSServices.this.getVersionCheckBox().getValue(),
						XDSServices.this.getSoap12CheckBox().getValue(),
						XDSServices.this.getUrlT().getText(), 
						ch,
						XDSServices.this.getRequestTextArea_1(),
						XDSServices.this.getResponseTextArea(),
						XDSServices.this.getInfoTextArea(),
						event.getSelectedItem(),
						XDSServices.this.getFrame());
			}
		});
		
		AbsolutePanel ebxmlPanel = new AbsolutePanel();
		topHorizontalPanel.add(ebxmlPanel);
		ebxmlPanel.setTitle("ebxml");
		ebxmlPanel.setSize("100%", "100%");

        infoTextArea = new TextArea();
		ebxmlPanel.add(infoTextArea, 0, 0);
		infoTextArea.setTitle("Information");
		infoTextArea.setSize("100%", "100%");
				
		infoTextArea.setVisibleLines(20);
		// Info output is read-only; only code writes to it.
		infoTextArea.setReadOnly(true);
				
		AbsolutePanel documentPanel = new AbsolutePanel();
		topHorizontalPanel.add(documentPanel);
		documentPanel.setTitle("Document");
		documentPanel.setSize("100%", "100%");
		
		// Starts with an empty URL; the create button and getChilds work with this frame.
		frame = new Frame("");
		documentPanel.add(frame, 0, 0);
		frame.setSize("100%", "100%");
		frame.setTitle("Document");
		
		AbsolutePanel CommunicationPanel = new AbsolutePanel();
		verticalSplitPanel.setBottomWidget(CommunicationPanel);
		CommunicationPanel.setSize("100%", "100%");
		
		HorizontalPanel bottomHorizontalPanel = new HorizontalPanel();
		CommunicationPanel.add(bottomHorizontalPanel, 0, 0);
		bottomHorizontalPanel.setSize("100%", "100%");
		
		requestTextArea = new TextArea();
		bottomHorizontalPanel.add(requestTextArea);
		requestTextArea.setTitle("Request Message");
		requestTextArea.setSize("100%", "100%");
		
		responseTextArea = new TextArea();
		bottomHorizontalPanel.add(responseTextArea);
		responseTextArea.setTitle("Response Message");
		responseTextArea.setSize("100%", "100%");
		// The response is read-only, while the request area stays editable for the send button.
		responseTextArea.setReadOnly(true);
	}
	
	/**
	 * Resets the split and empties the tree, ID box, request, response, info area and frame before
	 * asking for patients, so no result from a former search stays next to the new one.
	 */
	private void _doSearch() {
		getVerticalSplitPanel().setSplitPosition("50%");
		
		getTree().clear();
		getIDtextBox().setText("");
		getRequestTextArea_1().setText("");
		getResponseTextArea().setText("");
		getInfoTextArea().setText("");
		getFrame().setUrl("");
		
		// Uses the typed patient id and URL as they are at this moment; the tree is passed so
		// getPatients works with the emptied tree.
		new XDSQueryHandl(getTimeLabel()).getPatients(
				oddCheckBox.getValue(), 
				null, 
				null,
				getXuaCheckBox().getValue(),
				getVersionCheckBox().getValue(),
				getSoap12CheckBox().getValue(),
				getUrlT().getText(), 
				getPatientidTextBox().getText(), 
				getRequestTextArea_1(),
				getResponseTextArea(),
				getInfoTextArea(),
				getTree());		
	}
	
	/**
	 * Runs only for a selected node whose RespChild type equals DOC or FOLDER, ignoring case;
	 * "doc" passes, while a null type or any other value returns without change.
	 */
	private void updateDocumentTime() {
		// The two credentials stay null and are passed as the first two updateDocument arguments.
		String user = null;
		String pwd = null;
		
		boolean isXUA = this.getXuaCheckBox().getValue();			
		boolean isVersion = this.getVersionCheckBox().getValue();
		boolean isSOAP12 = this.getSoap12CheckBox().getValue();
		String regurl = this.getUrlT().getText();
		
		// With no selection or no user object the method ends before anything is cleared or sent.
		TreeItem item = XDSServices.this.getTree().getSelectedItem();
		
		if(item == null) return;
		RespChild child = (RespChild)item.getUserObject();
		if(child == null) return;
		
		if(!"DOC".equalsIgnoreCase(child.type) && !"FOLDER".equalsIgnoreCase(child.type)) return;
		
		// Cleared just before the call; the info area is then handed to updateDocument, and the
		// OnDD flag is not passed here.
		this.getInfoTextArea().setText("");
		new XDSQueryHandl(null).updateDocument(user, pwd, isXUA, isVersion, isSOAP12, regurl, child, this.getInfoTextArea());
	}
	
	protected CheckBox getVersionCheckBox() {
		return this.versionCheckBox;
	}
	
	protected CheckBox getXuaCheckBox() {
		return this.xuaCheckBox;
	}
	
	protected TextBox getPatientidTextBox() {
		return this.patientidTextBox;
	}
	
	protected TextBox getUrlT() {
		return this.urlT;
	}
	
	public TextArea getInfoTextArea() {
		return this.infoTextArea;
	}
	
	public Tree getTree() {
		return this.tree;
	}
	
	/**
	 * Returns the editable request area that resend and search calls receive.
	 */
	public TextArea getRequestTextArea_1() {
		return this.requestTextArea;
	}
	
	public TextArea getResponseTextArea() {
		return this.responseTextArea;
	}
	
	public Frame getFrame() {
		return this.frame;
	}
	
	protected CheckBox getSoap12CheckBox() {
		return this.soap12CheckBox;
	}
	
	/**
	 * Returns the single SSL popup created with the field; the SSL button shows it.
	 */
	public SSLConfigPopup getSSLConfigPopup() {
		return this.sslconfigpop;
	}
	
	public ChangePatientPopup getChangePatientPopup() {
		return this.changePatientpop;
	}
	
	public ChangeStatusPopup getChangeStatusPopup() {
		return this.changeStatuspop;
	}
	
	public DeletePopup getDeletePopup() {
		return this.delpop;
	}
	
	/**
	 * Its offset width and height set where the delete and SSL popups appear.
	 */
	protected AbsolutePanel getMainPanel() {
		return this.mainPanel;
	}
	
	protected VerticalSplitPanel getVerticalSplitPanel() {
		return this.verticalSplitPanel;
	}
	
	protected TextBox getIDtextBox() {
		return this.IDtextBox;
	}
	
	protected Label getTimeLabel() {
		return this.timeLabel;
	}	
}
