/*
 * Stand-in for the maker's configuration properties (com.melvitro.cfg.ConfigProps), which no
 * registry serves: the configuration variables, read from the properties file that the system
 * property cfg.props names (default config.properties in the working directory; none when it is
 * absent).
 */
package com.melvitro.cfg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigProps
{
	private static final Properties PROPS = new Properties();

	/** (Re)reads the file; a file that cannot be read throws. */
	public static synchronized void _loadProps()
	{
		File f = new File(System.getProperty("cfg.props", "config.properties"));
		PROPS.clear();
		if (!f.isFile())
			return;
		try (InputStream in = new FileInputStream(f))
		{
			PROPS.load(in);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("cannot read " + f, e);
		}
	}

	/** The variable's value, or null. */
	public static synchronized String getProp(String name)
	{
		return PROPS.getProperty(name);
	}
}
