/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * The settings of a SOAP log.
 */
package com.lanbelor.translog.soap;

public interface STLSoapCfg
{
	/** True: messages are logged whole (MIME parts and all), false: as envelope text. */
	boolean logSoapEnv();
}
