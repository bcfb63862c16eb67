/*
 * Read-only form panel showing one datasource's settings: name, connection URL, driver class and
 * user name. The constructor builds four empty 300-pixel fields, and setData fills all four at
 * once. setData can be called again to show another datasource.
 */
package com.lanbelor.xds.gwt.service.client.dbview;

import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.form.FormPanel;
import com.gwtext.client.widgets.form.TextField;

public class MyFormPanel extends Panel {
	
	private TextField jndiname;
	private TextField connurl;
	private TextField drvcls;
	private TextField user;

	public MyFormPanel(String title) {
		super(title);
		
		setBaseCls("background-spirit");
		setBorder(false);
		setPaddings(15);
		
		FormPanel formPanel = new FormPanel();
		formPanel.setFrame(true);				
		formPanel.setTitle(title);
		formPanel.setWidth(410);
		formPanel.setLabelWidth(90);// label settings here cascade unless
											// overridden
		jndiname = new TextField("jndi-name", "jndi-name", 300);
		jndiname.setReadOnly(true);
		formPanel.add(jndiname);
		connurl = new TextField("connection-url", "connection-url", 300);
		connurl.setReadOnly(true);
		formPanel.add(connurl);
		drvcls = new TextField("driver-class", "driver-class", 300);
		drvcls.setReadOnly(true);
		formPanel.add(drvcls);
		user = new TextField("user-name", "user-name", 300);
		user.setReadOnly(true);
		formPanel.add(user);
		
		add(formPanel);
	}
	
	/**
	 * Each argument goes into its own field, so the order of these assignments does not matter.
	 */
	public void setData(String jndinameS, String connurlS, String driverclsS, String userS) {
		user.setValue(userS);
		jndiname.setValue(jndinameS);
		connurl.setValue(connurlS);
		drvcls.setValue(driverclsS);
	}
}
