/*
 * Stand-in for the maker's audit message class
 * com.lanbelor.audit.dicomsupp95.xds.DocumentRegistryMultiPatientQueryAudit, which no registry serves: the
 * audit a Document Registry writes for Multi-Patient Stored Query [ITI-51] (Query, action E).
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

public class DocumentRegistryMultiPatientQueryAudit extends Audit
{
	private DocumentRegistryMultiPatientQueryAudit(Element auditMessage)
	{
		super(auditMessage);
	}

	public static class Builder extends XdsAuditBuilder<Builder, DocumentRegistryMultiPatientQueryAudit>
	{
		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source)
		{
			super(QUERY, "E", transaction("ITI-51", "Multi-Patient Stored Query"), false,
					eventOutcomeIndicator, destination, source);
		}

		@Override
		protected DocumentRegistryMultiPatientQueryAudit create(Element auditMessage)
		{
			return new DocumentRegistryMultiPatientQueryAudit(auditMessage);
		}
	}
}
