/*
 * Reports a failed query by passing SExceptionInfoXDS.QueryFailedException, the message and
 * "XDSConsumer" to SException, with no cause attached.
 */
package com.lanbelor.xds.query.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

/**
 * Handled the fact that the Query has failed 
 */

public class QueryFailedException extends SException
{

   private static final long serialVersionUID = 8100754827814949064L;

   public QueryFailedException( String message )
   {

      super( SExceptionInfoXDS.QueryFailedException, message, "XDSConsumer");
      
   }
     
}
