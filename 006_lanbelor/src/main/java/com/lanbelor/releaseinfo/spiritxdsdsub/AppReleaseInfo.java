/*
 * Holds fixed build and release metadata in static fields, and each overriding getter returns one
 * of them, so any code holding this ReleaseInfo reads the same values. Its main method hands this
 * class to a JReleaseInfoViewer and uses the first argument to choose between graphical and text
 * output.
 */
package com.lanbelor.releaseinfo.spiritxdsdsub;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	//==================================================================================================================
	private static Date   buildDate      = new Date          (1734777703882l);    private static String project       = "SpiritXDSDsub";
	/**
	 * The build date is built once from a fixed millisecond count. getBuildDate returns that
	 * single static Date instance on every call, not a new one.
	 */
	@Override public Date getBuildDate      () {return buildDate;}	   	        @Override public String getProject      () {return project;}
	
	/**
	 * The timestamp is kept as ISO 8601 text, where the trailing Z marks UTC. It is stored
	 * separately from buildDate, and nothing here keeps the two in step.
	 */
	private static String buildTimeStamp = "2024-12-21T10:41:34Z";              private static String copyright     = "Example Company Ltd.";
	@Override public String getBuildTimeStamp () {return buildTimeStamp;}       @Override public String getCopyright     () {return copyright;}
	
	private static String mail           = "office@company.example";            private static String version       = "6.0.0";
	@Override public String getMail           () {return mail;}	                @Override public String getVersion        () {return version;}
	
	private static String company        = "Example Company Ltd.";              private static String buildHost     = "build-host.example 203.0.113.187";
	@Override public String getCompany        () {return company;}	            @Override public String getBuildHost      () {return buildHost;}
	
	private static String buildNumber    = "95";	                            private static String home          = "http://www.company.example";
	@Override public String getBuildNumber    () {return buildNumber;}	        @Override public String getHome            () {return home;}
	//==================================================================================================================
	
	// MAIN ============================================================================================================	
 	public static void main (String [] args) throws Exception 		
 	{
		// Only an exact first argument of "-t" selects showText. No arguments, or any other first
		// argument such as "-T" or "--t", opens showInfo. Any arguments after the first are
		// ignored.
		if (args.length == 0 || !args[0].equals("-t")) new JReleaseInfoViewer(AppReleaseInfo.class).showInfo();
    	else                                           new JReleaseInfoViewer(AppReleaseInfo.class).showText();
	}
}
