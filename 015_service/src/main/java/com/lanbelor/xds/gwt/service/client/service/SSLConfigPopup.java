/*
 * Shows a dialog where the user enters keystore and truststore paths and passwords, and sends them
 * to the server through the XDSQuery RPC service's setSSLConfig. The constructor lays out a
 * five-row, two-column grid with labels on the left, inputs on the right and Close/Save buttons in
 * the last row, plus a message area underneath. Save reads the boxes at click time and makes an
 * asynchronous call. The server's reply or failure message is written into the message area.
 * showIt clears that area before showing the reused dialog.
 */
package com.lanbelor.xds.gwt.service.client.service;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;
import com.lanbelor.xds.gwt.service.client.service.rpc.XDSQuery;

public class SSLConfigPopup extends DialogBox {
	private TextArea textArea;
	private TextBox truststoreTextBox;
	private TextBox keystoreTextBox;
	private PasswordTextBox trustPasswordTextBox;
	private PasswordTextBox keyPasswordTextBox;

	private RespChild child = null;
	private String user = "";
	private String pwd = "";
	private String regurl = "";

	private boolean isXCA;
	private boolean isXUA;
	private boolean isWSDL;
	private boolean isSOAP12;
	
	public SSLConfigPopup() {
		this.setText("SSL Config");

		AbsolutePanel abs = new AbsolutePanel();
		this.setWidget(abs);
		abs.setSize("100%", "330px");
		abs.setStyleName("mainPanel1");
		
		Grid grid = new Grid();
		abs.add(grid);
		// The grid is 200px tall, and the text area is placed at y=200, so the message area starts
		// just below the buttons inside the 330px panel.
		grid.setSize("100%", "200px");
		// Four rows hold the label/input pairs and the fifth holds the buttons.
		grid.resize(5, 2);
		Label keystoreLabel = new Label("Keystore");
		grid.setWidget(0, 0, keystoreLabel);
		grid.getCellFormatter().setWidth(0, 0, "60%");
		
		Label keystorePasswordLabel = new Label("Keystore Password");
		grid.setWidget(1, 0, keystorePasswordLabel);
		grid.getCellFormatter().setWidth(1, 0, "60%");
		
		Label truststoreLabel = new Label("Truststore");
		grid.setWidget(2, 0, truststoreLabel);
		grid.getCellFormatter().setWidth(2, 0, "60%");
		
		Label truststorePasswordLabel = new Label("Truststore Password");
		grid.setWidget(3, 0, truststorePasswordLabel);
		grid.getCellFormatter().setWidth(3, 0, "60%");
		
		keyPasswordTextBox = new PasswordTextBox();
		grid.setWidget(1, 1, keyPasswordTextBox);
		// These defaults are sent as they are if the user never edits the boxes.
		keyPasswordTextBox.setText("KEYSTORE_PASSWORD");
		keyPasswordTextBox.setWidth("100%");
		
		trustPasswordTextBox = new PasswordTextBox();
		grid.setWidget(3, 1, trustPasswordTextBox);
		trustPasswordTextBox.setText("TRUSTSTORE_PASSWORD");
		trustPasswordTextBox.setWidth("100%");
		
		keystoreTextBox = new TextBox();
		grid.setWidget(0, 1, keystoreTextBox);
		keystoreTextBox.setText("certs/keystore.jks");
		keystoreTextBox.setWidth("100%");
		
		truststoreTextBox = new TextBox();
		grid.setWidget(2, 1, truststoreTextBox);
		truststoreTextBox.setText("certs/truststore.jks");
		truststoreTextBox.setWidth("100%");
		
		Button cancelButton = new Button();
		grid.setWidget(4, 0, cancelButton);
		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Close only hides the dialog, so the entered values stay in place for the next
				// showIt.
				hide();
			}
		});
		grid.getCellFormatter().setHorizontalAlignment(4, 0, HasHorizontalAlignment.ALIGN_CENTER);
		cancelButton.setText("Close");
		
		Button saveButton = new Button();
		grid.setWidget(4, 1, saveButton);
		saveButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Save leaves the dialog open so the server's reply can be read in the text area.
				setSSL();
			}
		});
		grid.getCellFormatter().setHorizontalAlignment(4, 1, HasHorizontalAlignment.ALIGN_CENTER);
		saveButton.setText("Save");
		
		textArea = new TextArea();
		abs.add(textArea, 0, 200);
		textArea.setSize("100%", "120px");
		
	}
	
	public void showIt() {
		// Clearing first keeps a message from an earlier save from showing when the dialog
		// reopens.
		getTextArea().setText("");;
		
		this.show();
		this.setSize("390px","330px");
	}

	public void setSSL() {
		// The call returns at once, and the result arrives later in the callback. The passwords
		// are read as plain text from the password boxes.
		XDSQuery.Util.getInstance().setSSLConfig(getKeyStoreFileName(), getKeyStorePasswd(), getTrustStoreFileName(), getTrustStorePasswd(), new AsyncCallback() {

			public void onFailure(Throwable caught) {
				MyLogger.logError(caught.getMessage());
				getTextArea().setText(caught.getMessage());
			}
			
			public void onSuccess(Object result) {
				// A null reply leaves the text area as it was, which is empty right after showIt.
				if (result==null) {
					return;
				}
				// The reply is expected to be a String, and any other type would throw
				// ClassCastException here.
				getTextArea().setText((String)result);
			}
		});
	}

	
	/**
	 * Each getter reads the widget's current text, so it reflects edits made since construction.
	 */
	public String getKeyStoreFileName() {
		return getKeystoreTextBox().getText();
	}
	public String getTrustStoreFileName() {
		return getTruststoreTextBox().getText();
	}
	public String getKeyStorePasswd() {
		return getKeyPasswordTextBox().getText();
	}
	public String getTrustStorePasswd() {
		return getTrustPasswordTextBox_1().getText();
	}

	protected PasswordTextBox getKeyPasswordTextBox() {
		return keyPasswordTextBox;
	}
	protected PasswordTextBox getTrustPasswordTextBox_1() {
		return trustPasswordTextBox;
	}
	protected TextBox getKeystoreTextBox() {
		return keystoreTextBox;
	}

	protected TextBox getTruststoreTextBox() {
		return truststoreTextBox;
	}
	protected TextArea getTextArea() {
		return textArea;
	}
	
}
