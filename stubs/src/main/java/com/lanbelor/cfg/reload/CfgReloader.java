/*
 * Stand-in for the maker's configuration reload (com.lanbelor.cfg.reload), which no registry
 * serves: a part that reloads its configuration when asked.
 */
package com.lanbelor.cfg.reload;

import com.lanbelor.cfg.reload.define.ReloadStatus;

public interface CfgReloader
{
	ReloadStatus cfgReload();

	String getName();
}
