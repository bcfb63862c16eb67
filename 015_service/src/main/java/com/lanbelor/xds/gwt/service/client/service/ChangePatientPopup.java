/*
 * Dialog that resubmits one document under a new patient ID typed by the user. showIt stores the
 * caller's connection settings and the selected RespChild, then opens the dialog only for items of
 * type DOC. Yes passes the ID and those settings to XDSQueryHandl.setNewPatient with the text area
 * for output. When the item's status contains Approved, it also calls setNewStatus with an empty
 * password. No and Close clear the ID field and hide the dialog.
 */
package com.lanbelor.xds.gwt.service.client.service;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;

public class ChangePatientPopup extends DialogBox {

	/**
	 * Holds the new patient ID typed next to the New PatientID label.
	 */
	private TextBox passwordTextBox;
	private Button noButton;
	private Button  ok;

	private TextArea textArea;
	private Label label;

	/**
	 * Item chosen in showIt and read by the Yes handler.
	 */
	private RespChild child = null;
	private String user = "";
	private String pwd = "";
	private String regurl = "";
	private  boolean isXCA;
	private  boolean isXUA;
	private  boolean isWSDL;
	private  boolean isSOAP12;
	private  boolean isOdd;

	public ChangePatientPopup() {
		setText("Change Document Status");

		AbsolutePanel abs = new AbsolutePanel();
		setWidget(abs);
		abs.setSize("100%", "330px");
		abs.setStyleName("mainPanel1");
		
		label = new Label("New Label");
		abs.add(label);
		label.setSize("100%", "40px");

		textArea = new TextArea();
		abs.add(textArea);
		textArea.setSize("100%", "200px");
		textArea.setVisibleLines(20);

		Grid grid = new Grid();
		abs.add(grid);
		grid.setSize("100%", "76px");
		grid.resize(2, 3);

		ok = new Button("OK");
		grid.setWidget(1, 0, ok);
		ok.setWidth("50px");
		grid.getCellFormatter().setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_CENTER);
		ok.setText("Yes");
		ok.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Both buttons stay disabled after Yes until the next showIt enables them again,
				// so Yes cannot be pressed twice for one showing.
				getOk().setEnabled(false);
				getNoButton().setEnabled(false);

				String patid = getPasswordTextBox().getText();
			
				new XDSQueryHandl(null).setNewPatient(patid, isOdd, user, pwd, isXUA, isWSDL, isSOAP12, regurl, child, getTextArea());
				// Example: a status containing Approved triggers a second call after the patient
				// change; any other status skips it.
				if (child.status.indexOf("Approved") != -1) {
					new XDSQueryHandl(null).setNewStatus(isOdd, user, pwd, isXUA, isWSDL, isSOAP12, regurl, child, "", getTextArea());
				}
				// Clears the entered ID once both calls have been made.
				getPasswordTextBox().setText("");
			}
		});

		noButton = new Button();
		grid.setWidget(1, 1, noButton);
		grid.getCellFormatter().setHorizontalAlignment(1, 1, HasHorizontalAlignment.ALIGN_CENTER);
		noButton.setWidth("50px");
		noButton.setText("No");
		noButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				getPasswordTextBox().setText("");
				hide();
			}
		});

		Button cancelButton = new Button();
		grid.setWidget(1, 2, cancelButton);
		grid.getCellFormatter().setHorizontalAlignment(1, 2, HasHorizontalAlignment.ALIGN_CENTER);
		cancelButton.setWidth("50px");
		cancelButton.setText("Close");
		cancelButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				getPasswordTextBox().setText("");
				hide();
			}
		});

		Label passwordLabel = new Label("New PatientID");
		grid.setWidget(0, 0, passwordLabel);
		grid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);

		passwordTextBox = new TextBox();
		grid.setWidget(0, 1, passwordTextBox);
		passwordTextBox.setWidth("100%");

	}


	/**
	 * Resets the buttons, output and input on every call and stores the settings even when ch is
	 * null. It returns without showing the dialog for a null item or any type other than DOC.
	 */
	public void showIt(String user, String pwd, boolean isXUA, boolean isWSDL, boolean isSOAP12, String regurl, RespChild ch, boolean isOdd) {
		getOk().setEnabled(true);
		getNoButton().setEnabled(true);

		getTextArea().setText("");
		getPasswordTextBox().setText("");
		this.user = user;
		this.pwd = pwd;
		this.isXUA = isXUA;
		this.isWSDL = isWSDL;
		this.isSOAP12 = isSOAP12;
		this.regurl = regurl;
		this.isOdd = isOdd;
		child = ch;
		if (child == null) {
			return;
		}
		String txt ="";
		if ("DOC".equalsIgnoreCase(child.type)) {
			txt ="Document";
			setText("Resubmit Document with different PatientID.");
			getLabel().setText(child.label);
			show();
			// The size is set after show, fixing the dialog at 390 by 330 pixels.
			setSize("390px", "330px");
			return;
		}

	}

	protected Label getLabel() {
		return label;
	}

	protected TextArea getTextArea() {
		return textArea;
	}

	protected Button getOk() {
		return ok;
	}

	protected Button getNoButton() {
		return noButton;
	}

	protected TextBox getPasswordTextBox() {
		return passwordTextBox;
	}
}
