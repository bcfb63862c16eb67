/*
 * Stand-in for the maker's DTO layer (com.melvitro.dto), which no registry serves: the creator
 * factory of the XDS DTO group, which makes the handles of its tables.
 */
package com.melvitro.dto.creator;

import com.melvitro.dto.xds.XdsPatientDtoHandle;

public class DtoCreatorFacXDS
{
	/** The handle of the group's table of that name, or null. */
	public Object createHandle(String table)
	{
		return XdsPatientDtoHandle.TABLE.equalsIgnoreCase(table) ? new XdsPatientDtoHandle() : null;
	}
}
