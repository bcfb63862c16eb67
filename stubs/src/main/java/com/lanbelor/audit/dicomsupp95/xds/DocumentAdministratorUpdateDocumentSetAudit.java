/*
 * Stand-in for the maker's audit message class
 * com.lanbelor.audit.dicomsupp95.xds.DocumentAdministratorUpdateDocumentSetAudit, which no
 * registry serves: the audit a Document Administrator writes for Update Document Set [ITI-57]
 * (Export, action U).
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

public class DocumentAdministratorUpdateDocumentSetAudit extends Audit
{
	private DocumentAdministratorUpdateDocumentSetAudit(Element auditMessage)
	{
		super(auditMessage);
	}

	public static class Builder extends XdsAuditBuilder<Builder, DocumentAdministratorUpdateDocumentSetAudit>
	{
		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source)
		{
			super(EXPORT, "U", transaction("ITI-57", "Update Document Set"), false,
					eventOutcomeIndicator, destination, source);
		}

		@Override
		protected DocumentAdministratorUpdateDocumentSetAudit create(Element auditMessage)
		{
			return new DocumentAdministratorUpdateDocumentSetAudit(auditMessage);
		}
	}
}
