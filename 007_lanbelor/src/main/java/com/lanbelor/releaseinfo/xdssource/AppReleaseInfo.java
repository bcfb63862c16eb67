/*
 * Supplies fixed build metadata for the XdsSource release. Each value sits in a private static
 * field and is returned unchanged by an overriding getter of ReleaseInfo, so every instance
 * reports the same data. The main method opens a JReleaseInfoViewer on this class. It prints the
 * information as text when the first argument is exactly -t, and otherwise shows it in a dialog,
 * including when no arguments are given.
 */
package com.lanbelor.releaseinfo.xdssource;

import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo {
	
    /**
     * Stored as milliseconds since the epoch; getBuildDate returns this one shared Date object on
     * every call.
     */
    private static java.util.Date buildDate = new java.util.Date (1572433724798L);
    @Override
    public java.util.Date getBuildDate () {
    	return buildDate;
    }

    private static java.lang.String project = "XdsSource";
    @Override
    public java.lang.String getProject () {
    	return project;
    }

    private static java.lang.String buildTimeStamp = "2019-10-30T11:04:12Z";
    @Override
    public java.lang.String getBuildTimeStamp () {
    	return buildTimeStamp;
    }

    private static java.lang.String copyright = "Example Vendor Ltd.";
    @Override
    public java.lang.String getCopyright () {
    	return copyright;
    }

    private static java.lang.String mail = "office@vendor.example";
    @Override
    public java.lang.String getMail () {
    	return mail;
    }

    private static java.lang.String version = "5.4.0-SNAPSHOT";
    @Override
    public java.lang.String getVersion () {
    	return version;
    }

    private static java.lang.String company = "Example Vendor Ltd.";
    @Override
    public java.lang.String getCompany () {
    	return company;
    }

    private static java.lang.String buildHost = "buildhost.example 203.0.113.71";
    @Override
    public java.lang.String getBuildHost () {
    	return buildHost;
    }

    private static java.lang.String buildNumber = "403";
    @Override
    public java.lang.String getBuildNumber () {
    	return buildNumber;
    }

    private static java.lang.String home = "http://www.vendor.example";
    @Override
    public java.lang.String getHome () {
    	return home;
    }

    public static void main(String[] args) throws Exception {
	//Text
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } 
        //Dialog
        else {
	    JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	    view.showInfo();
        }
    }
}
