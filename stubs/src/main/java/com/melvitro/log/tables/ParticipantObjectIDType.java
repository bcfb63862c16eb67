/*
 * Stand-in for the transaction codes of the maker's older audit library
 * (com.melvitro.log.tables.ParticipantObjectIDType), which no registry serves: the IHE ITI
 * transactions, code system "IHE Transactions".
 */
package com.melvitro.log.tables;

import com.melvitro.log.base.CodedEntry;

public class ParticipantObjectIDType
{
	public static final CodedEntry IHE_TRANSACTION_RETRIEVE_DOCUMENT = iti("ITI-17", "Retrieve Document");
	public static final CodedEntry IHE_TRANSACTION_REGISTRY_STORED_QUERY = iti("ITI-18", "Registry Stored Query");
	public static final CodedEntry IHE_TRANSACTION_NODE_AUTHENTICATION_IHE = iti("ITI-19", "Authenticate Node");
	public static final CodedEntry IHE_TRANSACTION_PROVIDE_X_USER_ASSERTION = iti("ITI-40", "Provide X-User Assertion");
	public static final CodedEntry IHE_TRANSACTION_PROVIDE_AND_REGISTER_DOCUMENT_SET_B = iti("ITI-41",
			"Provide and Register Document Set-b");
	public static final CodedEntry IHE_TRANSACTION_REGISTER_DOCUMENT_SET_B = iti("ITI-42", "Register Document Set-b");
	public static final CodedEntry IHE_TRANSACTION_RETRIEVE_DOCUMENT_SET = iti("ITI-43", "Retrieve Document Set");
	public static final CodedEntry IHE_TRANSACTION_DOCUMENT_METADATA_SUBSCRIBE = iti("ITI-52", "Document Metadata Subscribe");
	public static final CodedEntry IHE_TRANSACTION_DOCUMENT_METADATA_NOTIFY = iti("ITI-53", "Document Metadata Notify");
	public static final CodedEntry IHE_TRANSACTION_DELETE_DOCUMENT_SET = iti("ITI-62", "Delete Document Set");

	private static CodedEntry iti(String code, String name)
	{
		return new CodedEntry(code, "IHE Transactions", name);
	}
}
