package com.lanbelor.xds.query;

/**
 * Class to store one ObjectRef
 */

public class ObjectRef
{

   /**
    * Attributes
    */

   private String uuid = null;
   private String home = null;

   /**
    * Constructor
    */

   public ObjectRef( String uuid, String home )
   {
   
      // Through setUUID an empty uuid is stored as null, so getUUID never returns "". The home is
      // kept as given, empty strings included.
      setUUID( uuid );   
      setHome( home );
   
   };
   
   /**
    * Set the UUID 
    */

   public void setUUID( String uuid )
   {

      /** Convert wrong input */
      
      if( uuid != null && uuid.length() == 0 )
         this.uuid = null;
      else   
         this.uuid = uuid;
   
   }

   /**
    * Get the uuid 
    */

   public String getUUID( )
      { return( uuid ); }

   /**
    * Set the home 
    */

   public void setHome( String home )
      { this.home = home; }


   /**
    * Get the home 
    */

   public String getHome( )
      { return( home ); }

      
}
