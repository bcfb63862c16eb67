package com.lanbelor.releaseinfo.userdtos;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Collected release information of the software product.
 */
public class AppReleaseInfo extends ReleaseInfo
{
        
    // ---------------------------------------------------------------------------------------------
    // ReleaseInfo
    // ---------------------------------------------------------------------------------------------

    private static Date buildDate = new Date(1586766792191L);
    /**
     * The Date constructor argument counts milliseconds since the Unix epoch.
     */
    @Override
    public Date getBuildDate()
    {
        return buildDate;
    }

    // Project Information
    
    private static String project = "UserDTOs";
    @Override
    public String getProject()
    {
        return project;
    }

    /**
     * This text is its own literal; nothing in this class derives it from buildDate or the
     * reverse.
     */
    private static String buildTimeStamp = "2020-04-13T08:28:38Z";
    @Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }

    private static String copyright = "Acme Imaging Ltd.";
    @Override
    public String getCopyright()
    {
        return copyright;
    }

    private static String mail = "office@acme-imaging.example";
    @Override
    public String getMail()
    {
        return mail;
    }
    
    private static String version = "4.0.0";
    @Override
    public String getVersion()
    {
        return version;
    }

    private static String company = "Acme Imaging Ltd.";
    @Override
    public String getCompany()
    {
        return company;
    }

    // Build system information

    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost()
    {
        return buildHost;
    }

    private static String buildNumber = "1731";
    @Override
    public String getBuildNumber()
    {
        return buildNumber;
    }
  
    // Website

    private static String home = "http://www.acme-imaging.example";
    @Override
    public String getHome()
    {
        return home;
    }

    // ---------------------------------------------------------------------------------------------
    // main
    // ---------------------------------------------------------------------------------------------
    
    /** 
     * Main method to start the release info viewer (GUI)
     * 
     * <br/>
     * 
     * Command-Line Arguments:<br/>
     * -t  dump traditional text (no gui)<br/>
     * 
     * @param args Arguments to the program (see above)
     * 
     * @exception Exception In case an exception or error is thrown
     */
    public static void main(String[] args) throws Exception
    {
        // The length check runs first, so an empty argument array falls through to the GUI branch
        // instead of throwing. Only the first argument is read and compared case-sensitively; any
        // others are ignored.
        if (args.length != 0 && args[0].equals("-t"))
        {
            // write to stdout
            
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            // Both branches pass this class, not an instance, to the viewer.
            view.showText();
        }
        else 
        {
            // show as GUI window (default)
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
    
}
