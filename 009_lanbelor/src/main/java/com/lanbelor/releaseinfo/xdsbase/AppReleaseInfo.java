/*
 * Exposes fixed build metadata, held in static fields, through instance getters on a ReleaseInfo
 * subclass. Its main method shows that metadata with JReleaseInfoViewer: a first argument of
 * exactly "-t" selects showText, and any other argument, or none, selects showInfo.
 */
package com.lanbelor.releaseinfo.xdsbase;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo
extends ReleaseInfo
{
	/**
	 * Build moment as epoch milliseconds. The getter returns this one shared Date object on every
	 * call, not a copy.
	 */
	private static Date buildDate = new Date(1742213341726l);
	public Date getBuildDate () {
		return buildDate;
	}

	private static String project = "XdsBase";
	public String getProject () {
		return project;
	}

	private static String buildTimeStamp = "2025-03-17T11:51:09Z";
	public String getBuildTimeStamp () {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor Inc.";
	public String getCopyright () {
		return copyright;
	}

	private static String mail = "office@vendor.example";
	public String getMail () {
		return mail;
	}

	private static String version = "TRUNK-SNAPSHOT";
	public String getVersion () {
		return version;
	}

	private static String company = "Example Vendor Inc.";
	public String getCompany () {
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.10";
	public String getBuildHost () {
		return buildHost;
	}

	private static String buildNumber = "3128";
	public String getBuildNumber () {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";
	public String getHome () {
		return home;
	}

	public static void main (String[] args) 
		throws Exception
	{
		// Short-circuiting keeps args[0] from being read when no arguments are given. The match is
		// case-sensitive, so "-T" takes the showInfo path.
		if (args.length == 0 || !args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
	
}
