/*
 * Finds the stored subscriptions that match the entries of a submit request, and returns their
 * ids. Each ExtrinsicObject or RegistryPackage element in the request is unmarshalled with JAXB
 * and wrapped in an MPQDocEntry or MPQSubEntry. Its parsed values are then turned into one SQL
 * WHERE clause against the ihesubdoc or ihesubsubset table. Each filter helper returns a clause
 * fragment and appends its bind values to a shared parameter list in the same order, so
 * placeholders and values stay aligned. Matching ids from every entry are collected into one list
 * without duplicates.
 */
package com.lanbelor.xds.impl.misc.dsub.subscription;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.impl.misc.mpq.store.MPQDocEntry;
import com.lanbelor.xds.impl.misc.mpq.store.MPQSubEntry;
import com.lanbelor.xds.impl.misc.mpq.utils.RefID;
import com.lanbelor.xds.utils.base.IdentC;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.transform.dom.DOMSource;

import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no state besides the logger, so one instance can serve document and submission lookups one
 * after another.
 */
public class DsubSelectSubscriptions {

    /**
     * Logger for info messages, and it is handed to each MPQDocEntry and MPQSubEntry built here;
     * errors from the database path go to ident.getStl() instead.
     */
    private STL  stl = null;

    public DsubSelectSubscriptions(STL stl)
            throws Exception {
        super();

        this.stl = stl;
    }

    /**
     * Builds a new JAXBContext over the five ebRIM 3.0 binding packages on every call, using this
     * class's loader so the generated classes are found.
     */
    private JAXBContext getJAXBContext()
            throws JAXBException {
        JAXBContext   jaxbContext = null;

        jaxbContext = JAXBContext.newInstance(
                "org.oasis.ebxml.registry.bindings.rim:" +
                "org.oasis.ebxml.registry.bindings.rs:" +
                "org.oasis.ebxml.registry.bindings.lcm:" +
                "org.oasis.ebxml.registry.bindings.query:" +
                "org.oasis.ebxml.registry.bindings.cms", 
                getClass().getClassLoader());
        return (jaxbContext);
    }

    private Unmarshaller getUnmarshaller()
            throws JAXBException {
        Unmarshaller  unmarshaller = null;

        unmarshaller = getJAXBContext().createUnmarshaller();
        // Returning false from handleEvent tells JAXB to stop on the first validation event, so a
        // malformed element makes unmarshal throw rather than yield a partial object.
        unmarshaller.setEventHandler(new ValidationEventHandler() {
            public boolean handleEvent(ValidationEvent event) {
                boolean   keepOn = false;

                return (keepOn);
            }
        });
        return (unmarshaller);
    }

    /**
     * Returns the ids of subscriptions that match any document entry in the request; the list is
     * empty when subscriptions are not in use or no ExtrinsicObject is present.
     */
    public List<String> selectDocumentSubscriptions(Element    submitrequest, IdentC  ident)
            throws Exception {
        DOMSource          ss = null;
        Object             tmp = null;
        Unmarshaller       unmarshaller = null;
        ExtrinsicObject    exObj = null;
        List<String>       resultSubscrIdL = new ArrayList();

        // Skips all parsing and database work when no subscription definition is active for this
        // ident.
        if (DsubSubscriptionDefinition.inUse(ident) == false) return (resultSubscrIdL);

        // Searches all descendants of the request, not only direct children, for rim 3.0
        // ExtrinsicObject elements.
        NodeList list = submitrequest.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ExtrinsicObject");
        if ((list == null) || (list.getLength() == 0)) {
            stl.info("No ExtrinsicObject found.");
        }
        else {
            int        len = list.getLength();

            for (int i = 0; i < len; i++) {
                Node   n = list.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element   ex = (Element)n;
                    // Every DocEntry = ExtrinsicObject in rs:Submission must become an MPQDocEntry
                    ss = new DOMSource(ex);
                    // A fresh unmarshaller and context are created for each element.
                    unmarshaller = getUnmarshaller();
                    tmp = unmarshaller.unmarshal(ss);
                    // The cast assumes the unmarshalled root is bound directly to ExtrinsicObject;
                    // any other result raises ClassCastException.
                    exObj = (ExtrinsicObject)tmp;

                    if (exObj.getStatus() == null) {
                        // default a missing status to Submitted
                        exObj.setStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Submitted");
                    }
                    // create MPQDocEntry from JAXB object
                    MPQDocEntry   docsEntry = new MPQDocEntry(exObj, stl);
                    // parse must run before the getters are read by the query builder, since the
                    // filters are taken from the parsed values.
                    docsEntry.parse();
                    stl.info("Document Entry " + docsEntry);

                    // Now select data from DB
                    _selectByDocumetnFromDB(docsEntry, resultSubscrIdL, ident);
                    
                }
            }
            // The count covers all document entries of the request, because every query adds to
            // the same list.
            stl.info("[" + resultSubscrIdL.size() + "] subscriptions found. SubscriptionIDs " + resultSubscrIdL + ".");
        }


        return (resultSubscrIdL);
    }

    /**
     * Same flow as the document lookup, but for RegistryPackage elements, with no status default,
     * querying the submission-set subscription table.
     */
    public List<String> selectSubmissionSubscriptions(Element    submitrequest, IdentC  ident)
            throws Exception {
        DOMSource          ss = null;
        Object             tmp = null;
        Unmarshaller       unmarshaller = null;
        RegistryPackage    subObj = null;
        List<String>       resultSubscrIdL = new ArrayList();

        if (DsubSubscriptionDefinition.inUse(ident) == false) return (resultSubscrIdL);

        // Every rim 3.0 RegistryPackage under the request is handled as a submission entry.
        NodeList list = submitrequest.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "RegistryPackage");
        if ((list == null) || (list.getLength() == 0)) {
            stl.info("No RegistryPackage found.");
        }
        else {
            int        len = list.getLength();

            for (int i = 0; i < len; i++) {
                Node   n = list.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element   ex = (Element)n;
                    // Every SubEntry = RegistryPackage in rs:Submission must become an MPQSubEntry
                    ss = new DOMSource(ex);
                    unmarshaller = getUnmarshaller();
                    tmp = unmarshaller.unmarshal(ss);
                    subObj = (RegistryPackage)tmp;

                    // create MPQSubEntry from JAXB object
                    MPQSubEntry   subEntry = new MPQSubEntry(subObj, stl);
                    subEntry.parse();
                    stl.info("Submission Entry " + subEntry);

                    // Now select data from DB
                    _selectBySubmissionFromDB(subEntry, resultSubscrIdL, ident);
                    
                }
            }
            stl.info("[" + resultSubscrIdL.size() + "] subscriptions found. SubscriptionIDs " + resultSubscrIdL + ".");
        }


        return (resultSubscrIdL);
    }
    
    
    /**
     * Joins a code and its scheme as code^^scheme, e.g. "A1" and "S9" give "A1^^S9"; returns null
     * if either is null or blank after trimming, so such codes add no filter.
     */
    private String _createFiltervalueForCode(String code, String scheme) {
        if ((code == null) || (scheme == null)) return (null);
        if ((code.trim().length() == 0) || (scheme.trim().length() == 0)) return (null);

        return (code + "^^" + scheme);
    }
    
    /**
     * A value of -1 means the entry has no such time, and no fragment or parameter is added.
     */
    private String _createTimeFromFilter(String name, long value, List<Object> params)
            throws Exception {
        String        columnName = null;
        String        sql = null;

        if (value == -1) return (null);
        columnName = DsubSubscriptionDefinition.getColumnNameFor(name);
        // A subscription column that is null matches any value, so only subscriptions that set
        // this column are narrowed by it. It is used for the subscription's To column with the
        // entry's From time (inclusive, >=), the To filter for its From column with the entry's
        // To time (exclusive, <), so an entry matches when its time lies in the subscribed range.
        sql = "(" + columnName + " >= ? or " + columnName + " is null) and ";
        params.add(new Long(value));
        return (sql);
    }
    
    /**
     * Mirrors the From filter with a strict upper bound; -1 again means no filter.
     */
    private String _createTimeToFilter(String name, long value, List<Object> params)
            throws Exception {
        String        columnName = null;
        String        sql = null;

        if (value == -1) return (null);

        columnName = DsubSubscriptionDefinition.getColumnNameFor(name);
        sql = "(" + columnName + " < ? or " + columnName + " is null) and ";
        params.add(new Long(value));
        return (sql);
    }
    
    /**
     * Single-value equality filter; a null or zero-length value adds nothing, but a value of only
     * spaces is still bound as given.
     */
    private String _createStringFilter(String name, String value, List<Object> params)
            throws Exception {
        String        columnName = null;
        String        sql = null;

        if ((value == null) || (value.length() == 0)) return (null);

        columnName = DsubSubscriptionDefinition.getColumnNameFor(name);
        sql = "(" + columnName + " = ? or " + columnName + " is null) and ";
        params.add(value);
        return (sql);
    }
    
    
    /**
     * Builds one IN clause from the ids of a RefID list, e.g. two refs give "(col IN (?,?) or col
     * is null) and " with both values queued in list order.
     */
    private String _createRefIDFilter(String name, List<RefID> valuesL, List<Object> params)
            throws Exception {
        String        columnName = null;
        String        sql = null;

        if (valuesL == null) return (null);

        columnName = DsubSubscriptionDefinition.getColumnNameFor(name);
        sql = "";
        Iterator iter = valuesL.iterator();
        RefID      v = null;
        String     object = null;
        while (iter.hasNext()) {
            v = (RefID)iter.next();
            // Null list elements are skipped without a placeholder, keeping the count of question
            // marks equal to the values added.
            if (v == null) continue;

            object = v.getValue();
            sql = sql.concat("?,");
            params.add(object);
        }
        // An empty list, or one holding only nulls, produces no filter at all rather than an empty
        // IN ().
        if (sql.length() == 0) return (null);
        // remove last ","
        sql = sql.substring(0, sql.length() - 1);
        sql = "(" + columnName + " IN (" + sql + ") or " + columnName + " is null) and ";
        return (sql);
    }
    
    
    /**
     * List form of the string filter; works like the RefID variant but binds the strings
     * themselves.
     */
    private String _createStringFilter(String name, List<String> valuesL, List<Object> params)
            throws Exception {
        String        columnName = null;
        String        sql = null;

        if (valuesL == null) return (null);

        columnName = DsubSubscriptionDefinition.getColumnNameFor(name);
        sql = "";
        Iterator iter = valuesL.iterator();
        String     object = null;
        while (iter.hasNext()) {
            object = (String)iter.next();
            if (object == null) continue;

            sql = sql.concat("?,");
            params.add(object);
        }
        if (sql.length() == 0) return (null);
        // remove last ","
        sql = sql.substring(0, sql.length() - 1);
        sql = "(" + columnName + " IN (" + sql + ") or " + columnName + " is null) and ";
        return (sql);
    }
    
    /**
     * Uses IN (?) with one value, so a code with its scheme must match the stored code^^scheme
     * string exactly.
     */
    private String _createCodeFilter(String name, String code, String scheme, List<Object> params)
            throws Exception {
        String        value = _createFiltervalueForCode(code, scheme);
        if (value == null) return (null);

        String        columnName = DsubSubscriptionDefinition.getColumnNameFor(name);
        String        sql = "(" + columnName + " IN (?) or " + columnName + " is null) and ";
        params.add(value);
        return (sql);
    }
    
    /**
     * Each code and scheme pair in the list becomes one IN entry; pairs with a missing or blank
     * part are dropped, and if none remain no filter is added.
     */
    private String _createCodeFilter(String name, List<MPQDocEntry.Code> codeL, List<Object> params)
            throws Exception {
        String        columnName = DsubSubscriptionDefinition.getColumnNameFor(name);
        String        sql = "";
        Iterator iter = codeL.iterator();
        MPQDocEntry.Code        object = null;
        String                  value = null;

        while (iter.hasNext()) {
            object = (MPQDocEntry.Code)iter.next();

            value = _createFiltervalueForCode(object.getCode(), object.getScheme());
            if (value == null) continue;

            sql = sql.concat("?,");
            params.add(value);
        }
        if (sql.length() == 0) return (null);
        // remove last ","
        sql = sql.substring(0, sql.length() - 1);
        sql = "(" + columnName + " IN (" + sql + ") or " + columnName + " is null) and ";
        return (sql);
    }

    /**
     * Builds a WHERE clause from every set value of the document entry, runs it, and adds each
     * matching subscription id not yet in resultSubscrIdL.
     */
    private void _selectByDocumetnFromDB(MPQDocEntry docsEntry, List<String> resultSubscrIdL, IdentC ident)
            throws Exception {
        String            sql = null;
        List<Object>      params = new ArrayList();
        PreparedStatement upstmt = null;
        int               pos = 1;
        Object            object = null;
        String            sqlwhere = null;
        ResultSet         rs = null;
        String            id = null;


        // Each fragment appended below ends in " and ", and a null fragment adds neither SQL nor
        // parameters.
        sql = "Select id from ihesubdoc where ";
        sqlwhere = "";

        // The helpers must be called in the same order their fragments are concatenated, because
        // params is filled in call order and bound by position.
        sqlwhere = _createRefIDFilter(DsubSubscriptionDefinition.XDSDocumentEntryReferenceIdList[0], 
                                      docsEntry.getXDSDocumentEntryRefIdList(), 
                                      params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);




        sqlwhere = _createStringFilter(DsubSubscriptionDefinition.XDSDocumentEntryType[0], docsEntry.getXDSDocumentEntryType(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createCodeFilter(DsubSubscriptionDefinition.XDSDocumentEntryClassCode[0], docsEntry.getXDSDocumentEntryClassCode(), docsEntry.getXDSDocumentEntryClassCodeScheme(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createCodeFilter(DsubSubscriptionDefinition.XDSDocumentEntryTypeCode[0], docsEntry.getXDSDocumentEntryTypeCode(), docsEntry.getXDSDocumentEntryTypeCodeScheme(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createCodeFilter(DsubSubscriptionDefinition.XDSDocumentEntryPracticeSettingCode[0], docsEntry.getXDSDocumentEntryPracticeSettingCode(), docsEntry.getXDSDocumentEntryPracticeSettingCodeScheme(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createCodeFilter(DsubSubscriptionDefinition.XDSDocumentEntryHealthcareFacilityTypeCode[0], docsEntry.getXDSDocumentEntryHealthcareFacilityTypeCode(), docsEntry.getXDSDocumentEntryHealthcareFacilityTypeCodeScheme(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createCodeFilter(DsubSubscriptionDefinition.XDSDocumentEntryFormatCode[0], docsEntry.getXDSDocumentEntryFormatCode(), docsEntry.getXDSDocumentEntryFormatCodeScheme(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createStringFilter(DsubSubscriptionDefinition.XDSDocumentEntryPatientId[0], docsEntry.getXDSDocumentEntryPatientId(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createCodeFilter(DsubSubscriptionDefinition.XDSDocumentEntryEventCodeList[0], docsEntry.getXDSDocumentEntryEventCodeList(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createCodeFilter(DsubSubscriptionDefinition.XDSDocumentEntryConfidentialityCode[0], docsEntry.getXDSDocumentEntryConfidentialityCode(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createStringFilter(DsubSubscriptionDefinition.XDSDocumentEntryAuthorPerson[0], docsEntry.getXDSDocumentEntryAuthorPerson(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        // Subscription columns are crossed with entry bounds: for a subscription range 100 to 200
        // and entry times 150 to 180, To 200 >= 150 and From 100 < 180, so it matches.
        sqlwhere = _createTimeFromFilter(DsubSubscriptionDefinition.XDSDocumentEntryCreationTimeTo[0], docsEntry.getXDSDocumentEntryCreationTimeFrom(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createTimeToFilter(DsubSubscriptionDefinition.XDSDocumentEntryCreationTimeFrom[0], docsEntry.getXDSDocumentEntryCreationTimeTo(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createTimeFromFilter(DsubSubscriptionDefinition.XDSDocumentEntryServiceStartTimeTo[0], docsEntry.getXDSDocumentEntryServiceStartTimeFrom(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createTimeToFilter(DsubSubscriptionDefinition.XDSDocumentEntryServiceStartTimeFrom[0], docsEntry.getXDSDocumentEntryServiceStartTimeTo(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createTimeFromFilter(DsubSubscriptionDefinition.XDSDocumentEntryServiceStopTimeTo[0], docsEntry.getXDSDocumentEntryServiceStopTimeFrom(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createTimeToFilter(DsubSubscriptionDefinition.XDSDocumentEntryServiceStopTimeFrom[0], docsEntry.getXDSDocumentEntryServiceStopTimeTo(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        // Cuts the trailing "and " left by the last fragment; it is found by lastIndexOf because
        // every fragment ends with it.
        int   index = sql.lastIndexOf("and");
        if (index != -1) {
            sql = sql.substring(0, index);
        }

// Writes the final SQL text to standard output, in addition to the parameter logging below.
System.out.println("where [" + sql + "]");

        try {
            // The statement is prepared through ident on its registry select connection.
            upstmt = ident.prepareStatement(ident.getRegistrySelectDBConnection(), sql);
            pos = 1;
            // JDBC positions start at 1; the helpers only add Long or String values, so Long
            // values go to setLong and all others are cast to String.
            Iterator      iter = params.iterator();
            while (iter.hasNext()) {
                object = iter.next();
                stl.info("param [" + pos + "] -> value[" + object + "]");
                if (object instanceof Long) {
                    upstmt.setLong(pos++, (Long)object);
                }
                else {
                    upstmt.setString(pos++, (String)object);
                }
            }

            rs = ident.executeQuery(upstmt);
            // Only the first column, the subscription id, is read from each row.
            while (rs.next()) {
                id = rs.getString(1);
                // in worst case same subscription matches a different name value (same filter) of param
                // now we got the same id (of our subscription) twice
                if (resultSubscrIdL.contains(id)) {
                    stl.info("already got id [" + id + "]");
                }
                else {
                    resultSubscrIdL.add(id);
                }
            }
        }
        catch(Exception e) {
            ident.getStl().error(e);
            throw e;
        }
        finally {
            ident.closeStatement(upstmt);
            upstmt = null;
        }

    }

    /**
     * Builds the submission-set query from up to four single-value string filters and adds each
     * new matching id to the shared list.
     */
    private void _selectBySubmissionFromDB(MPQSubEntry subEntry, List<String> resultSubscrIdL, IdentC ident)
            throws Exception {
        String            sql = null;
        List<Object>      params = new ArrayList();
        PreparedStatement upstmt = null;
        int               pos = 1;
        Object            object = null;
        String            sqlwhere = null;
        ResultSet         rs = null;
        String            id = null;


        // As with documents, each filter that is present narrows only the subscriptions whose
        // column is set.
        sql = "Select id from ihesubsubset where ";
        sqlwhere = "";

        sqlwhere = _createStringFilter(DsubSubscriptionDefinition.XDSSubmissionSetEntryPatientId[0], subEntry.getXDSSubmissionSetEntryPatientId(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createStringFilter(DsubSubscriptionDefinition.XDSSubmissionSetEntrySourceId[0], subEntry.getXDSSubmissionSetEntrySourceId(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createStringFilter(DsubSubscriptionDefinition.XDSSubmissionSetEntryAuthorPerson[0], subEntry.getXDSSubmissionSetEntryAuthorPerson(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);

        sqlwhere = _createStringFilter(DsubSubscriptionDefinition.XDSSubmissionSetEntryIntendedRecipient[0], subEntry.getXDSSubmissionSetEntryIntendedRecipient(), params);
        if (sqlwhere != null) sql = sql.concat(sqlwhere);


        // Removes the trailing "and " of the last fragment that was added, as in the document
        // query.
        int   index = sql.lastIndexOf("and");
        if (index != -1) {
            sql = sql.substring(0, index);
        }

System.out.println("where [" + sql + "]");

        try {
            // Preparing, binding and reading the rows follow the document query; only the table
            // and the filters differ.
            upstmt = ident.prepareStatement(ident.getRegistrySelectDBConnection(), sql);
            pos = 1;
            Iterator      iter = params.iterator();
            while (iter.hasNext()) {
                object = iter.next();
                stl.info("param [" + pos + "] -> value[" + object + "]");
                if (object instanceof Long) {
                    upstmt.setLong(pos++, (Long)object);
                }
                else {
                    upstmt.setString(pos++, (String)object);
                }
            }

            rs = ident.executeQuery(upstmt);
            // Ids that an earlier RegistryPackage already matched are logged and not added again.
            while (rs.next()) {
                id = rs.getString(1);
                // in worst case same subscription matches a different name value (same filter) of param
                // now we got the same id (of our subscription) twice
                if (resultSubscrIdL.contains(id)) {
                    stl.info("already got id [" + id + "]");
                }
                else {
                    resultSubscrIdL.add(id);
                }
            }
        }
        catch(Exception e) {
            // Logged and rethrown, so the caller gets no partial list from a failed query.
            ident.getStl().error(e);
            throw e;
        }
        finally {
            // Runs on every path, so the statement is closed even when binding or execution
            // throws.
            ident.closeStatement(upstmt);
            upstmt = null;
        }

    }


}
