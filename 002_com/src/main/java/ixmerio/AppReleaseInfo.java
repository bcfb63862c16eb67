/*
 * Supplies fixed build and vendor metadata to ReleaseInfo. Each getter returns a static constant,
 * and main passes this class to JReleaseInfoViewer for display.
 */
package ixmerio;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Stored as a millisecond count since the epoch, so every call returns the same shared Date
	 * object.
	 */
	private static Date buildDate = new Date(1523564303073l) ;
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "IxmeRio" ;
	public String getProject() {
		return project;
	}

	/**
	 * Kept as a preformatted string of its own, separate from buildDate.
	 */
	private static String buildTimeStamp = "20180412-2218" ;
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH." ;
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@example-vendor.example" ;
	public String getMail() {
		return mail;
	}

	private static String version = "TS-3.3.0-SNAPSHOT" ;
	public String getVersion() {
		return version;
	}

	private static String buildRevision = "0" ;
	public String getBuildRevision() {
		return buildRevision;
	}

	private static String company = "Example Vendor GmbH." ;
	public String getCompany() {
		return company;
	}

	private static String buildHost = "buildhost.example 203.0.113.68" ;
	public String getBuildHost() {
		return buildHost;
	}

	/**
	 * Build number and revision are stored as strings, not numbers.
	 */
	private static String buildNumber = "501" ;
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.example-vendor.example" ;
	public String getHome() {
		return home;
	}	
	
	public static void main(String[] args) throws Exception {

		// Only "-t" as the first argument selects showText; no arguments, or any other first
		// argument, falls through to showInfo.
		if(args.length == 0 || !args[0].equals("-t")){  
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}

}
