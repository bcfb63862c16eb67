package com.lanbelor.xds.utils.excpetion;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import org.apache.commons.lang.StringEscapeUtils;

/*
 * Exception of the XDS part, that knows its code context and error code and
 * can be converted to an SException that can be delivered to the client.
 */
public class XDSException extends Exception {

	/**
	 * Message, error code and code context are separate; getMessage() joins the first two.
	 */
	private static final long serialVersionUID = 1L;

	private String codeContext = "";
	private String errorCode = "";

public XDSException(String code_Context, String error_Code) {
	// The code context doubles as the message, so getMessage() gives "<errorCode> <codeContext>".
	super(code_Context);

	this.errorCode = error_Code;
	this.codeContext = code_Context;
}

public XDSException(String code_Context, Throwable ex, String error_Code) {
	super(ex);

	this.errorCode = error_Code;
	this.codeContext = code_Context;
}

/**
 * Code context stays the empty string here and in the next constructor.
 */
public XDSException(Throwable ex, String error_Code) {
	super(ex);
	this.errorCode = error_Code;
}

public XDSException(Throwable ex) {
	super(ex);
}
///////////////////////////////////////////////////////////////////
//                     GET Methods
///////////////////////////////////////////////////////////////////

/**
 * Get the context of the code
 * @return context
 */
public String getCodeContext() {
	return this.codeContext;
}
/**
 * Get the error code
 */
public String getErrorCode(){
	return this.errorCode;
}

/**
 * Overwrite the getMessage Statement and return the Message with the error code.
 */
@Override
public String getMessage() {
	// With the cause constructors, super.getMessage() is the cause's toString(), or "null" for a
	// null cause; an empty error code leaves a leading space.
	return this.getErrorCode() + " " + super.getMessage();
}
///////////////////////////////////////////////////////////////////
//                     Exception Methods
///////////////////////////////////////////////////////////////////

/**
 * Creates the SException based on this exception.
 */
public SException getAsSException() {
	return new SException(_getSExceptionInfoXDS(), _createLocation(), this);
}


// private methods --------------------
	private SExceptionInfo _getSExceptionInfoXDS() {
		// Key has the form <XDS prefix>.<error level value>.<error code>, the format looked up in
		// the unique key check map.
		final String _KEY = ExceptionPrefix.XDS+"."+STLLevel.ERROR.value()+"."+getErrorCode();

		// touch SExceptionInfoXDS so its infos are registered in the key check map
		SExceptionInfoXDS.AccessViolation.action();
		SExceptionInfoXDS si = (SExceptionInfoXDS)SExceptionInfoBase.uniqueKeyCheckMap().get(_KEY);
		if (si != null) {
			return si;
		}

		// No registered info for this code: build one as a server fault that is returned to the
		// client.
		return new SExceptionInfo (STLLevel.ERROR, getCodeContext(),
	 		  ExceptionPrefix.XDS, getErrorCode(),
	 			SExceptionInfo.ClientServerFault.SERVER,
	 			SExceptionInfo.ExternalReturnable.YES,
	 			SExceptionInfo.ProtocolSpecificError.YES, false);
	}

	/**
	 * Gives the full stack trace of this exception, XML-escaped, as a location attribute with a
	 * leading space.
	 */
	private String _createLocation() {


		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(bout);
		Throwable th = this;
		th.printStackTrace(pw);
		pw.flush();
		// Escaping keeps quotes and angle brackets in the trace from breaking the attribute value.
		final String loc = _checkXMLContent(new String(bout.toByteArray()));
		final String ltxt = " location=\"" + loc + "\"";
		return ltxt;
	}

	private String _checkXMLContent(String val) {
		if (val==null) return val;
		return StringEscapeUtils.escapeXml(val);
	}
}// class XDSException
