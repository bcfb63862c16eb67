/*
 * Receives the result of one statistics query, adds its rows to the StatisticContainer singleton
 * and counts the query as done. Only after the last outstanding query does it redraw the line
 * chart and rebuild the editor grid from everything collected. A result is a Vector of String
 * arrays: the first element holds the column names, and each other element is a row starting with
 * two key fields. The count set through StatisticContainer.setSQLCnt must match the number of
 * requests using this callback, or the drawing happens too early or not at all.
 */
package com.lanbelor.xds.gwt.service.client.statistic;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.googlecode.gwt.charts.client.ColumnType;
import com.googlecode.gwt.charts.client.DataTable;
import com.googlecode.gwt.charts.client.corechart.LineChart;
import com.googlecode.gwt.charts.client.corechart.LineChartOptions;
import com.googlecode.gwt.charts.client.options.HAxis;
import com.googlecode.gwt.charts.client.options.VAxis;
import com.gwtext.client.data.FieldDef;
import com.gwtext.client.data.FloatFieldDef;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.RecordDef;
import com.gwtext.client.data.Store;
import com.gwtext.client.data.StringFieldDef;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.grid.BaseColumnConfig;
import com.gwtext.client.widgets.grid.ColumnConfig;
import com.gwtext.client.widgets.grid.ColumnModel;
import com.gwtext.client.widgets.grid.EditorGridPanel;
import com.gwtext.client.widgets.grid.RowNumberingColumnConfig;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

import java.util.Vector;

public class statisticAsyncCallback implements AsyncCallback {
	LineChart chart;
	/**
	 * Index of the numeric value column to chart, where 0 means the third field of a row.
	 */
	int column;
	EditorGridPanel stattable;

	public statisticAsyncCallback(LineChart chart, EditorGridPanel stattable, int sortcolumn) {
		this.chart=chart;
		column=sortcolumn;
		this.stattable=stattable;
	}

	public void onFailure(Throwable caught) {
		MessageBox.hide();
		MyLogger.logError(caught.getMessage());
		// a failed query finishes without rows, so the results of the others are still drawn
		Vector<String[]> noRows=new Vector<String[]>();
		// The one empty element keeps the vector's size at 1, so onSuccess passes its empty check
		// and still lowers the count; an empty vector would return before that.
		noRows.add(new String[0]);
		onSuccess(noRows);
	}

	public void onSuccess(Object result) {
		try {
			Vector<String[]> rowV=(Vector<String[]>)result;
			// Returning here skips setSQLFinished and the final MessageBox.hide, so the open count
			// is not lowered for this result.
			if (rowV==null || rowV.size()==0)
				return;
			// first row holds the column names
			String[] colnames=rowV.elementAt(0);
			for (int i=1; i<rowV.size(); i++) {
				String[] data=rowV.elementAt(i);
				String col0=data[0];
				String col1=data[1];
				// A field that will not parse as a number throws here, and the outer catch ends
				// this result, also skipping setSQLFinished.
				StatisticContainer.getInstance().addRow(col0, col1, data, colnames);
			}
			StatisticContainer.setSQLFinished();
			if (!StatisticContainer.isSqlOpen()) {
				try {
					chart.clearChart();
					LineChartOptions chartOptions = LineChartOptions.create();
					chartOptions.setFontName("Tahoma");
					chartOptions.setTitle("XDS Transaction Statistic");
					DataTable dataTable = DataTable.create();
					_setChartValues(column, dataTable, chartOptions);
					chart.draw(dataTable, chartOptions);
					chart.onResize();
				}
				catch (Exception e) {
					MyLogger.logError("_setGridValues chart error :"+e.getMessage()+":");
				}
			}
			if (!StatisticContainer.isSqlOpen()) {
				try {
					String[] row0vals=StatisticContainer.getInstance().getRow0Values();
					int rows=row0vals.length;
					String[] collabels=StatisticContainer.getInstance().getColLabels();
					int cols=collabels.length;
					String[] dbColLabels=StatisticContainer.getInstance().getDBColumnNames();
					_setGridValues(rows, cols, dbColLabels, row0vals, collabels);				
				}
				catch (Exception e) {
					MyLogger.logError("_setGridValues grid error :"+e.getMessage()+":");
				}
			}		
		} catch (Exception e) {
			MessageBox.hide();
			MyLogger.logError("statisticAsyncCallback error :"+e.getMessage()+":");
		}
		MessageBox.hide();
	}

	private void _setChartValues(int column, DataTable dataTable, LineChartOptions chartOptions) {
		String[] dbColLabels=StatisticContainer.getInstance().getDBColumnNames();
		if (dbColLabels==null || dbColLabels.length==0) {
			return;
		}
		dataTable.addColumn(ColumnType.STRING, dbColLabels[0]);
		String[] collabels=StatisticContainer.getInstance().getColLabels();
		int cols=collabels.length;
		for (int i=0; i<cols; i++) {
			dataTable.addColumn(ColumnType.NUMBER, collabels[i]);
		}
		// The vertical axis is named after the charted value column, e.g. column 1 uses
		// dbColLabels[3].
		chartOptions.setVAxis(VAxis.create(dbColLabels[column+2]));
		chartOptions.setHAxis(HAxis.create(dbColLabels[0]));
		String[] row0vals=StatisticContainer.getInstance().getRow0Values();
		int rows=row0vals.length;
		dataTable.addRows(rows);
		double value;
		for (int ii=0; ii<rows; ii++) {
			dataTable.setValue(ii,0, row0vals[ii]);
			for (int i=0; i<cols; i++) {
				value=StatisticContainer.getInstance().getValue(row0vals[ii], collabels[i], column);
				// Zero or missing values leave the cell unset, so the line shows a gap there
				// instead of a zero point.
				if (value>0) {
					dataTable.setValue(ii,(i+1), value);
				}
			}
		}
	}

	private void _setGridValues(int rows, int cols, 
			String[] dbColLabels, String[] row0vals, String[] collabels) {
		stattable.getStore().removeAll();
		FieldDef[] fd=new FieldDef[dbColLabels.length];
		// One extra slot because index 0 holds the row-numbering column and field i is shown in
		// column i+1.
		BaseColumnConfig[] columns=new BaseColumnConfig[dbColLabels.length+1];
		int row=0;
		for (int i=0; i<fd.length; i++) {
			if (i<2)
				fd[i]=new StringFieldDef(dbColLabels[i]);
			else 
				fd[i]=new FloatFieldDef(dbColLabels[i]);
			columns[i+1]=new ColumnConfig(dbColLabels[i], dbColLabels[i], 40, true);
		}
		columns[0]=new RowNumberingColumnConfig();
		RecordDef recordDef = new RecordDef(fd);
		Store store = new Store(recordDef);
		ColumnModel columnModel = new ColumnModel(columns);
		
		// Makes one record per pair of keys, in the order getRow0Values returns: 2 row keys and 3
		// column labels give 6 records.
		for (int ii=0; ii<rows; ii++) {
			for (int i=0; i<cols; i++) {
				Object[] data=new Object[dbColLabels.length];
				data[0]=row0vals[ii];
				data[1]=collabels[i];
				double value;
				for (int j=0; j<data.length-2; j++) {
					value=StatisticContainer.getInstance().getValue(row0vals[ii], collabels[i], j);
					if (value>0) {
						data[j+2]=value;
					}
				}
				Record record= recordDef.createRecord(data);
				store.insert(row, record);
				row++;
			}
		}
		stattable.reconfigure(store, columnModel);
		int cnt=stattable.getColumnModel().getColumnCount();
		int w=stattable.getWidth();
		// The width is shared out over every column, numbering included, but only columns from 1
		// on are set; e.g. 700 pixels over 7 columns gives 100 each.
		int size=w/cnt;
		for (int i=1; i<cnt; i++) {
			stattable.getColumnModel().setColumnWidth(i, size);
		}
	}	
}
