/*
 * Stand-in for the maker's configuration reload (com.lanbelor.cfg.reload), which no registry
 * serves: the outcome of one reload.
 */
package com.lanbelor.cfg.reload.define;

public enum ReloadStatus
{
	SUCCESS, FAILED
}
