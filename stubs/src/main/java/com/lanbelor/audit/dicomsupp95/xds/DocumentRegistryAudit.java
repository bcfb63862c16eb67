/*
 * Stand-in for the maker's audit message class
 * com.lanbelor.audit.dicomsupp95.xds.DocumentRegistryAudit, which no registry serves: the
 * audit a Document Registry writes for Registry Stored Query [ITI-18] (Query, action E).
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

public class DocumentRegistryAudit extends Audit
{
	private DocumentRegistryAudit(Element auditMessage)
	{
		super(auditMessage);
	}

	public static class Builder extends XdsAuditBuilder<Builder, DocumentRegistryAudit>
	{
		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source)
		{
			super(QUERY, "E", transaction("ITI-18", "Registry Stored Query"), false,
					eventOutcomeIndicator, destination, source);
		}

		@Override
		protected DocumentRegistryAudit create(Element auditMessage)
		{
			return new DocumentRegistryAudit(auditMessage);
		}
	}
}
