/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * SOAP entry of one service, set up like a servlet (servlet name = service key; init parameters
 * SUSI_CS = configuration name, CS_IMPL, susiJoinPath, susiURLPattern = context path). It runs a
 * raw HTTP request through the started service and writes the HTTP response.
 */
package com.lanbelor.susi.soap;

import java.io.ByteArrayInputStream;

import javax.xml.soap.SOAPMessage;

import jakarta.servlet.ServletConfig;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.mocks.SusiHttpServletRequestMock;
import com.lanbelor.susi.http.mocks.SusiHttpServletResponseMock;

public class SusiSoapServer
{
	private final boolean inProcess;
	private String serviceKey;
	private String cfgName;
	private String csImpl;
	private String joinPath;
	private String urlPattern;

	/** inProcess: called from within this host (no network). */
	public SusiSoapServer(boolean inProcess)
	{
		this.inProcess = inProcess;
	}

	public void init(ServletConfig cfg) throws Exception
	{
		serviceKey = cfg.getServletName();
		cfgName = cfg.getInitParameter("SUSI_CS");
		csImpl = cfg.getInitParameter("CS_IMPL");
		joinPath = cfg.getInitParameter("susiJoinPath");
		urlPattern = cfg.getInitParameter("susiURLPattern");
		service();
	}

	/** The started service this server stands for. */
	public SusiService service() throws CodeSystemException
	{
		SusiCfgImpl cfg = SusiCfgImpl.started(cfgName);
		if (cfg == null)
		{
			throw new CodeSystemException("configuration '" + cfgName + "'" + (csImpl != null ? " (" + csImpl + ")" : "")
					+ " is not started");
		}
		SusiService found = null;
		for (CodeObject o : cfg.allNodes())
		{
			if (o instanceof SusiService && o.isActive() && o.getKey().equals(serviceKey))
			{
				if (urlPattern == null || urlPattern.equals(o.getAttrVal("contextPath")))
				{
					return (SusiService) o;
				}
				found = found != null ? found : (SusiService) o;
			}
		}
		if (found == null)
		{
			throw new CodeSystemException("no service '" + serviceKey + "' in configuration '" + cfgName + "'");
		}
		return found;
	}

	/**
	 * Runs the request's SOAP message through the service and writes the response: 202 without
	 * body for an empty response, 500 for a fault, else 200; returns the transaction's data.
	 */
	public SusiTransactionData handleSoapIntern(SusiHttpServletRequestMock rq, SusiHttpServletResponseMock rsp,
			boolean intern) throws Exception
	{
		SusiService service = service();
		if (!"POST".equals(rq.getMethod()))
		{
			throw new IllegalArgumentException("SOAP needs POST, not " + rq.getMethod());
		}
		if (joinPath != null && !rq.getRequestURI().startsWith(joinPath))
		{
			throw new IllegalArgumentException(rq.getRequestURI() + " is not under " + joinPath);
		}
		SOAPMessage msg = SoapMime.read(rq.getContentType(), new ByteArrayInputStream(rq.getBody()));
		SusiSoapTransactionInstance trans = service.processSoap(msg, rq);
		SusiSoapTransactionData data = trans.data();
		SOAPMessage out = data.soapRspMessage();
		if (data.emptySoapResponse() || out == null)
		{
			rsp.setStatus(202);
		}
		else
		{
			SoapMime.Payload p = SoapMime.write(out);
			rsp.setStatus(out.getSOAPBody().hasFault() ? 500 : 200);
			rsp.setContentType(p.contentType);
			rsp.setBody(p.body);
		}
		trans.stl().debug((inProcess || intern ? "in-process " : "") + "SOAP call to " + service.buildCfgHierarchyInfo()
				+ ": HTTP " + rsp.getStatus());
		return data;
	}
}
