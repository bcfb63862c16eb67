/*
 * Reports an error while parsing a query result through SException with
 * SExceptionInfoXDS.ResultParserException and "XDSConsumer". The two-argument form also forwards
 * the underlying Throwable as the cause.
 */
package com.lanbelor.xds.query.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

/**
 * Handled the fact that an error occurs while parsing the Query result 
 */

public class ResultParserException extends SException
{

   private static final long serialVersionUID = 861428080067594370L;

   public ResultParserException( String exception )
   {

      super( SExceptionInfoXDS.ResultParserException, exception, "XDSConsumer");
      
   }

   public ResultParserException( String exception, Throwable throwable )
   {

      super( SExceptionInfoXDS.ResultParserException, exception, "XDSConsumer", throwable);
   
   }
     
}
