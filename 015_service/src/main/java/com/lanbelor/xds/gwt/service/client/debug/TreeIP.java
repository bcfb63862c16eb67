/*
 * Fills a GWT Tree with IP addresses fetched from IPrpc for a base directory and date. It
 * preselects the address given at construction if that address is among the results.
 */
package com.lanbelor.xds.gwt.service.client.debug;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.lanbelor.xds.gwt.service.client.debug.rpc.IPrpc;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

public class TreeIP {

	private String selectIPafterLoad = null;

	public TreeIP(String selectIPafterLoad) {
		this.selectIPafterLoad = selectIPafterLoad;
	}

	private class MyCallback implements AsyncCallback {
		private Tree tree = null;

		public MyCallback(Tree tree) {
			this.tree = tree;
		}

		public void onFailure(Throwable caught) {
			MyLogger.logError(caught.getMessage());
		}

		public void onSuccess(Object result) {
			String[] values = (String[]) result;
			// Unlike the date and file trees, each array element is one entry, used as both label
			// and user object.
			for (int i = 0; i < values.length; i++) {
				TreeItem item = new TreeItem();
				item.setText(values[i]);
				item.setUserObject(values[i]);
				tree.addItem(item);
				// Matches case-insensitively, and passing false fires no selection event. A later
				// match replaces an earlier selection.
				if (selectIPafterLoad != null
						&& values[i].equalsIgnoreCase(selectIPafterLoad)) {
					tree.setSelectedItem(item, false);
				}
			}
		}
	}

	public void getIPValues(Tree tree, String baseDir, String date) {
		AsyncCallback callb = new MyCallback(tree);
		IPrpc.Util.getInstance().getIPvalues(baseDir, date, callb);
	}
}
