/*
 * Serializable response carrying request and result text, error state, elapsed time and an array
 * of RespChild items.
 */
package com.lanbelor.xds.gwt.service.client.service;

import com.google.gwt.user.client.rpc.IsSerializable;

public class RespData  implements IsSerializable{

	public String request = "";
	public String result = "";
	public String errTxt = "";
	public boolean isError =false;
	public long usedTime = 0;
	
	public RespChild[] childs ;

	public RespData() {
	}

}
