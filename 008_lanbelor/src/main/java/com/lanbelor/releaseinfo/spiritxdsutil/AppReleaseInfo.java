/*
 * Supplies fixed build and release metadata for the SpiritXDSUtil project through the ReleaseInfo
 * getters, each returning a static value set when the class loads. Its main method hands the class
 * to JReleaseInfoViewer for display.
 */
package com.lanbelor.releaseinfo.spiritxdsutil;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The build time as epoch milliseconds, kept separately from the textual form in
	 * buildTimeStamp.
	 */
	private static Date buildDate = new Date(1742213745961L);

	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "SpiritXDSUtil";

	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "2025-03-17T11:51:09Z";

	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Sample Software GmbH.";

	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@company.example";

	@Override
	public String getMail() {
		return mail;
	}

	private static String version = "TRUNK-SNAPSHOT";

	@Override
	public String getVersion() {
		return version;
	}

	private static String company = "Sample Software GmbH.";

	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.187";

	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "3128";

	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.company.example";

	@Override
	public String getHome() {
		return home;
	}

	public static void main(String[] args) throws Exception {
		// Only a first argument of exactly "-t" selects text output through showText. No
		// arguments, or any other first argument, opens showInfo instead, and later arguments are
		// ignored.
		if (args.length == 0 || !args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
