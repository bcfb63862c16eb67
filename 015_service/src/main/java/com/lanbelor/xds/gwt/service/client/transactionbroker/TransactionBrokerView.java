/*
 * Fills its parent with an embedded frame and, when first asked, points it at a transaction broker
 * page two directories above the GWT module's base URL.
 */
package com.lanbelor.xds.gwt.service.client.transactionbroker;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Frame;

public class TransactionBrokerView extends Composite {
	private AbsolutePanel absolutePanel = new AbsolutePanel();
	private Frame frame;
	
	
	public TransactionBrokerView() {
		
        initWidget(absolutePanel);
        absolutePanel.setSize("100%", "100%");
        
        frame = new Frame();
        absolutePanel.add(frame);
        frame.setSize("100%", "100%");

	}
	
	public void setTBURL(){
		
		String frameurl = frame.getUrl();
		// Any URL longer than five characters counts as already loaded, so repeated calls do not
		// reload the page; a null or empty URL falls through.
		if (frameurl!=null && frameurl.length() > 5){
			// url already set
			return;
		}
		
		String url = GWT.getModuleBaseURL();
		// Resolved against the module base, so a base path "/a/b/" leads to
		// "/TransactionBroker/index.htm".
		url = url.concat("../../TransactionBroker/index.htm");
		frame.setUrl(url);
	}

}
