/*
 * Stand-in for the maker's audit message class
 * com.lanbelor.audit.dicomsupp95.xds.DocumentRegistryAuditXDSMetadataUpdate, which no registry serves: the
 * audit a Document Registry writes for Update Document Set [ITI-57] (Import, action U).
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

public class DocumentRegistryAuditXDSMetadataUpdate extends Audit
{
	private DocumentRegistryAuditXDSMetadataUpdate(Element auditMessage)
	{
		super(auditMessage);
	}

	public static class Builder extends XdsAuditBuilder<Builder, DocumentRegistryAuditXDSMetadataUpdate>
	{
		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source)
		{
			super(IMPORT, "U", transaction("ITI-57", "Update Document Set"), false,
					eventOutcomeIndicator, destination, source);
		}

		@Override
		protected DocumentRegistryAuditXDSMetadataUpdate create(Element auditMessage)
		{
			return new DocumentRegistryAuditXDSMetadataUpdate(auditMessage);
		}
	}
}
