/*
 * Exception tied to the DeleteDocumentException entry of SExceptionInfoXDS, always with the origin
 * label "Document Administrator"; one constructor takes only a message, the other also chains the
 * causing Throwable.
 */
package com.lanbelor.xds.source.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

public class DeleteDocumentException extends SException {

    private static final long serialVersionUID = 6459505972132484049L;

    public DeleteDocumentException (String exception) {
	super(SExceptionInfoXDS.DeleteDocumentException, exception, "Document Administrator");
    }

    public DeleteDocumentException (String exception, Throwable throwable) {
	super(SExceptionInfoXDS.DeleteDocumentException, exception, "Document Administrator", throwable);
    }
}
