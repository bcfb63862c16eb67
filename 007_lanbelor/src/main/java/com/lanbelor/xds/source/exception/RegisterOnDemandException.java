/*
 * Exception tied to the RegisterOnDemandException entry of SExceptionInfoXDS with origin
 * "XDSSource"; it takes only a message, so XdsOnDemandRequest's response checks cannot chain a
 * cause.
 */
package com.lanbelor.xds.source.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

public class RegisterOnDemandException extends SException {
    
    private static final long serialVersionUID = 2756044861245746057L;

    public RegisterOnDemandException (String exception) {
        super(SExceptionInfoXDS.RegisterOnDemandException, exception, "XDSSource");
    }
    
}
