/*
 * Reports that a query argument occurs more than once by passing
 * SExceptionInfoXDS.DoubleQueryArgument, the given text and "XDSConsumer" to the SException
 * constructor.
 */
package com.lanbelor.xds.query.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

/**
 * Handled the fact that a Query argument occurs double 
 */

public class DoubleQueryArgumentException extends SException
{

   private static final long serialVersionUID = 3690880277686887236L;

   public DoubleQueryArgumentException( String exception )
   {

      super( SExceptionInfoXDS.DoubleQueryArgument, exception, "XDSConsumer");
      
   }
     
}
