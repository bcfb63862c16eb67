/*
 * Stand-in for the maker's configuration reload (com.lanbelor.cfg.reload), which no registry
 * serves: the listeners to ask when the configuration is reloaded. reload asks each in the order
 * added; one that throws counts as FAILED.
 */
package com.lanbelor.cfg.reload;

import com.lanbelor.cfg.reload.define.ReloadStatus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CfgReloadManager
{
	private static final CfgReloadManager INSTANCE = new CfgReloadManager();

	private final List<CfgReloader> listeners = new CopyOnWriteArrayList<CfgReloader>();

	public static CfgReloadManager instance()
	{
		return INSTANCE;
	}

	public void addListener(CfgReloader listener)
	{
		listeners.add(listener);
	}

	/** The status of each listener by its name. */
	public Map<String, ReloadStatus> reload()
	{
		Map<String, ReloadStatus> result = new LinkedHashMap<String, ReloadStatus>();
		for (CfgReloader l : listeners)
		{
			ReloadStatus s;
			try
			{
				s = l.cfgReload();
			}
			catch (RuntimeException e)
			{
				s = ReloadStatus.FAILED;
			}
			result.put(l.getName(), s);
		}
		return result;
	}
}
