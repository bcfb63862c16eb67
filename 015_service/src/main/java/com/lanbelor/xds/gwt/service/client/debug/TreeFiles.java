/*
 * Fills a GWT Tree with file entries fetched from Filerpc for a base directory, date and IP, and
 * can preselect one entry. The key to preselect is fixed at construction, and the callback reads
 * it when the results arrive.
 */
package com.lanbelor.xds.gwt.service.client.debug;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.lanbelor.xds.gwt.service.client.debug.rpc.Filerpc;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

public class TreeFiles {

	private String selectIPafterLoad = null;

	public TreeFiles(String selectIPafterLoad) {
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
			// Reads the result as key/label pairs, like the date tree, and stores each key as the
			// item's user object.
			for (int i = 0; i < values.length; i = i + 2) {
				TreeItem item = new TreeItem();
				item.setText(values[i + 1]);
				item.setUserObject(values[i]);
				tree.addItem(item);
				// Matches the key case-insensitively. Passing false selects without firing
				// selection events. If several keys match, the last one stays selected.
				if (selectIPafterLoad != null
						&& values[i].equalsIgnoreCase(selectIPafterLoad)) {
					tree.setSelectedItem(item, false);
				}
			}
		}
	}

	public void getFilesValues(Tree tree, String baseDir, String ipvalue,
			String datevalue) {
		AsyncCallback callb = new MyCallback(tree);
		// The service takes the date before the IP, the reverse of this method's parameter order.
		Filerpc.Util.getInstance().getFileValues(baseDir, datevalue, ipvalue,
				callb);
	}
}
