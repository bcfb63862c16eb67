/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * A content attached to a log (a message, a document, SQL ...): it is added at once and written
 * out when the log is committed.
 */
package com.lanbelor.translog.log.obj;

import com.lanbelor.translog.log.cfg.STLActionInfo;
import com.lanbelor.translog.log.msg.STL;

public abstract class STLContent
{
	protected Object content;
	protected String description;
	protected STLActionInfo actionInfo;

	protected STLContent(Object content, String description)
	{
		this.content = content;
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	/** What the content belongs to; null when it is not known. */
	public STLActionInfo getActionInfo()
	{
		return actionInfo;
	}

	/** Called when the content is added to a log; gives the line that announces it. */
	public String add(STL l, STLLevel level)
	{
		return getClass().getSimpleName() + " '" + description + "'";
	}

	/** The bytes written to the log for this content. */
	public abstract byte[] write(STL l);
}
