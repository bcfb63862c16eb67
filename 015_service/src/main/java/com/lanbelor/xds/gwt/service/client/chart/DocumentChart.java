/*
 * Builds a form that counts the distinct patients who have documents created within a date range,
 * optionally limited to one author institution, and shows that count. The constructor lays out the
 * widgets and starts two asynchronous loads: connection names into the datasource combo and
 * organisation names into the institution list. Choosing a datasource clears the database combo
 * and loads the database names for that datasource. The button validates the input, shows a wait
 * box, and 700 ms later builds one of four SQL variants from the widget values. It sends the SQL
 * through DBViewRPC with a chartAsyncCallback, which hides the wait box and writes the count into
 * resultLabel.
 */
package com.lanbelor.xds.gwt.service.client.chart;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.datepicker.client.DateBox;
import com.gwtext.client.data.MemoryProxy;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.SimpleStore;
import com.gwtext.client.data.Store;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.MessageBoxConfig;
import com.gwtext.client.widgets.WaitConfig;
import com.gwtext.client.widgets.form.ComboBox;
import com.gwtext.client.widgets.form.event.ComboBoxListenerAdapter;
import com.lanbelor.xds.gwt.service.client.config.rpc.ConfigRPC;
import com.lanbelor.xds.gwt.service.client.dbview.rpc.DBViewRPC;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

import java.util.Date;
import java.util.Vector;

public class DocumentChart extends Composite 
{
   private AbsolutePanel absolutePanel = new AbsolutePanel();
   
   private DateBox to_dateBox ;
   private DateBox from_dateBox;
   /**
    * Institution list whose item values are LIKE patterns: "%" for every organisation, or "%name%"
    * for one.
    */
   private ListBox comboBox;
   /**
    * When checked, the query counts sourcePatientId slot values; otherwise rb1 is in effect and it
    * counts external identifiers.
    */
   private RadioButton rb0;
   private RadioButton rb1;
   private Button btnNewButton;
   /**
    * Datasource combo filled from getConnectionNames; its value is the jndiName passed to every
    * database call.
    */
   private ComboBox jndicb;
   /**
    * Database combo, emptied and refilled each time a datasource is selected.
    */
   private ComboBox dbcb;
   /**
    * Holds the count; chartAsyncCallback replaces its text when a query succeeds.
    */
   private Label resultLabel;
   public DocumentChart() 
   {
      initWidget(absolutePanel);
      absolutePanel.setSize("100%", "100%");
      
      Grid grid_1 = new Grid();
      absolutePanel.add(grid_1);
      grid_1.setSize("80%", "40%");
      // 11 rows by 3 columns; column 0 and rows 1, 6 and 8 get no widget, so they act only as
      // spacing.
      grid_1.resize(11, 3);
      
      Label header_Label = new Label("Amount of Patients with Documents");
      header_Label.setStyleName("mygwt-Label");
      grid_1.setWidget(0, 2, header_Label);
      header_Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
      
      Label from_Label = new Label("Document Creation Date - From");
      grid_1.setWidget(2, 1, from_Label);
      from_Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
          
      from_dateBox = new DateBox();
      from_dateBox.setValue(new Date());
      grid_1.setWidget(2, 2, from_dateBox);
      // Only affects how the date is displayed; the SQL uses _formatDate, so changing this pattern
      // does not change the query.
      from_dateBox.setFormat(new DateBox.DefaultFormat(DateTimeFormat.getFormat("yyyy MMMM dd")));
      
      Label to_Label = new Label("Document Creation Date - To");
      grid_1.setWidget(3, 1, to_Label);
      to_Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
      
      to_dateBox = new DateBox();
      to_dateBox.setValue(new Date());
      grid_1.setWidget(3, 2, to_dateBox);
      
      to_dateBox.setFormat(new DateBox.DefaultFormat(DateTimeFormat.getFormat("yyyy MMMM dd")));
    
      
      Label insti_Label = new Label("Document Author Institution");
      grid_1.setWidget(4, 1, insti_Label);
      insti_Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
      comboBox = new ListBox();
      grid_1.setWidget(4, 2, comboBox);
      
      
      Label pat_Label = new Label("Analyze");
      grid_1.setWidget(5, 1, pat_Label);
      pat_Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
      
      
      rb0 = new RadioButton("myRadioGroup"," Institution Patient ID / ");
      // Radio buttons sharing a group name are mutually exclusive, so exactly one patient ID kind
      // is always chosen.
      rb0.setChecked(true);
      rb1 = new RadioButton("myRadioGroup"," XDS Patient ID");
      FlowPanel panel = new FlowPanel(); 
      panel.add(rb0);
      panel.add(rb1);
      
      grid_1.setWidget(5, 2, panel);
      
      
      
      
      
      Label lblDB = new Label("Database");
      lblDB.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
      grid_1.setWidget(7, 1, lblDB);
      HorizontalPanel dbpanel=_createDBPanel();
      grid_1.setWidget(7, 2, dbpanel);
      
      
      
      btnNewButton = new Button("Start calculation");
      btnNewButton.addClickHandler(new ClickHandler() 
      {
          public void onClick(ClickEvent event) 
          {
        	  _runSQL();
           
          }
      });
      
      grid_1.setWidget(9, 2, btnNewButton);
      
     
      
      Label lblNumberOfPatients = new Label("Result");
      lblNumberOfPatients.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
      grid_1.setWidget(10, 1, lblNumberOfPatients);
      
      HorizontalPanel resultpanel = new HorizontalPanel();
      resultLabel = new Label("0 ");
      resultLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
      
      Label resultTxtLabel = new Label(" Patient(s) found having a Document ");
      resultTxtLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
      resultpanel.add(resultLabel);
      resultpanel.setCellWidth(resultLabel, "50px");
      resultLabel.setSize("", "");
      resultpanel.add(resultTxtLabel);
      resultpanel.setCellHorizontalAlignment(resultTxtLabel, HasHorizontalAlignment.ALIGN_CENTER);
      
      grid_1.setWidget(10, 2, resultpanel);
      
      // Both calls return asynchronously in any order; until the organisations arrive the list is
      // empty, getSelectedIndex is -1 and _runSQL refuses to run.
      _setJNDINames();
      _setOrgNames();
    
   }
   /**
    * Called on datasource selection; replaces the data proxy of dbcb's store with one-column rows
    * and reloads it, so the earlier database names disappear.
    */
   private void _setDBNames(String jndiName)
   {
      DBViewRPC.Util.getInstance().getDatabaseNames(jndiName,new AsyncCallback()
      {

		@Override
		public void onFailure(Throwable caught)
		{
			MyLogger.logError(caught.getMessage());
		}

		@Override
		public void onSuccess(Object result)
		{
			String[] values = (String[])result;
			
			// One column per row to match the single "cid" field of the SimpleStore created in
			// _createDBPanel.
			Object[][] data = new Object[values.length][1];
			for(int i=0;i<values.length;i++)
			{
				data[i][0]= values[i];
			}
			MemoryProxy proxy = new MemoryProxy(data);
			dbcb.getStore().setDataProxy(proxy);
			dbcb.getStore().load();
			
			
		}});
   }
   
   private  void _setOrgNames()
   {
	   
	   
      ConfigRPC.Util.getInstance().getOrganizations(new AsyncCallback()
      {

		@Override
		public void onFailure(Throwable caught)
		{
			MyLogger.logError(caught.getMessage());
		}

		@Override
		public void onSuccess(Object result)
		{
			// Added before the null check, so even a null result leaves the "all" entry
			// selectable.
			comboBox.addItem("all Organisations","%");
			if(result==null) return;
			
			
			String[] values = (String[])result;
		
            for(int i=0;i<values.length;i++)
            {
	            // Wrapping the name in % makes the LIKE in _getSQL match any author institution
	            // value that contains the name.
	            comboBox.addItem(values[i],"%"+values[i]+"%");
            }
			
			
		}});
			
			
			
  
   }
   
   private void _setJNDINames()
   {
	   
	   DBViewRPC.Util.getInstance().getConnectionNames(new AsyncCallback()
	   {

		@Override
		public void onFailure(Throwable caught)
		{
			MyLogger.logError(caught.getMessage());
		}

		@Override
		public void onSuccess(Object result)
		{
			// The result is cast unchecked to a Vector of strings; any other type fails here and
			// the combo stays with its initial empty row.
			Vector<String> v = (Vector<String>)result;
			
			Object[][] data = new Object[v.size()][1];
			for(int i=0;i<v.size();i++)
			{
				String value = v.elementAt(i);
				data[i][0]= value;
			}
			
			MemoryProxy proxy = new MemoryProxy(data);
			jndicb.getStore().setDataProxy(proxy);
			jndicb.getStore().load();
			
		}});
	   
   }
   
   private HorizontalPanel _createDBPanel()
	{
		
	   jndicb = new ComboBox();
		jndicb.setTitle("Datasource");
		jndicb.setEmptyText("Datasource");
		
		// Both combos use a SimpleStore with the single field "cid" as display and value, seeded
		// with one empty row; being non-editable, their values can only come from the list.
		Store jndiStore = new SimpleStore(new String[]
		{"cid"}, new Object[][]{{""}});
		jndiStore.load();
		jndicb.setStore(jndiStore);
		jndicb.setDisplayField("cid");
		jndicb.setValueField("cid");
		jndicb.setEditable(false);
		jndicb.addListener(new ComboBoxListenerAdapter()
		{
			public void onSelect(ComboBox comboBox, Record record, int index)
			{
				// Clearing the database value forces a new choice, because _runSQL rejects an
				// empty database name.
				dbcb.getStore().removeAll();
				dbcb.setValue("");
				String jndiName = jndicb.getValue();
				_setDBNames(jndiName);
			}
		});
		

		dbcb = new ComboBox();
		dbcb.setTitle("Database");
		dbcb.setEmptyText("Database");

		Store dbStore = new SimpleStore(new String[]
		{"cid"}, new Object[][]{{""}});
		dbStore.load();
		dbcb.setStore(dbStore);
		dbcb.setDisplayField("cid");
		dbcb.setValueField("cid");
		dbcb.setEditable(false);
		
		HorizontalPanel dbpanel = new HorizontalPanel();
		dbpanel.add(jndicb);
		dbpanel.add(dbcb);
		
		return dbpanel;
	
	}
   
   /**
    * Picks one of four queries from two choices, patient ID kind and institution filter. For
    * example, onlyLocal true with insti "%Clinic%" counts distinct sourcePatientId values joined
    * through the authorInstitution slot.
    */
   private String  _getSQL(String fromS,String toS,String insti,boolean onlyLocal)
   {
	   
	   String sql="";
	   boolean noinsi=false;
	   // "%" is the value of the "all Organisations" entry; it switches to variants without the
	   // classification and author joins, which also counts documents that have no author
	   // institution.
	   if(insti.equals("%")) noinsi=true;
	   // Doubling single quotes keeps the name inside its SQL string literal, e.g. O'Brien becomes
	   // O''Brien.
	   insti = insti.replace("'", "''");
	   if(onlyLocal)
	   {
		   // local Patient ID used
		   sql= "select count(distinct(sourcepat.value)) \"Patients\" from extrinsicobject doc, slot stime, " +
   		 		"slot sourcepat, classification auth, slot author "
				+"where stime.name_ = 'creationTime' and stime.value >= '"+fromS
				+"' and stime.value <= '"+ toS+ "' and " 
				+"stime.parent = sourcepat.parent and sourcepat.name_ = 'sourcePatientId' "
				+"and auth.classificationScheme = 'urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d' and "
				+"auth.classifiedObject = stime.parent and  "
				+"author.parent = auth.id  and "
				+"author.name_ =  'authorInstitution' and author.value like '"+insti+"' "
				+"and doc.id = doc.lid and doc.id = stime.parent";
		   if(noinsi)
		   {
	      		sql= "select count(distinct(sourcepat.value)) \"Patients\" from extrinsicobject doc, slot stime, " +
     		 		"slot sourcepat "
  				+"where stime.name_ = 'creationTime' and stime.value >= '"+fromS
  				+"' and stime.value <= '"+ toS+ "' and " 
  				+"stime.parent = sourcepat.parent and sourcepat.name_ = 'sourcePatientId' "
  				+"and doc.id = doc.lid and doc.id = stime.parent";   
		   }
		   
	   }
	   else
	   {
		   // XDS Patient ID used
		   sql= "select count(distinct(xpat.value)) \"Patients\" from extrinsicobject doc, slot stime, " +
   		 		"externalidentifier xpat, classification auth, slot author "
				+"where stime.name_ = 'creationTime' and stime.value  >= '"+fromS
				+"' and stime.value <= '"+ toS+ "' and  "
				+"stime.parent = xpat.registryobject "
				+"and xpat.identificationscheme = 'urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' "
				+"and auth.classificationScheme = 'urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d' and "
				+"auth.classifiedObject = stime.parent and  "
				+"author.parent = auth.id  and "
				+"author.name_ =  'authorInstitution' and author.value like '"+insti+"' "
				+"and doc.id = doc.lid and doc.id = stime.parent";
		   
		   if(noinsi)
		   {
			   sql= "select count(distinct(xpat.value)) \"Patients\" from extrinsicobject doc, slot stime, " +
	   		 		"externalidentifier xpat "
					+"where stime.name_ = 'creationTime' and stime.value  >= '"+fromS
					+"' and stime.value <= '"+ toS+ "' and  "
					+"stime.parent = xpat.registryobject "
					+"and xpat.identificationscheme = 'urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' "
					+"and doc.id = doc.lid and doc.id = stime.parent";
			   
		   }   
	   }
	   return sql;
   }
   
   /**
    * Checks the dates, the datasource, the database and the institution in that order and stops at
    * the first failure with an alert; only valid input reaches the wait box and timer.
    */
   private void _runSQL()
	{
		try
		{
			// to throw Exception in case the textbox has a wrongly formatted date
			from_dateBox.getValue();
			to_dateBox.getValue();
		}
		catch(Exception e)
		{
			MessageBox.alert("Wrong Date Format:"+e.getMessage());
			return;
		}
		Date fromd = from_dateBox.getValue();
		Date tod = to_dateBox.getValue();
		if(fromd == null || tod == null)
		{
			MessageBox.alert("Wrong Date Format");
			return;
		}
		// A positive result means from is after to; equal dates pass, giving a one-day range.
		int stat = fromd.compareTo(tod);
		if(stat >0)
		{
			MessageBox.alert("From Date must be equal or before To Date");
			return;
		}
	
		
		String jndiName = jndicb.getValue();
		String dbname   = dbcb.getValue();
		if(jndiName == null || jndiName.length()==0)
		{
			MessageBox.alert("Please select a Datasource !");
			return;
		}
		if(dbname==null || dbname.length()==0)
		{
			MessageBox.alert("Please select a Database !");
			return;
		}
		if(comboBox.getSelectedIndex() < 0)
		{
			MessageBox.alert("Please select an Institution !");
			return;
		}
		


		

		// Stays open with its wait animation until chartAsyncCallback calls MessageBox.hide.
		MessageBox.show(new MessageBoxConfig()
		{
			{
				setMsg("Processing SQL-Statement, please wait...");
				setProgressText("Processing...");
				setWidth(300);
				setWait(true);
				setButtons(MessageBox.OK);
				setWaitConfig(new WaitConfig()
				{
					{
						setInterval(200);
					}
				});
				setAnimEl(btnNewButton.getText());
			}
		});

		// The query runs from a timer rather than directly, so the wait box is shown before the
		// call starts; _runIT reads the widgets again when the timer fires, so changes made in
		// between are used.
		Timer timer = new Timer()
		{
			public void run()
			{
				_runIT();
			}
		};
		// Schedule the timer to run once in 0.7 seconds.
		timer.schedule(700);
		
		

		
	}
   /**
    * Returns year, month and day as digits with no separators; getYear counts from 1900 and
    * getMonth from 0, hence the corrections, and month 3 with day 5 becomes "03" and "05".
    */
   private String _formatDate(Date mydate)
   {
	   int year=mydate.getYear()+1900;
		int month=mydate.getMonth()+1;
		int day=mydate.getDate();
		
		String mydateS=""+year;
		
		if(month<10)
		{
			mydateS=mydateS.concat("0"+month);
		}
		else
		{
			mydateS=mydateS.concat(""+month);
		}
		
		if(day < 10)
		{
			mydateS=mydateS.concat("0"+day);
		}
		else
		{
			mydateS=mydateS.concat(""+day);
		}
		return mydateS;
	   
   }
   private void _runIT()
   {
	
	    String jndiName = jndicb.getValue();
	    String dbname   = dbcb.getValue();
	   
	   
	   
	    Date fromd = from_dateBox.getValue();
		Date tod = to_dateBox.getValue();
		String fromS = _formatDate(fromd);
		// Both bounds are compared as strings: fromS is an eight-digit prefix, so any time on the
		// first day is greater than or equal to it. Appending "235959" makes the last day
		// inclusive up to its final second when creationTime holds digits such as 20100305120000.
		String toS = _formatDate(tod) + "235959";

		
		int index = comboBox.getSelectedIndex();
		// Reads the item value, the LIKE pattern, not the displayed organisation name.
		String insti = comboBox.getValue(index);
		boolean onlyLocalPat = rb0.isChecked();
		String sql=_getSQL(fromS,toS, insti, onlyLocalPat);

		
		// The true flag makes the callback hide the wait box opened in _runSQL, on success and on
		// failure.
		DBViewRPC.Util.getInstance().getSQL(jndiName, dbname, sql,100, 
				new chartAsyncCallback(resultLabel,true));
			
		   
		   
		   
	   
   }
   
}
