/*
 * Accumulates statistics rows in a shared singleton, keyed first by a row's first field and then
 * by its second, and merges repeated pairs through StatisticData.add. A static count tracks
 * outstanding queries: setSQLCnt sets it, setSQLFinished lowers it per result, and isSqlOpen
 * reports whether any remain. clearInstance drops the collected data but leaves that count
 * untouched.
 */
package com.lanbelor.xds.gwt.service.client.statistic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class StatisticContainer {
	private static StatisticContainer instance=null;
	private String[] dbcolNames=null;
	private HashMap<String,HashMap<String, StatisticData>> container;
	/**
	 * Second-field labels in first-seen order, without duplicates.
	 */
	private Vector<String> col1V;

	private StatisticContainer() {
		container=new HashMap<String,HashMap<String, StatisticData>>();
		col1V=new Vector<String>();
	}
	public static void clearInstance() {
		instance=null;
	}
	public static StatisticContainer getInstance() {
		if (instance==null)
			instance=new StatisticContainer();
		return instance;
	}
	public String[] getColLabels() {
		int cnt;
		cnt=col1V.size();
		String names[] = new String[cnt];
		col1V.copyInto(names);
		return names;
	}
	public String[] getRow0Values() {
		int cnt;
		cnt=container.size();
		String names[] = new String[cnt];
		Iterator<String> st=null;
		// Order follows HashMap iteration, not insertion, so row keys can come out in any order.
		st=container.keySet().iterator();
		for (int i=0; i<names.length; i++) {
			names[i]=st.next();
		}
		return names;		
	}

	private static int sqlcnt=0;
	public static synchronized void setSQLCnt(int cnt) {
		sqlcnt=cnt;
	}
	public static synchronized void setSQLFinished() {
		sqlcnt--;
	}
	public static boolean isSqlOpen() {
		return sqlcnt>0;
	}

	public String[] getDBColumnNames() {
		return dbcolNames;
	}
	public int getColumnDataIndexByName(String name) {
		int ret=-1;
		// Needs at least one addRow first, since dbcolNames stays null until then; returns -1 when
		// no name matches.
		for (int i=0; i<dbcolNames.length; i++) {
			if (dbcolNames[i].equals(name)) {
				ret=i;
				break;
			}
		}
		return ret;
	}

	public void addRow(
			String col0, String col1, 
			String[] data, String[] colnames) throws Exception {
		// Each call replaces the stored column names with this row's, so the last row added
		// defines them.
		dbcolNames=new String[colnames.length];
		System.arraycopy(colnames, 0, dbcolNames, 0, colnames.length);
		StatisticData sdata=new StatisticData(data, colnames);
		HashMap<String,StatisticData> map=null;
		map=container.get(col0);
		if (map==null) {
			map=new HashMap<String, StatisticData>();
		}
		// A repeat of the same pair, e.g. ("A","x") added twice, folds the older values into the
		// new ones column by column before the map entry is replaced.
		StatisticData olddata=map.get(col1);
		if (olddata!=null) {
			sdata.add(olddata);
		}
		map.put(col1, sdata);
		container.put(col0, map);
		if (!col1V.contains(col1)) {
			col1V.addElement(col1);
		}
	}
	/**
	 * 
	 * @param col0 rows
	 * @param col1 column
	 * @param col  data column index
	 * @return the stored value, or 0 if there is none
	 */
	public double getValue(String col0, String col1, int col) {
		HashMap<String,StatisticData> map=null;
		map=container.get(col0);
		if (map==null) {
			return 0;
		}
		StatisticData data=map.get(col1);
		if (data==null) {
			return 0;
		}
		// col indexes the parsed values, which start at the row's third field, so col 0 is data[2]
		// of the added row.
		return data.getColumnValue(col);
	}
}
