/*
 * Dialog that confirms deleting one item whose type code is DOC, FOLDER, SUB or PAT, guarded by a
 * password field. showIt stores the connection settings and the chosen RespChild and opens the
 * dialog with a title naming the item kind. Yes requires a non-empty password, disables Yes and
 * No, clears the field and calls XDSQueryHandl.deleteItem with the text area for output. No and
 * Close clear the field and hide the dialog.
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
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextArea;

public class DeletePopup extends DialogBox {

	private PasswordTextBox passwordTextBox;
	private Button noButton;
	private Button  ok;

	private TextArea textArea;
	private Label label;

	private RespChild child = null;
	private String user = "";
	private String pwd = "";
	private String regurl = "";
	/**
	 * Copy of the typed password taken by _checkPassword. It is still held after the field is
	 * cleared before deleteItem is called.
	 */
	private String password = "";
	private  boolean isXCA;
	private  boolean isXUA;
	private  boolean isWSDL;
	private  boolean isSOAP12;
	private  boolean isOdd;

	public DeletePopup() {
		setText("Delete");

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
		// Row 0 holds the password label and field; row 1 holds Yes, No and Close.
		grid.resize(2, 3);

		ok = new Button("OK");
		grid.setWidget(1, 0, ok);
		ok.setWidth("50px");
		grid.getCellFormatter().setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_CENTER);
		ok.setText("Yes");
		ok.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// With an empty field nothing happens and both buttons stay enabled.
				if (!_checkPassword()) {
					return;
				}
				getOk().setEnabled(false);
				getNoButton().setEnabled(false);

				// The field can be cleared before the call because its text already sits in
				// password.
				getPasswordTextBox().setText("");

				new XDSQueryHandl(null).deleteItem(isOdd, user, pwd, isXUA, isWSDL, isSOAP12, regurl, child, password, getTextArea());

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

		Label passwordLabel = new Label("Password");
		grid.setWidget(0, 0, passwordLabel);
		grid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);

		passwordTextBox = new PasswordTextBox();
		grid.setWidget(0, 1, passwordTextBox);
		passwordTextBox.setWidth("100%");

	}

	// The entered password goes with the request; the server compares it with its setting
	private boolean _checkPassword() {
		// Accepts any text of one or more characters, including spaces only.
		password = getPasswordTextBox().getText();
		return password.length() > 0;
	}

	/**
	 * Resets the buttons and fields on every call; a null item returns without showing the dialog.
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
		// Maps the type code, ignoring case, to a word for the title. For example, folder gives
		// Delete one Folder !, and any other code returns without showing the dialog.
		if ("DOC".equalsIgnoreCase(child.type)) {
			txt ="Document";
		} else if ("FOLDER".equalsIgnoreCase(child.type)) {
			txt = "Folder";
		} else if ("SUB".equalsIgnoreCase(child.type)) {
			txt = "SubmissionSet";
		} else if ("PAT".equalsIgnoreCase(child.type)) {
			txt = "Patient";
		} else {
			return;
		}

		setText("Delete one " + txt + " !");
		getLabel().setText(child.label);
		show();
		// A fixed size of 390 by 330 pixels is applied after show.
		setSize("390px", "330px");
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

	protected PasswordTextBox getPasswordTextBox() {
		return passwordTextBox;
	}
}
