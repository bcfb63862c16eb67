/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * A content of raw bytes.
 */
package com.lanbelor.translog.log.obj;

import com.lanbelor.translog.log.msg.STL;

public class STLContentByteArray extends STLContent
{
	public STLContentByteArray(byte[] content, String description)
	{
		super(content, description);
	}

	@Override
	public byte[] write(STL l)
	{
		return content == null ? new byte[0] : (byte[]) content;
	}
}
