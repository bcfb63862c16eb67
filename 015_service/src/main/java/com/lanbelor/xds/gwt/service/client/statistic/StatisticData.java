/*
 * Holds the numeric values of one statistics row, parsed from the third field onward, and merges
 * another row into it with a fixed rule per column. The rule list has seven entries, so a row with
 * any other count of numeric fields gets no rules, and a merge simply keeps the newer values.
 */
package com.lanbelor.xds.gwt.service.client.statistic;

public class StatisticData {
	private double[] data;
	private short[] vdef;
	private static final short min=1;
	private static final short max=2;
	private static final short sum=3;
	private static final short avg=4;

	public StatisticData(String[] data, String[] colnames) throws Exception {
		this.data=new double[data.length-2];
		vdef=new short[data.length-2];
		for (int i=0; i<data.length-2; i++) {
			try {
				if (data[i+2]==null)
					data[i+2]="0";
				this.data[i]=Double.parseDouble(data[i+2]);
			}
			catch (Exception e) {
				throw new Exception("Can't convert "+colnames[i+2]+" to double: "+data[i+2]+"("+e.getMessage()+")");
			}
		}
		vdef=new short[] {
				min,
				max,
				avg,
				max,
				sum,
				min,
				max
		};
		if (this.data.length!=vdef.length) {
			Exception ex=new Exception("Error StatisticData: wrong Field Definition (min,max, sum,...)!!");
			ex.printStackTrace();
			vdef=null;
		}
	}

	public double[] getValues() {
		return data;
	}
	private double _setColumnValue(int col, double val) {
		data[col]=val;
		return val;
	}
	public double getColumnValue(int col) {
		return data[col];
	}

	public void add(StatisticData olddata) {
		double val, oldval, newval;
		for (int i=0; i<data.length; i++) {
			val=this.getColumnValue(i);
			oldval=olddata.getColumnValue(i);
			newval=0;
			if (vdef!=null) {
				if (vdef[i]==min) {
					newval=val>oldval?oldval:val;
				}
				else if (vdef[i]==max) {
					newval=val>oldval?val:oldval;
				}
				else if (vdef[i]==sum) {
					newval=oldval+val;
				}
				else if (vdef[i]==avg) {
					// Merging is pairwise, so the values 2, 4 and 6 added in that order give
					// (2+4)/2=3 and then (6+3)/2=4.5, not the mean of 4.
					newval=(val+oldval)/2.0;
				}
				else {
					newval=val;
				}
			}
			else {
				newval=val;
			}
			_setColumnValue(i, newval);
		}
	}
}
