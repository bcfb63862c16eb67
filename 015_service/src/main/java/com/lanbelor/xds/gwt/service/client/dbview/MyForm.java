/*
 * Shows every field of one grid record as a read-only labelled text field inside a modal window.
 * The constructor builds the form from the record's field names and values. showWindow then wraps
 * this panel in a new window on each call.
 */
package com.lanbelor.xds.gwt.service.client.dbview;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.core.RegionPosition;
import com.gwtext.client.data.Record;
import com.gwtext.client.widgets.Button;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.Window;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;
import com.gwtext.client.widgets.form.FormPanel;
import com.gwtext.client.widgets.form.TextField;
import com.gwtext.client.widgets.layout.BorderLayout;
import com.gwtext.client.widgets.layout.BorderLayoutData;
import com.gwtext.client.widgets.layout.FitLayout;

public class MyForm extends Panel {

		private Window window = null;
	
		public MyForm(Record rec) {
				setLayout(new FitLayout());				
				setBufferResize(true);
				setBaseCls("background-spirit");
				
				FormPanel formPanel = new FormPanel();
				formPanel.setFrame(true);
				formPanel.setAutoScroll(true);
				formPanel.setTitle("Information");				
				
				// The longest field name decides the label width: any name longer than 15
				// characters (a 21-character one, for example) widens the labels to 220 pixels;
				// otherwise they are 120.
				int maxLen = 0;
				String[] fields = rec.getFields();
				for (int i = 0; i < fields.length; i++) {
					if (maxLen < fields[i].length()) {
						maxLen = fields[i].length();
					}
					TextField x = new TextField(fields[i], fields[i], 330);
					x.setValue(rec.getAsString(fields[i]));
					x.setReadOnly(true);
					formPanel.add(x);
				}

				if (maxLen > 15) {
					formPanel.setLabelWidth(220);
				} else {
					formPanel.setLabelWidth(120);
				}

				this.add(formPanel);				
		}
		
		/**
		 * The window field is assigned here before the window is shown, so it is already set by
		 * the time the close button's listener can be clicked.
		 */
		public void showWindow() {
			BorderLayoutData centerData = new BorderLayoutData(RegionPosition.CENTER);
			centerData.setMargins(3, 0, 3, 3);

				    Button closeButton = new Button("Close");
				    closeButton.addListener(new ButtonListenerAdapter() {
				      public void onClick(Button button, EventObject e) {
				        super.onClick(button, e);
				        window.close();
				      }
				    });					

				window = new Window();
				window.setModal(true);
				window.addButton(closeButton);
				window.setClosable(true);
				window.setWidth(630);
				window.setHeight(600);
				window.setPlain(true);
				window.setLayout(new BorderLayout());
				window.add(this, centerData);
				// The close action hides the window rather than destroying it.
				window.setCloseAction(Window.HIDE);
				
			window.show();
		}
}
