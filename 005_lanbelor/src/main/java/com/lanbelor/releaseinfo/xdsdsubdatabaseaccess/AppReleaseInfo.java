package com.lanbelor.releaseinfo.xdsdsubdatabaseaccess;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Serves fixed build metadata through the ReleaseInfo getters. No setters exist, so each value
 * stays as initialised for the life of the class.
 */
public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * The build date is kept both here as epoch milliseconds and as the buildTimeStamp string, so
	 * update both together.
	 */
	private static Date buildDate = new Date(1742213764041L);
	@Override public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "XdsDsubDatabaseAccess";
	@Override public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "2025-03-17T11:51:09Z";
	@Override public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Sample Vendor GmbH.";
	@Override public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";
	@Override public String getMail() {
		return mail;
	}

	private static String version = "TRUNK-SNAPSHOT";
	@Override public String getVersion() {
		return version;
	}

	private static String company = "Sample Vendor GmbH.";
	@Override public String getCompany() {
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.10";
	@Override public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "3128";
	@Override public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";
	@Override public String getHome() {
		return home;
	}

  public static void main(final String[] args) throws Exception {
		// Only the first argument is checked, and the match is exact and case-sensitive, so "-T"
		// or "--t" falls back to showInfo(). Any further arguments are ignored.
		if(args.length == 0 || !args[0].equals("-t")) { // without the argument "-t", the release info is shown via showInfo()
			final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class); // create a JReleaseInfoViewer and give it the AppReleaseInfo class as argument
      view.showInfo();
		}	else { // show the release info as text
			final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class); // create a JReleaseInfoViewer and give it the AppReleaseInfo class as argument
      view.showText();
		}
  }
}
