package com.lanbelor.xds.impl.misc.dsub.subscription;

import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;

/**
 * Defines the optional subscription filter tables: every stored subscription is also written as
 * rows of ihesubdoc (DocumentEntry subscriptions) or ihesubsubset (SubmissionSet subscriptions),
 * one column per query parameter, so that a publish can find its subscriptions with one select
 * instead of running the XPath filter of every subscription.
 *
 * Each definition array holds [0] the query parameter (slot) name of the subscription's
 * AdhocQuery and [1] the column that stores its value. Codes are stored as "code^^scheme",
 * times as yyyyMMddHHmmss numbers (the ...From column the start, the ...To column the end of the
 * range DateTimeUtil gives), everything else as the plain string.
 */
public class DsubSubscriptionDefinition
{
	public static final String TableDocumentEntry = "ihesubdoc";
	public static final String TableSubmissionSet = "ihesubsubset";

	// ---------------- ihesubdoc ----------------
	public static final String[] XDSDocumentEntryReferenceIdList				= new String[] {"$XDSDocumentEntryReferenceIdList", "erefid"};
	public static final String[] XDSDocumentEntryType							= new String[] {"$XDSDocumentEntryType", "etype"};
	public static final String[] XDSDocumentEntryClassCode						= new String[] {"$XDSDocumentEntryClassCode", "eCC"};
	public static final String[] XDSDocumentEntryTypeCode						= new String[] {"$XDSDocumentEntryTypeCode", "eTC"};
	public static final String[] XDSDocumentEntryPracticeSettingCode			= new String[] {"$XDSDocumentEntryPracticeSettingCode", "ePC"};
	public static final String[] XDSDocumentEntryHealthcareFacilityTypeCode	= new String[] {"$XDSDocumentEntryHealthcareFacilityTypeCode", "eHTC"};
	public static final String[] XDSDocumentEntryFormatCode					= new String[] {"$XDSDocumentEntryFormatCode", "eFC"};
	public static final String[] XDSDocumentEntryPatientId						= new String[] {"$XDSDocumentEntryPatientId", "epat"};
	public static final String[] XDSDocumentEntryEventCodeList					= new String[] {"$XDSDocumentEntryEventCodeList", "eEC"};
	public static final String[] XDSDocumentEntryConfidentialityCode			= new String[] {"$XDSDocumentEntryConfidentialityCode", "eCONFC"};
	public static final String[] XDSDocumentEntryAuthorPerson					= new String[] {"$XDSDocumentEntryAuthorPerson", "eAUTH"};
	public static final String[] XDSDocumentEntryCreationTimeFrom				= new String[] {"$XDSDocumentEntryCreationTimeFrom", "eCTfrom"};
	public static final String[] XDSDocumentEntryCreationTimeTo				= new String[] {"$XDSDocumentEntryCreationTimeTo", "eCTto"};
	public static final String[] XDSDocumentEntryServiceStartTimeFrom			= new String[] {"$XDSDocumentEntryServiceStartTimeFrom", "eSSTfrom"};
	public static final String[] XDSDocumentEntryServiceStartTimeTo			= new String[] {"$XDSDocumentEntryServiceStartTimeTo", "eSSTto"};
	public static final String[] XDSDocumentEntryServiceStopTimeFrom			= new String[] {"$XDSDocumentEntryServiceStopTimeFrom", "eSETfrom"};
	public static final String[] XDSDocumentEntryServiceStopTimeTo				= new String[] {"$XDSDocumentEntryServiceStopTimeTo", "eSETto"};

	// ---------------- ihesubsubset ----------------
	public static final String[] XDSSubmissionSetEntryPatientId				= new String[] {"$XDSSubmissionSetPatientId", "spat"};
	public static final String[] XDSSubmissionSetEntrySourceId					= new String[] {"$XDSSubmissionSetSourceId", "ssrc"};
	public static final String[] XDSSubmissionSetEntryAuthorPerson				= new String[] {"$XDSSubmissionSetAuthorPerson", "sauth"};
	public static final String[] XDSSubmissionSetEntryIntendedRecipient		= new String[] {"$XDSSubmissionSetIntendedRecipient", "srecip"};

	private static final String[][] definitions = new String[][] {
		XDSDocumentEntryReferenceIdList, XDSDocumentEntryType, XDSDocumentEntryClassCode, XDSDocumentEntryTypeCode,
		XDSDocumentEntryPracticeSettingCode, XDSDocumentEntryHealthcareFacilityTypeCode, XDSDocumentEntryFormatCode,
		XDSDocumentEntryPatientId, XDSDocumentEntryEventCodeList, XDSDocumentEntryConfidentialityCode,
		XDSDocumentEntryAuthorPerson, XDSDocumentEntryCreationTimeFrom, XDSDocumentEntryCreationTimeTo,
		XDSDocumentEntryServiceStartTimeFrom, XDSDocumentEntryServiceStartTimeTo,
		XDSDocumentEntryServiceStopTimeFrom, XDSDocumentEntryServiceStopTimeTo,
		XDSSubmissionSetEntryPatientId, XDSSubmissionSetEntrySourceId,
		XDSSubmissionSetEntryAuthorPerson, XDSSubmissionSetEntryIntendedRecipient
	};

	/**
	 * Stored queries whose subscriptions filter SubmissionSets (the same ids SubscribeFilter
	 * matches against RegistryPackage); the folder subscription has no table.
	 */
	private static final String SubmissionSetQueryID	= "urn:uuid:fbede94e-dbdc-4f6b-bc1f-d730e677cece";
	private static final String SubmissionSetQueryID2	= "urn:uuid:868cad3d-ec09-4565-b66c-1be10d034399";
	private static final String FolderQueryID			= "urn:uuid:9376254e-da05-41f5-9af3-ac56d63d8ebd";

	/**
	 * The tables are used only when the XdsSrv setting useSubscriptionDBTableFilter is true
	 * (default false).
	 */
	public static boolean inUse(IdentC ident)
	{
		return ident.getAttrValBool(ConfigKeys.useSubscriptionDBTableFilter, false);
	}

	/**
	 * The column of a query parameter. The name is matched without case and with or without its
	 * leading '$', e.g. "$XDSDocumentEntryClassCode" gives "eCC". A parameter without a column
	 * throws, because the subscription could not be matched from the tables.
	 */
	public static String getColumnNameFor(String name)
		throws Exception
	{
		if ((name == null) || (name.trim().length() == 0))
			throw new Exception("DsubSubscriptionDefinition: missing subscription parameter name.");

		String n = _strip(name);
		for (String[] def : definitions)
		{
			if (_strip(def[0]).equalsIgnoreCase(n))
				return def[1];
		}
		throw new Exception("DsubSubscriptionDefinition: subscription parameter [" + name + "] can't be stored in the subscription tables (" + TableDocumentEntry + ", " + TableSubmissionSet + ").");
	}

	/**
	 * ihesubsubset for the SubmissionSet subscriptions, ihesubdoc for every other query (as
	 * SubscribeFilter, which matches any other query against the ExtrinsicObjects). The folder
	 * subscription has no table and throws.
	 */
	public static String getTableNameFor(String storedQueryId)
		throws Exception
	{
		if ((storedQueryId == null) || (storedQueryId.trim().length() == 0))
			throw new Exception("DsubSubscriptionDefinition: missing stored query id.");

		String id = storedQueryId.trim();
		if (SubmissionSetQueryID.equalsIgnoreCase(id) || SubmissionSetQueryID2.equalsIgnoreCase(id))
			return TableSubmissionSet;
		if (FolderQueryID.equalsIgnoreCase(id))
			throw new Exception("DsubSubscriptionDefinition: folder subscriptions (" + id + ") have no subscription table.");

		return TableDocumentEntry;
	}

	private static String _strip(String name)
	{
		name = name.trim();
		return name.startsWith("$") ? name.substring(1) : name;
	}
}
