/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves:
 * access to a configuration by name from a stand-alone program. A started configuration is
 * returned as it is; otherwise the loader builds and starts it: the stand-in host's
 * (SusiConfigLoader.startByName: the XML file of -Dsusi.cfg.<name>, else <susi.cfg.dir>/<name>.xml).
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.standin.SusiConfigLoader;

public class SUSICfgAccess
{
	/** Builds and starts the configuration of a given name. */
	public interface Loader
	{
		SusiCfgImpl load(String name) throws Exception;
	}

	private static volatile Loader loader = SusiConfigLoader::startByName;

	private final String name;

	public SUSICfgAccess(String name)
	{
		this.name = name;
	}

	/** The configuration (a SusiCfg). */
	public Object cs() throws Exception
	{
		SusiCfgImpl cfg = SusiCfgImpl.started(name);
		if (cfg == null && loader != null)
		{
			cfg = loader.load(name);
		}
		if (cfg == null)
		{
			throw new CodeSystemException("configuration '" + name + "' is not loaded and no loader is set");
		}
		return cfg;
	}
}
