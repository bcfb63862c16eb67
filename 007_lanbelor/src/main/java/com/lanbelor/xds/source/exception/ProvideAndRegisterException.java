/*
 * Exception tied to the ProvideAndRegisterException entry of SExceptionInfoXDS with origin
 * "XDSSource"; XdsSourceRequest throws it when a reply reports failure, lacks RegistryResponse or
 * carries a SOAP fault.
 */
package com.lanbelor.xds.source.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

public class ProvideAndRegisterException extends SException {
    
    private static final long serialVersionUID = -8535860602992633812L;

    public ProvideAndRegisterException (String exception) {
	super(SExceptionInfoXDS.ProvideAndRegisterException, exception, "XDSSource");
    }

    public ProvideAndRegisterException (String exception, Throwable throwable) {
	super(SExceptionInfoXDS.ProvideAndRegisterException, exception, "XDSSource", throwable);
    }
}
