package com.lanbelor.xds.query;

/**
 * Class to store one PartialError Object
 */

public class PartialError
{

   /**
    * Attributes
    */

   private String location = null;
   /**
    * All fields start null and setters accept any value, null included.
    */
   private String stacktrace = null;
   private String code_context = null;
   private String error_code = null;
   private String severity = null;

   /**
    * Set the location
    */

   public void setLocation( String location )
      { this.location = location; }


   /**
    * Get the location
    */

   public String getLocation( )
      { return( location ); }

   
   /**
    * Set the stacktrace
    */

   public void setStacktrace( String stacktrace )
      { this.stacktrace = stacktrace; }


   /**
    * Get the stacktrace
    */

   public String getStacktrace( )
      { return( stacktrace ); }
      
   /**
    * Set the code_context
    */

   public void setCodeContext( String code_context )
      { this.code_context = code_context; }


   /**
    * Get the code_context
    */

   public String getCodeContext( )
      { return( code_context ); }
      
   /**
    * Set the error_code
    */

   public void setErrorCode( String error_code )
      { this.error_code = error_code; }


   /**
    * Get the error_code
    */

   public String getErrorCode( )
      { return( error_code ); }
      
   /**
    * Set the severity
    */

   public void setSeverity( String severity )
      { this.severity = severity; }


   /**
    * Get the severity
    */

   public String getSeverity( )
      { return( severity ); }      
  
   /**
    * Generates a string 
    */

   @Override
   public String toString( )
   {

      StringBuffer buffer = new StringBuffer( );
      
      buffer.append( "PartialError" ); 
               
      // Location is printed only when it is non-null and non-empty. The other three fields are
      // always printed, so an unset one shows as "null".
      if( getLocation( ) != null && getLocation( ).length( ) != 0 )
         buffer.append( "\n\tLocation:      " + getLocation( ) ); 
      
      buffer.append( "\n\tErrorCode:   " + getErrorCode( ) );
      buffer.append( "\n\tCodeContext: " + getCodeContext( ) );
      buffer.append( "\n\tSeverity:    " + getSeverity( ) );    
      
      return( buffer.toString( ) );
      
   }
      
}
