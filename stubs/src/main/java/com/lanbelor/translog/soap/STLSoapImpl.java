/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * The SOAP log: requests and responses are kept as contents at DEBUG. The system property
 * stl.logSoapEnv=true logs whole serialized messages instead of envelope text.
 */
package com.lanbelor.translog.soap;

import javax.xml.soap.SOAPMessage;

import com.lanbelor.translog.log.msg.STLBase;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.contents.STLSoapBaseContent;
import com.lanbelor.translog.soap.contents.STLSoapSerializedContent;
import com.lanbelor.translog.soap.contents.STLSoapTxtContent;

public class STLSoapImpl extends STLBase implements STLSoap
{
	private static final STLSoapCfg CFG = new STLSoapCfg()
	{
		public boolean logSoapEnv()
		{
			return Boolean.getBoolean("stl.logSoapEnv");
		}
	};

	public STLSoapImpl()
	{
		super();
	}

	public STLSoapImpl(STLType type, STLDevice device, STLActor actor, STLActorInstance instance, STLAction action,
			STLCurrentThreadPolicy policy)
	{
		super(type, device, actor, instance, action, policy);
	}

	public STLSoapBaseContent addSoapRequest(SOAPMessage soapRq, String contentName)
	{
		STLSoapBaseContent c = cfg().logSoapEnv()
				? new STLSoapSerializedContent(soapRq, contentName != null ? contentName : "SoapRequest-Env", true)
				: new STLSoapTxtContent(soapRq, contentName != null ? contentName : "SoapRequest", true);
		addRequestContent(c);
		return c;
	}

	public STLSoapBaseContent addSoapResponse(SOAPMessage soapRsp, String contentName)
	{
		STLSoapBaseContent c = cfg().logSoapEnv()
				? new STLSoapSerializedContent(soapRsp, contentName != null ? contentName : "SoapResponse-Env", false)
				: new STLSoapTxtContent(soapRsp, contentName != null ? contentName : "SoapResponse", false);
		addResponseContent(c);
		return c;
	}

	public void addRequestContent(STLContent content)
	{
		addContent(STLLevel.DEBUG, content);
	}

	public void addResponseContent(STLContent content)
	{
		addContent(STLLevel.DEBUG, content);
	}

	public STLSoap stlForThread(String className, String threadName)
	{
		STLSoapImpl soap = new STLSoapImpl();
		createLogForThread(className, threadName, soap);
		return soap;
	}

	/** Sets up target as the continuation of this log, in a part named after the thread. */
	protected void createLogForThread(String className, String threadName, STLSoapImpl target)
	{
		target.initFrom(this, className + "." + threadName);
		debug("continued on thread " + threadName + " as " + target.getID());
	}

	public STLSoapCfg cfg()
	{
		return CFG;
	}
}
