/*
 * Reports that a SOAP request cannot be started through SException with
 * SExceptionInfoXDS.SoapRequestException and "XDSConsumer". The second constructor also forwards
 * the Throwable that caused the failure.
 */
package com.lanbelor.xds.query.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

/**
 * Handled the fact that the SOAP request can not be initiated 
 */

public class SoapRequestException extends SException
{

   private static final long serialVersionUID = 4283085804589934828L;

   public SoapRequestException( String exception )
   {

      super( SExceptionInfoXDS.SoapRequestException, exception, "XDSConsumer");
      
   }

   public SoapRequestException( String exception, Throwable throwable )
   {

      super( SExceptionInfoXDS.SoapRequestException, exception, "XDSConsumer", throwable);
      
   }
   
}
