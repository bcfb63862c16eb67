/*
 * Supplies the ServletConfig that SusiSoapServer.init needs when the server runs in-process. The
 * servlet name, the CS name and the context path are taken from the given service.
 */
package com.lanbelor.xds.utils.handler;

import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.http.mocks.SusiServletContext;
import com.lanbelor.translog.log.msg.STL;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;

import java.util.Enumeration;

public class MyServletConfig implements ServletConfig
{

	private String  CS_SERVICE_NAME = null;
	private final STL log;
	private String  SUSI_CS = null;
	private String  CS_IMPL = null;
	private String  susiJoinPath = null;
	private String susiURLPattern = null;

	public MyServletConfig(SusiService service, STL log ) throws Exception{

		this.CS_SERVICE_NAME = service.getKey();
		this.log = log;

		SUSI_CS 	= service.getCS().getName();
		CS_IMPL 	= null;
		susiJoinPath = null;

		this.susiURLPattern = service.getAttrVal("contextPath");
	}

	@Override
	public String getServletName() {
		return CS_SERVICE_NAME;
	}

	@Override
	public ServletContext getServletContext() {
		// Builds a new context on each call from the same four values, two of which are always
		// null.
		return new SusiServletContext( this.SUSI_CS,this.CS_IMPL, this.susiJoinPath, this.susiURLPattern);
	}

	@Override
	public Enumeration getInitParameterNames() {
		return null;
	}

	@Override
	public String getInitParameter(String param) {
		// Only four parameter names are known. Any other name yields null, and so do CS_IMPL and
		// susiJoinPath every time.
		String value = null;
		if ("SUSI_CS".equals( param )) {
			value = this.SUSI_CS;
		}
		if ( "CS_IMPL".equals( param ) ) {
			value = this.CS_IMPL;
		}
		if ( "susiJoinPath".equals( param ) ) {
			value = this.susiJoinPath;
		}
		if ( "susiURLPattern".equals( param ) ) {
			value = this.susiURLPattern;
		}
		return value;
	}

}
