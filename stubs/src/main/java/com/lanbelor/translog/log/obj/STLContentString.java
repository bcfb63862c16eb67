/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * A text content.
 */
package com.lanbelor.translog.log.obj;

import java.nio.charset.StandardCharsets;

import com.lanbelor.translog.log.msg.STL;

public class STLContentString extends STLContent
{
	public STLContentString(String content, String description)
	{
		super(content, description);
	}

	@Override
	public byte[] write(STL l)
	{
		return String.valueOf(content).getBytes(StandardCharsets.UTF_8);
	}
}
