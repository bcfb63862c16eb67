/*
 * Supplies fixed release details by overriding each ReleaseInfo getter to return a static field
 * that is set once when the class loads. Nothing here changes these values at run time. main hands
 * this class to a JReleaseInfoViewer and picks the output mode from the command line.
 */
package ixmerio;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Implementation class for release information
 *
 */
public class AppReleaseInfo extends ReleaseInfo
{
   /**
    * The long is a count of milliseconds since the Unix epoch.
    */
   private static Date buildDate = new Date(1603192388667L);
   @Override
   public Date getBuildDate()
   {
      return buildDate;
   }

   private static String project = "IxmeRio";
   @Override
   public String getProject()
   {
      return project;
   }

   private static String buildTimeStamp = "20201020-1313";
   @Override
   public String getBuildTimeStamp()
   {
      return buildTimeStamp;
   }

   private static String copyright = "Example Vendor Inc.";
   @Override
   public String getCopyright()
   {
      return copyright;
   }

   private static String mail = "office@vendor.example";
   @Override
   public String getMail()
   {
      return mail;
   }

   private static String version = "TS-3.2.0";
   @Override
   public String getVersion()
   {
      return version;
   }

   private static String buildRevision = "0";
   @Override
   public String getBuildRevision()
   {
      return buildRevision;
   }

   private static String company = "Example Vendor Inc.";
   @Override
   public String getCompany()
   {
      return company;
   }

   private static String buildHost = "jenkins 10.10.8.68";
   @Override
   public String getBuildHost()
   {
      return buildHost;
   }

   private static String buildNumber = "1141";
   @Override
   public String getBuildNumber()
   {
      return buildNumber;
   }

   private static String home = "http://www.vendor.example";
   @Override
   public String getHome()
   {
      return home;
   }

   public static void main( String [] args ) throws Exception
   {
      // The length check runs first, so args[0] is read only when an argument exists. An exact
      // "-t" calls showText; no arguments or any other first argument, such as "-x", falls to
      // showInfo.
      if ((args.length != 0) && (args[0].equals("-t")))
      {
         // The viewer receives the class object, not an instance of it.
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showText();
      }
      else
      {
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showInfo();
      }
   }
}
