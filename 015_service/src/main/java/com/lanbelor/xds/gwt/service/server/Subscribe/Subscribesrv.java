/*
 * Receives notification messages over HTTP and keeps their raw bodies, oldest first, in a static
 * list that SubscribeRPCImpl reads through getSubscribeInfos.
 */
package com.lanbelor.xds.gwt.service.server.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Subscribesrv extends HttpServlet {

	public static Vector messages  = new Vector();

	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		System.out.println("doGet !!");
		
		// GET is handled exactly like POST.
		doPost(req, resp);
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		System.out.println("doPost !!");
	
		try{
			ServletInputStream inputStream = req.getInputStream();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[64*1024];
			int bytes = 0;
			while((bytes = inputStream.read(buffer)) != -1){
				out.write(buffer,0,bytes);
			}
			
			String enc = req.getCharacterEncoding();
			// Decodes with the charset the request declares, or else with the platform default.
			String mess = enc != null ? new String(out.toByteArray(), enc) : new String(out.toByteArray());
			
			// A POST is stored even when its body is empty; a GET is stored only when it had a
			// body.
			if (out.size() > 0 || "POST".equals(req.getMethod()))
				messages.addElement(mess);
			
			System.out.println("Got message:" + mess);
			
			// keep only the most recent notifications
			if (messages.size() > 50)
				messages.remove(0);
			
		}catch (Exception e){
			e.printStackTrace();
			// Any failure answers 500; on success the response is left empty with the default
			// status.
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		
	}
	
	
	
	
}
