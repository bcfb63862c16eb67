/*
 * Stand-in for the maker's audit message class
 * com.lanbelor.audit.dicomsupp95.xds.DocumentRepositoryIntegratedDocumentSource, which no registry serves: the
 * audit a Document Repository writes when it sends Register Document Set-b [ITI-42] to the
 * registry (Export, action R).
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

public class DocumentRepositoryIntegratedDocumentSource extends Audit
{
	private DocumentRepositoryIntegratedDocumentSource(Element auditMessage)
	{
		super(auditMessage);
	}

	public static class Builder extends XdsAuditBuilder<Builder, DocumentRepositoryIntegratedDocumentSource>
	{
		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source)
		{
			super(EXPORT, "R", transaction("ITI-42", "Register Document Set-b"), false,
					eventOutcomeIndicator, destination, source);
		}

		@Override
		protected DocumentRepositoryIntegratedDocumentSource create(Element auditMessage)
		{
			return new DocumentRepositoryIntegratedDocumentSource(auditMessage);
		}
	}
}
