/*
 * Stand-in for the maker's general-purpose utilities (com.lanbelor.generalpurpose), which no
 * registry serves: moves a file from an old place to its new one.
 */
package com.lanbelor.generalpurpose.utils.filesystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileMigration
{
	/**
	 * Copies from to to when from exists and to does not (or overwrite is set); without keepSource
	 * the old file is deleted afterwards. Returns whether the file was migrated.
	 */
	public boolean migrateFile(File from, File to, boolean overwrite, boolean keepSource) throws IOException
	{
		if (!from.isFile() || (to.exists() && !overwrite))
			return false;
		if (to.getParentFile() != null)
			to.getParentFile().mkdirs();
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (!keepSource)
			Files.delete(from.toPath());
		return true;
	}
}
