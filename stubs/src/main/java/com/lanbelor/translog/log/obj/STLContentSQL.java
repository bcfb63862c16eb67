/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * A text content holding an SQL statement.
 */
package com.lanbelor.translog.log.obj;

import java.nio.charset.StandardCharsets;

import com.lanbelor.translog.log.msg.STL;

public class STLContentSQL extends STLContent
{
	public STLContentSQL(String content, String description)
	{
		super(content, description);
	}

	@Override
	public byte[] write(STL l)
	{
		return String.valueOf(content).getBytes(StandardCharsets.UTF_8);
	}
}
