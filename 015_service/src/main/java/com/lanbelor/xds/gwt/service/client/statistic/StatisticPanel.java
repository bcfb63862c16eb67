/*
 * Builds a GWT statistics screen that turns a chosen datasource, database, date range and time
 * subdivision into per-table SQL statements and shows the results in a grid and a line chart. The
 * controls in the upper grid feed _runSQL, which validates the input, shows a wait box and,
 * through a timer, calls _runIT. _runIT builds the statements with _getSQL and sends each one
 * through DBViewRPC with a statisticAsyncCallback. The chart and tab panel exist only after the
 * Google Charts API has loaded, and _drawChart then reads the gathered values back from the
 * StatisticContainer singleton. Window and tab changes rescale the lower widgets relative to their
 * first measured pixel sizes.
 */
package com.lanbelor.xds.gwt.service.client.statistic;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.DateBox;
import com.googlecode.gwt.charts.client.ChartLoader;
import com.googlecode.gwt.charts.client.ChartPackage;
import com.googlecode.gwt.charts.client.ColumnType;
import com.googlecode.gwt.charts.client.DataTable;
import com.googlecode.gwt.charts.client.corechart.LineChart;
import com.googlecode.gwt.charts.client.corechart.LineChartOptions;
import com.googlecode.gwt.charts.client.options.HAxis;
import com.googlecode.gwt.charts.client.options.VAxis;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.data.MemoryProxy;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.SimpleStore;
import com.gwtext.client.data.Store;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.MessageBoxConfig;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.gwtext.client.widgets.WaitConfig;
import com.gwtext.client.widgets.event.TabPanelListenerAdapter;
import com.gwtext.client.widgets.form.ComboBox;
import com.gwtext.client.widgets.form.event.ComboBoxListenerAdapter;
import com.gwtext.client.widgets.grid.BaseColumnConfig;
import com.gwtext.client.widgets.grid.CellSelectionModel;
import com.gwtext.client.widgets.grid.ColumnModel;
import com.gwtext.client.widgets.grid.EditorGridPanel;
import com.gwtext.client.widgets.grid.GridPanel;
import com.gwtext.client.widgets.grid.GridView;
import com.gwtext.client.widgets.grid.RowSelectionModel;
import com.gwtext.client.widgets.grid.event.GridCellListener;
import com.lanbelor.xds.gwt.service.client.dbview.rpc.DBViewRPC;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Composite holding the whole screen; it also acts as the value-change handler for the three
 * subdivision radio buttons.
 */
public class StatisticPanel extends Composite implements ValueChangeHandler
{

    private AbsolutePanel absolutePanel;
    private DateBox to_dateBox;
    private DateBox from_dateBox;
    private ComboBox jndicb;
    private ComboBox dbcb;
    private RadioButton tablePerDayB;
    private RadioButton tablePerMonthB;
    private RadioButton tablePeryearB;
    private RadioButton tablePerNoneB;
    private LineChart chart;
  private RadioButton showMonth;
  private RadioButton showHour;
  private RadioButton showDay;    
  private TextBox maxRowsTextBox;
  private Button btnNewButton ; 
  
  /**
   * Tab panel with the result grid as tab 0 and the chart panel as tab 1; it is null until the
   * chart API has loaded.
   */
  public TabPanel tabp;
  // Declaration of the Grid
  private EditorGridPanel stattable = null;
  /**
   * Chart tab panel that wraps the LineChart; it is resized together with the other lower widgets.
   */
  public Panel pt;
  
  /**
   * Layout panel that fills the lower 70% of the screen and hosts the tab panel.
   */
  SimpleLayoutPanel sbp ;
  /**
   * Lays out the input controls in a 5x3 grid, wires their handlers, starts loading the datasource
   * names and loads the chart API asynchronously, which builds the lower tab panel when it is
   * ready.
   */
  public StatisticPanel() 
  {
        absolutePanel = new AbsolutePanel();
        absolutePanel.setSize("100%", "100%");
        initWidget(absolutePanel);
        setSize("100%", "100%");

        Grid grid_1 = new Grid();
        absolutePanel.add(grid_1);
        grid_1.setSize("100%", "30%");

        // Five rows: database selection with table-partitioning choice, from date, to date,
        // subdivision, and the max-statements box with the start and chart buttons.
        grid_1.resize(5, 3); 
        Label lblDB = new Label("Database");  
        lblDB.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
        grid_1.setWidget(0, 0, lblDB);
        HorizontalPanel dbpanel = _createDBPanel();
        grid_1.setWidget(0, 1, dbpanel);
        
        // All four buttons share one group, so exactly one partitioning mode is active; _getSQL
        // derives table names such as xdsr_yyyyMMdd, xdsr_yyyyMM or xdsr_yyyy from it.
        tablePerDayB = new RadioButton("myRadioGroup1", " DB Table change per Day ");
        tablePerMonthB = new RadioButton("myRadioGroup1", " DB Table change per Month ");
        tablePeryearB = new RadioButton("myRadioGroup1", " DB Table change per Year ");
        tablePerNoneB = new RadioButton("myRadioGroup1", " DB Table doesn't change ");
        
        // The statement limit only matters for partitioned tables, so it is disabled for the
        // single-table mode and enabled for the other three.
        tablePerNoneB.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
        public void onValueChange(ValueChangeEvent<Boolean> event)
        {
            maxRowsTextBox.setEnabled(false);
        }
        });
        tablePerMonthB.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
        public void onValueChange(ValueChangeEvent<Boolean> event)
        {
            maxRowsTextBox.setEnabled(true);
        }
        });
        tablePerDayB.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
        public void onValueChange(ValueChangeEvent<Boolean> event)
        {
            maxRowsTextBox.setEnabled(true);
        }
        });
        tablePeryearB.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
        public void onValueChange(ValueChangeEvent<Boolean> event)
        {
            maxRowsTextBox.setEnabled(true);
        }
        });
        FlowPanel panelper = new FlowPanel();
        panelper.add(tablePerDayB);
        panelper.add(tablePerMonthB);
        panelper.add(tablePeryearB);
        panelper.add(tablePerNoneB);
        // Single-table mode is the default, which matches the box being created disabled.
        tablePerNoneB.setChecked(true);   
        grid_1.setWidget(0, 2, panelper);
        Label from_Label = new Label("From");    
        grid_1.setWidget(1, 0,from_Label  );
        from_Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT );
        from_dateBox = new DateBox();
        // Both dates start at today, so an immediate run covers one day.
        from_dateBox.setValue(new Date());
        grid_1.setWidget(1, 1, from_dateBox);
    		from_dateBox.setFormat(new DateBox.DefaultFormat(DateTimeFormat.getFormat("yyyy MMMM dd")));
    		
    		Label to_Label = new Label("To");  
    	    grid_1.setWidget(2, 0,to_Label  );
    	    to_Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT );
	     
		to_dateBox = new DateBox();
		to_dateBox.setValue(new Date());	
	    grid_1.setWidget(2, 1, to_dateBox);
	    
	    
        to_dateBox.setFormat(new DateBox.DefaultFormat(DateTimeFormat.getFormat("yyyy MMMM dd")));

        Label date_Label = new Label("Subdivision");
        grid_1.setWidget(3, 0,date_Label  );
 
        
   	    showHour = new RadioButton("myRadioGroup3", " Hours ");
   	    showDay = new RadioButton("myRadioGroup3", " Day ");
   	    showMonth = new RadioButton("myRadioGroup3", " Month ");
   	    showMonth.addValueChangeHandler(this);
   	    showDay.addValueChangeHandler(this);
  	 	showHour.addValueChangeHandler(this);
   	    // Passing true fires the event, so onValueChange runs once at startup and enables both
   	    // date boxes.
   	    showDay.setValue(true, true);
   	    FlowPanel panel = new FlowPanel();
   	 	panel.add(showHour);
   	 	panel.add(showDay);
   	 	panel.add(showMonth);

   	    grid_1.setWidget(3, 1, panel);   	 	

   	     FlowPanel panel1 = new FlowPanel();
        btnNewButton = new Button("Start calculation");
        btnNewButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event)
            {
                _runSQL();
            }
        });
        Label maxRows_Label = new Label("Max. # of concurrent SQL-Stmts");      
        maxRowsTextBox = new TextBox();
        maxRowsTextBox.setWidth("50px");
        // At most five characters; _getMaxSqlRows falls back to 5 when the text is not an integer.
        maxRowsTextBox.setMaxLength(5);
        maxRowsTextBox.setText("5");
        maxRowsTextBox.setEnabled(false);        
        panel1.add(maxRowsTextBox);
        panel1.add(btnNewButton);
        grid_1.setWidget(4, 0,maxRows_Label  );
        
        grid_1.setWidget(4, 1, panel1);
        
        Button chartButton = new Button("Show Chart");
        chartButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event)
            {
                // The selection model yields row and column indexes; without a selected cell there
                // is nothing to plot.
                int[] index = stattable.getCellSelectionModel().getSelectedCell();
                if(index==null||index.length==0)
                {
                    MessageBox.alert("Please select a Cell in the Table");
                    return;
                }
                int row = index[0];
                int col = index[1];
                // The grid column's data index is its name, which _drawChart resolves to the
                // StatisticContainer column index.
                String id = stattable.getColumnModel().getDataIndex(col);
                if(_drawChart(row,id))
                    tabp.setActiveTab(1);
                
            }
        });
        grid_1.setWidget(4, 2, chartButton);
        
        // Load the JNDI-Names
        _setJNDINames();
        // The chart widgets can only be created once the corechart package is loaded, so
        // _createCharts runs from this callback rather than inline.
        ChartLoader chartLoader =  new ChartLoader(ChartPackage.CORECHART);
        chartLoader.loadApi(new Runnable() {
            @Override
            public void run()
            {
                _createCharts();
            }
        });

        // Until the chart API has loaded, chart is null and no resize is applied.
        Window.addResizeHandler(new ResizeHandler()
        {
            public void onResize(ResizeEvent event)
            {
                // Get the new size
                int w = event.getWidth();
                int h = event.getHeight();
                if(chart==null)
                    return;
                _resize(w, h);
                chart.onResize();
            }
        });
  }
  /**
   * Replaces the grid's cell selection model with a single-row selection model.
   */
  private void _firstGridSelect()
  {
      
      CellSelectionModel csm = stattable.getCellSelectionModel();
      csm.getJsObj();
      RowSelectionModel sm = new RowSelectionModel(false);
      stattable.setSelectionModel(sm);
      
  }
  // Initial pixel size of each resized widget, keyed by element id and widget identity
  private HashMap<String,int[] > map = new HashMap<String, int[]>();
  /**
   * Window size at construction time; _resize always measures against it, so each resize is
   * computed from the start size and does not accumulate.
   */
  int oldWHeight = Window.getClientHeight();
  int oldWWidth = Window.getClientWidth();
  
  /**
   * Converts the new window size into a percentage change against the start size and applies it to
   * each lower widget. Example: a start width of 1000 and a new width of 1100 give
   * (1100-1000)/(1000/100) = 10.0 percent.
   */
  public final void _resize(int w,int h)
  {
              // Change of the window size in percent
              double wch = (double)(w-oldWWidth)/(oldWWidth/100);
              double hch = (double)(h-oldWHeight)/(oldWHeight/100);

              _setNewSize(wch,hch,sbp);
              _setNewSize(wch,hch,tabp);
              _setNewSize(wch,hch,pt);
              _setNewSize(wch,hch,chart);
              _setNewSize(wch,hch,stattable);
  }
  /**
   * Scales one widget by the given percentages of its first measured size. The first call with a
   * visible widget stores its offset size under its id plus identity hash; a widget measuring 0 is
   * skipped so that a hidden tab does not store a zero size. Example: a stored width of 500 and
   * wch 10.0 give 500 + 50 = 550 px.
   */
  private void _setNewSize(double wch,double hch,Widget child)
  {
             String id = child.getElement().getId() + "#" + System.identityHashCode(child);
             int[] size = map.get(id);
             if(size==null)
             {
             int h = child.getOffsetHeight();
                 int w = child.getOffsetWidth()  ;
                 if(h==0||w==0)
                     return ;
                 size = new int[2];
                 size[0] = w;
                 size[1] = h;
                 map.put(id, size);
             }
             // The integer cast truncates, so -7.5 px of change becomes -7 px.
             int nw = size[0] + (int)((size[0]/100.0)*wch);
             int nh = size[1] + (int)((size[1]/100.0)*hch);
              child.setPixelSize(nw,nh);
              child.setSize(nw+"px", nh+"px");
              child.setHeight(nh +"px");
              child.setWidth(nw+"px");
 }
  /**
   * Plots the statistic of the chosen cell and returns false when the column cannot be charted.
   * Index 1 is the grouping column, so its cell value in that row names the series to plot; any
   * higher index plots that value column for every label. Indexes below 1 are rejected.
   */
  private boolean _drawChart(int row, String colName)
  {
      int col = StatisticContainer.getInstance().getColumnDataIndexByName(colName);
      if(col<1)
          return false;
      String selectedvalue = "";
      if(col==1)
      {
          Record r = stattable.getStore().getAt(row);
          selectedvalue = r.getAsString(colName);
      }
      
      // The previous chart is cleared and options and data are rebuilt from scratch for each call.
      chart.clearChart();
      LineChartOptions chartOptions = LineChartOptions.create();                
      chartOptions.setTitle("XDS Transaction Statistic");              
      DataTable dataTable = DataTable.create();

      _setChartValues(selectedvalue,col,dataTable, chartOptions);

      chart.draw(dataTable, chartOptions);
      return true;
  }
  /**
   * Fills the data table with the first DB column as the string x axis and one numeric series per
   * column. For column 1, series come from DB columns 2 onward (10 DB columns give 8 series) and
   * all read the selected value; otherwise there is one series per container label, each reading
   * value column column-2.
   */
  private void _setChartValues(String selectedvalue, int column, DataTable dataTable,LineChartOptions cho)
  {
      String[] dbColLabels = StatisticContainer.getInstance().getDBColumnNames();
      // Without any gathered column names nothing is added and the chart is drawn empty.
      if(dbColLabels==null||dbColLabels.length==0)
          return;
      dataTable.addColumn(ColumnType.STRING,dbColLabels[0]);  
      String VLabel = "";
      int cols = -1;
      String[] collabels = null;
      if(column==1)
      {
          cols = dbColLabels.length-2;
          for(int i=2;i<dbColLabels.length;i++)
          {
              dataTable.addColumn(ColumnType.NUMBER, dbColLabels[i]);
          }
          VLabel = selectedvalue;
      }
      else
      {
          collabels = StatisticContainer.getInstance().getColLabels();
          cols = collabels.length;
          for(int i=0;i<cols;i++)
          {
              dataTable.addColumn(ColumnType.NUMBER, collabels[i]);
          }
          VLabel = dbColLabels[column];
          
      }
      // The vertical axis is titled with the selected value in case 1, else with the chosen DB
      // column name.
      cho.setVAxis(VAxis.create(VLabel));
      cho.setHAxis(HAxis.create(dbColLabels[0]));
      // One chart row per value of the first table column
      String[] row0vals = StatisticContainer.getInstance().getRow0Values(); 
      int rows = row0vals.length;
      dataTable.addRows(rows);
      double value ;
      for(int ii=0;ii<rows;ii++)  
      {
          // Column 0 holds the row key; series values start at column 1, hence the i+1 offsets.
          dataTable.setValue(ii, 0, row0vals[ii]);
          if(column!=1)
          {
              for(int i=0;i<cols;i++)
              {  
                  value = StatisticContainer.getInstance().getValue(row0vals[ii], collabels[i], column-2);
                  dataTable.setValue(ii, i+1, value);
              }

          }
          else
          { 
             for(int i=0;i<cols;i++)
              {  
                  value = StatisticContainer.getInstance().getValue(row0vals[ii], VLabel, i);
                  dataTable.setValue(ii, i+1, value);
                  
              }
 
          }
      }
  }
  /**
   * Creates the lower area after the chart API has loaded: the tab panel holds the grid on tab 0
   * and the chart on tab 1, and tab 1 is activated at the end. The tab listener calls _resize with
   * a size one pixel larger before a change and one pixel smaller after it, then calls onResize on
   * the chart, so the widgets are sized again whenever the visible tab changes.
   */
  private void _createCharts()
  {
      sbp = new SimpleLayoutPanel();
      sbp.setSize("100%", "70%");
      absolutePanel.add(sbp);
      tabp = new TabPanel();
     tabp.addListener(new TabPanelListenerAdapter() {
         @Override
         public boolean doBeforeTabChange(TabPanel source, Panel newPanel,
                 Panel oldPanel)
         {
             boolean stat = super.doBeforeTabChange(source, newPanel, oldPanel);
             
             _resize(Window.getClientWidth()+1,Window.getClientHeight()+1);
             
             chart.onResize();             
             return stat;
         }
         @Override
         public void onTabChange(TabPanel source, Panel tab)
         {
             super.onTabChange(source, tab);
             _resize(Window.getClientWidth()-1,Window.getClientHeight()-1);

             chart.onResize();             
         }
      });

      sbp.add(tabp);   
      stattable = _addGrid();
      tabp.add(stattable);
      pt = new Panel("XDS Transaction Chart");
      
      
      chart = new LineChart();
      pt.add(chart);

      chart.setSize("100%", "100%");
      tabp.add(pt);
      
      tabp.setActiveTab(1);
  }
  
  /**
   * Builds an empty editable grid with no columns or rows; data and columns are supplied later
   * through the grid passed to statisticAsyncCallback.
   */
  private EditorGridPanel _addGrid()
  {
      // Declaration of the Grid
      EditorGridPanel grid = new EditorGridPanel(new SimpleStore("hallo", new Object[] {}),new ColumnModel(new BaseColumnConfig[] {}));
      // Config the Grid
      grid.setTitle("XDS Transaction Table");
     grid.setIconCls("grid-icon");
     grid.setAutoScroll(true);
      
      grid.setStripeRows(true);
      // Listener added for Cell selction
      grid.addGridCellListener(new GridCellListener() {
      public void onCellDblClick(GridPanel grid, int rowIndex, int colIndex, EventObject e)
      {
              String id = grid.getColumnModel().getDataIndex(colIndex);
              if(_drawChart(rowIndex,id))
              {
                  tabp.setActiveTab(1);
              }
      }
      public void onCellClick(GridPanel grid, int rowIndex, int colindex, EventObject e)  {}
      public void onCellContextMenu(GridPanel grid, int rowIndex, int colIndex,EventObject e)  {}
      });

      // Fit all columns in the Grid
      GridView view = new GridView();
      view.setForceFit(true);
      view.setAutoFill(true);
      
      grid.setView(view);
      return grid;

  }
  /**
   * Hour subdivision only uses the from date (_runIT builds both bounds from it), so the to date
   * is disabled in that mode; day and month use both dates.
   */
  @Override
  public void onValueChange(ValueChangeEvent event)
  {
      if(showHour.getValue())
      {
          to_dateBox.setEnabled(false);
          from_dateBox.setEnabled(true);          
      }
      else
      {
          to_dateBox.setEnabled(true);
          from_dateBox.setEnabled(true);
      }
      
  
  }
  /**
   * Fills the datasource combo box from the server's connection names and appends two fixed names,
   * so the data array has size+2 rows. A failure is only logged, leaving the combo box as it was.
   */
  private void _setJNDINames()
  {
      DBViewRPC.Util.getInstance().getConnectionNames( new AsyncCallback () {
        public void onFailure(Throwable caught)
        {
            MyLogger.logError(caught.getMessage());
            
        }
         public void onSuccess( Object result )
        {
             
             Vector<String> v = (Vector<String>)result;
             Object[][] data = new Object[v.size()+2][1];
             for(int i=0;i<v.size();i++)
             {
               String value = v.elementAt(i);
               data[i][0] = value;               
             }
             data[v.size()][0] = "java:/xdsStatistic";
             data[v.size()+1][0] = "java:/MySqlDS";
            
             MemoryProxy proxy = new MemoryProxy(data);
             jndicb.getStore().setDataProxy(proxy);
             jndicb.getStore().load();
        } 
      });
      
      
   }
  /**
   * Asks the server for the databases of the chosen datasource and loads them into the database
   * combo box; a failure is only logged.
   */
  private void _setDBNames(String jndiName)
  {
      DBViewRPC.Util.getInstance().getDatabaseNames( jndiName,new AsyncCallback () {
      public void onFailure(Throwable caught)
      {
          MyLogger.logError(caught.getMessage());
          
      }
       public void onSuccess( Object result )
      {
           
           String[] values = (String[])result;
           Object[][] data = new Object[values.length][1];
           for(int i=0;i<values.length;i++)
           {
             String value = values[i];
             data[i][0] = value;               
           }
           
          
           MemoryProxy proxy = new MemoryProxy(data);
           dbcb.getStore().setDataProxy(proxy);
           dbcb.getStore().load();
      } 
    });
  
  }
  /**
   * Creates the datasource and database combo boxes, each a non-editable single-field store keyed
   * by cid. Selecting a datasource empties the database box and its value before requesting the
   * new list, so a database of the previous datasource cannot stay selected.
   */
  private HorizontalPanel _createDBPanel()
  {
      jndicb = new ComboBox();
      jndicb.setTitle("Datasource");
      jndicb.setEmptyText("Datasource");
      Store jndiStore = new SimpleStore(
              new String[]{"cid"},
               new Object[][]{
                   {""},

              });
      

      jndiStore.load();
      jndicb.setStore(jndiStore);
      jndicb.setDisplayField("cid");
      jndicb.setValueField("cid");
      jndicb.setEditable(false);
      jndicb.addListener(new ComboBoxListenerAdapter()
      {
          @Override
          public void onSelect(ComboBox comboBox, Record record, int index)
          {
              dbcb.getStore().removeAll();
              dbcb.setValue("");
              
              
              _setDBNames(jndicb.getValue());
          }
      });
      dbcb = new ComboBox();
      dbcb.setTitle("Database");
      dbcb.setEmptyText("Database");
      Store dbStore = new SimpleStore(
              new String[]{"cid"},
               new Object[][]{
                   {""},

              });
      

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
   * Checks that both dates are set and ordered and that a datasource and database are chosen, then
   * shows a wait box. The statements are started 700 ms later by a timer that calls _runIT, rather
   * than within this click handler.
   */
  private void _runSQL()
{     
    Date fromd ;
    Date tod;
    try
    {
        from_dateBox.getValue();
        to_dateBox.getValue();
    }
    catch(Exception e)
    {
        MessageBox.alert("Wrong Date Format:"+e.getMessage());
        return;
    }
    
            fromd = from_dateBox.getValue();
            tod = to_dateBox.getValue();
            if(fromd==null||tod==null)
            {
                MessageBox.alert("Wrong Date Format");
                return;
            }
            // Equal dates pass; only a from date later than the to date is rejected.
            int stat = fromd.compareTo(tod);
            if(stat>0)
            {
                MessageBox.alert("From Date must be equal or before To Date");
                return;
            }

        
    
    String jndiName = jndicb.getValue();
    
    String dbname = dbcb.getValue();
    if(jndiName==null||jndiName.length()==0)
    {
        MessageBox.alert("Please select a Datasource !");
        return;
    }
    if(dbname==null||dbname.length()==0)
    {
        MessageBox.alert("Please select a Database !");
        return;
    }
    
    MessageBoxConfig c = new MessageBoxConfig() {
      {
    setMsg("Processing SQL-Statement, please wait...");
        setProgressText("Processing...");
        setWidth(300);
        setWait(true);
        setButtons(MessageBox.OK);
        setWaitConfig(new WaitConfig() {
          {
            setInterval(200);
          }
        });
        setAnimEl(btnNewButton.getText());
      }
    };

    MessageBox.show(c);

    
    
    Timer t = new Timer() {
      public void run() {
        _runIT();
      }
    };
    t.schedule(700);
    
}
/**
 * Turns the form state into a from/to timestamp string and a grouping length, builds the
 * statements and sends each one as its own RPC with a 10000 row argument. Month uses the first 6
 * timestamp characters, day 8 and hour 10. Both bounds are yyyyMMdd plus 0000 or 2359, so
 * 2023-03-05 to 2023-03-07 gives 202303050000 to 202303072359; in hour mode both come from the
 * from date.
 */
private void _runIT()
{        
    String jndiName = jndicb.getValue();
    String dbname = dbcb.getValue();
 
    Date fromd = from_dateBox.getValue();
    Date tod = to_dateBox.getValue();
  
    boolean tablePerDay = tablePerDayB.isChecked();    
    boolean tablePerMonth = tablePerMonthB.isChecked();
    boolean tablePerYear = tablePeryearB.isChecked();
    tablePerNoneB.isChecked();

    int startp = 1;
    int stopp = 8;
    boolean onlymonth = showMonth.isChecked();
    boolean onlyday = showDay.isChecked();
    boolean onlyhour = showHour.isChecked();

    String fromS ="";
    String toS="";
    
    if(onlymonth)
    {
        startp = 1;
        stopp = 6;
        fromS = _formatDate(fromd,8);
        toS = _formatDate(tod, 8);  
        fromS = fromS.concat("0000");
        toS = toS.concat("2359");
    }
    else if(onlyday)
    {
        startp = 1;
        stopp = 8;
        fromS = _formatDate(fromd,8);
        toS = _formatDate(tod,8);
        fromS = fromS.concat("0000");
        toS = toS.concat("2359");
    }
    else if(onlyhour)
    {
        startp = 1;
        fromS = _formatDate(fromd, 8);
        toS = _formatDate(fromd, 8);
        fromS = fromS.concat("0000");
        toS = toS.concat("2359");
        stopp = 10;
    }
    // Previous results are cleared before the new statement count is recorded and the requests are
    // sent.
    StatisticContainer.clearInstance();
    try
    {
        Vector<String> rowIndexV = new Vector<String>();
        String sql[] =_getSQL(rowIndexV,tablePerDay, tablePerMonth, tablePerYear, fromS, toS, startp, stopp, onlyhour,onlyday);
        // With no statements the wait box is closed here, since no callback will arrive.
        if(sql==null||sql.length==0)
        {
            MessageBox.hide(); 
            return;
        }
        StatisticContainer.setSQLCnt(sql.length);
        for(int i=0;i<sql.length;i++)
        {
            DBViewRPC.Util.getInstance().getSQL( jndiName,dbname,sql[i],10000,  new statisticAsyncCallback(chart,stattable,3));      
        }
    }
    catch(Exception e)
    {
        MyLogger.logError(e.getMessage());
    	
    }
       
}
/**
 * Reads the statement limit from the text box; any text that is not an integer is replaced by 5
 * and 5 is returned.
 */
private int _getMaxSqlRows()
{
    String tmp = maxRowsTextBox.getText();
    try
    {
      return Integer.parseInt(tmp);
    }
    catch(Exception e)
    {
        maxRowsTextBox.setText("5");
        return 5;
    }
}
/*
 * This methode return an array of sql statements per table and day, month or year
 */
private String[] _getSQL(Vector<String> rowIndexV,boolean tablePerDay, boolean tablePerMonth, boolean tablePerYear, String fromS, String toS, int startp, int stopp,boolean onlyhour,boolean onlyday) throws Exception    
{

    // Builds one SELECT per table. Hour mode uses one table and 24 row keys (yyyyMMdd00 to
    // yyyyMMdd23). Otherwise the loop walks every month from the from date to the to date,
    // collecting per-day, per-month or per-year table names and the day or month row keys, and
    // throws when the table count exceeds the limit. Single-table mode uses xdsreport, and every
    // xdsreport in the percentile expression is then replaced by the actual table name.
    String procsql ="speedf(90,concat(SubString(dtstamp, 1, 8),\"0000\"), concat(SubString(dtstamp, 1, 8),\"2359\"),messevent, \"xdsreport\")";
    String datep =" where dtstamp >= '"+fromS +"' and dtstamp <= '"+toS+"' ";

    String[] tableNames = null;
    
    String dateSelectSql = "concat(SubString(dtstamp, 1, 4),\"-\",SubString(dtstamp, 5, 2),\"-\",SubString(dtstamp, 7, 2)) Date";
           
    // Single-table mode is decided first; the month walk later keeps this name because it only
    // fills tableNames when it is still null.
    if(!tablePerDay&&!tablePerMonth&&!tablePerYear)
    {
        tableNames = new String[1];        
        tableNames[0] = "xdsreport";
    }
    if(onlyhour)
    {
        if(tablePerDay)      
        { 
            // A per-day table holds only that day, so the date filter is dropped.
            datep =""; 
            tableNames = new String[1];
            tableNames[0] = "xdsr_"+fromS.substring(0,8);
        }
        else if(tablePerMonth)
        {
            tableNames = new String[1];
            tableNames[0] = "xdsr_"+fromS.substring(0,6);   
        }
        else if(tablePerYear)        
        {
            tableNames = new String[1];
            tableNames[0] = "xdsr_"+fromS.substring(0,4);
        }
        for(int i=0;i<24;i++)
        {
            // Pads the hour to two digits, giving keys such as 2023030507.
            rowIndexV.addElement(fromS.substring(0, 8)+ (i<10?("0"+i):i));
        }
        procsql = "xdsreportf(90,concat(SubString(dtstamp, 1, 10), \"00\"), concat(SubString(dtstamp, 1, 10),\"59\"),messevent)";
        dateSelectSql = "concat(SubString(dtstamp, 9, 2),\":00\") Time";
    }
    else
    {
        Date fromd = from_dateBox.getValue();
        Date tod = to_dateBox.getValue();
        Vector<String> v = new Vector<String>();
        
        int startD = fromd.getDate();
        int startM = fromd.getMonth()+1;
        int endM = 12;
        int endD = 31;
        for(int year = fromd.getYear();year<=tod.getYear();year++)
        {
            // In the last year the walk stops at the to month instead of December.
            if(year+1>tod.getYear())
                endM = tod.getMonth()+1; 
            if(tablePerYear)
            {
                v.addElement("xdsr_"+(year+1900));
            }
            for(int month=startM;month<=endM;month++)
            {
                // True only in the to month of the to year, which therefore ends at the to day;
                // e.g. a to date of 2023-03-15 gives endD 15 for March 2023.
                if(year+1>tod.getYear()&&(month+1)>endM)
                {
                    
                    endD = tod.getDate();
                }
                else if(month==1||month==3||month==5||month==7||month==8||month==10||month==12)
                {
                    endD = 31;
                }
                else if(month==2)
                    endD = (((year+1900)%4==0&&((year+1900)%100!=0||(year+1900)%400==0))?29:28);
                else
                    endD = 30;
                if(tablePerDay)
                {
                    for(int day=startD;day<=endD;day++)
                    {
                        v.addElement("xdsr_"+(year+1900)+""+((month<10)?("0"+month):month)+""+((day<10)?("0"+day):day));

                    }
                }
                else if(tablePerMonth)
                {
                    v.addElement("xdsr_"+(year+1900)+""+((month<10)?("0"+month):month));
                }
                
                // The limit is checked after each month, so the exception can occur part-way
                // through the walk; in single-table mode v stays empty and the check never fails.
                if(v.size()>_getMaxSqlRows())
                {
                    throw new Exception("Date Distance to large or max. # of SqlStmts to small");
                }
                 if(onlyday)
                 {
                     procsql ="xdsreportf(90,concat(SubString(dtstamp, 1, 8),\"0000\"), concat(SubString(dtstamp, 1, 8),\"2359\"),messevent)";
                     dateSelectSql = "concat(SubString(dtstamp, 1, 4),\"-\",SubString(dtstamp, 5, 2),\"-\",SubString(dtstamp, 7, 2)) Date";
                     for(int day=startD;day<=endD;day++)
                     {
                         rowIndexV.addElement(""+(year+1900)+""+ ((month<10)?("0"+month):month) +""+ ((day<10)?("0"+day):day));
                     }
                 }
                 else
                 {
                     procsql ="xdsreportf(90,concat(SubString(dtstamp, 1, 6),\"010000\"), concat(SubString(dtstamp, 1, 6),\"312359\"),messevent)";
                     dateSelectSql = "concat(SubString(dtstamp, 1, 4),\"-\",SubString(dtstamp, 5, 2)) Date";
                    rowIndexV.addElement(""+(year+1900)+""+((month<10)?("0"+month):month));
                 }
                
                // Only the first month starts at the from day; every later month starts at day 1,
                // and every later year at month 1.
                startD = 1;
            }
            startM = 1;
        }
        if(tableNames==null)
        {
            tableNames = new String[v.size()];      
            v.copyInto(tableNames);
        }
       
    }
   

    String sqls[] = new String[tableNames.length];
    for(int i=0;i< tableNames.length;i++)
    {
        // replaceAll treats xdsreport as a regular expression, which here matches the literal
        // word.
        String procsqlr = procsql.replaceAll("xdsreport",""+tableNames[i]);
        sqls[i] =  "SELECT "+ dateSelectSql+
        ", SUBSTRING_INDEX(messevent,\":\", -1) Event, min(utime) \"Min. Time (ms)\", max(utime) \"Max. Time (ms)\", avg((utime)) \"Avg. Time (ms)\","+
        procsqlr+" \"90% Events ms\", count(distinct(messid)) \"# Events\", min(ndocs) \"Min. # Docs\", max(ndocs) \"Max. # Docs\""+
         " "+
        " FROM  "+ tableNames[i]+datep+" group by SubString(dtstamp, "+ startp+", "+stopp+"), messevent";
    }
    return sqls;
	
}
/**
 * Formats a date as yyyy, yyyyMM or yyyyMMdd for len 4, 6 or 8, padding month and day to two
 * digits; 2023-03-05 with len 8 gives 20230305. Date.getYear and getMonth count from 1900 and from
 * 0, hence the offsets.
 */
private String _formatDate(Date mydate,int len)
{
    int year = mydate.getYear()+1900;
    int month = mydate.getMonth()+1;
    int day = mydate.getDate();
    String mydateS = ""+year;
    if(len >= 6)
    {
        if(month<10)
            mydateS = mydateS.concat("0"+month);
        else
            mydateS = mydateS.concat(""+month);
    }
    if(len>=8)
    {
        if(day<10)
            mydateS = mydateS.concat("0"+day);
        else
            mydateS = mydateS.concat(""+day);
    }
    return mydateS;
}
  protected AbsolutePanel getAbsolutePanel()
  {
    return absolutePanel;
  }
}
