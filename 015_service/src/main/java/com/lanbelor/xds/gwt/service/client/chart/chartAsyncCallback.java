/*
 * Handles the result of the count query: it optionally hides the open MessageBox, then writes the
 * single value of row index 1 into the given label. On failure it hides the box and only logs the
 * message, so the label keeps its previous count.
 */
package com.lanbelor.xds.gwt.service.client.chart;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Label;
import com.gwtext.client.widgets.MessageBox;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

import java.util.Vector;

public class chartAsyncCallback implements AsyncCallback
{
	  Label resultLabel;
	   boolean closeMessageBox;
	 
	   public chartAsyncCallback(Label resultLabel,boolean closeMessageBox)
	   {
		   this.resultLabel    = resultLabel;
		   this.closeMessageBox= closeMessageBox;
	   }
	   public void onFailure(Throwable caught)
	   {
		   if(closeMessageBox) MessageBox.hide();
		   MyLogger.logError(caught.getMessage());
	   }

	   public void onSuccess(Object result)
	   {          
		   if(closeMessageBox)MessageBox.hide();
          
          @SuppressWarnings("unchecked")
		Vector<String[]> rowV = (Vector<String[]>)result;
	
		// Needs at least two rows, because the count is taken from index 1 and index 0 is not
		// used.
		if(rowV != null && rowV.size() > 1)
		{
			
			String[] data = rowV.elementAt(1);

			// Any other row shape leaves the label unchanged, without a message.
			if(data!=null && data.length==1)
			{
				resultLabel.setText(data[0]);
			}
		}
		   
		  
	   }

}
