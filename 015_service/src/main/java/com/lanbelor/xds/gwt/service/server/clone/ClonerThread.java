/*
 * Runs one background copy job at a time as a singleton thread. startClone fetches the patient IDs
 * from a source registry and stores them with the four endpoint URLs. While isRunning is set, run
 * wakes every five seconds and copies each ID with XDSCopy. stopClone and continueClone only flip
 * that flag, so a stop takes effect after the patient in progress, and a resume continues with the
 * IDs still queued. The RPC layer reads progress and errors from these fields.
 */
package com.lanbelor.xds.gwt.service.server.clone;

import java.util.Vector;

public class ClonerThread extends Thread {

	private static ClonerThread clinstance = null;

	private Vector<Exception> errorV = new Vector<Exception>();

	private volatile boolean isRunning = false;

	private Vector<String> patidsV = null;

	private String sRegUrl;

	private String sRepUrl;

	private String tRepUrl;

	private String tRegUrl;

	private int actCnt = 0;

	private int startCnt = 0;

	private boolean isxua = false;

	/**
	 * The thread starts as soon as getInstance builds the single instance, then idles until a job
	 * is set.
	 */
	private ClonerThread() {
		start();
	}

	public synchronized void stopClone() {
		if (isRunning == false) {
			return;
		}
		isRunning = false;
	}

	public synchronized void continueClone() {
		// Resuming needs a list from an earlier startClone; before any start there is nothing to
		// continue.
		if (isRunning == true || patidsV == null) {
			return;
		}
		isRunning = true;
	}

	/**
	 * Element 0 is the number of patients handled so far, failed ones included, and element 1 is
	 * the size of the list at start.
	 */
	public int[] getPatientCount() {
		int[] cnt = new int[2];
		cnt[0] = actCnt;
		cnt[1] = startCnt;
		return cnt;
	}

	public Vector<Exception> getErrors() {
		return errorV;
	}

	public synchronized void startClone(String pattern, String sRegUrl,
			String sRepUrl, String tRepUrl, String tRegUrl, boolean isxua)
			throws Exception {
		if (isRunning == true) {
			return;
		}
		Vector<String> tmp;
		CloneTools ct = new CloneTools();
		try {
			String args = "?patidsearch=true";
			if (pattern != null && pattern.length() > 0) {
				// % is escaped first so the %25, %3F and %26 added afterwards are not escaped
				// again: "1%?" becomes "1%25%3F".
				pattern = pattern.replace("%", "%25");
				pattern = pattern.replace("?", "%3F");
				pattern = pattern.replace("&", "%26");
				args = args.concat("&pattern=" + pattern);
			}
			tmp = ct.fetchPatientIDs(sRegUrl + args);

			// State is replaced only after the fetch succeeds, so a failed start leaves the
			// previous job's counters and errors in place.
			errorV = new Vector<Exception>();
			this.isxua = isxua;
			this.tRegUrl = tRegUrl;
			this.sRegUrl = sRegUrl;
			this.sRepUrl = sRepUrl;
			this.tRepUrl = tRepUrl;
			patidsV = tmp;
			actCnt = 0;
			startCnt = tmp.size();
			isRunning = true;
			this.notify();
		} catch (Exception e) {
			e.printStackTrace();
			isRunning = false;
			throw e;
		}
		return;
	}

	public void run() {
		try {
			while (true) {
				Thread.sleep(5000);
				if (isRunning == false) {
					continue;
				}
				new CloneTools();
				// IDs are removed from the front of the shared list, so after a stop the remaining
				// ones are exactly those not yet attempted.
				while (isRunning == true && patidsV.size() > 0) {
					String patID = patidsV.elementAt(0);
					patidsV.remove(0);
					try {
						XDSCopy copy = new XDSCopy();
						copy.start(patID, sRegUrl, sRepUrl, tRepUrl, tRegUrl,
								isxua);
					} catch (Exception e) {
						Exception err = new Exception("copy Patient (" + patID
								+ ") caused following error: \n "
								+ e.getMessage(), e);
						errorV.addElement(err);// original exception kept as
												// cause for its stack trace
						e.printStackTrace();
					}
					actCnt++;
				}
				synchronized (this) {
					// The flag is cleared only when the list is drained; after a stop with IDs
					// left, the flag is already false and the list stays for continueClone.
					if (patidsV.size() == 0) {
						isRunning = false;
					}
				}
			}
		} catch (Exception e) {
			// An exception reaching here, such as an interrupt during sleep, ends the loop, and
			// the thread stops for good.
			e.printStackTrace();
		}

	}

	public synchronized static ClonerThread getInstance() {
		if (clinstance == null) {
			clinstance = new ClonerThread();
		}
		return clinstance;
	}
}
