/*
 * RPC callback that hides the wait box and adds the returned names as child nodes under a tree
 * node. Whether a MyFormPanel was passed decides the expected result type. With one, it expects a
 * Vector of names, and each node also carries its name as user object. Without one, it expects a
 * String array, and the parent is expanded afterwards.
 */
package com.lanbelor.xds.gwt.service.client.dbview;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.tree.TreeNode;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

import java.util.Vector;

public class dbAsyncCallback implements AsyncCallback {
	
	private TreeNode parent;
	
	private MyFormPanel dbinfo;

	public dbAsyncCallback(TreeNode parent) {
		this.parent = parent;
	}
	
	public dbAsyncCallback(TreeNode parent, MyFormPanel dbinfo) {
		this.parent = parent;
		this.dbinfo = dbinfo;
	}
	
	public void onFailure(Throwable caught) {
		MessageBox.hide();
		MyLogger.logError(caught.getMessage());
	}

	public void onSuccess(Object result) {
		MessageBox.hide();
		
		if(dbinfo != null) {
			Vector<String> v = (Vector<String>)result;
			for(int i=0; i < v.size(); i++) {
				String value = v.elementAt(i);
				
				TreeNode item = new TreeNode(value);
				item.setUserObject(value);
				
				parent.appendChild(item);				
			}
		} else {
			String[] values = (String[])result;
			
			// A null or empty array adds nothing and leaves the parent unexpanded.
			if(values == null || values.length == 0)
				return;
			
			for(int i=0; i < values.length; i++) {
				TreeNode item = new TreeNode(values[i]);
	
				parent.appendChild(item);				
			}

			parent.expand();
			
		}

	}

}
