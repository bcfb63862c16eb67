/*
 * Stand-in for the maker's DTO database layer (com.melvitro.dto), which no registry serves:
 * registers the datasource configuration type.
 */
package com.melvitro.dto.susi;

import com.lanbelor.codesystem.define.COBClassModel;

public final class COBClassModelDTO
{
	private COBClassModelDTO()
	{
	}

	public static void init()
	{
		COBClassModel.instance().addClassDef("DtoDSService", DtoDSService.class, "JDBC datasource");
	}
}
