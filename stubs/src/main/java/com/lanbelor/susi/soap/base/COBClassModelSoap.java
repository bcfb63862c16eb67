/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves:
 * registers the SOAP configuration type names (web-service endpoints).
 */
package com.lanbelor.susi.soap.base;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;

public final class COBClassModelSoap
{
	private COBClassModelSoap()
	{
	}

	public static void init()
	{
		COBClassModel.instance().addClassDef("WSE", WSEImpl.class, "Web-service endpoint");
	}
}
