/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * Tells whether lines or contents of a level would be written, before they are built.
 */
package com.lanbelor.translog.log.msg;

public interface STLShouldLog
{
	boolean trace();

	boolean debug();

	boolean traceContent();
}
