/*
 * Dialog that asks for a password and sends a drop or create request for one URL to the server
 * through ConfigRPC, writing progress and the reply into a text area. A caller sets the target
 * with showIt, which also shows the dialog. Each Drop or Create click then reads and clears the
 * password box and, if the box was not empty, calls _doDropCreate with "dropdb" or "createdb". The
 * URL and the last entered password are kept in fields that these steps share.
 */
package com.lanbelor.xds.gwt.service.client.config;

import com.google.gwt.core.client.GWT;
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
import com.lanbelor.xds.gwt.service.client.config.rpc.ConfigRPC;

public class DropCreatePopup extends DialogBox{
	private TextArea textArea;
	private PasswordTextBox passwordTextBox;
	private Button createB;
	private Button dropB;
	/**
	 * Target URL set by showIt and sent with every drop or create request.
	 */
	private String dropCreateURL = "";
	/**
	 * Copy of the password taken by _checkPassword; it outlives the cleared box so that
	 * _doDropCreate can send it.
	 */
	private String password = "";
	
	
	/*
	 * XDS status Drop/Create popup panel 
	 */
	public DropCreatePopup(){
	    setText("Drop/Create");
	    
	    AbsolutePanel abs = new AbsolutePanel();
	
	    setWidget(abs);
	    abs.setSize("100%", "330px");
	    abs.setStyleName("mainPanel1");
	    
	    textArea = new TextArea();
	    abs.add(textArea);
	    textArea.setSize("100%", "200px");
    
	    Grid grid = new Grid();
	    abs.add(grid);
	    grid.setSize("100%", "76px");
    
	    // Row 0 holds the password label and box, and row 1 holds the Drop, Create and Close
	    // buttons; cell (0,2) stays empty.
	    grid.resize(2, 3); // rows and columns
	    
	    dropB = new Button("OK");
	    grid.setWidget(1, 0, dropB);
	    dropB.setWidth("50px");
	    grid.getCellFormatter().setHorizontalAlignment(1,0, HasHorizontalAlignment.ALIGN_CENTER);
	    dropB.setText("Drop");
	    dropB.addClickHandler(new ClickHandler() {
	    	public void onClick(ClickEvent event) {
	    		// An empty password stops the click before any request is made.
	    		if( !_checkPassword() )
	    			return;
	    		_doDropCreate( "dropdb");
	    	}
	    });
	    
	    createB = new Button();
	    grid.setWidget(1, 1, createB);
	    grid.getCellFormatter().setHorizontalAlignment(1,1, HasHorizontalAlignment.ALIGN_CENTER);
	    createB.setWidth("50px");
	    createB.setText("Create");
	    createB.addClickHandler(new ClickHandler() {
	    	public void onClick(ClickEvent event) {
	    		if( !_checkPassword() )
	    			return;
	    		_doDropCreate( "createdb");
	    	}
	    });

	    Button cancelButton = new Button();
	    grid.setWidget(1, 2, cancelButton );
	    grid.getCellFormatter().setHorizontalAlignment(1,2, HasHorizontalAlignment.ALIGN_CENTER);
	    cancelButton.setWidth("50px");
	    cancelButton.setText("Close");
	    cancelButton.addClickHandler(new ClickHandler() {
	    	public void onClick(ClickEvent event) {
	    		hide();
	    	}
	    });
	    
	    Label passwordLabel = new Label("Password");
	    grid.setWidget(0, 0, passwordLabel);
	    grid.getCellFormatter().setHorizontalAlignment(0,0, HasHorizontalAlignment.ALIGN_CENTER);
	    
	    passwordTextBox = new PasswordTextBox();
	    grid.setWidget(0, 1, passwordTextBox);
	    passwordTextBox.setWidth("100%");
	}
	// The entered password goes with the request; the server compares it with its setting
	private boolean _checkPassword(){
		password = getPasswordTextBox().getText();
		
		// Clearing the box means each request needs the password typed again; the value survives
		// only in the password field.
		getPasswordTextBox().setText( "" );

		// Only emptiness is checked: "a" passes, while "" fails and leaves password empty.
		return password.length() > 0;
	}
	
    public void showIt( String url ){
    	dropCreateURL = url;
    	// Clears any password left from an earlier opening and replaces the old log with the new
    	// URL.
    	getPasswordTextBox().setText( "" );
    	getTextArea().setText( "Selected url:" + dropCreateURL );

    	
    	show();
    	setSize("390px", "330px");
    }
	
	private void _doDropCreate( String dbid ){
		String tmp = getTextArea().getText();
		// Appends a line such as "DROPDB Please wait !" under the existing text; the reply is
		// appended below it when the call returns.
		getTextArea().setText(tmp + "\n" + dbid.toUpperCase() + " Please wait !" );
		ConfigRPC.Util.getInstance().doDropCreate( dropCreateURL, dbid, password, new AsyncCallback() {
			public void onFailure(Throwable caught) {
				GWT.log( caught.getMessage(), caught );
				appendText( caught.toString() );
			}
			
			public void onSuccess(Object result) {
				// The server reply is cast to String; any other type would throw a
				// ClassCastException here.
				String txt = (String)result;
				appendText( txt );
			}
			
			private void appendText( String txt ){
				String tmp = getTextArea().getText();
				getTextArea().setText(tmp + "\n" + txt );			
			}
		});
		
	}
	protected Button getDropButton(){
	    return dropB;
	}
	protected Button getCreateButton(){
	    return createB;
	}

	protected PasswordTextBox getPasswordTextBox(){
	    return passwordTextBox;
	}

	protected TextArea getTextArea(){
	    return textArea;
	}

}
