/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * The levels of a log line; a higher value is more severe.
 */
package com.lanbelor.translog.log.obj;

import org.apache.log4j.Level;

public enum STLLevel
{
	TRACE(10, Level.TRACE), DEBUG(20, Level.DEBUG), INFO(30, Level.INFO), NOTICE(35, Level.INFO), WARN(40, Level.WARN),
	ERROR(50, Level.ERROR), ALERT(60, Level.FATAL);

	private final int value;
	private final Level log4jLevel;

	STLLevel(int value, Level log4jLevel)
	{
		this.value = value;
		this.log4jLevel = log4jLevel;
	}

	public int value()
	{
		return value;
	}

	/** The log4j level that lines of this level are written with. */
	public Level log4jLevel()
	{
		return log4jLevel;
	}
}
