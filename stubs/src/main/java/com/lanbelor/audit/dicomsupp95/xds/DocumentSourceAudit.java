/*
 * Stand-in for the maker's audit message class
 * com.lanbelor.audit.dicomsupp95.xds.DocumentSourceAudit, which no registry serves: the audit a
 * Document Source writes for Provide and Register Document Set-b [ITI-41] (Export, action R).
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

public class DocumentSourceAudit extends Audit
{
	private DocumentSourceAudit(Element auditMessage)
	{
		super(auditMessage);
	}

	public static class Builder extends XdsAuditBuilder<Builder, DocumentSourceAudit>
	{
		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source)
		{
			super(EXPORT, "R", transaction("ITI-41", "Provide and Register Document Set-b"), false,
					eventOutcomeIndicator, destination, source);
		}

		@Override
		protected DocumentSourceAudit create(Element auditMessage)
		{
			return new DocumentSourceAudit(auditMessage);
		}
	}
}
