/*
 * Stand-in for the maker's archive log (com.melvitro.archive.log), which no registry serves: a
 * log message of an action by a user, written to stdout when logged.
 */
package com.melvitro.archive.log;

import com.melvitro.log.base.Action;

public class ArchiveLogMessage {
	private final Action action;
	private final String user;

	public ArchiveLogMessage(Action action, String user) {
		this.action = action;
		this.user = user;
	}

	public void log(String text) {
		System.out.println(action.getName() + " [" + user + "] " + text);
	}
}
