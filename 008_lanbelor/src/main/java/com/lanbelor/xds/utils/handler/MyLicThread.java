/*
 * Polls a document count in the background. After each interval it counts the rows of the table
 * that matches its actor, registry or repository, and keeps the result for getAmountOfDocs. Each
 * count opens and closes its own read connection and logs to standard output.
 */
package com.lanbelor.xds.utils.handler;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.utils.persitance.dbConnection;
import com.melvitro.dto.susi.DtoDSService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MyLicThread extends Thread {

	private DtoDSService dtoReadService = null;
	private STLActor actor = null;
	private STL stl = null;
	/**
	 * Stays -1 until the first count finishes. A failed or empty query also stores -1, and any
	 * other actor never changes it.
	 */
	private int amountOfDocs = -1;

	public MyLicThread(DtoDSService dtoReadService, STLActor actor){

		this.dtoReadService = dtoReadService;
		this.actor = actor;
		this.stl = new STLSysOut();
	}

	public int getAmountOfDocs() {
		return amountOfDocs;
	}



	@Override
	public void run() {
		super.run();

		while (true) {
			try {
				// Interval in ms from property com.lanbelor.LMC, default 3600000 = one hour, reread
				// every loop. A non-numeric value throws NumberFormatException, which is not
				// caught and ends the thread.
				final Integer sleep = Integer.parseInt(System.getProperty("com.lanbelor.LMC", "3600000"));
				this.currentThread().sleep(sleep);

				if (STLActor.XdsRegistry.equals(this.actor)) {
					this.amountOfDocs =	_getRegistryAmountOfDocs();
				}
				else if (STLActor.XdsRepository.equals(this.actor)) {
					this.amountOfDocs =	_getRepositoryAmountOfDocs();
				}
				System.out.println("ROWS: " + this.amountOfDocs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private int _getRegistryAmountOfDocs(){
		return _getRowCount("select count(1) from extrinsicobject");
	}

	private int _getRepositoryAmountOfDocs(){
		return _getRowCount("select count(1) from repuris");
	}

	/**
	 * Reads the first column of the first row. No row, or any exception including a failed
	 * connect, gives -1.
	 */
	private int _getRowCount(String sql){
		try {
			final dbConnection readConnection = new dbConnection ( this.dtoReadService, true, this.stl );
			final Connection con = readConnection.getConnectedDS ( true ).getConnection();
			try{
				this.stl.debug("_select:" + sql);
				PreparedStatement stmt = null;
				try{
					stmt = con.prepareStatement( sql );

					int rows = -1;
					final ResultSet rs = stmt.executeQuery();
					if ( rs.next() ) {
						rows = rs.getInt (1) ;
					}
					return rows;
				}
				finally{
					stmt.close();
				}
			}
			finally{
				con.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
