/*
 * Stand-in for the maker's audit message class
 * com.lanbelor.audit.dicomsupp95.xds.DocumentRegistryRegisterAudit, which no registry serves: the
 * audit a Document Registry writes for Register Document Set-b [ITI-42] (Import, action C).
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

public class DocumentRegistryRegisterAudit extends Audit
{
	private DocumentRegistryRegisterAudit(Element auditMessage)
	{
		super(auditMessage);
	}

	public static class Builder extends XdsAuditBuilder<Builder, DocumentRegistryRegisterAudit>
	{
		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source)
		{
			super(IMPORT, "C", transaction("ITI-42", "Register Document Set-b"), false,
					eventOutcomeIndicator, destination, source);
		}

		@Override
		protected DocumentRegistryRegisterAudit create(Element auditMessage)
		{
			return new DocumentRegistryRegisterAudit(auditMessage);
		}
	}
}
