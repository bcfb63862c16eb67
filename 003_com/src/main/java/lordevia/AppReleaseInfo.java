/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * field, so every instance reports the same values; main hands the class itself to
 * JReleaseInfoViewer and picks text or viewer output from the first argument.
 */
package lordevia;

import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo {
	
	/**
	 * Held as an epoch-millisecond literal; the same mutable Date object is returned on every
	 * call, so a caller that changes it changes what later calls return.
	 */
	private static java.util.Date buildDate = new java.util.Date(1626881907446l);

	@Override
	public java.util.Date getBuildDate() {
		return buildDate;
	}
	
	private static String project = "LordeVia";

	@Override
	public String getProject() {
		return project;
	}
	
	private static String buildTimeStamp = "20210721-1738";

	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	
	private static String copyright = "Example Vendor Ltd.";

	@Override
	public String getCopyright() {
		return copyright;
	}
	
	private static String mail = "office@vendor.example";

	@Override
	public String getMail() {
		return mail;
	}
	
	private static String version = "TS-3.2.0";

	@Override
	public String getVersion() {
		return version;
	}
	
	private static String buildRevision = "0";

	@Override
	public String getBuildRevision() {
		return buildRevision;
	}
	
	private static String company = "Example Vendor Ltd.";

	@Override
	public String getCompany() {
		return company;
	}
	
	private static String buildHost = "jenkins 10.10.8.68";

	@Override
	public String getBuildHost() {
		return buildHost;
	}
	
	private static String buildNumber = "1171";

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
	 * Shows the release info; with <code>-t</code> as text, otherwise in the viewer.
	 *
	 * @param args optional parameters
	 * @exception Exception forward the exception.
	 */
	public static void main( String[] args )
		throws Exception
	{
		// Checking the length first lets an empty argument array fall through to the viewer
		// instead of failing on args[0]; only an exact, case-sensitive "-t" selects text.
		if (args.length!=0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
	
}
