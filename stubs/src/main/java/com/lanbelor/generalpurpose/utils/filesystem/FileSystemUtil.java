/*
 * Stand-in for the maker's general-purpose utilities (com.lanbelor.generalpurpose), which no
 * registry serves.
 */
package com.lanbelor.generalpurpose.utils.filesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileSystemUtil
{
	private FileSystemUtil()
	{
	}

	/** Copies the whole stream; closes neither. */
	public static long copyInOut(InputStream in, OutputStream out) throws IOException
	{
		return in.transferTo(out);
	}
}
