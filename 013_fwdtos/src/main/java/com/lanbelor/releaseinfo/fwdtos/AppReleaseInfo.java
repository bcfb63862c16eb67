package com.lanbelor.releaseinfo.fwdtos;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * All values are static, so every instance reports the same release data.
 */
public class AppReleaseInfo extends ReleaseInfo {
        
    /**
     * @return build date in java.util.Date format
     */
    private static Date buildDate = new Date(1773138879217L);
    
    /**
     * Returns the one shared, mutable Date rather than a copy, so a caller that changes it changes
     * what every later call returns.
     */
    public Date getBuildDate()     { return buildDate; }

    /**
     * @return project name
     */
    private static String project = "FWDTOs";
    
    public String getProject()     { return project; }

    /**
     * @return  date of last build, as string
     */
    private static String buildTimeStamp = "2026-03-10T10:31:52Z";
    
    public String getBuildTimeStamp() { return buildTimeStamp; }

    /**
     * @return  copyright info
     */
    private static String copyright = "Example Corp.";
            
    public String getCopyright() { return copyright; }

    /**
     * @return  mail address
     */
    private static String mail = "office@company.example";
    
    public String getMail() { return mail; }
            
    /**
     * @return version
     */
    private static String version = "6.1.0";
        
    public String getVersion() { return version; }
    
    /**
     * @return company name
     */
    private static String company = "Example Corp.";
    
    public String getCompany() { return company; }

    /**
     * @return host where the build was done
     */
    private static String buildHost = "build.company.example 203.0.113.10";
    
    public String getBuildHost() { return buildHost; }

    /**
     * @return build number
     */
    private static String buildNumber = "1422";
    
    public String getBuildNumber() { return buildNumber; }
    
    /**
     * @return  url of the home page
     */
    private static String home = "http://www.company.example";
    
    public String getHome() { return home; }
        
    /**
     * Main: with switch -t puts out the info as text, otherwise shows the viewer
     */
    public static void main(String[] args) throws Exception {
        // Only an exact, case-sensitive "-t" as the first argument selects text output; no
        // arguments or any other first argument show the viewer, and later arguments are ignored.
        if (args.length == 0 || !args[0].equals("-t") ) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
