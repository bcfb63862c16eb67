package com.lanbelor.xds;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.xds.service.XdsService;

/**
 * Registers the configuration type names of the XDS services with the class model, so that a
 * service configuration can name them.
 */
public final class COBClassModelXDS {

	private static boolean done = false;

	private COBClassModelXDS() {
	}

	public static synchronized void init() {
		if (done) {
			return;
		}
		COBClassModel.instance().addClassDef("XdsService", XdsService.class, "XDS SOAP Service");
		done = true;
	}
}
