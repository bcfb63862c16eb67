/*
 * Holds fixed release details in static fields and exposes each through an instance getter on a
 * ReleaseInfo subclass. The main method hands this class to a JReleaseInfoViewer, which shows the
 * details with showText or showInfo depending on the first argument.
 */
package rennono;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
    {
     /**
      * Each getter is an instance method but returns a static field, so every instance reports the
      * same values.
      */
     public Date getBuildDate() {
		return buildDate;
	}

	/**
	 * Built once from a fixed millisecond count, so the date never reflects when the program runs.
	 */
	private static Date buildDate = new Date(1523564355882L);

     public String getProject() {
		return project;
	}

	private static String project = "RennoNo";

     public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String buildTimeStamp = "20180412-2219";

     public String getCopyright() {
		return copyright;
	}

	private static String copyright = "Example Vendor Corp.";

     public String getMail() {
		return mail;
	}

	private static String mail = "contact@vendor.example";

     public String getVersion() {
		return version;
	}

	private static String version = "TS-3.3.0-SNAPSHOT";

     public String getBuildRevision() {
		return buildRevision;
	}

	private static String buildRevision = "0";

     public String getCompany() {
		return company;
	}

	private static String company = "Example Vendor Corp.";

     public String getBuildHost() {
		return buildHost;
	}

	private static String buildHost = "jenkins 10.10.8.68";

     public String getBuildNumber() {
		return buildNumber;
	}

	private static String buildNumber = "501";

     public String getHome() {
		return home;
	}

	private static String home = "http://www.vendor.example";


  public static void main(String[] args) throws Exception
    {
      // The length check runs first so an empty args array never reaches args[0]. Only an exact
      // "-t" selects showText; no argument or any other first argument falls through to showInfo.
      if ((args.length != 0) && args[0].equals("-t"))
      {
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
