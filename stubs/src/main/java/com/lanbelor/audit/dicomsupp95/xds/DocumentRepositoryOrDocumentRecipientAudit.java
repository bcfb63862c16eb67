/*
 * Stand-in for the maker's audit message class
 * com.lanbelor.audit.dicomsupp95.xds.DocumentRepositoryOrDocumentRecipientAudit, which no registry serves: the
 * audit a Document Repository or Recipient writes for Provide and Register Document Set-b [ITI-41]
 * (Import, action C).
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

public class DocumentRepositoryOrDocumentRecipientAudit extends Audit
{
	private DocumentRepositoryOrDocumentRecipientAudit(Element auditMessage)
	{
		super(auditMessage);
	}

	public static class Builder extends XdsAuditBuilder<Builder, DocumentRepositoryOrDocumentRecipientAudit>
	{
		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source)
		{
			super(IMPORT, "C", transaction("ITI-41", "Provide and Register Document Set-b"), false,
					eventOutcomeIndicator, destination, source);
		}

		@Override
		protected DocumentRepositoryOrDocumentRecipientAudit create(Element auditMessage)
		{
			return new DocumentRepositoryOrDocumentRecipientAudit(auditMessage);
		}
	}
}
