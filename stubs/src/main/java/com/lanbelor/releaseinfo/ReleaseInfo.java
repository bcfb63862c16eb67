/*
 * Stand-in for the maker's release-information base class (com.lanbelor.releaseinfo.ReleaseInfo),
 * which no registry serves. Each part's AppReleaseInfo extends it and fills in the getters;
 * JReleaseInfoViewer is a member class so that every subclass finds it by its simple name.
 */
package com.lanbelor.releaseinfo;

import java.awt.GraphicsEnvironment;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public abstract class ReleaseInfo
{
	public abstract Date getBuildDate();

	public abstract String getProject();

	public abstract String getBuildTimeStamp();

	public abstract String getCopyright();

	public abstract String getMail();

	public abstract String getVersion();

	public abstract String getCompany();

	public abstract String getBuildHost();

	public abstract String getBuildNumber();

	public abstract String getHome();

	/** Most parts carry no revision; those that do override this. */
	public String getBuildRevision()
	{
		return "";
	}

	/** Every value of the release information, in display order. */
	private Map<String, String> values()
	{
		Map<String, String> v = new LinkedHashMap<String, String>();
		v.put("Project", getProject());
		v.put("Version", getVersion());
		v.put("Build number", getBuildNumber());
		v.put("Build revision", getBuildRevision());
		Date date = getBuildDate();
		v.put("Build date", date == null ? "" : DateTimeFormatter.ISO_INSTANT.format(date.toInstant()));
		v.put("Build timestamp", getBuildTimeStamp());
		v.put("Build host", getBuildHost());
		v.put("Company", getCompany());
		v.put("Copyright", getCopyright());
		v.put("Mail", getMail());
		v.put("Home", getHome());
		return v;
	}

	/** Shows the release information of one ReleaseInfo class as text or in a window. */
	public static class JReleaseInfoViewer
	{
		private final ReleaseInfo info;

		public JReleaseInfoViewer(Class<? extends ReleaseInfo> infoClass) throws Exception
		{
			info = infoClass.getDeclaredConstructor().newInstance();
		}

		public void showText()
		{
			for (Map.Entry<String, String> e : info.values().entrySet())
			{
				System.out.println(String.format("%-16s %s", e.getKey() + ":", e.getValue()));
			}
		}

		public void showInfo()
		{
			if (GraphicsEnvironment.isHeadless())
			{
				showText();
				return;
			}
			SwingUtilities.invokeLater(() -> {
				Map<String, String> v = info.values();
				String[][] rows = new String[v.size()][];
				int i = 0;
				for (Map.Entry<String, String> e : v.entrySet())
				{
					rows[i++] = new String[] { e.getKey(), e.getValue() };
				}
				JTable table = new JTable(rows, new String[] { "", "" });
				table.setTableHeader(null);
				table.setDefaultEditor(Object.class, null);
				JFrame frame = new JFrame(info.getProject() + " " + info.getVersion());
				frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				frame.add(new JScrollPane(table));
				frame.setSize(480, 240);
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			});
		}
	}
}
