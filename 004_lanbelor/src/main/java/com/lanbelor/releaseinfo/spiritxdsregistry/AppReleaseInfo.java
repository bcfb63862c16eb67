/*
 * Supplies fixed build and release metadata for the registry application by overriding each
 * ReleaseInfo getter with a value held in a private static field, and offers a command-line entry
 * that hands this class to JReleaseInfoViewer for display.
 */
package com.lanbelor.releaseinfo.spiritxdsregistry;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * The build time is held as milliseconds since the epoch in one shared Date; the getter returns
   * that same mutable instance, so a caller that changes it alters what later calls see.
   */
  private static Date buildDate = new Date(1773361893590L);
  
  @Override public Date getBuildDate()
  {
    return buildDate;
  }

  private static String project = "SpiritXDSRegistry";
  
  @Override public String getProject()
  {
    return project;
  }

  private static String buildTimeStamp = "2026-03-13T00:30:40Z";
  
  @Override public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }

  private static String copyright = "Example Vendor GmbH.";
  
  @Override public String getCopyright()
  {
    return copyright;
  }

  private static String mail = "office@vendor.example";
  
  @Override public String getMail()
  {
    return mail;
  }

  private static String version = "6.1.0";
  
  @Override public String getVersion()
  {
    return version;
  }

  private static String company = "Example Vendor GmbH.";
  
  @Override public String getCompany()
  {
    return company;
  }

  private static String buildHost = "build-host.example 203.0.113.10";
  
  @Override public String getBuildHost()
  {
    return buildHost;
  }

  private static String buildNumber = "837";
  
  @Override public String getBuildNumber()
  {
    return buildNumber;
  }

  private static String home = "http://www.vendor.example";
  
  @Override public String getHome()
  {
    return home;
  }

  /**
   * Only an exact first argument "-t" selects the text output; no arguments, or anything else such
   * as "-T" or "-x", opens the info view.
   */
  public static void main(String[] args) throws Exception
  {
    if ( args.length==0 || !args[0].equals("-t") )
    {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
    else
    {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
  }
}
