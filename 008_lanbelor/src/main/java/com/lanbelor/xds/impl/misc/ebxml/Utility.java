/*
 * A single shared instance builds RegistryResponse objects with one rs ObjectFactory: a Success
 * response with only its status set, and a Failure response whose error list carries exactly one
 * RegistryError of Error severity.
 */
package com.lanbelor.xds.impl.misc.ebxml;

import com.lanbelor.xds.utils.excpetion.XDSException;

import org.oasis.ebxml.registry.bindings.rs.ObjectFactory;
import org.oasis.ebxml.registry.bindings.rs.RegistryError;
import org.oasis.ebxml.registry.bindings.rs.RegistryErrorList;
import org.oasis.ebxml.registry.bindings.rs.RegistryResponse;
import org.oasis.ebxml.registry.bindings.rs.RegistryResponseType;

/**
 * Builds the bound rs:RegistryResponse of a request (XdsRegistryResponseBuilder builds the DOM
 * one).
 */
public class Utility {

	public static final String STATUS_SUCCESS = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";
	public static final String STATUS_FAILURE = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";
	public static final String SEVERITY_ERROR = "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error";

	/**
	 * Built eagerly when the class is loaded, so getInstance needs no synchronization.
	 */
	private static final Utility INSTANCE = new Utility();

	private final ObjectFactory rsFac = new ObjectFactory();

	public static Utility getInstance() {
		return INSTANCE;
	}

	public RegistryResponse createRegistryResponseSuccess() {
		RegistryResponse rsp = rsFac.createRegistryResponse();
		rsp.setStatus(STATUS_SUCCESS);
		return rsp;
	}

	/**
	 * A Failure response with one RegistryError for t. An XDSException gives its own error code;
	 * any other throwable gets errorCode.
	 */
	public RegistryResponseType createRegistryResponseFromThrowable(Throwable t, String location, String errorCode) {
		RegistryError err = rsFac.createRegistryError();
		// An XDSException with a null or empty code falls back to errorCode as well. A
		// duplicate-id XDSException keeps XDSDuplicateUniqueIdInRegistry, while a
		// NullPointerException gets errorCode.
		if (t instanceof XDSException && ((XDSException) t).getErrorCode() != null
				&& ((XDSException) t).getErrorCode().length() > 0) {
			err.setErrorCode(((XDSException) t).getErrorCode());
		} else {
			err.setErrorCode(errorCode);
		}
		// Without a message the class name is used instead, e.g. java.lang.NullPointerException.
		err.setCodeContext(t.getMessage() != null ? t.getMessage() : t.getClass().getName());
		err.setSeverity(SEVERITY_ERROR);
		err.setLocation(location);
		RegistryErrorList errs = rsFac.createRegistryErrorList();
		// With a single error, the highest severity is simply that error's severity.
		errs.setHighestSeverity(SEVERITY_ERROR);
		errs.getRegistryError().add(err);
		RegistryResponse rsp = rsFac.createRegistryResponse();
		rsp.setStatus(STATUS_FAILURE);
		rsp.setRegistryErrorList(errs);
		return rsp;
	}
}
