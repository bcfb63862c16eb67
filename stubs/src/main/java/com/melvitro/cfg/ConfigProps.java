/*
 * Stand-in for the maker's configuration properties (com.melvitro.cfg.ConfigProps), which no
 * registry serves: loads the configuration variables from the properties file that the system
 * property cfg.props names (default config.properties in the working directory; nothing when it
 * is absent) into the system properties, where com.lanbelor.cfgmapper.CfgMapper finds them; a
 * variable already set with -D keeps its value.
 */
package com.melvitro.cfg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigProps
{
	/** Reads the file; a file that cannot be read throws. */
	public static synchronized void _loadProps()
	{
		File f = new File(System.getProperty("cfg.props", "config.properties"));
		if (!f.isFile())
			return;
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(f))
		{
			props.load(in);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("cannot read " + f, e);
		}
		for (String name : props.stringPropertyNames())
		{
			if (System.getProperty(name) == null)
				System.setProperty(name, props.getProperty(name));
		}
	}
}
