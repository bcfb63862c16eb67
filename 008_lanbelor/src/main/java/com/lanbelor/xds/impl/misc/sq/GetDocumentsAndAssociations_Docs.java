package com.lanbelor.xds.impl.misc.sq;

/**
 * Builds the document-entry part of GetDocumentsAndAssociations: the documents with the given
 * entry UUIDs or unique ids, as GetDocuments selects them. Results are documents (DOCUMENT_RT).
 */
public class GetDocumentsAndAssociations_Docs extends GetDocuments {

}
