/*
 * Database browser with a tree on the left and tabs for connection info, columns, data and
 * indexes. The tree is filled from the server one level at a time: connection names at startup,
 * then database names for a clicked connection, then table names for a clicked database. Clicking
 * a table fills the info, column, index and data tabs through separate asynchronous calls. Every
 * load passes through _showProgressBar, which opens a wait box and then runs _selectTreeNode on a
 * short timer.
 */
package com.lanbelor.xds.gwt.service.client.dbview;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Tree;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.core.Margins;
import com.gwtext.client.core.Position;
import com.gwtext.client.core.RegionPosition;
import com.gwtext.client.data.Node;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.MessageBoxConfig;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.gwtext.client.widgets.WaitConfig;
import com.gwtext.client.widgets.layout.BorderLayout;
import com.gwtext.client.widgets.layout.BorderLayoutData;
import com.gwtext.client.widgets.tree.TreeNode;
import com.gwtext.client.widgets.tree.TreePanel;
import com.gwtext.client.widgets.tree.event.TreePanelListenerAdapter;
import com.lanbelor.xds.gwt.service.client.dbview.rpc.DBViewRPC;

public class DBView extends Panel {
	private AbsolutePanel Data;
	private AbsolutePanel Indexes;
	private AbsolutePanel Info;
	private TabPanel tabPanel;
	private Tree tree ;
	/**
	 * Row limit passed to getData when a table's data tab is filled.
	 */
	private int maxDBRows = 20;
    private TreePanel treePanel;

    private MyGridPanel DataTable;
    private MyGridPanel IndexTable;
    private MyGridPanel ColumnsTable;
    private MyGridPanel SqlTable;
    private MyFormPanel dbInfo;
	
	public DBView( ) {
		super();


        setLayout(new BorderLayout());
        //Add center layout.
        add(_createCenter(), new BorderLayoutData(RegionPosition.CENTER));
        
        // Hidden root; its children are the connection names requested at the end of the
        // constructor.
        TreeNode root = new TreeNode("root");
        treePanel = new TreePanel();
        treePanel.setWidth(200);
        treePanel.setRootVisible(false);
        treePanel.setAutoScroll(true);
        treePanel.setRootNode(root);
        treePanel.setCollapsible(false);
        treePanel.addListener(new TreePanelListenerAdapter() {
            public void onClick(TreeNode node, EventObject e) {
                super.onClick(node, e);
                if (node == null) {
                	return;
                }
                Node[] childs = node.getChildNodes();
                // A node that already has children was loaded before, so clicking it again sends
                // no request; only childless nodes trigger a load.
                if( childs != null && childs.length > 0 )
                	return;

                _showProgressBar(node);
            }
        });
	    BorderLayoutData panelData = new BorderLayoutData(RegionPosition.WEST);
	    panelData.setFloatable(false);
	    panelData.setMinSize(150);
	    panelData.setMaxSize(200);
	    panelData.setMargins(new Margins(0, 0, 0, 0));
	    panelData.setSplit(true);

	    add(treePanel, panelData);
        
        // dbInfo is not null here because _createCenter already ran above.
        DBViewRPC.Util.getInstance().getConnectionNames(  new dbAsyncCallback( root, dbInfo ) );
 
	}

	
	/**
	 * Tab order matters: index 1 is the Column tab, which _selectTreeNode activates for table
	 * nodes.
	 */
	private TabPanel _createCenter(){
	    tabPanel = new TabPanel();
	    tabPanel.setTabPosition(Position.TOP);
	    tabPanel.setResizeTabs(true);
	    tabPanel.setMinTabWidth(115);
	    tabPanel.setTabWidth(135);
	    tabPanel.setActiveTab(0);
	    tabPanel.setBaseCls("background-spirit");

	    dbInfo = new MyFormPanel( "Database Connection Info" );
	    tabPanel.add( dbInfo );

	    ColumnsTable = new MyGridPanel( "Column", false );
	    tabPanel.add( ColumnsTable );

	    DataTable = new MyGridPanel( "Data", true );
	    tabPanel.add( DataTable );

	    IndexTable = new MyGridPanel( "Index", false );
	    tabPanel.add( IndexTable );

	    return tabPanel;
	}	

	private boolean _selectTreeNode( TreeNode item  ){
		// Depth 1 is a connection, depth 2 a database under it, and depth 3 a table. For a table
		// node, the grandparent's text is the connection name and the parent's text is the
		// database name, and both are passed to every table call.
		int level = item.getDepth() ;
		if( level == 1 ){
			// The connection node's user object is read as a String and shown in the info form.
			String u = (String)item.getUserObject();
			dbInfo.setData( u, "", "", "" );
			DBViewRPC.Util.getInstance().getDatabaseNames( item.getText(), new dbAsyncCallback( item  ) );
			return true;
		}
		else
		if( level == 2 ){		
			DBViewRPC.Util.getInstance().getTablesNames( _getParent( item ).getText(), item.getText(), new dbAsyncCallback( item ) );
			return true;
		}
		else
		if( level == 3 ){
			tabPanel.activate(1);
			tabPanel.activate(1);
			String u = (String)  _getParent( _getParent( item ) ).getUserObject();
			dbInfo.setData( u, "", "", "" );
			_fillupInfoTab( _getParent( _getParent( item ) ).getText(), _getParent( item ).getText(), item.getText() );
			_fillupIndexTab( _getParent( _getParent( item ) ).getText(), _getParent( item ).getText(), item.getText() );
			_fillupDataTab( _getParent( _getParent( item ) ).getText(), _getParent( item ).getText(), item.getText(), maxDBRows );
			return true;
		}

		// Any other depth sends no request; the caller then hides the wait box itself.
		return false;
	}
    private void _showProgressBar( TreeNode titem ){
    	final TreeNode item = titem;

		MessageBox.show(new MessageBoxConfig() {
			{
				setMsg("Reading data, please wait...");
				setProgressText("Processing...");
				setWidth(300);
				setWait(true);
				setButtons( MessageBox.OK );
				setWaitConfig( new WaitConfig(){
					{
						setInterval(200);
					}
				});
				setAnimEl( treePanel.getId());
			}
		});

		// _selectTreeNode runs 700 ms after the box opens; if it reports an unhandled depth the
		// box is hidden here, otherwise it stays open.
		Timer timer = new Timer() {
			@Override
			public void run() {
				if( !_selectTreeNode( item) )
					MessageBox.hide();
			}
		};
	   timer.schedule(700);

    }
	private TreeNode _getParent( TreeNode node ){
		// Looks the parent up in the panel by its id, so the node returned is the panel's instance
		// for that id.
		return treePanel.getNodeById( node.getParentNode().getId() );
	}
	private void _fillupInfoTab( String jndiName, String dbName, String tableName ){
		// Column definitions go to the Column tab; the flag passed to dbInfoAsyncCallback is true
		// only for the Data tab, matching how each grid was built.
		DBViewRPC.Util.getInstance().getColumnDefinitions( jndiName, dbName, tableName, new dbInfoAsyncCallback( ColumnsTable, false ) );
	}
	private void _fillupDataTab( String jndiName, String dbName, String tableName, int maxRows ){
		DBViewRPC.Util.getInstance().getData( jndiName, dbName, tableName, maxRows, new dbInfoAsyncCallback( DataTable, true ) );
	}
	private void _fillupIndexTab( String jndiName, String dbName, String tableName ){
		DBViewRPC.Util.getInstance().getIndexes( jndiName, dbName, tableName, new dbInfoAsyncCallback( IndexTable, false ) );
	}

}
