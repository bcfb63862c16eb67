/*
 * Supplies fixed release metadata for the STLXds project: each ReleaseInfo getter is overridden to
 * return a private static field set when the class loads, and main hands the class to a
 * JReleaseInfoViewer that shows the data either as text or through showInfo.
 */
package com.lanbelor.releaseinfo.stlxds;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The stored value is milliseconds since the epoch; since Date is mutable and the same static
     * instance is returned on every call, a caller that changes it changes what later calls
     * return.
     */
    private static Date buildDate = new Date(1572432159154l);

    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "STLXds";

    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "2019-10-30T10:36:03Z";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Sample Vendor GmbH.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@vendor.example";

    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "5.4.0-SNAPSHOT";

    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Sample Vendor GmbH.";

    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins-slave 10.10.8.71";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "1524";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";

    @Override
    public String getHome() {
        return home;
    }

    /**
     * @param args
     *            <CODE> -t </CODE> for text only all other show release info viewer.
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        // Only an exact "-t" as the first argument selects text output; no arguments or any other
        // first argument calls showInfo instead. The length check keeps args[0] from throwing on
        // an empty array.
        if (args.length != 0 && args[0].equals("-t")) {
            // Both branches build the viewer from the class object in the same way; the only
            // difference is which display method is called.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
