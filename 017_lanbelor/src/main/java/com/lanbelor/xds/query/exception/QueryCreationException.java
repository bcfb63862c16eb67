/*
 * Reports that a query cannot be created by passing SExceptionInfoXDS.QueryCreationException, the
 * text and "XDSConsumer" to SException. The second constructor also forwards a Throwable, so the
 * failure that caused it travels with the exception.
 */
package com.lanbelor.xds.query.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

/**
 * Handled the fact that the Query cannot be created 
 */

public class QueryCreationException extends SException
{

   private static final long serialVersionUID = -4504189389416935967L;

   public QueryCreationException( String exception )
   {

      super( SExceptionInfoXDS.QueryCreationException, exception, "XDSConsumer");
      
   }

   public QueryCreationException( String exception, Throwable throwable )
   {

      super( SExceptionInfoXDS.QueryCreationException, exception, "XDSConsumer", throwable );
      
   }
     
}
