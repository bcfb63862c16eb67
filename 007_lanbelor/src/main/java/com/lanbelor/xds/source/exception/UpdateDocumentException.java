/*
 * Exception tied to the UpdateDocumentException entry of SExceptionInfoXDS with origin "Document
 * Administrator"; XdsSourceRequest.request wraps DOM and parser-configuration failures in it,
 * keeping the cause.
 */
package com.lanbelor.xds.source.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

public class UpdateDocumentException extends SException {
    
    private static final long serialVersionUID = -8719355694752146568L;
    
    public UpdateDocumentException (String exception) {
	super(SExceptionInfoXDS.UpdateDocumentException, exception, "Document Administrator");
    }
    
    public UpdateDocumentException (String exception, Throwable throwable) {
	super(SExceptionInfoXDS.UpdateDocumentException, exception, "Document Administrator", throwable);
    }
}
