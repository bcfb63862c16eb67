/*
 * Stand-in for the maker's audit message class
 * com.lanbelor.audit.dicomsupp95.xds.DocumentAdministratorRemoveDocumentsAudit, which no registry
 * serves: the audit a Document Administrator writes for Remove Documents [ITI-86] (Patient Record,
 * action D).
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

public class DocumentAdministratorRemoveDocumentsAudit extends Audit
{
	private DocumentAdministratorRemoveDocumentsAudit(Element auditMessage)
	{
		super(auditMessage);
	}

	public static class Builder extends XdsAuditBuilder<Builder, DocumentAdministratorRemoveDocumentsAudit>
	{
		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source)
		{
			super(PATIENT_RECORD, "D", transaction("ITI-86", "Remove Documents"), false,
					eventOutcomeIndicator, destination, source);
		}

		@Override
		protected DocumentAdministratorRemoveDocumentsAudit create(Element auditMessage)
		{
			return new DocumentAdministratorRemoveDocumentsAudit(auditMessage);
		}
	}
}
