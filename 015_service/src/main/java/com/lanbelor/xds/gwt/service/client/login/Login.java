/*
 * Shows a centred login form and checks the entered credentials through the LoginRPC service. The
 * constructor lays out an AbsolutePanel holding a VerticalPanel holding a 3x2 Grid: user and
 * password rows, then Cancel and Login buttons. Pressing Login or Enter in the password box runs
 * _doit, which sends both fields asynchronously; an empty string reply counts as success and
 * notifies the one registered LoginListener, while any other reply is logged through MyLogger.
 * Cancel only clears both fields.
 */
package com.lanbelor.xds.gwt.service.client.login;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;
import com.lanbelor.xds.gwt.service.client.login.rpc.LoginRPC;

public class Login extends Composite {
	private PasswordTextBox passwordTextBox;
	private TextBox userTextBox;

	/**
	 * initWidget must run before the Composite is used, so the AbsolutePanel becomes this widget's
	 * root before the other children are added.
	 */
	public Login() {
		
		AbsolutePanel absolutePanel = new AbsolutePanel();
		initWidget(absolutePanel);
		absolutePanel.setSize("100%", "100%");
		absolutePanel.setStyleName("background-spirit");
		setSize("100%", "100%");
		
		VerticalPanel verticalPanel = new VerticalPanel();
		absolutePanel.add(verticalPanel);
		verticalPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		verticalPanel.setSize("100%", "100%");
		
		Grid grid = new Grid();
		verticalPanel.add(grid);
		grid.setStyleName("mainPanel2");
		verticalPanel.setCellVerticalAlignment(grid, HasVerticalAlignment.ALIGN_MIDDLE);
		verticalPanel.setCellHorizontalAlignment(grid, HasHorizontalAlignment.ALIGN_CENTER);
		// Three rows by two columns: row 0 holds the user label and box, row 1 the password, row 2
		// the Cancel and Login buttons.
		grid.resize(3, 2);
		
		Label userLabel = new Label("User");
		grid.setWidget(0, 0, userLabel);
		
		Label passwordLabel = new Label("Password");
		grid.setWidget(1, 0, passwordLabel);
		
		userTextBox = new TextBox();
		grid.setWidget(0, 1, userTextBox);
		userTextBox.setFocus(true);
		userTextBox.setWidth("100px");
		
		passwordTextBox = new PasswordTextBox();
		grid.setWidget(1, 1, passwordTextBox);
		passwordTextBox.addKeyUpHandler(new KeyUpHandler(){

			// Key code 13 is Enter, so typing a password and pressing Enter behaves like clicking
			// Login.
			public void onKeyUp(KeyUpEvent event) {
				// Enter in the password field submits the login
				if(event.getNativeKeyCode() == 13){
					_doit();
				}
				
			}
			
		});
		passwordTextBox.setWidth("100px");
		
		Button cancelButton = new Button();
		grid.setWidget(2, 0, cancelButton);
		grid.getCellFormatter().setHorizontalAlignment(2, 0, HasHorizontalAlignment.ALIGN_CENTER);
		// Cancel only empties both boxes; it makes no server call and does not notify the
		// listener.
		cancelButton.addClickHandler(new ClickHandler(){

			public void onClick(ClickEvent event) {
				getPasswordTextBox().setText("");
				getUserTextBox().setText("");
				
			}
			
		});
		cancelButton.setText("Cancel");
		
		Button loginButton = new Button();
		grid.setWidget(2, 1, loginButton);
		grid.getCellFormatter().setHorizontalAlignment(2, 1, HasHorizontalAlignment.ALIGN_CENTER);
		loginButton.addClickHandler(new ClickHandler(){

			public void onClick(ClickEvent event) {
				_doit();
				
			}
			
		});
		loginButton.setText("Login");

	}
	
	protected TextBox getUserTextBox(){
		return userTextBox;
	}
	
	protected PasswordTextBox getPasswordTextBox(){
		return passwordTextBox;
	}
	
	/**
	 * A single slot: calling addListener again replaces the earlier listener rather than adding a
	 * second one.
	 */
	private LoginListener listener = null;
	public void addListener(LoginListener listener){
		this.listener = listener;
	}
	/**
	 * Reads the two boxes at call time and sends them as plain strings; the reply comes back later
	 * through the callback, so nothing after this call can depend on the result.
	 */
	private void _doit(){
		
		String user = getUserTextBox().getText();
		String ele = getPasswordTextBox().getText();
		
		LoginRPC.Util.getInstance().getLogin(user,ele, 
				new AsyncCallback(){

					// A transport or server failure is only written to the log panel, with no
					// alert and no listener call.
					public void onFailure(Throwable caught) {
						MyLogger.log("login error :"+caught.getLocalizedMessage()+":");
					}

					// Only an empty string counts as success. A null result fails the instanceof
					// test and falls to the last branch, so it is logged as a login error and
					// never reaches the listener. Any non-empty string is logged, alerted and sent
					// to GWT.log.
					public void onSuccess(Object result) {
						if(result instanceof String){
							String error = (String)result;
							if(error == null || error.length() == 0){
								if(listener != null){
									listener.onSuccess();
								}
								
							}
							else {
								MyLogger.log("Error:"+error+":");
								Window.alert("Login Error:"+result);
								GWT.log("Login Error:"+result,null);
							}
						}
						else {
							MyLogger.log("login error:"+result+":");
						}
						
					}
					
				});
	}

}
