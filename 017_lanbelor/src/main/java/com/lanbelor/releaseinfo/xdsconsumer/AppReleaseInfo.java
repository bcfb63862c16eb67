/*
 * Holds fixed release data for the XdsConsumer application in static fields, and each overridden
 * ReleaseInfo getter returns one of them, so code that reads through the base type gets these
 * values. The main method hands this class to JReleaseInfoViewer and prints the data as text when
 * the first argument is "-t", otherwise it calls showInfo.
 */
package com.lanbelor.releaseinfo.xdsconsumer;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release information of the XdsConsumer application
 */

public class AppReleaseInfo extends ReleaseInfo
{

   /**
    * Application Revision date
    */

   private static Date buildDate = new Date( 1572433719370l );

	/**
	 * The Date is built from a count of milliseconds since the epoch, as java.util.Date(long)
	 * expects; nothing here keeps it in step with the buildTimeStamp string further down.
	 */
	@Override
	public Date getBuildDate()
	   { return( buildDate ); };

   /**
    * Application project name
    */

   private static String project = "XdsConsumer";

	@Override
	public String getProject()
	   { return( project ); };


   /**
    * Application build date
    */

   private static String buildTimeStamp = "2019-10-30T11:04:12Z";

	/**
	 * The timestamp is a plain string, so callers get it as written, not as a parsed date.
	 */
	@Override
	public String getBuildTimeStamp()
	   { return( buildTimeStamp ); };
  

   /**
    * Application copyright
    */

   private static String copyright = "Example Medical Software Company.";

	@Override
	public String getCopyright()
	   { return( copyright ); };
  

   /**
    * Email for complains
    */

   private static String mail = "office@vendor.example";

	@Override
	public String getMail()
	   { return( mail ); };
 

   /**
    * Application revision
    */

   private static String version = "5.4.0-SNAPSHOT";

	@Override
	public String getVersion()
	   { return( version ); };
  

   /**
    * Company name
    */

   private static String company = "Example Medical Software Company.";

	@Override
	public String getCompany()
	   { return( company ); };
 

   /**
    * Build host
    */

   private static String buildHost = "build-agent.example 10.10.8.71";
  
	@Override
	public String getBuildHost()
	   { return( buildHost ); };     
                                    

   /**
    * Build number
    */

   private static String buildNumber = "403";
  
	@Override
	public String getBuildNumber()
	   { return( buildNumber ); };     
      
     

   /**
    * Company website 
    */

   private static String home = "http://www.vendor.example";
  
	@Override
	public String getHome()
	   { return( home ); };
  

   /**
    * Shows the release info; with "-t" as text
    */

   public static void main( String[] args ) throws Exception
   {
      
      // The length check runs first so args[0] is read only when an argument exists. Any other
      // first argument, or none, reaches showInfo; equals is case sensitive, so "-T" also shows
      // the info view.
      if( args.length != 0 && args[ 0 ].equals( "-t" ))
      {      
         // The viewer gets the Class object, not an instance of this class.
         JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class);

         view.showText();
         // Returning here keeps the text path from also running showInfo below.
         return;
      }      
      
	  JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class);      
      view.showInfo();
            
   }
   
   
}
