/*
 * Supplies fixed build metadata for the SpiritXDSRepository project. Each ReleaseInfo getter is
 * overridden to return a static field set when the class loads, so every instance reports the same
 * values. The main method shows this data from the command line through JReleaseInfoViewer, which
 * is given the class itself rather than an instance.
 */
package com.lanbelor.releaseinfo.spiritxdsrepository;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/* ********************** ReleaseInfo properties ************************ */
	
	// + build date
	private static Date buildDate = new Date( 1725293059550L );
	@Override public Date getBuildDate() { return buildDate; }
	// - build date

	// + project
	private static String project = "SpiritXDSRepository";
	@Override public String getProject() { return project; }
	// - project

	// + buildTimeStamp
	private static String buildTimeStamp = "2024-09-02T16:04:00Z";
	@Override public String getBuildTimeStamp() { return buildTimeStamp; }
	// - buildTimeStamp

	// + copyright
	private static String copyright = "Example Vendor GmbH.";
	@Override public String getCopyright() { return copyright; }
	// - copyright

	// + mail
	private static String mail = "office@vendor.example";
	@Override public String getMail() { return mail; }
	// - mail

	// + version
	private static String version = "6.0.0";
	@Override public String getVersion() { return version; }
	// - version

	// + company
	private static String company = "Example Vendor GmbH.";
	@Override public String getCompany() { return company; }
	// - company

	// + buildHost
	private static String buildHost = "buildhost.example 203.0.113.187";
	@Override public String getBuildHost() { return buildHost; }
	// - buildHost

	// + buildNumber
	private static String buildNumber = "104";
	@Override public String getBuildNumber() { return buildNumber; }
	// - buildNumber

	// + home
	private static String home = "http://www.vendor.example";
	@Override public String getHome() { return home; }
	// - home
	
	public static void main(String[] args) throws Exception {
		// Only a first argument exactly equal to "-t" selects the text output. No arguments, or
		// any other first argument such as "-x", falls through to showInfo. Checking the length
		// first keeps args[0] from being read on an empty array.
		if ((args.length != 0) && (args[0].equals("-t"))) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}

}
