package com.lanbelor.xds.query.stored;

import com.lanbelor.xds.query.exception.DoubleQueryArgumentException;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.stored.parameter.Classification;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTime;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xds.query.stored.parameter.EntryId;
import com.lanbelor.xds.query.stored.parameter.Number;
import com.lanbelor.xds.query.stored.parameter.PatientId;
import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

/**
 * Singleton that builds registry stored queries for submission sets. Each query method rejects
 * missing mandatory arguments, adds only the optional arguments that carry a value, and passes the
 * fixed query id to createStoredQuery.
 */
public class XdsSubmissionSetQuery extends XdsStoredQueryCreator {
    private static volatile XdsSubmissionSetQuery instance;

    public static XdsSubmissionSetQuery getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (XdsSubmissionSetQuery.class) {
                if (instance == null) {
                    try {
                        instance = new XdsSubmissionSetQuery();                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private XdsSubmissionSetQuery() {}

    /*
     * Registry Stored Queries for submission sets
     */

    /*
     ********************************************************************
     * FindSubmissionSets
     *
     * PatientId       mandatory
     * Status          mandatory
     ********************************************************************
    */

    /**
     * returns the metadata for submission sets known by this registry
     *
     * @param patientID The patientID who is the subject of a submission set
     * @param sourceIDs Limit the results to submission sets that originated from these sources
     * @param submissionDateTimeRange Limit the results to submission sets that have been submitted in this time range
     * @param authorPerson Author of the submission set
     * @param contentTypeCodes content type codes the submission sets shall match
     * @param status Status of the submission sets
     *
     * @return retrieved submission set
     * @throws DOMException
     * @throws MissingQueryArgumentException
     * @throws ParserConfigurationException 
     */

    public Document findSubmissionSets(String patientID, String[] sourceIDs, DateTimeRange submissionDateTimeRange, String authorPerson, CodeQueryParameter contentTypeCodes, String[] status) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {        
        // Uses the full-metadata return type without paging, so no $MetadataLevel argument is
        // added.
        return findSubmissionSets("LeafClass", patientID, sourceIDs, submissionDateTimeRange, authorPerson, contentTypeCodes, status, null, null);
    }
        
    /**
     * $MetadataLevel is added only when both startIndex and maxResults are non-null. If only one
     * is given, it is still passed on, but without a metadata level.
     */
    public Document findSubmissionSetsWithPaging(String patientID, String[] sourceIDs, DateTimeRange submissionDateTimeRange, String authorPerson, CodeQueryParameter contentTypeCodes, String[] status, String startIndex, String maxResults) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
        return findSubmissionSets("LeafClass", patientID, sourceIDs, submissionDateTimeRange, authorPerson, contentTypeCodes, status, startIndex, maxResults);
    }

    /**
     * returns the uuids for submission sets known by this registry
     *
     * @param patientID The patientID who is the subject of a submission set
     * @param sourceIDs Limit the results to submission sets that originated from these sources
     * @param submissionDateTimeRange Limit the results to submission sets that have been submitted in this time range
     * @param authorPerson Author of the submission set
     * @param contentTypeCodes content type codes the submission sets shall match
     * @param status Status of the submission sets
     *
     * @return retrieved submission set uuids
     * @throws DOMException 
     * @throws MissingQueryArgumentException 
     * @throws ParserConfigurationException 
     */

    public Document findSubmissionSetUUIDs(String patientID, String[] sourceIDs, DateTimeRange submissionDateTimeRange, String authorPerson, CodeQueryParameter contentTypeCodes, String[] status) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
        // Same arguments as findSubmissionSets, but the "ObjectRef" return type yields references
        // instead of full metadata.
        return findSubmissionSets("ObjectRef", patientID, sourceIDs, submissionDateTimeRange, authorPerson, contentTypeCodes, status, null, null);
    }
   
    /**
     * Shared builder for the public variants. patientID and status are checked first, and a null
     * or empty value for either throws before any argument is built. Null or empty optional values
     * are left out instead of being sent empty.
     */
    private Document findSubmissionSets(String result_type, String patientID, String[] sourceIDs, DateTimeRange submissionDateTimeRange, String authorPerson, CodeQueryParameter contentTypeCodes, String[] status, String startIndex, String maxResults) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
        if (patientID == null || patientID.length() == 0) {
            throw new MissingQueryArgumentException("Mandatory field patientID is undefined!");
        }
        if (status == null || status.length == 0) {
            throw new MissingQueryArgumentException("Mandatory field status is undefined!");
        }

        List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();

        arguments.add(new PatientId("$XDSSubmissionSetPatientId", patientID));
        // Status values are passed through mapStatus instead of being sent as given.
        arguments.add(new StoredQueryArgument("$XDSSubmissionSetStatus", mapStatus(status)));
        
        if (sourceIDs != null && sourceIDs.length != 0) {
            arguments.add(new StoredQueryArgument("$XDSSubmissionSetSourceId", sourceIDs));
        }

        // Each bound of the range is added on its own. A range with only a from date sends only
        // SubmissionTimeFrom, which leaves the end open.
        if (submissionDateTimeRange != null && submissionDateTimeRange.getDateFrom() != null) {
            arguments.add(new DateTime("$XDSSubmissionSetSubmissionTimeFrom",submissionDateTimeRange.getDateFrom()));
        }
        if (submissionDateTimeRange != null && submissionDateTimeRange.getDateTo() != null) {
            arguments.add(new DateTime("$XDSSubmissionSetSubmissionTimeTo",submissionDateTimeRange.getDateTo()));
        }

        if (authorPerson != null && authorPerson.length() != 0) {
            arguments.add(new StoredQueryArgument("$XDSSubmissionSetAuthorPerson", authorPerson));
        }

        // A code parameter whose schema array is null or empty is dropped silently, so it does not
        // narrow the result.
        if (contentTypeCodes != null && contentTypeCodes.getCodeSchema() != null && contentTypeCodes.getCodeSchema().length != 0) {
            arguments.add(new Classification("$XDSSubmissionSetContentType",contentTypeCodes));
        }
                        
        // add parameter metadata level if paging is used
        if (startIndex != null && maxResults != null) {
            arguments.add(new Number("$MetadataLevel","2"));
        }
        
        // Fixed stored query id for FindSubmissionSets. Home community id is null here, while
        // startIndex and maxResults are passed through unchanged and may be null.
        return createStoredQuery("urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9", result_type, arguments.toArray(new StoredQueryArgument[0]),
                                 null, startIndex,maxResults);
    }

    /*
     ********************************************************************
     * FindSubmissionSetsForMultiplePatients
     *
     * PatientId       mandatory, one or more
     * Status          mandatory
     ********************************************************************
    */

    /**
     * returns the metadata for submission sets known by this registry for multiple patients
     *
     * @param patientID The patientIDs who are the subject of a submission set
     * @param sourceIDs Limit the results to submission sets that originated from these sources
     * @param submissionDateTimeRange Limit the results to submission sets that have been submitted in this time range
     * @param authorPerson Author of the submission set
     * @param contentTypeCodes content type codes the submission sets shall match
     * @param status Status of the submission sets
     *
     * @return retrieved submission set
     * @throws DOMException
     * @throws MissingQueryArgumentException
     * @throws ParserConfigurationException 
     */
    public Document findSubmissionSetsForMultiplePatients(String[] patientID, String[] sourceIDs, DateTimeRange submissionDateTimeRange, String authorPerson, CodeQueryParameter contentTypeCodes, String[] status) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {        
        // Only full-metadata variants exist for multiple patients. There is no ObjectRef form.
        return findSubmissionSetsForMultiplePatients("LeafClass", patientID, sourceIDs, submissionDateTimeRange, authorPerson, contentTypeCodes, status, null, null);
    }
    
    public Document findSubmissionSetsForMultiplePatientsWithPaging(String[] patientID, String[] sourceIDs, DateTimeRange submissionDateTimeRange, String authorPerson, CodeQueryParameter contentTypeCodes, String[] status, String startIndex, String maxResults) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {        
        return findSubmissionSetsForMultiplePatients("LeafClass", patientID, sourceIDs, submissionDateTimeRange, authorPerson, contentTypeCodes, status, startIndex, maxResults);
    }
    
    /**
     * Unlike the single-patient builder, status is checked before patientID. If both are missing,
     * the exception names status.
     */
    private Document findSubmissionSetsForMultiplePatients(String returnType, String[] patientID, String[] sourceIDs, DateTimeRange submissionDateTimeRange, String authorPerson, CodeQueryParameter contentTypeCodes, String[] status, String startIndex, String maxResults) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
        if (status == null || status.length == 0) {
            throw new MissingQueryArgumentException("Mandatory field status is undefined!");
        }
        if (patientID == null || patientID.length == 0) {
            throw new MissingQueryArgumentException("Mandatory field patientID is undefined!");
        }

        List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();

        // All patient ids go into one argument as an array. There is no per-patient query.
        arguments.add(new PatientId("$XDSSubmissionSetPatientId", patientID));
        arguments.add(new StoredQueryArgument("$XDSSubmissionSetStatus", mapStatus(status)));
        
        if (sourceIDs != null && sourceIDs.length != 0) {
            arguments.add(new StoredQueryArgument("$XDSSubmissionSetSourceId", sourceIDs));
        }

        if (submissionDateTimeRange != null && submissionDateTimeRange.getDateFrom() != null) {
            arguments.add(new DateTime("$XDSSubmissionSetSubmissionTimeFrom",submissionDateTimeRange.getDateFrom()));
        }
        if (submissionDateTimeRange != null && submissionDateTimeRange.getDateTo() != null) {
            arguments.add(new DateTime("$XDSSubmissionSetSubmissionTimeTo",submissionDateTimeRange.getDateTo()));
        }

        if (authorPerson != null && authorPerson.length() != 0) {
            arguments.add(new StoredQueryArgument("$XDSSubmissionSetAuthorPerson", authorPerson));
        }

        if (contentTypeCodes != null && contentTypeCodes.getCodeSchema() != null && contentTypeCodes.getCodeSchema().length != 0) {
            arguments.add(new Classification("$XDSSubmissionSetContentType",contentTypeCodes));
        }

        // add parameter metadata level if paging is used
        if (startIndex != null && maxResults != null) {
            arguments.add(new Number("$MetadataLevel","2"));
        }

        // Fixed stored query id for FindSubmissionSetsForMultiplePatients, with no home community
        // id.
        return createStoredQuery("urn:uuid:868cad3d-ec09-4565-b66c-1be10d034399", returnType, arguments.toArray(new StoredQueryArgument[0]),
                                 null,startIndex,maxResults);
    }
    
    /*
     ********************************************************************
     * GetSubmissionSets
     *
     * uuid           mandatory
     ********************************************************************
     */

    public Document getSubmissionSets(String[] uuid, String metadata_level, String home_community_id) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
        // At least one uuid is required. home_community_id is passed on unchanged and may be null.
        if (uuid == null || uuid.length == 0) {
            throw new MissingQueryArgumentException("Mandatory field uuid is undefined!");
        }
        List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
        arguments.add(new StoredQueryArgument("$uuid", uuid));
        // Only null falls back to level "2". An empty string is sent as given.
        if (metadata_level != null) {
           arguments.add(new Number("$MetadataLevel",metadata_level));
           
        }else{            
            arguments.add(new Number("$MetadataLevel","2"));            
        }
        // Uses the overload without return type or paging arguments.
        return createStoredQuery("urn:uuid:51224314-5390-4169-9b91-b1980040715a", arguments.toArray(new StoredQueryArgument[0]),home_community_id);
    }

    /*
     ********************************************************************
     * GetSubmissionSetAndContents
     *
     * uuid     either uuid or uniqueId
     * uniqueId either uuid or uniqueId
     ********************************************************************
     */

    public Document getSubmissionSetAndContents(String uuid, String uniqueID,CodeQueryParameter formatCode,CodeQueryParameter confidentialityCode, String metadata_level, String[] type, String home_community_id) throws MissingQueryArgumentException, DoubleQueryArgumentException, DOMException, ParserConfigurationException {
        // Exactly one of uuid and uniqueID must be given. The first check treats empty as missing.
        if ((uuid == null || uuid.length() == 0) && (uniqueID == null || uniqueID.length() == 0)) {
            throw new MissingQueryArgumentException("Mandatory field uuid or uniqueID are undefined!");
        }
        // This check also treats empty as missing, so only two non-empty identifiers throw
        // here.
        if (uuid != null && uuid.length() != 0 && uniqueID != null && uniqueID.length() != 0) {
            throw new DoubleQueryArgumentException("Mandatory fields uuid and uniqueID are defined!");
        }

        List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
        // After the two checks, at most one identifier is non-empty, so the else branch handles
        // uniqueID.
        if (uuid != null && uuid.length() != 0) {
            arguments.add(new EntryId("$XDSSubmissionSetEntryUUID", uuid));
        } else if (uniqueID != null && uniqueID.length() != 0){
            arguments.add(new EntryId("$XDSSubmissionSetUniqueId",uniqueID));
        }
        // The format, confidentiality and type filters apply to the document entries in the set,
        // not to the set itself. Each one is added only when it holds values.
        if (formatCode != null && formatCode.getCodeSchema() != null && formatCode.getCodeSchema().length != 0){
            arguments.add(new Classification("$XDSDocumentEntryFormatCode", formatCode));
        }

        if (confidentialityCode != null && confidentialityCode.getCodeSchema() != null && confidentialityCode.getCodeSchema().length != 0){
            arguments.add(new Classification("$XDSDocumentEntryConfidentialityCode", confidentialityCode));
        }

        if (type != null && type.length != 0){
            arguments.add(new StoredQueryArgument("$XDSDocumentEntryType",type));
        }
        
        // Missing metadata level defaults to "2", as in getSubmissionSets.
        if (metadata_level != null){
            arguments.add(new Number("$MetadataLevel", metadata_level));
        }else{            
            arguments.add(new Number("$MetadataLevel", "2"));
        }
        
        return createStoredQuery("urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83", arguments.toArray(new StoredQueryArgument[0]),home_community_id);
    }
}
