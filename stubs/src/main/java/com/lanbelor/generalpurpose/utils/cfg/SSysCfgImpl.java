/*
 * Stand-in for the maker's system configuration (com.lanbelor.generalpurpose.utils.cfg), which no
 * registry serves: the installation's configuration variables, read from the properties file
 * named by the system property sysCfgFile (default <spiritCfgDir>/sysCfg.properties, spiritCfgDir
 * defaulting to "spiritCfg"); a system property of the same name wins over the file.
 */
package com.lanbelor.generalpurpose.utils.cfg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SSysCfgImpl
{
	private static final SSysCfgImpl instance = new SSysCfgImpl();

	private volatile Properties vars = new Properties();

	private SSysCfgImpl()
	{
		reload();
	}

	public static SSysCfgImpl instance()
	{
		return instance;
	}

	/** Reads the properties file again; a missing file leaves no variables but the system properties. */
	public void reload()
	{
		File f = new File(System.getProperty("sysCfgFile",
				new File(System.getProperty("spiritCfgDir", "spiritCfg"), "sysCfg.properties").getPath()));
		Properties p = new Properties();
		if (f.exists())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
			catch (IOException e)
			{
				throw new IllegalStateException("cannot read " + f.getAbsolutePath(), e);
			}
		}
		vars = p;
	}

	/** The value of a variable, or null when it is not defined. */
	public String var(String name)
	{
		String v = System.getProperty(name);
		return v != null ? v : vars.getProperty(name);
	}
}
