/*
 * Holds fixed release metadata for the daemon as static fields, each returned by an override of
 * the ReleaseInfo getters. The main method passes this class to a JReleaseInfoViewer, which prints
 * a text listing when the first argument is exactly "-t" and shows the info view otherwise.
 */
package com.lanbelor.releaseinfo.spiritxdsdsubdaemon;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo{
	

	//-------------------------------------------------------------------------
	private static Date buildDate 			= new Date(1734776711018L);
	@Override
	public Date getBuildDate() 
	{
		return buildDate;
	}
	
	//-------------------------------------------------------------------------
	private static String project 			= "SpiritXDSDsubDaemon";
	@Override
	public String getProject() 
	{
		return project;
	}
	
	//-------------------------------------------------------------------------
	private static String buildTimeStamp 	= "2024-12-21T10:24:56Z";
	@Override
	public String getBuildTimeStamp() 
	{
		return buildTimeStamp;
	}
	
	//-------------------------------------------------------------------------
	private static String copyright = "Example Company GmbH.";
	@Override
	public String getCopyright() 
	{
		return copyright;
	}
	
	//-------------------------------------------------------------------------
	private static String mail = "office@company.example";
	@Override
	public String getMail() 
	{
		return mail;
	}
	
	//-------------------------------------------------------------------------
	private static String version = "6.0.0";
	@Override
	public String getVersion() 
	{
		return version;
	}
	
	//-------------------------------------------------------------------------
	private static String company = "Example Company GmbH.";
	@Override
	public String getCompany() 
	{
		return company;
	}
	
	//-------------------------------------------------------------------------
	private static String buildHost = "build-host.example 203.0.113.187";
	@Override
	public String getBuildHost() 
	{
		return buildHost;
	}
	//-------------------------------------------------------------------------
	private static String buildNumber = "31";
	@Override
	public String getBuildNumber() 
	{
		return buildNumber;
	}
	
	//-------------------------------------------------------------------------
	private static String home = "http://www.company.example";
	@Override
	public String getHome() 
	{
		return home;
	}
	
	/**
	 * No arguments, or any first argument other than "-t", opens the info view, and "-t" prints
	 * text; later arguments are ignored. The else-if test is always true when it is reached,
	 * because the first branch has already taken every other case.
	 */
	public static void main(String[] args) throws Exception 
	{
		if (args.length == 0 || !args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else if (args[0].equals("-t")) 
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
