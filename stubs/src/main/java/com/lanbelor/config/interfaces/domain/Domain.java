/*
 * Stand-in for the maker's configuration interfaces (com.lanbelor.config), which no registry
 * serves: a patient-id assigning-authority domain and the roles it has.
 */
package com.lanbelor.config.interfaces.domain;

import java.util.List;

public interface Domain
{
	enum DomainType
	{
		PI, HC_ID, LG_ID, XDS
	}

	/** The domain id (assigning authority OID). */
	String domain();

	List<DomainType> types();

	String display();

	String nameSpace();

	String domainType();

	String patientIDPrefix();

	String patientIDType();
}
