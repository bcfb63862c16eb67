/*
 * Stand-in for the maker's audit message class
 * com.lanbelor.audit.dicomsupp95.xds.DocumentRepositoryRetrieveAudit, which no registry serves: the
 * audit a Document Repository writes for Retrieve Document Set [ITI-43] (Export, action R). The
 * caller passes the repository as source and the requester as destination, so they keep their
 * roles.
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

public class DocumentRepositoryRetrieveAudit extends Audit
{
	private DocumentRepositoryRetrieveAudit(Element auditMessage)
	{
		super(auditMessage);
	}

	public static class Builder extends XdsAuditBuilder<Builder, DocumentRepositoryRetrieveAudit>
	{
		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source)
		{
			super(EXPORT, "R", transaction("ITI-43", "Retrieve Document Set"), false,
					eventOutcomeIndicator, destination, source);
		}

		@Override
		protected DocumentRepositoryRetrieveAudit create(Element auditMessage)
		{
			return new DocumentRepositoryRetrieveAudit(auditMessage);
		}
	}
}
