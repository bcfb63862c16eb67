/*
 * Stand-in for the maker's exception framework (com.lanbelor.exception), which no registry serves:
 * the XDS errors. The IHE_ ones carry the IHE error code and are returned to the caller.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

public class SExceptionInfoXDS extends SExceptionInfo
{
	public static final SExceptionInfoXDS AccessViolation = new SExceptionInfoXDS(STLLevel.ERROR, "Access Violation", ExceptionPrefix.XDS,
			"AccessViolation", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS AttachmentPartContentIDisNull = new SExceptionInfoXDS(STLLevel.ERROR, "Attachment Part Content IDis Null", ExceptionPrefix.XDS,
			"AttachmentPartContentIDisNull", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS BPPCOnBoardingMissingMetadata = new SExceptionInfoXDS(STLLevel.ERROR, "BPPCOn Boarding Missing Metadata", ExceptionPrefix.XDS,
			"BPPCOnBoardingMissingMetadata", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS CouldNotParseMetadata = new SExceptionInfoXDS(STLLevel.ERROR, "Could Not Parse Metadata", ExceptionPrefix.XDS,
			"CouldNotParseMetadata", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS DeleteDocumentException = new SExceptionInfoXDS(STLLevel.ERROR, "Delete Document Exception", ExceptionPrefix.XDS,
			"DeleteDocumentException", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS DependingValuesException = new SExceptionInfoXDS(STLLevel.ERROR, "Depending Values Exception", ExceptionPrefix.XDS,
			"DependingValuesException", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS DoubleQueryArgument = new SExceptionInfoXDS(STLLevel.ERROR, "Double Query Argument", ExceptionPrefix.XDS,
			"DoubleQueryArgument", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS EmptyFieldException = new SExceptionInfoXDS(STLLevel.ERROR, "Empty Field Exception", ExceptionPrefix.XDS,
			"EmptyFieldException", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS FoundMultipleRegistryResponseElements = new SExceptionInfoXDS(STLLevel.ERROR, "Found Multiple Registry Response Elements", ExceptionPrefix.XDS,
			"FoundMultipleRegistryResponseElements", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS HandlerExecutionDurationError = new SExceptionInfoXDS(STLLevel.ERROR, "Handler Execution Duration Error", ExceptionPrefix.XDS,
			"HandlerExecutionDurationError", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS IHE_XDSMissingDocument = new SExceptionInfoXDS(STLLevel.ERROR, "XDSMissing Document", ExceptionPrefix.XDS,
			"XDSMissingDocument", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSMissingDocumentMetadata = new SExceptionInfoXDS(STLLevel.ERROR, "XDSMissing Document Metadata", ExceptionPrefix.XDS,
			"XDSMissingDocumentMetadata", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSMissingHomeCommunityId = new SExceptionInfoXDS(STLLevel.ERROR, "XDSMissing Home Community Id", ExceptionPrefix.XDS,
			"XDSMissingHomeCommunityId", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSNonIdenticalHash = new SExceptionInfoXDS(STLLevel.ERROR, "XDSNon Identical Hash", ExceptionPrefix.XDS,
			"XDSNonIdenticalHash", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSRegistryError = new SExceptionInfoXDS(STLLevel.ERROR, "XDSRegistry Error", ExceptionPrefix.XDS,
			"XDSRegistryError", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSRegistryMetadataError = new SExceptionInfoXDS(STLLevel.ERROR, "XDSRegistry Metadata Error", ExceptionPrefix.XDS,
			"XDSRegistryMetadataError", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSRegistryMetadataUpdateError = new SExceptionInfoXDS(STLLevel.ERROR, "XDSRegistry Metadata Update Error", ExceptionPrefix.XDS,
			"XDSRegistryMetadataUpdateError", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSRepositoryError = new SExceptionInfoXDS(STLLevel.ERROR, "XDSRepository Error", ExceptionPrefix.XDS,
			"XDSRepositoryError", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSRepositoryMetadataError = new SExceptionInfoXDS(STLLevel.ERROR, "XDSRepository Metadata Error", ExceptionPrefix.XDS,
			"XDSRepositoryMetadataError", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSResultNotSinglePatient = new SExceptionInfoXDS(STLLevel.ERROR, "XDSResult Not Single Patient", ExceptionPrefix.XDS,
			"XDSResultNotSinglePatient", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSUnknownRepositoryId = new SExceptionInfoXDS(STLLevel.ERROR, "XDSUnknown Repository Id", ExceptionPrefix.XDS,
			"XDSUnknownRepositoryId", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IllegalAttachementContentIDMissingStartEnd = new SExceptionInfoXDS(STLLevel.ERROR, "Illegal Attachement Content IDMissing Start End", ExceptionPrefix.XDS,
			"IllegalAttachementContentIDMissingStartEnd", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS IncludeHrefIsNull = new SExceptionInfoXDS(STLLevel.ERROR, "Include Href Is Null", ExceptionPrefix.XDS,
			"IncludeHrefIsNull", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MetadataCreationException = new SExceptionInfoXDS(STLLevel.ERROR, "Metadata Creation Exception", ExceptionPrefix.XDS,
			"MetadataCreationException", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingDocumentRequestInRetrieveTransaction = new SExceptionInfoXDS(STLLevel.ERROR, "Missing Document Request In Retrieve Transaction", ExceptionPrefix.XDS,
			"MissingDocumentRequestInRetrieveTransaction", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingDocumentUniqueIDInDocumentRequest = new SExceptionInfoXDS(STLLevel.ERROR, "Missing Document Unique IDIn Document Request", ExceptionPrefix.XDS,
			"MissingDocumentUniqueIDInDocumentRequest", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingDocumentUniqueIDInDocumentResponse = new SExceptionInfoXDS(STLLevel.ERROR, "Missing Document Unique IDIn Document Response", ExceptionPrefix.XDS,
			"MissingDocumentUniqueIDInDocumentResponse", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingMandatoryXdsAttribute = new SExceptionInfoXDS(STLLevel.ERROR, "Missing Mandatory Xds Attribute", ExceptionPrefix.XDS,
			"MissingMandatoryXdsAttribute", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingMimeTypeInDocumentResponse = new SExceptionInfoXDS(STLLevel.ERROR, "Missing Mime Type In Document Response", ExceptionPrefix.XDS,
			"MissingMimeTypeInDocumentResponse", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingQueryArgument = new SExceptionInfoXDS(STLLevel.ERROR, "Missing Query Argument", ExceptionPrefix.XDS,
			"MissingQueryArgument", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingRemoveObjectsRequestInTransaction = new SExceptionInfoXDS(STLLevel.ERROR, "Missing Remove Objects Request In Transaction", ExceptionPrefix.XDS,
			"MissingRemoveObjectsRequestInTransaction", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingRepositoryUid = new SExceptionInfoXDS(STLLevel.ERROR, "Missing Repository Uid", ExceptionPrefix.XDS,
			"MissingRepositoryUid", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingRepositoryUniqueIDInDocumentResponse = new SExceptionInfoXDS(STLLevel.ERROR, "Missing Repository Unique IDIn Document Response", ExceptionPrefix.XDS,
			"MissingRepositoryUniqueIDInDocumentResponse", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingRetrieveDocumentSetRequestInRetrieveTransaction = new SExceptionInfoXDS(STLLevel.ERROR, "Missing Retrieve Document Set Request In Retrieve Transaction", ExceptionPrefix.XDS,
			"MissingRetrieveDocumentSetRequestInRetrieveTransaction", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingRetrieveDocumentSetResponseInRetrieveTransaction = new SExceptionInfoXDS(STLLevel.ERROR, "Missing Retrieve Document Set Response In Retrieve Transaction", ExceptionPrefix.XDS,
			"MissingRetrieveDocumentSetResponseInRetrieveTransaction", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MultipleDocumentUniqueIDsInDocumentRequest = new SExceptionInfoXDS(STLLevel.ERROR, "Multiple Document Unique IDs In Document Request", ExceptionPrefix.XDS,
			"MultipleDocumentUniqueIDsInDocumentRequest", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MultipleDocumentUniqueIDsInDocumentResponse = new SExceptionInfoXDS(STLLevel.ERROR, "Multiple Document Unique IDs In Document Response", ExceptionPrefix.XDS,
			"MultipleDocumentUniqueIDsInDocumentResponse", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MultipleHomeCommunityIDsInDocumentRequest = new SExceptionInfoXDS(STLLevel.ERROR, "Multiple Home Community IDs In Document Request", ExceptionPrefix.XDS,
			"MultipleHomeCommunityIDsInDocumentRequest", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MultipleHomeCommunityIDsInDocumentResponse = new SExceptionInfoXDS(STLLevel.ERROR, "Multiple Home Community IDs In Document Response", ExceptionPrefix.XDS,
			"MultipleHomeCommunityIDsInDocumentResponse", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MultipleIncludeElementsFoundForOneDoc = new SExceptionInfoXDS(STLLevel.ERROR, "Multiple Include Elements Found For One Doc", ExceptionPrefix.XDS,
			"MultipleIncludeElementsFoundForOneDoc", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MultipleRepositoryUniqueIDsInDocumentRequest = new SExceptionInfoXDS(STLLevel.ERROR, "Multiple Repository Unique IDs In Document Request", ExceptionPrefix.XDS,
			"MultipleRepositoryUniqueIDsInDocumentRequest", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MultipleRepositoryUniqueIDsInDocumentResponse = new SExceptionInfoXDS(STLLevel.ERROR, "Multiple Repository Unique IDs In Document Response", ExceptionPrefix.XDS,
			"MultipleRepositoryUniqueIDsInDocumentResponse", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MultipleRetrieveDocumentSetRequestInRetrieveTransaction = new SExceptionInfoXDS(STLLevel.ERROR, "Multiple Retrieve Document Set Request In Retrieve Transaction", ExceptionPrefix.XDS,
			"MultipleRetrieveDocumentSetRequestInRetrieveTransaction", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MultipleRetrieveDocumentSetResponseInRetrieveTransaction = new SExceptionInfoXDS(STLLevel.ERROR, "Multiple Retrieve Document Set Response In Retrieve Transaction", ExceptionPrefix.XDS,
			"MultipleRetrieveDocumentSetResponseInRetrieveTransaction", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MultipleSubSetReceived = new SExceptionInfoXDS(STLLevel.ERROR, "Multiple Sub Set Received", ExceptionPrefix.XDS,
			"MultipleSubSetReceived", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS NORegistryResponseStatusAttributeFound = new SExceptionInfoXDS(STLLevel.ERROR, "NORegistry Response Status Attribute Found", ExceptionPrefix.XDS,
			"NORegistryResponseStatusAttributeFound", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS NoSubSetReceived = new SExceptionInfoXDS(STLLevel.ERROR, "No Sub Set Received", ExceptionPrefix.XDS,
			"NoSubSetReceived", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS NoXdsRepositoryForLocalCommunity = new SExceptionInfoXDS(STLLevel.ERROR, "No Xds Repository For Local Community", ExceptionPrefix.XDS,
			"NoXdsRepositoryForLocalCommunity", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS ProvideAndRegisterException = new SExceptionInfoXDS(STLLevel.ERROR, "Provide And Register Exception", ExceptionPrefix.XDS,
			"ProvideAndRegisterException", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS QueryCreationException = new SExceptionInfoXDS(STLLevel.ERROR, "Query Creation Exception", ExceptionPrefix.XDS,
			"QueryCreationException", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS QueryFailedException = new SExceptionInfoXDS(STLLevel.ERROR, "Query Failed Exception", ExceptionPrefix.XDS,
			"QueryFailedException", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS RegisterOnDemandException = new SExceptionInfoXDS(STLLevel.ERROR, "Register On Demand Exception", ExceptionPrefix.XDS,
			"RegisterOnDemandException", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS RepositoryResolverException = new SExceptionInfoXDS(STLLevel.ERROR, "Repository Resolver Exception", ExceptionPrefix.XDS,
			"RepositoryResolverException", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS RepositoryUniqueIDAndHCIDNullInDocumentRequest = new SExceptionInfoXDS(STLLevel.ERROR, "Repository Unique IDAnd HCIDNull In Document Request", ExceptionPrefix.XDS,
			"RepositoryUniqueIDAndHCIDNullInDocumentRequest", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS ResultParserException = new SExceptionInfoXDS(STLLevel.ERROR, "Result Parser Exception", ExceptionPrefix.XDS,
			"ResultParserException", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS SoapRequestException = new SExceptionInfoXDS(STLLevel.ERROR, "Soap Request Exception", ExceptionPrefix.XDS,
			"SoapRequestException", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS SpecificRefIdListValueNotFound = new SExceptionInfoXDS(STLLevel.ERROR, "Specific Ref Id List Value Not Found", ExceptionPrefix.XDS,
			"SpecificRefIdListValueNotFound", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToCopyDocumentAttachmentBuffer = new SExceptionInfoXDS(STLLevel.ERROR, "Unable To Copy Document Attachment Buffer", ExceptionPrefix.XDS,
			"UnableToCopyDocumentAttachmentBuffer", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToDecodeB64Doc = new SExceptionInfoXDS(STLLevel.ERROR, "Unable To Decode B64 Doc", ExceptionPrefix.XDS,
			"UnableToDecodeB64Doc", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToGetPatientIDFromRegistryModel = new SExceptionInfoXDS(STLLevel.ERROR, "Unable To Get Patient IDFrom Registry Model", ExceptionPrefix.XDS,
			"UnableToGetPatientIDFromRegistryModel", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToGetPatientIDFromStoredQRq = new SExceptionInfoXDS(STLLevel.ERROR, "Unable To Get Patient IDFrom Stored QRq", ExceptionPrefix.XDS,
			"UnableToGetPatientIDFromStoredQRq", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToGetSrcPatientIDFromRegistryModel = new SExceptionInfoXDS(STLLevel.ERROR, "Unable To Get Src Patient IDFrom Registry Model", ExceptionPrefix.XDS,
			"UnableToGetSrcPatientIDFromRegistryModel", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToMapXdsRelations = new SExceptionInfoXDS(STLLevel.ERROR, "Unable To Map Xds Relations", ExceptionPrefix.XDS,
			"UnableToMapXdsRelations", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToReadMetadataAttribute = new SExceptionInfoXDS(STLLevel.ERROR, "Unable To Read Metadata Attribute", ExceptionPrefix.XDS,
			"UnableToReadMetadataAttribute", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToSerializeXML = new SExceptionInfoXDS(STLLevel.ERROR, "Unable To Serialize XML", ExceptionPrefix.XDS,
			"UnableToSerializeXML", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToSwitchXdsPatID = new SExceptionInfoXDS(STLLevel.ERROR, "Unable To Switch Xds Pat ID", ExceptionPrefix.XDS,
			"UnableToSwitchXdsPatID", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableTorReadXdsRepositoryUid = new SExceptionInfoXDS(STLLevel.ERROR, "Unable Tor Read Xds Repository Uid", ExceptionPrefix.XDS,
			"UnableTorReadXdsRepositoryUid", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnexpectedError = new SExceptionInfoXDS(STLLevel.ERROR, "Unexpected Error", ExceptionPrefix.XDS,
			"UnexpectedError", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnknownReaderForXdsTag = new SExceptionInfoXDS(STLLevel.ERROR, "Unknown Reader For Xds Tag", ExceptionPrefix.XDS,
			"UnknownReaderForXdsTag", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnknownTypeForXdsTag = new SExceptionInfoXDS(STLLevel.ERROR, "Unknown Type For Xds Tag", ExceptionPrefix.XDS,
			"UnknownTypeForXdsTag", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnknownXdsTag = new SExceptionInfoXDS(STLLevel.ERROR, "Unknown Xds Tag", ExceptionPrefix.XDS,
			"UnknownXdsTag", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnsupportedAction = new SExceptionInfoXDS(STLLevel.ERROR, "Unsupported Action", ExceptionPrefix.XDS,
			"UnsupportedAction", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UpdateDocumentException = new SExceptionInfoXDS(STLLevel.ERROR, "Update Document Exception", ExceptionPrefix.XDS,
			"UpdateDocumentException", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS WrongFormatException = new SExceptionInfoXDS(STLLevel.ERROR, "Wrong Format Exception", ExceptionPrefix.XDS,
			"WrongFormatException", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS XDSConsumerQueryFailed = new SExceptionInfoXDS(STLLevel.ERROR, "XDSConsumer Query Failed", ExceptionPrefix.XDS,
			"XDSConsumerQueryFailed", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);

	public SExceptionInfoXDS(STLLevel level, String text, ExceptionPrefix prefix, String code, ClientServerFault clientServerFault,
			ExternalReturnable externReturnable, ProtocolSpecificError protocolSpecificError, boolean register)
	{
		super(level, text, prefix, code, clientServerFault, externReturnable, protocolSpecificError, register);
	}
}
