package com.lanbelor.xds.impl.misc.sq.ebxml;

/**
 * Row counter passed to EbxmlRequest; one instance per query handler.
 */
public class SqlRows {
    /** number of result rows (e.g. documents) */
	public int	rows;
	
	/** constructor */
	public SqlRows() {
		rows = 0;
	}
}
