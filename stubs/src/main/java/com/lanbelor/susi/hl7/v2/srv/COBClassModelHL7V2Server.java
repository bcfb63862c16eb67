/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves:
 * registers the HL7 v2 server type: a service (attribute port for the MLLP listener) whose
 * transactions are message types ("ADT^A01", "ADT" or "*").
 */
package com.lanbelor.susi.hl7.v2.srv;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.service.SusiService;

public final class COBClassModelHL7V2Server
{
	private COBClassModelHL7V2Server()
	{
	}

	public static void init()
	{
		COBClassModel.instance().addClassDef("HL7V2Server", SusiService.class, "HL7 v2 (MLLP) service");
	}
}
