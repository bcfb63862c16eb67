/*
 * Stand-in for an archive log message of the maker's older logging library
 * (com.melvitro.archive.log.ArchiveLogMessage), which no registry serves: an action and the party
 * it is done for; a user of it (the XUA token issuer) writes its lines through log4j under the
 * logger "archive.<action>", each line prefixed with the party.
 */
package com.melvitro.archive.log;

import com.melvitro.log.base.Action;

import org.apache.log4j.Logger;

public class ArchiveLogMessage
{
	private final Action action;
	private final String party;
	private final Logger log;

	public ArchiveLogMessage(Action action, String party)
	{
		this.action = action;
		this.party = party;
		this.log = Logger.getLogger("archive." + action);
	}

	/** Writes one line at INFO. */
	public void info(String text)
	{
		log.info(party + ": " + text);
	}

	@Override
	public String toString()
	{
		return action + " " + party;
	}
}
