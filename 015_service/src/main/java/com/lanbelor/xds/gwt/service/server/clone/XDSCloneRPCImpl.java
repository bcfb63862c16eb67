/*
 * Exposes the clone job to GWT clients as RPC calls; each logs its name and forwards to the single
 * ClonerThread instance, and errors are turned into their messages for transport.
 */
package com.lanbelor.xds.gwt.service.server.clone;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.xds.gwt.service.client.clone.rpc.XDSCloneRPC;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

public class XDSCloneRPCImpl extends RemoteServiceServlet implements
		XDSCloneRPC {

	@Override
	public void startClone(String pattern, String sRegUrl, String sRepUrl,
			String tRepUrl, String tRegUrl, boolean isxua) throws Exception {
		System.out.println("startClone");
		ClonerThread.getInstance().startClone(pattern, sRegUrl, sRepUrl,
				tRepUrl, tRegUrl, isxua);
	}

	@Override
	public void stopClone() throws Exception {
		System.out.println("stopClone");
		ClonerThread.getInstance().stopClone();
	}

	@Override
	public void continueClone() throws Exception {
		System.out.println("continueClone");
		ClonerThread.getInstance().continueClone();
	}

	@Override
	public String[] getErrors() throws Exception {
		System.out.println("getErrors");
		Vector<Exception> v = ClonerThread.getInstance().getErrors();
		// Vector methods lock on the vector itself, so holding that lock keeps the size and the
		// enumeration consistent while the worker thread appends errors.
		synchronized (v) {
			String[] err = new String[v.size()];
			int i = 0;
			for (Enumeration<Exception> en = v.elements(); en.hasMoreElements();) {
				Exception e = en.nextElement();
				// Each message starts with the patient ID prefix added by the worker, followed by
				// the copy failure's own message.
				err[i++] = e.getMessage();
			}
			return err;
		}
	}

	@Override
	public int[] getNumOfPatients() throws Exception {
		System.out.println("getNumOfPatients");
		return ClonerThread.getInstance().getPatientCount();
	}

	public static void main(String[] args) {
		try {
			// Prints how "&" is URL-encoded, "%26", the same escape startClone applies by hand to
			// the pattern.
			String s = URLEncoder.encode("&");
			System.out.println(" s:" + s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
