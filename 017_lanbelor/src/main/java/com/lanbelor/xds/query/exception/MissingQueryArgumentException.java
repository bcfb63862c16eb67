/*
 * Reports that a query argument is missing by passing SExceptionInfoXDS.MissingQueryArgument, the
 * given text and "XDSConsumer" to the SException constructor.
 */
package com.lanbelor.xds.query.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

/**
 * Handled the fact that a Query argument is missing 
 */

public class MissingQueryArgumentException extends SException
{

   private static final long serialVersionUID = 6891067498203329271L;

   public MissingQueryArgumentException( String exception )
   {

      super( SExceptionInfoXDS.MissingQueryArgument, exception, "XDSConsumer");
      
   }
     
}
