/*
 * Builds an SQL console panel: a resizable SQL text area on top, a result grid in the centre, and
 * a toolbar with datasource, database and stored-SQL combo boxes plus Run and Save SQL buttons.
 * Choosing a datasource fetches its database names over RPC into the second box. Run checks all
 * three inputs, shows a wait box and, after a delay, sends the query through DBViewRPC; the
 * query's callback fills the grid and hides the wait box. Stored statements are loaded into their
 * box at construction and again after each save, and picking one copies its text into the text
 * area.
 */
package com.lanbelor.xds.gwt.service.client.dbview;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.core.Margins;
import com.gwtext.client.core.RegionPosition;
import com.gwtext.client.data.MemoryProxy;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.SimpleStore;
import com.gwtext.client.data.Store;
import com.gwtext.client.widgets.Button;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.MessageBoxConfig;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.Toolbar;
import com.gwtext.client.widgets.ToolbarButton;
import com.gwtext.client.widgets.WaitConfig;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;
import com.gwtext.client.widgets.form.ComboBox;
import com.gwtext.client.widgets.form.TextArea;
import com.gwtext.client.widgets.form.event.ComboBoxListenerAdapter;
import com.gwtext.client.widgets.layout.BorderLayout;
import com.gwtext.client.widgets.layout.BorderLayoutData;
import com.lanbelor.xds.gwt.service.client.dbview.rpc.DBViewRPC;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

import java.util.Vector;

public class DBeditor extends Panel {
	
	/**
	 * Datasource box, filled asynchronously by _setJNDINames; its value is the datasource name
	 * passed to the database-name and query calls.
	 */
	private ComboBox jndicb;
	private ComboBox dbcb;
	
	private MyGridPanel tablePanel;
	
	private TextArea sqlTxt;
	
	private ToolbarButton tbrun;
	/**
	 * Stored-SQL box: it displays the label column, but its value and its selection handler use
	 * the statement column.
	 */
	private ComboBox sqlcb;

	public DBeditor() {
		setLayout(new BorderLayout());
		
		sqlTxt = new TextArea();
				
		sqlTxt.setValue("select * from repuris");		
		
		// The north region is split, so the user can drag the text area between 50 and 200 pixels
		// high.
		BorderLayoutData panelData = new BorderLayoutData(RegionPosition.NORTH);
		panelData.setFloatable(false);
		panelData.setMinSize(50);
		panelData.setMaxSize(200);
		panelData.setMargins(new Margins(0, 0, 0, 0));
		panelData.setSplit(true);
		add(sqlTxt,panelData);
		
		jndicb = new ComboBox();
		jndicb.setTitle("Datasource");
		jndicb.setEmptyText("Datasource");		
		// Starts with a single empty row in the one-column layout that _setJNDINames later
		// replaces with the real names when the RPC returns.
		Store jndiStore = new SimpleStore(new String[] { "cid" },
				new Object[][] { new Object[] { "" } });
		jndiStore.load();
		jndicb.setStore(jndiStore);
		jndicb.setDisplayField("cid");
		jndicb.setValueField("cid");
		jndicb.setEditable(false);
		
		jndicb.addListener(new ComboBoxListenerAdapter(){
			public void onSelect(ComboBox comboBox, Record record, int index) {
				// Clearing the old list and value first means Run refuses to execute until a
				// database of the newly chosen datasource is picked.
				dbcb.getStore().removeAll();
				dbcb.setValue("");
				_setDBNames(jndicb.getValue());
			}
		});		
		
		dbcb = new ComboBox();
		dbcb.setTitle("Database");
		dbcb.setEmptyText("Database");		
		Store dbStore = new SimpleStore(new String[] { "cid" },
				new Object[][] { new Object[] { "" } });
		dbStore.load();
		dbcb.setStore(dbStore);
		dbcb.setDisplayField("cid");
		dbcb.setValueField("cid");
		dbcb.setEditable(false);
		
		Toolbar bottomToolbar = new Toolbar();
		bottomToolbar.addField(jndicb);
		bottomToolbar.addField(dbcb);
		
		tbrun = new ToolbarButton("Run", new ButtonListenerAdapter(){			
			public void onClick(Button button, EventObject e) {				
				String jndiName = jndicb.getValue();
				String dbname = dbcb.getValue();
				String sql = sqlTxt.getValueAsString();
				
				// Inputs are checked in the order datasource, database, SQL; the first missing one
				// raises an alert and returns, so neither the wait box nor the RPC is started.
				if(jndiName == null || jndiName.length() == 0) {
					MessageBox.alert("Please select a Datasource !");
					return;
				}
				if(dbname == null || dbname.length() == 0) {
					MessageBox.alert("Please select a Database !");
					return;
				}
				if(sql == null || sql.length() == 0) {
					MessageBox.alert("Please enter a SQL-Statement !");
					return;
				}
					
				// The wait box stays up until dbInfoAsyncCallback hides it, because the query
				// callback in _runSQL is built with closeMessageBox true.
				MessageBox.show(new MessageBoxConfig() {
					{
						setMsg("Processing SQL-Statement, please wait...");
						setProgressText("Processing...");
						setWidth(300);
						setWait(true);
						setButtons(MessageBox.OK);
						setWaitConfig(new WaitConfig() {{ setInterval(200); }});
						setAnimEl(tbrun.getId());
					}
				});		
				
				//run the SQL after a short delay
				Timer timer = new Timer() {

					@Override
					public void run() {
						_runSQL();						
					}
				};
				
				// The 700 ms delay lets the wait box render before the request is sent; _runSQL
				// then rereads the three inputs as they stand when the timer fires.
				timer.schedule(700);
				
				
			}
			
		});
		tbrun.setIcon("img/icons/run16.jpg");
		bottomToolbar.addButton(tbrun);
		bottomToolbar.addField(_createstoredSQLBox());
		ToolbarButton saveSQL = new ToolbarButton("Save SQL", new ButtonListenerAdapter(){						
			@Override
			public void onClick(Button button, EventObject e) {
				MessageBox.prompt("Name", "Please enter a Label for this SQL", new MessageBox.PromptCallback(){					
					public void execute(String btnID, String text) {
						// Only the OK button stores anything; a blank label falls back to "SQL.1".
						if(btnID.equalsIgnoreCase("ok")) {
							if(text == null || text.length()==0) {
								text = "SQL.1";
							}
							String sql = sqlTxt.getValueAsString();
							DBViewRPC.Util.getInstance().storeSQL(text, sql, new AsyncCallback(){					
								public void onFailure(Throwable caught) {
									MyLogger.logError(caught.getMessage());
								}

								public void onSuccess(Object result) {
									// Reloading after a successful save makes the new entry appear
									// in the stored-SQL box.
									_loadSQL();					
								}						
							});
						}						
					}					
				});
			}			
		});
		saveSQL.setIcon("img/icons/save16.jpg");
		bottomToolbar.addButton(saveSQL);
							
		// Built with refreshHeader true, so every query result rebuilds the grid's columns from
		// its own header row.
		tablePanel = new MyGridPanel("SQL",true);
		tablePanel.setTitle("");
		
		add(tablePanel, new BorderLayoutData(RegionPosition.CENTER));		
		
		setTopToolbar(bottomToolbar);
		
		// Called last, after every widget exists; the datasource list arrives asynchronously.
		_setJNDINames();
	}
		
	/**
	 * Creates the stored-SQL box with an empty two-column store (label, statement) and triggers
	 * its first load. sqlcb is assigned before _loadSQL runs, which matters because the load
	 * callback writes into sqlcb's store.
	 */
	private ComboBox _createstoredSQLBox() {
		sqlcb = new ComboBox();
		sqlcb.setTitle("stored SQL");
		sqlcb.setEmptyText("stored SQL");
		sqlcb.setDisplayField("cid");
		sqlcb.setValueField("sql");
		sqlcb.setEditable(false);
		
		SimpleStore sqlStore = new SimpleStore(new String[] { "cid", "sql" },
				new Object[][] {});		
		sqlcb.setStore(sqlStore);
		sqlStore.load();
		sqlcb.setMode(ComboBox.REMOTE);
						
		sqlcb.addListener(new ComboBoxListenerAdapter(){
			public void onSelect(ComboBox comboBox, Record record, int index) {
				String sql = record.getAsString("sql");				
				sqlTxt.setValue(sql);
			}
		});
		
		_loadSQL();
		
		return sqlcb;
	}
	
	/**
	 * Fetches the stored statements and swaps them in as the box's data. Each returned row is read
	 * as label then statement, matching the store's two fields.
	 */
	private void _loadSQL() {
		DBViewRPC.Util.getInstance().getStoredSQL(new AsyncCallback() {					
			public void onFailure(Throwable caught) {
				MyLogger.logError(caught.getMessage());
			}
	
			public void onSuccess(Object result) {
				String[][] values = (String[][])result;				
					
				MemoryProxy proxy = new MemoryProxy(values);
				sqlcb.getStore().setDataProxy(proxy);
				sqlcb.getStore().reload();
			}
		});
	}

	/**
	 * Sends the current datasource, database and SQL text, along with the fixed argument 100. The
	 * result goes to dbInfoAsyncCallback, which redraws tablePanel.
	 */
	private void _runSQL() {
		String jndiName = jndicb.getValue();
		String dbname = dbcb.getValue();
		String sql = sqlTxt.getValueAsString();
		
		DBViewRPC.Util.getInstance().getSQL(jndiName, dbname, sql,100, new dbInfoAsyncCallback(tablePanel, true));
	}
	
	/**
	 * Loads the database names of one datasource. Each name becomes a one-element row, e.g.
	 * ["a","b"] becomes {{"a"},{"b"}}, matching the single "cid" field; an empty answer leaves the
	 * box with no rows, and failures are only logged.
	 */
	private void _setDBNames(String jndiName) {
		DBViewRPC.Util.getInstance().getDatabaseNames(jndiName, new AsyncCallback(){					
			public void onFailure(Throwable caught) {
				MyLogger.logError(caught.getMessage());
			}

			public void onSuccess(Object result) {
				String[] values = (String[])result;
				Object[][] data = new Object[values.length][1];
				
				for(int i=0; i < values.length; i++) {
					data[i][0] = values[i];
				}
					
				MemoryProxy proxy = new MemoryProxy(data);
				dbcb.getStore().setDataProxy(proxy);
				dbcb.getStore().load();
			}						
		});
	}

	/**
	 * Follows the same pattern as _setDBNames, but here the RPC returns a Vector of datasource
	 * names, each wrapped into a one-column row for jndicb.
	 */
	private void _setJNDINames() {
		DBViewRPC.Util.getInstance().getConnectionNames(new AsyncCallback(){					
			public void onFailure(Throwable caught) {
				MyLogger.logError(caught.getMessage());
			}

			public void onSuccess(Object result) {
				Vector<String> v = (Vector<String>)result;
				Object[][] data = new Object[v.size()][1];
				
				for(int i=0; i < v.size(); i++) {
					String value = v.elementAt(i);
					data[i][0] = value;
				}
					
				MemoryProxy proxy = new MemoryProxy(data);
				jndicb.getStore().setDataProxy(proxy);
				jndicb.getStore().load();
			}						
		});
	}

}
