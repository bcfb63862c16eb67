/*
 * Builds a GWT debugging screen for browsing logged messages under a directory, in three linked
 * trees: date, then IP, then message file. The top area has a refresh button with a directory box,
 * and a tab panel. The tabs are the trace trees plus two grids of error records and last-success
 * records that come back over RPC. Below them is a toolbar for saving, resending and mailing the
 * selected message. A split pane of four text areas fills the rest. Picking a date, IP or file, or
 * a grid row, fills the next level through the private _select methods. The toolbar handlers and
 * the file-tree handler read the selected item of the date, IP and file trees, so they expect an
 * item to be selected in each.
 */
package com.lanbelor.xds.gwt.service.client.debug;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalSplitPanel;
import com.gwtext.client.data.DateFieldDef;
import com.gwtext.client.data.FieldDef;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.RecordDef;
import com.gwtext.client.data.Store;
import com.gwtext.client.data.StringFieldDef;
import com.gwtext.client.data.XmlReader;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.gwtext.client.widgets.grid.CellMetadata;
import com.gwtext.client.widgets.grid.ColumnConfig;
import com.gwtext.client.widgets.grid.ColumnModel;
import com.gwtext.client.widgets.grid.GridPanel;
import com.gwtext.client.widgets.grid.Renderer;
import com.gwtext.client.widgets.grid.RowSelectionModel;
import com.gwtext.client.widgets.grid.event.RowSelectionListenerAdapter;
import com.gwtext.client.widgets.layout.ColumnLayout;
import com.gwtext.client.widgets.layout.ColumnLayoutData;
import com.lanbelor.xds.gwt.service.client.debug.rpc.Filerpc;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

import java.util.Date;

/**
 * Composite whose widgets are created once in the constructor and kept in fields, so that the
 * anonymous handlers and the private methods can reach them through the getters.
 */
public class XDSDebug extends Composite {
    private ListBox urlListBox;
    private TextBox urlTextBox;
    private TextBox mailTextBox;
    private TextBox dirTextBox;
    private Tree filetree;
    private Tree datetree;
    private Tree iptree;
    private TextArea respTextArea;
    private TextArea requestTextArea;
    private TextArea exceptionTextArea;
    private TextArea mimeTextArea;
    /**
     * Backs the Error grid; it starts with zero rows and is emptied and reloaded on each refresh.
     */
    private Store errorStore = null; 
    /**
     * Backs the Last Success Messages grid; it is handled exactly like errorStore but filled from
     * the other RPC call.
     */
    private Store lastMessageStore = null; 	
	
    public XDSDebug() {	
		

		AbsolutePanel absolutePanel = new AbsolutePanel();	
		absolutePanel.setSize("100%", "100%");
		
		// initWidget runs before any size is set, because a Composite has no element of its own
		// until it wraps a widget, and this.setSize on the next line depends on that.
		initWidget(absolutePanel);
		this.setSize("100%", "100%");		
		
		
		final AbsolutePanel topPanel = new AbsolutePanel();			
		absolutePanel.add(topPanel);
		topPanel.setSize("100%", "225px");	
		
		final TabPanel tabPanel = new TabPanel();			
		tabPanel.setResizeTabs(true);
		tabPanel.setWidth("100%");
		tabPanel.setHeight("140px");
			
		final Grid refreshGrid = new Grid();
		topPanel.add(refreshGrid);
		refreshGrid.setSize("100%", "30px");
		// One row of four cells: the refresh button goes in cell 2 and the directory box in cell
		// 3, while cells 0 and 1 stay empty as left spacing.
		refreshGrid.resize(1, 4);
		
		final PushButton refreshButton = new PushButton(new Image("img/icons/refresh.jpg"));
		refreshGrid.setWidget(0, 2, refreshButton);
		refreshGrid.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT);
		refreshButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event){                                              
				// The directory is read when the button is clicked, so a path typed into the box
				// applies to the next refresh.
				_refresh(getDirTextBox().getText());
			}
		});
		refreshButton.setWidth("30px");
		refreshButton.setTitle("Refresh Log");
		
		dirTextBox = new TextBox();
		refreshGrid.setWidget(0, 3, dirTextBox);
		
		dirTextBox.setWidth("400px");	
		
				
		
		// default log directory, replaced by the server's base dir when known
		dirTextBox.setText("D:\\jboss\\jboss-4.0.5.GA\\bin\\XDS");
		// Receives the directory text box itself rather than a value, so the box is the target for
		// whatever base directory it supplies.
		new InitHandl().getBaseDir(dirTextBox);
			
			
		Panel panel = new Panel("Trace");
		panel.setSize("100%", "100%");
		panel.setBorder(false);
		panel.setLayout(new ColumnLayout());
		
		Panel dateP = new Panel("Date");
		dateP.setBorder(true);		
		dateP.setHeader(true);
		
		Panel ipP = new Panel("IP");
		ipP.setBorder(true);		
		ipP.setHeader(true);
		
		Panel messageP = new Panel("Message");
		messageP.setBorder(true);
		messageP.setHeader(true);
		
		// The column fractions 0.2, 0.2 and 0.6 add up to the full width, so the message list gets
		// three times the width of each other tree.
		panel.add(dateP, new ColumnLayoutData(.2));
		panel.add(ipP, new ColumnLayoutData(.2));
		panel.add(messageP, new ColumnLayoutData(.6));	
		
		tabPanel.add(panel);
		
		final ScrollPanel dateScrollPanel = new ScrollPanel();
		dateP.add(dateScrollPanel);
		dateScrollPanel.setSize("100%", "90px");
		
		 datetree = new Tree();
		dateScrollPanel.setWidget(datetree);
		datetree.setSize("100%", "100%");
		
		// Date items carry their date string as the user object. Passing null as the IP means no
		// IP is given for preselection when the user picks a date by hand.
		datetree.addSelectionHandler(new SelectionHandler<TreeItem>() {
			public void onSelection(SelectionEvent<TreeItem> event) {	
				_selectDateTreeItem((String)event.getSelectedItem().getUserObject(), null);		        
		      }
		});

		final ScrollPanel ipScrollPanel = new ScrollPanel();
		ipP.add(ipScrollPanel);
		ipScrollPanel.setSize("100%", "90px");
		
		iptree = new Tree();
		ipScrollPanel.setWidget(iptree);
		iptree.setSize("100%", "100%");
		
		// An IP is identified by the item's text, not its user object. The date comes from the
		// date tree's current selection, which the IP tree's contents were loaded for.
		iptree.addSelectionHandler(new SelectionHandler<TreeItem>() {
			public void onSelection(SelectionEvent<TreeItem> event) {	
				_selectIPTreeItem((String)getDateTree().getSelectedItem().getUserObject(), event.getSelectedItem().getText(), null);					
		      }
		});
		
		final ScrollPanel fileScrollPanel = new ScrollPanel();
		messageP.add(fileScrollPanel);
		fileScrollPanel.setSize("100%", "90px");
		
		filetree = new Tree();
		fileScrollPanel.setWidget(filetree);
		filetree.setSize("100%", "100%");
		
		// Needs a selected item in all three trees. The date and file are taken from user objects,
		// and the IP from item text.
		filetree.addSelectionHandler(new SelectionHandler<TreeItem>() {
			public void onSelection(SelectionEvent<TreeItem> event) {	
				_selectFileTreeItem((String)getDateTree().getSelectedItem().getUserObject(), getIPTree().getSelectedItem().getText(), (String)getFileTree().getSelectedItem().getUserObject());				
		      }
		});
		
		topPanel.add(tabPanel);

		
		  // Each record field matches a child element of a record in the RPC XML. timestamp is
		  // parsed with an Ext date format, year-month-day-hour-minute-second with no separators,
		  // into a Date for the renderer below.
		  RecordDef recordDef = new RecordDef(
		  		new FieldDef[] {
		  				new DateFieldDef("timestamp", "Ymdhis"),
						new StringFieldDef("date"),
				  new StringFieldDef("dir"),
				  new StringFieldDef("node"),
				  new StringFieldDef("id"),
		          new StringFieldDef("actor"),
		          new StringFieldDef("url"),
		          new StringFieldDef("source"),
		          new StringFieldDef("message") ,
		          new StringFieldDef("action")
		  });

		  // Each <error> element becomes one record. The success grid's reader also uses this
		  // element name, so both RPC results share one XML shape.
		  XmlReader reader = new XmlReader("error", recordDef);


		  // An empty catalog gives the grid a store with zero rows until the first refresh
		  // replaces it.
		  StringBuffer xml  = new StringBuffer();
		  xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		  xml.append("<catalog> ");

		  xml.append("</catalog> ");

		  errorStore = new Store(reader);
		  errorStore.loadXmlData(xml.toString(), true);
		  
		 
	       GridPanel grid_error = new GridPanel();
	      
	       grid_error.setStore(errorStore);
	       grid_error.setTitle("Error");
	       grid_error.setSize("100%", "100%");


	    
	       // The date, dir, node and id columns are hidden. They only carry the values the
	       // row-selection listener needs to navigate the trees.
	       ColumnConfig columnConfig_1 = new ColumnConfig("date", "date", 70, true);
	       columnConfig_1.setHidden(true);
	       ColumnConfig columnConfig_2 = new ColumnConfig("dir", "dir", 70, true);
	       columnConfig_2.setHidden(true);
	       ColumnConfig columnConfig_3 = new ColumnConfig("node", "node", 70, true);
	       columnConfig_3.setHidden(true);
	       ColumnConfig columnConfig_4 = new ColumnConfig("id", "id", 100, true);
	       columnConfig_4.setHidden(true);
	         // The renderer casts each cell value to Date, which holds because the timestamp field
	         // is declared as a DateFieldDef, and shows it as, for example, 2-digit month and day
	         // with 24-hour time.
	         ColumnConfig columnConfig = new ColumnConfig("timestamp", "timestamp", 250, true, new Renderer(){
				public String render(Object value, CellMetadata cellMetadata,
						Record record, int rowIndex, int colNum, Store store) {

					DateTimeFormat fmt = DateTimeFormat.getFormat("yyyy.MM.dd HH:mm:ss"); 	    		    		
					return fmt.format((Date) value);
				}
	         });
	         ColumnConfig columnConfig_5 = new ColumnConfig("Actor", "actor", 150, true);
	         ColumnConfig columnConfig_6 = new ColumnConfig("Url", "url", 150, true);
	         ColumnConfig columnConfig_7 = new ColumnConfig("Source", "source", 100, true);
	         // The message and action configs are given explicit ids; setAutoExpandColumn refers
	         // to the "action" id so that column stretches over spare width.
	         ColumnConfig columnConfig_10 = new ColumnConfig("Message", "message", 50, true, null, "message");
	         ColumnConfig columnConfig_11 = new ColumnConfig("Action", "action", 200, true, null, "action");
	        ColumnModel columnModel = new ColumnModel(new ColumnConfig[] {
	         		
	              columnConfig,
	        	   columnConfig_1,
	              columnConfig_2,
	              columnConfig_3,
	              columnConfig_4,
	              columnConfig_5,
	              columnConfig_6,
	              columnConfig_7,
	              columnConfig_10,
	              columnConfig_11	
	              
	              });
	        columnModel.setDefaultSortable(true);
	  
	        grid_error.setColumnModel(columnModel);
	        grid_error.setAutoExpandColumn("action");
	 
		  // Selecting a row drives the same chain as clicking through the trees, but uses the
		  // hidden record values instead of the trees' selections.
		  RowSelectionModel sm = grid_error.getSelectionModel();
		  sm.addListener(new RowSelectionListenerAdapter(){
			  public void onRowSelect(RowSelectionModel sm, int rowIndex, Record rec) {
				   
				String date = rec.getAsString("date");
				rec.getAsString("dir");
				String node = rec.getAsString("node");
				String id = rec.getAsString("id");
				
					// The order matters. The date step selects the date item and rebuilds the IP
					// tree. The IP step then rebuilds the file tree, and the file step loads the
					// text areas. For a row with date d, node n and id i, the IP tree is built for
					// d with n passed along, the file tree for n and d with i, and the text areas
					// for d, n and i.
					_selectDateTreeItem(date, node);
				_selectIPTreeItem(date, node, id);					
				_selectFileTreeItem(date, node, id);					
													
		          }
		  });
	        tabPanel.add(grid_error);

		  RecordDef recordDef2 = new RecordDef(
		  		new FieldDef[] {
		  				new DateFieldDef("timestamp", "Ymdhis"),
						new StringFieldDef("date"),
				  new StringFieldDef("dir"),
				  new StringFieldDef("node"),
				  new StringFieldDef("id"),
		          new StringFieldDef("actor"),
		          new StringFieldDef("url"),
		          new StringFieldDef("source"),
		          new StringFieldDef("message") ,
		          new StringFieldDef("action")
		  });

		  XmlReader reader2 = new XmlReader("error", recordDef2);


		   xml = new StringBuffer();
		  xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		  xml.append("<catalog> ");

		  xml.append("</catalog> ");
		  lastMessageStore = new Store(reader2);
		  lastMessageStore.loadXmlData(xml.toString(), true);
		  
		 
	       GridPanel grid_lastMessage = new GridPanel();
	      
	       grid_lastMessage.setStore(lastMessageStore);
	       grid_lastMessage.setTitle("Last Success Messages");
	       grid_lastMessage.setSize("100%", "100%");


	       // The same local variables are reassigned to new config objects, so the first column
	       // model keeps its own instances.
	       columnConfig = new ColumnConfig("timestamp", "timestamp", 250, true, new Renderer(){
				public String render(Object value, CellMetadata cellMetadata,
						Record record, int rowIndex, int colNum, Store store) {

					DateTimeFormat fmt = DateTimeFormat.getFormat("yyyy.MM.dd HH:mm:ss"); 	    		    		
					return fmt.format((Date) value);
				}
	         });
	         columnConfig_1 = new ColumnConfig("date", "date", 100, true);
	       columnConfig_1.setHidden(true);
	        columnConfig_2 = new ColumnConfig("dir", "dir", 100, true);
	       columnConfig_2.setHidden(true);
	        columnConfig_3 = new ColumnConfig("node", "node", 100, true);
	       columnConfig_3.setHidden(true);
	        columnConfig_4 = new ColumnConfig("id", "id", 100, true);
	       columnConfig_4.setHidden(true);
	        columnConfig_5 = new ColumnConfig("Actor", "actor", 150, true);
	        columnConfig_6 = new ColumnConfig("Url", "url", 150, true);
	        columnConfig_7 = new ColumnConfig("Source", "source", 100, true);
	        columnConfig_10 = new ColumnConfig("Message", "message", 50, true, null, "message");
	        columnConfig_11 = new ColumnConfig("Action", "action", 200, true, null, "action");

	        ColumnModel columnModel2= new ColumnModel(new ColumnConfig[] {
	         		
	              columnConfig,
	        	   columnConfig_1,
	              columnConfig_2,
	              columnConfig_3,
	              columnConfig_4,
	              columnConfig_5,
	              columnConfig_6,
	              columnConfig_7,
	              columnConfig_10,
	              columnConfig_11
	              });
	        columnModel2.setDefaultSortable(true);
	  
	        grid_lastMessage.setColumnModel(columnModel2);
	        grid_lastMessage.setAutoExpandColumn("action");
	 
		  // Same row-selection logic as the error grid, applied to success records.
		  RowSelectionModel sm2 = grid_lastMessage.getSelectionModel();
		  sm2.addListener(new RowSelectionListenerAdapter(){
			  public void onRowSelect(RowSelectionModel sm, int rowIndex, Record rec) {
				   
				String date = rec.getAsString("date");
				rec.getAsString("dir");
				String node = rec.getAsString("node");
				String id = rec.getAsString("id");
				
					_selectDateTreeItem(date, node);
				_selectIPTreeItem(date, node, id);					
				_selectFileTreeItem(date, node, id);					
													
		          }
		  });
	        tabPanel.add(grid_lastMessage);

			
			final Grid grid = new Grid();
			topPanel.add(grid);
			grid.setSize("100%", "40px");
			// Seven cells: 0 save request, 1 save MIME header, 2 resend, 3 URL box, 4 URL list, 5
			// mail button, 6 mail address box.
			grid.resize(1, 7);
						
			final PushButton requestLabel = new PushButton(new Image("img/icons/saveReu.jpg"));
			grid.setWidget(0, 0, requestLabel);
			grid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
			requestLabel.setWidth("30px");
			requestLabel.setTitle("Save Request");
			requestLabel.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event){                                              
					TxtHandl handl = new TxtHandl();			
					// Passes the request text area together with the directory and the three tree
					// selections that identify which logged message it belongs to.
					handl.saveRequestText(getRequestTextArea(), getDirTextBox().getText(), (String)getDateTree().getSelectedItem().getUserObject(), getIPTree().getSelectedItem().getText(), (String)getFileTree().getSelectedItem().getUserObject());					
					
				}
			});
			
			
			final PushButton requestheaderLabel = new PushButton(new Image("img/icons/saveMime.jpg"));
			grid.setWidget(0, 1, requestheaderLabel);
			grid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_CENTER);
			requestheaderLabel.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event){                                              
					TxtHandl handl = new TxtHandl();			
					// Same as the request save, but with the MIME header text area.
					handl.saveMimeText(getMimeTextArea(), getDirTextBox().getText(), (String)getDateTree().getSelectedItem().getUserObject(), getIPTree().getSelectedItem().getText(), (String)getFileTree().getSelectedItem().getUserObject());					
					
				}
			});
						
				requestheaderLabel.setWidth("30px");
				requestheaderLabel.setTitle("Save MimeHeader");
										
			
			final PushButton mailButton = new PushButton(new Image("img/icons/email.jpg"));
			grid.setWidget(0, 5, mailButton);
			grid.getCellFormatter().setHorizontalAlignment(0, 5, HasHorizontalAlignment.ALIGN_RIGHT);
			grid.getCellFormatter().setHorizontalAlignment(0, 4, HasHorizontalAlignment.ALIGN_CENTER);
			mailButton.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event){                                              
					// Sends the mail address typed in cell 6 along with the location of the
					// selected message.
					new MailHandl().doMail(getMailTextBox().getText(), getDirTextBox().getText(), (String)getDateTree().getSelectedItem().getUserObject(), getIPTree().getSelectedItem().getText(), (String)getFileTree().getSelectedItem().getUserObject());					
				}
			});
			
			mailButton.setWidth("30px");
			mailButton.setTitle("Mail to");
			
		
			mailTextBox = new TextBox();
			grid.setWidget(0, 6, mailTextBox);
			grid.getCellFormatter().setHorizontalAlignment(0, 6, HasHorizontalAlignment.ALIGN_CENTER);
			mailTextBox.setWidth("100%");
			mailTextBox.setText("service@support.example");
						
			
			
			final PushButton resendButton = new PushButton(new Image("img/icons/request.jpg"));
			grid.setWidget(0, 2, resendButton);
			grid.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT);
			resendButton.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event){                                              
					// Resends to whatever URL is in the URL box and passes the response text area
					// as the place for the reply.
					new ResendHandl().resend(getUrlTextBox().getText(), getDirTextBox().getText(), (String)getDateTree().getSelectedItem().getUserObject(), getIPTree().getSelectedItem().getText(), (String)getFileTree().getSelectedItem().getUserObject(), getRespTextArea());
				}
			});
			
			resendButton.setWidth("30px");
			resendButton.setTitle("send Request again");
			
			urlTextBox = new TextBox();
			grid.setWidget(0, 3, urlTextBox);
			grid.getCellFormatter().setHorizontalAlignment(0, 3, HasHorizontalAlignment.ALIGN_CENTER);
			urlTextBox.setWidth("100%");
			urlTextBox.setText("http://localhost:8081/XDS3/C1");
			
			urlListBox = new ListBox();
			grid.setWidget(0, 4, urlListBox);
			urlListBox.setWidth("100%");
			
			// Picking an entry copies its text into the URL box, which is what the resend handler
			// reads; the box can still be edited freely afterwards.
			urlListBox.addChangeHandler(new ChangeHandler() {
			    public void onChange(ChangeEvent event) {
			       int index = getUrlListBox().getSelectedIndex();
			       String val = getUrlListBox().getItemText(index);
			       getUrlTextBox().setText(val);		 		       
			     }
			 });
			
				// Receives both the list box and the URL box, so the list of URLs and possibly the
				// default URL come from that call.
				new InitHandl().getXDSurls(urlListBox, getUrlTextBox());			


		AbsolutePanel bottomPanel = new AbsolutePanel();	
		absolutePanel.add(bottomPanel);
		// The top panel has a fixed 225px height, while this panel takes 70% of the parent's
		// height.
		bottomPanel.setSize("100%", "70%");
		
		VerticalSplitPanel verticalSplitPanel = new VerticalSplitPanel();	
		bottomPanel.add(verticalSplitPanel);
		// setStyleName replaces all of the panel's style names with this one string.
		verticalSplitPanel.setStyleName("gwt-VerticalSplitPanel .splitter");
		verticalSplitPanel.setSize("100%", "100%");
			
		// Splits the area in half: MIME headers and exception side by side on top, and request and
		// response side by side below.
		verticalSplitPanel.setSplitPosition("50%");
		
		AbsolutePanel topSplitPanel = new AbsolutePanel();	
		verticalSplitPanel.setTopWidget(topSplitPanel);
		topSplitPanel.setSize("100%", "100%");
		
		HorizontalPanel horizontalPanel = new HorizontalPanel();	
		topSplitPanel.add(horizontalPanel, 0, 0);
		horizontalPanel.setSize("100%", "100%");
		
		mimeTextArea = new TextArea();
		horizontalPanel.add(mimeTextArea);
		mimeTextArea.setTitle("MimeHeaders");
		mimeTextArea.setSize("100%", "100%");
		
		exceptionTextArea = new TextArea();
		horizontalPanel.add(exceptionTextArea);
		exceptionTextArea.setTitle("Exception");
		exceptionTextArea.setSize("100%", "100%");
		
		AbsolutePanel bottomSplitPanel = new AbsolutePanel();	
		verticalSplitPanel.setBottomWidget(bottomSplitPanel);
		bottomSplitPanel.setSize("100%", "100%");
		
		HorizontalPanel requestHorizontalPanel = new HorizontalPanel();	
		bottomSplitPanel.add(requestHorizontalPanel, 0, 0);
		requestHorizontalPanel.setSize("100%", "100%");
		
		requestTextArea = new TextArea();
		requestHorizontalPanel.add(requestTextArea);
		requestTextArea.setTitle("Request Message");
		requestTextArea.setSize("100%", "100%");
		
		respTextArea = new TextArea();
		requestHorizontalPanel.add(respTextArea);
		respTextArea.setTitle("Response Message");
		respTextArea.setSize("100%", "100%");

    }


	/**
	 * Selecting with fireEvents false keeps the date tree's selection handler from firing again,
	 * so there is no loop back into this method. Both lower trees are cleared before the IP tree
	 * is rebuilt, so no stale files remain from the previous date.
	 */
	private void _selectDateTreeItem(final String datevalue, final String ipvalue) {		
			_findItemAndSelect(getDateTree(), datevalue);		
			getIPTree().removeItems();					
			getFileTree().removeItems();
			
			// ipvalue is handed to TreeIP's constructor, and the IP tree, directory and date are
			// passed to getIPValues.
			TreeIP tr = new TreeIP(ipvalue);			
			tr.getIPValues(getIPTree(), getDirTextBox().getText(), datevalue);

						
	}

	/**
	 * Only the file tree is cleared here; the IP tree and its selection stay as they are.
	 */
	private void _selectIPTreeItem(String datevalue, String ipvalue, String filevalue) {						
			getFileTree().removeItems();
			
			 TreeFiles tr = new TreeFiles(filevalue);			
			// Note the argument order: IP before date, the reverse of this method's parameters.
			tr.getFilesValues(getFileTree(), getDirTextBox().getText(), ipvalue, datevalue);
	}
	
	/**
	 * Hands all four text areas plus the directory and the three keys to TxtHandl in a single
	 * call.
	 */
	private void _selectFileTreeItem(String datevalue, String ipvalue, String filevalue) {									
			TxtHandl handl = new TxtHandl();			
			handl.setText(getMimeTextArea(), getExceptionTextArea(), getRequestTextArea(), getRespTextArea(), getDirTextBox().getText(), datevalue, ipvalue, filevalue);			
		
	}
	 
	// selects the first top-level item whose text or user object matches name
	private boolean _findItemAndSelect(Tree tree, String name) {
		// Only top-level items are checked. name must not be null, because equalsIgnoreCase is
		// called on it. An item whose text or user object is null just fails the comparison. An
		// empty tree returns false.
		boolean mode = false;
		String txt=null;
		int cnt = tree.getItemCount();
		for (int i=0; i<cnt; i++) {
			// Text is tried before the user object. For items with texts "A" and "B" and user
			// objects "x" and "y", the name "Y" misses item 0, then matches item 1's user object
			// on the second test, so item 1 is selected and the method returns true.
			txt = tree.getItem(i).getText();
			if (name.equalsIgnoreCase(txt)) {
				// false suppresses the SelectionEvent, so selecting from code does not re-enter
				// the tree handlers.
				tree.setSelectedItem(tree.getItem(i), false);						
				mode = true;
				break;
			} else{
				txt = (String)tree.getItem(i).getUserObject();
				if (name.equalsIgnoreCase(txt)) {
					tree.setSelectedItem(tree.getItem(i), false);						
					mode = true;
					break;
				}
				
			}
		} 
		return mode;
	}
	
	/**
	 * Clears all four text areas and all three trees, then rebuilds the date tree from dir and
	 * reloads both grids. The IP and file trees stay empty until a date is picked again.
	 */
	private void _refresh(String dir){
		
		getMimeTextArea().setText("");
		getExceptionTextArea().setText("");
		getRequestTextArea().setText("");		
		getRespTextArea().setText("");	
		getIPTree().removeItems();
		getFileTree().removeItems();
		getDateTree().removeItems();
		
		TreeDate t = new TreeDate();
		t.getDateValues(dir, getDateTree());	
		
		// The flag picks the record set: true fills the error store here, and false fills the
		// success store below. The two calls run at the same time, and either may finish first. On
		// failure, the store is emptied so no stale rows stay visible, and the message is logged.
		Filerpc.Util.getInstance().getXDSErrors(true, new AsyncCallback() {
			public void onFailure(Throwable caught) {										
				errorStore.removeAll();
				MyLogger.logError(caught.getMessage());
			}            
            public void onSuccess(Object result) {
        		// The result is taken to be the XML body without a declaration, so one is added in
        		// front before parsing.
        		String xml = new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") ;
        		xml = xml.concat((String)result); 
      		  errorStore.removeAll();
      		// Clearing the sort state before loading means the fresh rows appear in server order,
      		// not the last column the user sorted.
      		errorStore.clearSortState(false);
      		  errorStore.loadXmlData(xml.toString(), true);
          }
		});	
		
		Filerpc.Util.getInstance().getXDSErrors(false, new AsyncCallback() {
			public void onFailure(Throwable caught) {										
				lastMessageStore.removeAll();
				MyLogger.logError(caught.getMessage());
			}            
            public void onSuccess(Object result) {
        		String xml = new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") ;
        		xml = xml.concat((String)result); 
      		  lastMessageStore.removeAll();
      		lastMessageStore.clearSortState(false);
      		lastMessageStore.loadXmlData(xml.toString(), true);
          }
		});	

				   
		
	}	
	
	/**
	 * Plain accessors for the widget fields. They are set in the constructor, and the handlers
	 * call them when events fire, after construction has finished.
	 */
	public TextArea getMimeTextArea() {
		return mimeTextArea;
	}
	public TextArea getExceptionTextArea() {
		return exceptionTextArea;
	}
	public TextArea getRequestTextArea() {
		return requestTextArea;
	}
	public TextArea getRespTextArea() {
		return respTextArea;
	}
	public Tree getDateTree() {
		return datetree;
	}
	public Tree getFileTree() {
		return filetree;
	}
    public Tree getIPTree() {
		return iptree;
	}
	public TextBox getDirTextBox() {
		return dirTextBox;
	}

	public TextBox getMailTextBox() {
		return mailTextBox;
	}

	public TextBox getUrlTextBox() {
		return urlTextBox;
	}

	public ListBox getUrlListBox() {
		return urlListBox;
	}
	
	
	
	
}
