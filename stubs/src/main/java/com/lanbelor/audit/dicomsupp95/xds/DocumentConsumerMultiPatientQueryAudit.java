/*
 * Stand-in for the maker's audit message class
 * com.lanbelor.audit.dicomsupp95.xds.DocumentConsumerMultiPatientQueryAudit, which no registry
 * serves: the audit a Document Consumer writes for Multi-Patient Stored Query [ITI-51] (Query,
 * action E).
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

public class DocumentConsumerMultiPatientQueryAudit extends Audit
{
	private DocumentConsumerMultiPatientQueryAudit(Element auditMessage)
	{
		super(auditMessage);
	}

	public static class Builder extends XdsAuditBuilder<Builder, DocumentConsumerMultiPatientQueryAudit>
	{
		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source)
		{
			super(QUERY, "E", transaction("ITI-51", "Multi-Patient Stored Query"), false,
					eventOutcomeIndicator, destination, source);
		}

		@Override
		protected DocumentConsumerMultiPatientQueryAudit create(Element auditMessage)
		{
			return new DocumentConsumerMultiPatientQueryAudit(auditMessage);
		}
	}
}
