/*
 * Supplies fixed build and release metadata from static fields through overrides of ReleaseInfo's
 * getters, so code holding the base type reads this build's values; main runs the class directly
 * through a JReleaseInfoViewer.
 */
package com.lanbelor.releaseinfo.dtosbase;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * Epoch milliseconds; the getter hands out this one shared Date, so mutating it changes what
	 * later callers see.
	 */
	private static Date buildDate = new Date(1676297145147L);
	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}

	private	static String project = "DtosBase";
	@Override
	public String getProject()
	{
		return project;
	}

	private	static String buildTimeStamp = "2023-02-13T14:03:29Z";
	@Override
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	private	static String copyright = "pending...";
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

	private	static String version = "6.0.0";
	@Override
	public String getVersion()
	{
		return version;
	}

	private	static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany()
	{
		return company;
	}

	private	static String buildHost = "build-host.example 203.0.113.10";
	@Override
	public String getBuildHost()
	{
		return buildHost;
	}

	private	static String buildNumber = "954";
	@Override
	public String getBuildNumber()
	{
		return buildNumber;
	}

	private	static String home = "http://www.vendor.example";
	@Override
	public String getHome()
	{
		return home;
	}
	
	@SuppressWarnings("unused")
	public static void main(String[] args) throws Exception
	{
		// Only an exact "-t" first argument picks showText; an empty array short-circuits before
		// args[0] is read and falls to showInfo.
		if (args.length != 0 && args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
		JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
		view.showInfo();
		}
	}
	
}
