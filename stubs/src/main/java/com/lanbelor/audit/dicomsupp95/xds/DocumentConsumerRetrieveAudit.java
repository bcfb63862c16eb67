/*
 * Stand-in for the maker's audit message class
 * com.lanbelor.audit.dicomsupp95.xds.DocumentConsumerRetrieveAudit, which no registry serves: the
 * audit a Document Consumer writes for Retrieve Document Set [ITI-43] (Import, action C). The
 * repository (the destination of the request) takes the Source role, the consumer the Destination
 * role.
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

public class DocumentConsumerRetrieveAudit extends Audit
{
	private DocumentConsumerRetrieveAudit(Element auditMessage)
	{
		super(auditMessage);
	}

	public static class Builder extends XdsAuditBuilder<Builder, DocumentConsumerRetrieveAudit>
	{
		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source)
		{
			super(IMPORT, "C", transaction("ITI-43", "Retrieve Document Set"), true,
					eventOutcomeIndicator, destination, source);
		}

		@Override
		protected DocumentConsumerRetrieveAudit create(Element auditMessage)
		{
			return new DocumentConsumerRetrieveAudit(auditMessage);
		}
	}
}
