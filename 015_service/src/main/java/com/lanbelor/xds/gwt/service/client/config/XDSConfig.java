/*
 * Panel for viewing and managing XDS status pages by URL. The URL text box holds the current URL.
 * The list box (filled with URLs from the server), the Enter key in the text box and the refresh
 * button all work through it, and refresh loads that URL into an embedded frame. The reLoad Config
 * button asks the server to reload configuration for that URL and refreshes on success.
 * Drop/Create opens a single shared DropCreatePopup aimed at the same URL.
 */
package com.lanbelor.xds.gwt.service.client.config;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.xds.gwt.service.client.config.rpc.ConfigRPC;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

public class XDSConfig extends Composite {
    private AbsolutePanel absolutePanel;
    private TextBox urlTextBox;
    private ListBox urllistBox;
    private Frame frame;

    /**
     * Created once in the constructor and reused for every Drop/Create click; showIt resets its
     * password and text on each opening.
     */
    private DropCreatePopup dropCreatePopup = null;

    public XDSConfig() {
        absolutePanel = new AbsolutePanel();
        initWidget( absolutePanel );
        
        PushButton refreshButton = new PushButton(new Image("img/icons/refresh.jpg"));
        absolutePanel.add(refreshButton);
        refreshButton.addClickHandler(new ClickHandler() {
        	public void onClick(ClickEvent event) {
        		refresh();
        	}
        });
        refreshButton.setWidth("30px");
        refreshButton.setTitle("Refresh");
        
        	    
	    urlTextBox = new TextBox();
	    absolutePanel.add(urlTextBox, 41, 0);
	    urlTextBox.setWidth("313px");
	    // Shown only until the server list arrives; its first entry then replaces this text.
	    urlTextBox.setText("http://xds-test.example:8081/SpiritXDSRegistry/Reg1/status");
	    urlTextBox.addKeyUpHandler(new KeyUpHandler() {
	    	public void onKeyUp(KeyUpEvent event) {
	    	    int code = event.getNativeKeyCode(); 
	    	    // Only Enter triggers a reload, so ordinary typing does not reload the frame on
	    	    // every key.
	    	    if ( code == KeyCodes.KEY_ENTER )
	            	refresh();
	    	}
	    });
	    
	    urllistBox = new ListBox();
	    absolutePanel.add(urllistBox);
	    urllistBox.setWidth("313px");
	    urllistBox.addChangeHandler(new ChangeHandler() {
	    	public void onChange(ChangeEvent event) {
	    		int index = getListBox().getSelectedIndex();
	    		// An index of -1 means nothing is selected.
	    		if( index < 0 )
	    			return;
	    		String url = getListBox().getItemText( index );
	    		urlTextBox.setText( url );
	    		refresh();
	    	}
	    });
	    
	    Button initButton = new Button();
	    absolutePanel.add(initButton);
	    initButton.addClickHandler(new ClickHandler() {
	    	public void onClick(ClickEvent event) {
	    		String url = _getSelectedURL();
	    		if( url == null )
	    			return;
	    		
	    		_reloadCfg( url );
	    	}
	    });
	    initButton.setText("reLoad Config");
	    
	    Button dropcreateButton = new Button();
	    absolutePanel.add(dropcreateButton);
	    dropcreateButton.addClickHandler(new ClickHandler() {
	    	public void onClick(ClickEvent event) {
	    		String url = _getSelectedURL();
	    		if( url == null )
	    			return;
	    		
	        	int y = getAbsolutePanel().getOffsetHeight();
	        	int x = getAbsolutePanel().getOffsetWidth();
	        	// Places the popup one third across and halfway down the panel, for example at
	        	// (200, 150) for a 600x300 panel.
	        	dropCreatePopup.setPopupPosition( x/3, y/2 );
	        	dropCreatePopup.showIt( url );
	    	}
	    });
	    dropcreateButton.setText("Drop/Create");
	    
	    // Runs before dropCreatePopup is built; the popup is used only inside the click handler,
	    // which cannot run until this constructor has finished.
	    initListBox();

        dropCreatePopup = new DropCreatePopup(  ); 
	    
	    frame = new Frame();
	    absolutePanel.add(frame);
	    frame.setSize("100%", "90%");
	    
    }
    
    public void _reloadCfg(String url ){
		String reinitUrl = url;

		// Asynchronous: the frame refreshes only after the server reports success.
		ConfigRPC.Util.getInstance().reloadConfig( reinitUrl, new AsyncCallback() {
			public void onFailure(Throwable caught) {
				GWT.log( caught.getMessage(), caught );
				MyLogger.logError( caught.getMessage() );
			}

			public void onSuccess(Object result) {
				// The success text is passed to MyLogger.logError, and then the frame reloads the
				// current URL.
				MyLogger.logError( (String)result );
				refresh();
			}

		});	
    }

    public void initListBox(){
    	// Clearing first keeps repeated calls from duplicating entries; the new items arrive later
    	// in onSuccess.
    	urllistBox.clear();

    	ConfigRPC.Util.getInstance().getXDSConfig( new AsyncCallback() {
			public void onFailure(Throwable caught) {
				GWT.log( caught.getMessage(), caught );
				MyLogger.logError( caught.getMessage() );
			}

			public void onSuccess(Object result) {
				String[] url = (String[])result;
				// A null array adds nothing; the first URL also becomes the current one,
				// overwriting the text box.
				for( int i = 0; url != null && i < url.length; i++ ){
					getListBox().addItem( url[i] );
					if( i == 0 )
						urlTextBox.setText( url[i] );
				}
			}

    	}); 	
    }
    private String _getSelectedURL(){
    	return urlTextBox.getText();
    }
	/**
	 * Shows whatever URL is in the text box in the frame; no validation is done beyond the null
	 * check.
	 */
	public void refresh(){
		String url = _getSelectedURL();
		if( url == null )
			return;
		frame.setUrl(url);
		
	}
	
	protected ListBox getListBox(){
	    return urllistBox;
	}

	protected AbsolutePanel getAbsolutePanel(){
	    return absolutePanel;
	}

}
