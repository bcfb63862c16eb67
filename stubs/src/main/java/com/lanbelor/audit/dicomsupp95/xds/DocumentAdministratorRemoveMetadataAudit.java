/*
 * Stand-in for the maker's audit message class
 * com.lanbelor.audit.dicomsupp95.xds.DocumentAdministratorRemoveMetadataAudit, which no registry
 * serves: the audit a Document Administrator writes for Remove Metadata [ITI-62] (Patient Record,
 * action D); the documents are the removed metadata objects.
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

public class DocumentAdministratorRemoveMetadataAudit extends Audit
{
	private DocumentAdministratorRemoveMetadataAudit(Element auditMessage)
	{
		super(auditMessage);
	}

	public static class Builder extends XdsAuditBuilder<Builder, DocumentAdministratorRemoveMetadataAudit>
	{
		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source)
		{
			super(PATIENT_RECORD, "D", transaction("ITI-62", "Delete Document Set"), false,
					eventOutcomeIndicator, destination, source);
		}

		@Override
		protected DocumentAdministratorRemoveMetadataAudit create(Element auditMessage)
		{
			return new DocumentAdministratorRemoveMetadataAudit(auditMessage);
		}
	}
}
