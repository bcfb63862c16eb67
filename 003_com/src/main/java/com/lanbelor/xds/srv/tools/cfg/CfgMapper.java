/*
 * Loads ConfigProps once, when the class initializes, then mapCfg passes a value to the other
 * CfgMapper's rplc method.
 */
package com.lanbelor.xds.srv.tools.cfg;

import com.melvitro.cfg.ConfigProps;

public class CfgMapper{

	
	
	static{
        ConfigProps._loadProps();
	}
	
	public static String mapCfg(String pVal) throws Exception{
		return com.lanbelor.cfgmapper.CfgMapper.rplc(pVal);
	}

	
}
