/*
 * Issues XDS registry queries and change requests through the XDSQuery RPC service and renders the
 * replies into widgets the caller supplies. Query replies go to MyCallback, which shows timing,
 * request, response and error text. It then adds one tree entry per returned child, either as
 * top-level items that each carry four sub-query nodes, or beneath a given parent item. Change
 * operations (update, delete, new patient, new status) use MyDeleteCallback, which only prints the
 * String reply. getChilds is the dispatcher for a selected item: it chooses the query from the
 * item's type and text, loads documents into a frame, and marks each result object so its children
 * are fetched once.
 */
package com.lanbelor.xds.gwt.service.client.service;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;
import com.lanbelor.xds.gwt.service.client.service.rpc.XDSQuery;

public class XDSQueryHandl {

	/**
	 * Optional: when it is null, no timing is shown.
	 */
	private Label timeLabel;

	public XDSQueryHandl(Label timeLabel) {
		this.timeLabel = timeLabel;
	}

	/**
	 * Query callback: when tree is non-null, results become top-level items; otherwise they are
	 * added under root.
	 */
	private class MyCallback implements AsyncCallback {

		private TextArea requesttxt;
		private TextArea responsetxt;
		private TextArea errortxt;
		private TreeItem root;
		private Tree tree;

		public MyCallback(TextArea requesttxt, TextArea responsetxt, TextArea errortxt, Tree tree, TreeItem root) {
			this.requesttxt = requesttxt;
			this.responsetxt = responsetxt;
			this.errortxt = errortxt;
			this.tree = tree;
			this.root = root;
		}

		public void onFailure(Throwable caught) {
			MyLogger.logError(caught.getMessage());
			this.errortxt.setText(caught.getMessage());
		}

		public void onSuccess(Object result) {
			System.currentTimeMillis();
			RespData respData = (RespData) result;
			if (timeLabel != null) {
				// For example, usedTime 120 with 5 children gives "Time:120 ms /5".
				String ttxt = "Time:" + respData.usedTime + " ms ";
				if (respData.childs != null) {
					ttxt = ttxt.concat("/" + respData.childs.length);
				}
				timeLabel.setText(ttxt);
			}
			System.out.println("Success in:" + respData.usedTime + " ms");
			// Request and response are cleared so a reply without them does not leave stale text.
			// The error area is only written when isError is set.
			this.requesttxt.setText("");
			this.responsetxt.setText("");
			String text = "";
			if (respData.isError) {
				errortxt.setText(respData.errTxt);
			}
			if (respData.request != null && respData.request.length() > 0) {
				requesttxt.setText(respData.request);
			}
			if (respData.result != null && respData.result.length() > 0) {
				responsetxt.setText(respData.result);
			}
			// On error, no tree items are added even if children were returned.
			if (respData.isError)
				return;					

			if (respData.childs == null || respData.childs.length == 0)
				return;

			for (int i = 0; i < respData.childs.length; i++) {
				RespChild ch = respData.childs[i];
				TreeItem item = new TreeItem(_createTreeItemIcon(ch.label, ch.type));
				item.setUserObject(ch);
				if (tree != null) {
					tree.addItem(item);
					// Each top-level result gets four fixed query nodes sharing its RespChild.
					// Their labels are the strings getChilds compares with the item text to choose
					// a query.
					TreeItem item1 = new TreeItem(_createTreeItemIcon("Folder", "FOLDER"));
					item1.setUserObject(ch);
					item1.setTitle("Folder query");
					item.addItem(item1);
					item1 = new TreeItem(_createTreeItemIcon("Submission", "SUB"));
					item1.setUserObject(ch);
					item1.setTitle("Submission query");
					item.addItem(item1);
					item1 = new TreeItem(_createTreeItemIcon("Document", "DOC"));
					item1.setUserObject(ch);
					item1.setTitle("Document query");
					item.addItem(item1);
					item1 = new TreeItem(_createTreeItemIcon("GetALL", "DOC"));
					item1.setUserObject(ch);
					item1.setTitle("GetALL query");
					item.addItem(item1);
				} else {
					root.addItem(item);
					// Expands the parent so the newly added children are visible.
					root.setState(true);
				}

			}
		}
	}

	/**
	 * Builds an icon-plus-label widget. Unknown or null types fall back to the patient icon,
	 * because equalsIgnoreCase is false for null. For example, "sub" maps to the envelope icon.
	 */
	private Widget _createTreeItemIcon(String labeltxt, String type) {
		System.out.println(type);
		HorizontalPanel panel = new HorizontalPanel();

		String url = "img/icons/patient.gif";
		if ("PAT".equalsIgnoreCase(type)) {
			url = "img/icons/patient.gif";
		}
		if ("SUB".equalsIgnoreCase(type)) {
			url = "img/icons/Envelope.gif";
		}
		if ("FOLDER".equalsIgnoreCase(type)) {
			url = "img/icons/folder.gif";
		}
		if ("DOC".equalsIgnoreCase(type)) {
			url = "img/icons/drafts.gif";
		}
		// Uses a 10x10 clipped region starting at the image's top-left corner.
		Image image = new Image(url, 0, 0, 10, 10);
		panel.add(image);

		Label label = new Label(labeltxt);
		panel.add(label);
		image.setUrl(url);
		return panel;
	}

	/**
	 * Used for change requests: the reply text goes into the error area whether it reports success
	 * or not.
	 */
	private class MyDeleteCallback implements AsyncCallback {

		private TextArea errortxt;

		public MyDeleteCallback(TextArea errortxt) {
			this.errortxt = errortxt;

		}

		public void onFailure(Throwable caught) {
			MyLogger.logError(caught.getMessage());
			this.errortxt.setText(caught.getMessage());
		}

		public void onSuccess(Object result) {
			// The reply is expected to be a String.
			String txt = (String) result;
			errortxt.setText(txt);
		}
	}

	public void updateDocument(String user, String pwd, boolean isXUA, boolean isWSDL, boolean isSOAP12, String regurl, RespChild child, TextArea errtxt) {
		// Each change wrapper below passes its arguments straight through and reports the reply
		// via MyDeleteCallback.
		XDSQuery.Util.getInstance().updateDoc(user, pwd, isXUA, isWSDL, isSOAP12, regurl, child, new MyDeleteCallback(errtxt));
	}
	public void deleteItem(boolean isOdd, String user, String pwd, boolean isXUA, boolean isWSDL, boolean isSOAP12, String regurl, RespChild child, String password, TextArea errtxt) {
		XDSQuery.Util.getInstance().deleteItem(isOdd, user, pwd, isXUA, isWSDL, isSOAP12, regurl, child, password, new MyDeleteCallback(errtxt));
	}
	public void setNewPatient(String newPatID, boolean isOdd, String user, String pwd, boolean isXUA, boolean isWSDL, boolean isSOAP12, String regurl, RespChild child, TextArea errtxt) {
		XDSQuery.Util.getInstance().setNewPatient(newPatID, isOdd, user, pwd, isXUA, isWSDL, isSOAP12, regurl, child, new MyDeleteCallback(errtxt));
	}

	public void setNewStatus(boolean isOdd, String user, String pwd, boolean isXUA, boolean isWSDL, boolean isSOAP12, String regurl, RespChild child, String password, TextArea errtxt) {
		XDSQuery.Util.getInstance().setNewStatus(isOdd, user, pwd, isXUA, isWSDL, isSOAP12, regurl, child, password, new MyDeleteCallback(errtxt));
	}

	public void getPatients(boolean fastinfo, String user, String pwd, boolean isXUA, boolean isWSDL, boolean isSOAP12, String regurl, 
			String patID, TextArea requesttxt, TextArea responsetxt, TextArea errortxt, Tree tree) {
		// Passing the tree with a null root makes patients appear as top-level items with their
		// query nodes.
		XDSQuery.Util.getInstance().getPatients(fastinfo, user, pwd, isXUA, isWSDL, isSOAP12, regurl, patID, new MyCallback(requesttxt, responsetxt, errortxt, tree,
				null));
	}

	public void resendMessage(boolean fastinfo, String user, String pwd, boolean isXUA, boolean isWSDL, boolean isSOAP12, String regurl, TextArea requesttxt,
			TextArea responsetxt, TextArea errortxt) {
		// Resends whatever is currently in the request area, including user edits.
		XDSQuery.Util.getInstance().resendRequest(fastinfo, user, pwd, isXUA, isWSDL, isSOAP12, regurl, requesttxt.getText(), new MyCallback(requesttxt, responsetxt, errortxt, null, null));
	}

	public void getChilds(boolean fastinfo, String user, String pwd, boolean isXUA, boolean isWSDL, boolean isSOAP12, String regurl, RespChild data, TextArea requesttxt,
			TextArea responsetxt, TextArea errortxt, TreeItem root, Frame docFrame) {
		// Patient query nodes run before the isquery check. They share one RespChild, so each node
		// is guarded by its own title instead of that flag.
		if (data.type.equals("PAT")) {
			String title = root.getTitle();
			if (title == null) {
				title = "";
			}
			// For example, a null title becomes "", then " finished" after the first run, so later
			// selections stop here.
			if (title.indexOf("finished") != -1) // already finished once
				return;
			// At most one of these four text checks matches a given node.
			if ("Folder".equals(root.getText())) {
				XDSQuery.Util.getInstance().getFoldersForPatient(fastinfo, user, pwd, isXUA, isWSDL, isSOAP12, regurl, data.id, new MyCallback(requesttxt, responsetxt, errortxt, null, root));
			}
			if ("Submission".equals(root.getText())) {
				XDSQuery.Util.getInstance().getSubmissionSetsForPatient(fastinfo, user, pwd, isXUA, isWSDL, isSOAP12, regurl, data.id, new MyCallback(requesttxt, responsetxt, errortxt, null, root));
			}
			if ("Document".equals(root.getText())) {
				XDSQuery.Util.getInstance().getDocumentsForPatient(fastinfo, user, pwd, isXUA, isWSDL, isSOAP12, regurl, data.id, new MyCallback(requesttxt, responsetxt, errortxt, null, root));
			}
			if ("GetALL".equals(root.getText())) {
				XDSQuery.Util.getInstance().getAllForPatient(fastinfo, user, pwd, isXUA, isWSDL, isSOAP12, regurl, data.id, new MyCallback(requesttxt, responsetxt, errortxt, null, root));
			}
			// The marker is set even when the text matched no query.
			root.setTitle(title + " finished");
		}

		if (data.type.equals("DOC")) {
			try {
				String docurl = "";
				// A direct http(s) URI is used only outside WSDL mode. Otherwise an Attach URL
				// relative to the module base is built, with iswsdl=true and uri=undefined.
				if (!isWSDL) {
					if (data.uri != null && data.uri.startsWith("http")) {
						docurl = data.uri;						
					} 
				}
				if (docurl.length()==0) {
					String url = GWT.getModuleBaseURL();
					url = url.concat("Attach?showxsl=true&mime="+data.mime+"&formatCode="+data.formatCode+"&iswsdl="+true+"&docuid="+data.docUniqueID+
							"&repuid="+data.repuid+"&isxua="+isXUA+"&uri="+"undefined"+"&homeid="+data.home);
					docurl = url;
				}
				
				System.out.println("URL:"+docurl);
				GWT.log("URL:"+docurl, new Exception("URL:"+docurl));
				// Skipping an unchanged URL avoids reloading the document already shown.
				if (!docFrame.getUrl().equals(docurl)) {
					docFrame.setUrl(docurl);
				}
			} catch (Exception e) {
				e.printStackTrace();
				GWT.log("Load Doc Error:"+data.uri, e);
			}
		} else {
			// Selecting a non-document item empties the frame.
			docFrame.setUrl("");
		}
		
		
		// Set at the end of this method, so children of an item are requested only on the first
		// selection.
		if (data.isquery) {
			return;
		}
		if (data.type.equals("FOLDER")) {
			try {
				// A synchronous exception from the history request is logged, and the documents
				// are still requested below.
				XDSQuery.Util.getInstance().getHistoryForFolder(fastinfo, user, pwd, isXUA, isWSDL, isSOAP12, regurl, data.id, data.home, new MyCallback(requesttxt, responsetxt, errortxt, null, root));
			} catch (Exception e) {
				MyLogger.logError(e.getMessage());
			}
			XDSQuery.Util.getInstance().getDocumentForFolder(fastinfo, user, pwd, isXUA, isWSDL, isSOAP12, regurl, data.id, data.home, new MyCallback(requesttxt, responsetxt, errortxt, null, root));
		}
		if (data.type.equals("SUB")) {
			XDSQuery.Util.getInstance().getDocumentForSubmissionSet(fastinfo, user, pwd, isXUA, isWSDL, isSOAP12, regurl, data.id, data.home, new MyCallback(requesttxt, responsetxt, errortxt, null, root));
		}
		if (data.type.equals("DOC")) {
			try {
				// History is skipped when this document shares its logical id with its parent
				// item.
				if (_fetchForHistrory(root)) {
					XDSQuery.Util.getInstance().getHistoryForDocument(fastinfo, user, pwd, isXUA, isWSDL, isSOAP12, regurl, data.id, data.home, data.lid, new MyCallback(requesttxt, responsetxt, errortxt, null, root));
				}
			} catch (Exception e) {
				MyLogger.logError(e.getMessage());
			}
			XDSQuery.Util.getInstance().getDocumentForDocument(fastinfo, user, pwd, isXUA, isWSDL, isSOAP12, regurl, data.id, data.home, new MyCallback(requesttxt, responsetxt, errortxt, null, root));
		}

		data.isquery = true;
	}

	/*
	 * If the current document has already the same lid as the parent
	 * then do not fetch the History
	 */
	private boolean _fetchForHistrory(TreeItem root) {
		// Returns true whenever either id is unavailable. For example, parent lid "L1" and item
		// lid "L1" give false, while "L1" and "L2" give true.
		RespChild ch = (RespChild) root.getUserObject();
		TreeItem parent = root.getParentItem();
		if (parent==null) {
			return true;
		}
		RespChild parentch = (RespChild) parent.getUserObject();
		if (parentch==null) {
			return true;
		}
		if (parentch.lid==null) {
			return true;
		}
		if (ch.lid==null) {
			return true;
		}
		System.out.println("Parent-LID:"+parentch.lid+" LID:"+ch.lid);
		if (ch.lid.equals(parentch.lid)) {
			return false;
		}
		return true;
	}
	

}
