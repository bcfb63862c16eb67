/*
 * Serializable record for one item in a service response, holding its type code, status, label,
 * identifiers and related fields, each defaulting to empty or false.
 */
package com.lanbelor.xds.gwt.service.client.service;

import com.google.gwt.user.client.rpc.IsSerializable;

public class RespChild   implements IsSerializable{

	public String type ="";
	public String status ="";
	public String label ="";
	public String id ="";
	public String lid ="";
	public String home="";
	public String xmlMess="";
	public boolean isquery=false;
	public String uri="";
	public String repuid="";
	public String docUniqueID="";
	public String mime="";
	public String formatCode="";


	public RespChild() {
	}

}
