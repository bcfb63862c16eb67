/*
 * Answers a registry stored query over SOAP and stores the reply in the transaction as its SOAP
 * response. _executeSOAP reads the query from the request body and runs it either directly through
 * RegistrySQ, for a fixed list of query ids, or through the generic ebXML path. Both replies are
 * parsed with one XdsQueryRspParser. That parser is then used to drop older or deprecated
 * versions, to require a single patient when no LID is given, and optionally to reduce the result
 * to ObjectRef elements. The static header and footer bytes exist only for that ObjectRef rebuild.
 */
package com.lanbelor.xds.registry.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.impl.misc.ebxml.rdb.SQLPersistenceManagerImpl;
import com.lanbelor.xds.impl.misc.sq.AbstractQuery;
import com.lanbelor.xds.impl.misc.sq.RegistrySQ;
import com.lanbelor.xds.impl.misc.sq.XDS3StoredQueryReader;
import com.lanbelor.xds.impl.misc.sq.XDSDocument;
import com.lanbelor.xds.impl.misc.sq.ebxml.EbxmlSQ;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsObjFac;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlDumpUtil;
import com.sun.xml.messaging.saaj.soap.ver1_2.SOAPMessageFactory1_2Impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A registry handler that always ends with CONTINUE after setting the SOAP response, so later
 * handlers in the chain still run.
 */
public class RegistryStoredQuery extends XDSSoapHandler {

    /**
     * UTF-8 bytes that open an ebXML AdhocQueryResponse with Success status and its rim
     * RegistryObjectList; _replaceWithObjectRef writes ObjectRef elements between this and
     * QR_Footer.
     */
    private static byte[] QR_Header;
    private static byte[] QR_Footer;
    static{
        try {
            QR_Header = new String("<AdhocQueryResponse xmlns=\"urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0\" status=\"urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success\">" +
                    "  <ns1:RegistryObjectList xmlns:ns1=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\">").getBytes("utf-8");
            // Closes the two elements QR_Header opens; the two must stay matched or the rebuilt
            // response will not parse.
            QR_Footer = new String("  </ns1:RegistryObjectList> </AdhocQueryResponse>").getBytes("utf-8");
        } catch (Exception e) {
            // Only prints the trace, so if encoding failed both fields would stay null and every
            // later ObjectRef rebuild would fail on write.
            e.printStackTrace();
        }
    }

    @Override
    protected STLActor _getActor() {
        return STLActor.XdsRegistry;
    }

    /**
     * Defaults to true when the ident sets no value, so the direct RegistrySQ path is on unless
     * configured off.
     */
    protected boolean _useFastGetAll(IdentC ident) {
        return ident.getAttrValBool(ConfigKeys.useFastGetAll, true);
    }

    /**
     * Defaults to true, so version filtering runs unless configured off.
     */
    protected boolean _verifyVersion(IdentC ident) {
        return ident.getAttrValBool(ConfigKeys.verifyVersion, true);
    }

    @Override
    protected int _getDefaultTransationTimeoutSec() {
        // no timeout for registry stored queries
        return TransationTimeoutSecNotSet;
    }

    @Override
    protected HandlerTerminationCondition _executeSOAP(final XdsTransactionInstance trans, final IdentC ident) throws Exception {
        long time = System.currentTimeMillis();
        // holt den Body
        Element requestBody = trans.data().soapRqBodyRootElem();

        // Logs the full request XML before parsing, so it is in the log even when the reader below
        // throws.
        trans.stl().info(new String(XmlDumpUtil.elemToByteA(requestBody)));

        XDS3StoredQueryReader stq = new XDS3StoredQueryReader(
                requestBody);

        XDSDocument reply = null;

        // Both keys are stored before any query runs, so they are cached even if the query later
        // throws.
        trans.data().storeCachedObject("id", stq.getStoredQueryID());
        trans.data().storeCachedObject("XDS_QUERY_ID", stq.getStoredQueryID());
        Element result = null;
        if(_useFastGetAll(ident)){
            // Only ids in this fixed list take the direct path, and only when _useFastGetAll is
            // on. Any other id, or the flag off, leaves reply null so the ebXML branch below runs.
            // The three ids _isMPQ accepts are also in this list.
            if ("urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:1191642d-86c4-42d8-b784-f95445f9f0d5"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:store_mpq"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:query_mpq"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:868cad3d-ec09-4565-b66c-1be10d034399"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94ebb9f"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:51224314-5390-4169-9b91-b1980040715a"
                    .equals(stq.getStoredQueryID())
                    || "urn_uuid_HALLO"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:5BE09E2B-47E3-40AF-8F1E-7D84A9461E1F"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4"
                    .equals(stq.getStoredQueryID())
                    || "urn:uuid:958f3006-baad-4929-a4de-ff1114824431"
                    .equals(stq.getStoredQueryID())
                    ) {
                // these queries are implemented in direct mode via the
                // Registry implementation
                // all other are universal queries and have to be processed by
                // the ebxml Interface
                reply = new RegistrySQ().V3StoredQuery(stq, ident, true, false);

            }
        }
        SOAPMessage soaprsp = null;
        // The casts rely on the two paths returning different types: EbxmlSQ gives a DOM Document,
        // while RegistrySQ gives raw bytes that still need a SOAP envelope.
        if (reply == null) {
            reply = new EbxmlSQ().doV3StoredQuery(stq,
                    trans.data().soapActionRqStr(), ident);
            result = ((Document) reply.get()).getDocumentElement();
        } else {
            soaprsp = _createSoap(trans, ident, (byte[]) reply.get());
            // Takes the first node inside the body as the result element, so the direct reply must
            // start with its root element.
            result = (Element) soaprsp.getSOAPBody().getFirstChild();
        }

        // absqh[0] is read below and in _filterVersions, so this call is expected to return at
        // least one handler.
        AbstractQuery[] absqh = stq
                .getQueryHandler(ident, true, true);

        XdsQueryRspParser queryRspParser = new XdsQueryRspParser(result, ident
                .getStl(), XdsObjFac.defaultFac(), false);

        // Runs before the patient check, which reads the same parser's containers afterwards.
        if(_verifyVersion(ident)){
            _filterVersions(queryRspParser, ident, absqh);
        }
        boolean LidArg = absqh[0].containsLID();
        // es existiert ein LID also kann man davon ausgehen, dass es nur um den Patienten geht
        if(!LidArg && ident.getAttrValBool(ConfigKeys.checkPatientID, false)){
            // The return type is compared case-insensitively, here and at the OBJECTREF rebuild
            // below.
            if(stq.getReturnType().equalsIgnoreCase("OBJECTREF")){
                // if it's only about getting ObjectRef, then give it to him :-) don't care what's in it
                trans.stl().debug("it's an OBJECTREF query -> don't check the PatientIDs.");
            } else if(_isMPQ(stq.getStoredQueryID())){
                // if it's one of this mobile queries, allow different patients
                trans.stl().debug("No LID given, but it's an MPQ -> don't check the PatientIDs.");
            } else {
                // create struct, to have all resultset of the different pats
                queryRspParser.preParseXdsModel();
                trans.stl().debug("No LID given, check PatientIDs.");
                // check patient ID
                _checkPatient(queryRspParser.getDocs(), ident);
                // Each container gets its own _checkPatient call, so a document and a folder are
                // never compared with each other, only with their own kind.
                _checkPatient(queryRspParser.getFolders(), ident);
                _checkPatient(queryRspParser.getSubSets(), ident);
            }
        }
        // The rebuilt ObjectRef document replaces the result, and soaprsp is cleared so the
        // direct-mode envelope is not sent; a new SOAP response is built from the new document
        // instead.
        if(stq.getReturnType().equalsIgnoreCase("OBJECTREF")){
            result = _replaceWithObjectRef(result, ident, time);
            soaprsp = null;
        }
        if(soaprsp != null){
            trans.data().soapRspMessage(soaprsp);
        } else {
            trans.data().soapRspMessage(
                    trans.data().createSoapRsp(result.getOwnerDocument(),
                            trans.stl(), null));
        }
        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Builds a SOAP 1.2 response by streaming the envelope start, the raw reply bytes and the
     * envelope end as one input to SAAJ, without first building the body as a DOM. data must
     * therefore be XML that fits inside env:Body. MessageID is a fresh upper-case UUID, and
     * RelatesTo carries the request's escaped message id.
     */
    private SOAPMessage _createSoap(XdsTransactionInstance trans, IdentC ident, byte[] data) throws Exception {
        // create envelope as String
        byte[] a = new String("<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\">" +
                "  <env:Header xmlns:addressing=\"http://www.w3.org/2005/08/addressing\">" +
                "    <addressing:Action env:mustUnderstand=\"1\">urn:ihe:iti:2007:RegistryStoredQueryResponse</addressing:Action>" +
                "    <addressing:MessageID>uuid:"+ UUID.randomUUID().toString().toUpperCase() +"</addressing:MessageID>" +
                "    <addressing:RelatesTo>" + _escapeXml(trans.data().soapRqContent().getMsgID()) + "</addressing:RelatesTo>"+
                "  </env:Header>" +
                "  <env:Body>"
                ).getBytes("UTF-8");
        byte[] c = new String("  </env:Body></env:Envelope>").getBytes("UTF-8");
        // create SOAP rsp
        // the inputstreams
        List<InputStream> streams = new ArrayList<InputStream>();
        streams.add(new ByteArrayInputStream(a));
        streams.add(new ByteArrayInputStream(data));
        streams.add(new ByteArrayInputStream(c));
        // SequenceInputStream reads the three arrays in list order, so the order a, data, c is
        // what makes one well-formed envelope.
        InputStream is = new SequenceInputStream(Collections.enumeration(streams));

        MessageFactory messageFactory = new SOAPMessageFactory1_2Impl();
        // Null MIME headers let the factory parse the stream as a plain SOAP part.
        SOAPMessage message = messageFactory.createMessage(null, is);
        return message;
    }

    /**
     * Replaces a full query result with ObjectRef elements that keep only each object's id.
     * Returns resultE unchanged when it has no rim RegistryObjectList. For example, children
     * ExtrinsicObject id="a" and RegistryPackage id="b" become QR_Header, then " <ns1:ObjectRef
     * id='a' />" and " <ns1:ObjectRef id='b' />", then QR_Footer, parsed into a new document. The
     * time argument is not read here.
     */
    private Element _replaceWithObjectRef(Element resultE, IdentC ident, long time)
            throws Exception {
        // Balanced by stopActPart in the finally block, including on the early return.
        ident.getStl().startPart(getClass(), "Create ObjectRef");
        try {
            ident.getStl().debug("_replaceWithObjectRef:");
            NodeList list = resultE.getElementsByTagNameNS(
                    "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0",
                    "RegistryObjectList");
            if (list == null || list.getLength() == 0) {
                return resultE;
            }
            String hometxt = "";
            // setHomeId defaults to false, so the home attribute is added only when it is
            // configured; with it off, hometxt stays empty.
            boolean tmp = ident.getAttrValBool(ConfigKeys.setHomeId, false);
            if (tmp) {
                String homeid = ident.getXDSRegistryHomeCommunityID();
                hometxt = "home='" + homeid + "'";
            }
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            bout.write(QR_Header);
            // Only the first RegistryObjectList is used; any later one is ignored.
            Element el = (Element) list.item(0);
            list = el.getChildNodes();
            int size = list.getLength();
            for (int i = 0; i < size; i++) {
                // Skips text and comment children, such as whitespace between elements, so only
                // elements become ObjectRefs.
                if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) list.item(i);
                    String id = e.getAttribute("id");
                    // The attribute uses single quotes, which is why _escapeXml also escapes the
                    // apostrophe. For example, id a'b is written as a&apos;b.
                    _write(bout, " <ns1:ObjectRef id='" + _escapeXml(id) + "' " + hometxt + "/>");
                }
            }
            bout.write(QR_Footer);
            // create new query rsp
            Element resDoc = new XmlReader().read(bout.toByteArray())
                    .getDocumentElement();
            return resDoc;
        } finally {
            ident.getStl().stopActPart();
        }
    }

    /**
     * Escapes the five XML special characters, so "a<b&c" becomes "a&lt;b&amp;c". String.valueOf
     * turns a null value into the literal text "null".
     */
    private static String _escapeXml(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Any character other than these five, including non-ASCII, is copied unchanged.
            switch (ch) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Appends txt as UTF-8, matching the encoding of QR_Header and QR_Footer, and returns the same
     * stream.
     */
    private ByteArrayOutputStream _write(ByteArrayOutputStream bout, String txt)
            throws UnsupportedEncodingException, IOException {
        bout.write(txt.getBytes("utf-8"));
        return bout;
    }

    /**
     * Returns false without filtering when absqh is null or the first query handler reports an
     * active metadata level; otherwise returns whether _filter removed anything.
     */
    private boolean _filterVersions(final XdsQueryRspParser queryRspParser,
            final IdentC ident, final AbstractQuery[] absqh) throws Exception {
        ident.getStl().startPart(getClass(), "Filter Versions");
        boolean changed = false;
        try {
            if (absqh == null) {
                return changed;
            }
            ident.getStl().debug(
                    "isMetadataLevelActive:"
                            + absqh[0].isMetadataLevelActive());
            if (absqh[0].isMetadataLevelActive() == false) {
                changed = _filter(queryRspParser, ident);
            }
            return changed;
        } finally {
            ident.getStl().stopActPart();
        }
    }

    /**
     * Query ids for which a result without LID may span several patients; all three are also in
     * the direct-path list in _executeSOAP.
     */
    private boolean _isMPQ(String storedQueryID) {
        if("urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f".equals(storedQueryID)){
            return true;
        }
        if("urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df".equals(storedQueryID)){
            return true;
        }
        if("urn_uuid_HALLO".equals(storedQueryID)){
            return true;
        }
        return false;
    }

    /**
     * Throws when two checked entries in one container carry different patient ids, and otherwise
     * returns the shared id, or null if none is found. The first non-null id becomes the
     * reference. For example, documents with P1, P1, P2 pass the first two and throw on the third.
     * Once a reference is set, an entry with a null id also fails the equals test.
     */
    private String _checkPatient(XdsContainerBase<?> allEntries, IdentC ident) throws SException{
        String p_ID = null;
        ident.getStl().debug("check the patID of " +
                allEntries.size() + " elements");
        for (Iterator iterator = allEntries.iterator(); iterator.hasNext();) {
            XdsObjBase entry = (XdsObjBase) iterator.next();
            String patID = null;
            // object types: 1 = document, 2 = folder, 0 = submission set
            if(entry.getObjType() == XdsObjBase.TYPE_DOC){
                patID = XdsDoc.T_PatId.read(entry, true).value();
                // The patient id is read before the approval test, but documents and folders that
                // are not approved are skipped before comparison. Submission sets are compared
                // whatever their status.
                if(!entry.isApproved()){
                    continue;
                }
            } else if(entry.getObjType() == XdsObjBase.TYPE_FOLDER){
                patID = XdsFolder.T_PatId.read(entry, true).value();
                if(!entry.isApproved()){
                    continue;
                }
            } else if(entry.getObjType() == XdsObjBase.TYPE_SUBSET){
                patID = XdsSubSet.T_PatId.read(entry, true).value();
            } else {
                ident.getStl().debug("Element from type " +
                        SUtil.classNameFromClass(entry.getClass()) + " " +
                        "doesn't contain a patientID.");
                // other object doesn't contain a patID
                continue;
            }
            if(p_ID == null){
                p_ID = patID;
            }
            // Entries are skipped only until some entry supplies a non-null id.
            if(p_ID == null){
                continue;
            }
            ident.getStl().debug("p-All [" + p_ID + "], p [" +patID+ "] for id [" + entry.getId() + "]");
            if(!p_ID.equals(patID)){
                // we don't accept this result set without lid, because 
                // there are more than one Patient which is not allowed
                throw new SException(SExceptionInfoXDS.IHE_XDSResultNotSinglePatient,
                        "p1 [" +p_ID+ "], p2 [" +patID+ "] id [" + entry.getId() + "]", 
                        this.getClass().getSimpleName());
            }
        }
        return p_ID;
    }

    /**
     * Filters documents, folders and associations, in that order, and returns true if any pass
     * removed an entry; submission sets are not filtered here.
     */
    private boolean _filter(final XdsQueryRspParser queryRspParser,
            final IdentC ident) throws Exception {
        boolean changed = false;
        queryRspParser.preParseXdsModel();
        if (_filter(queryRspParser.getDocs(), queryRspParser, ident)) {
            changed = true;
        }
        if (_filter(queryRspParser.getFolders(), queryRspParser, ident)) {
            changed = true;
        }
        if (_filter(queryRspParser.getAssocs(), queryRspParser, ident)) {
            changed = true;
        }
        return changed;
    }

    /**
     * Returns the part after the last colon, so
     * "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" gives "Approved". A value with no
     * colon is returned whole.
     */
    private String _getPrintStatus(XdsObjBase entry) throws SException {
        String status = XdsObjBase.T_Status.read(entry, true).value();
        int index = status.lastIndexOf(":");
        if (index == -1) {
            return status;
        }
        return status.substring(index + 1);
    }

    /**
     * Removes entries that are not approved when they are not documents, when an entry with the
     * same lid is not deprecated, or when the database holds a higher version for their lid.
     * Example: deprecated doc A and approved doc B share lid L; the first pass maps L to B, so A
     * is removed. If A is alone and the database has versions 1 (A) and 2 (C) for L, A is removed
     * because C is newer.
     */
    private boolean _filter(final XdsContainerBase<?> allEntries,
            final XdsQueryRspParser queryRspParser, final IdentC ident)
            throws Exception {
        ident.getStl().startPart(
                getClass(),
                "filter " + allEntries.size() + " "
                        + SUtil.classNameFromClass(allEntries.getClass())
                        + " elements.");
        // Called before try, so stopActPart does not run if this call throws.
        queryRspParser.preParseXdsModel();
        try {
            ident.getStl().debug(
                    "start to filter " + allEntries.size() + " "
                            + SUtil.classNameFromClass(allEntries.getClass())
                            + " elements.");
            if (allEntries.size() == 0) {
                return false;
            }
            boolean changed = false;

            StringBuffer sb = new StringBuffer();
            sb.append(allEntries.size() + " "
                    + SUtil.classNameFromClass(allEntries.getClass()) + ":\n");
            // cache the last Element for a certain lid
            HashMap<String, String> mappLast = new HashMap<String, String>();
            // first search for approved elements in set and cache the lids
            HashMap<String, String> mapApp = new HashMap<String, String>();

            // First pass: logs every entry and maps the lid of each entry that is not deprecated
            // to its id; for duplicate lids the last one wins.
            for (Iterator iterator = allEntries.iterator(); iterator.hasNext();) {
                XdsObjBase entry = (XdsObjBase) iterator.next();
                final String status = _getPrintStatus(entry);
                sb.append("id [" + entry.getId().value() + "] lid ["
                        + entry.getLid().value() + "] version ["
                        // puts the version even in deprecated folders
                        + XdsObjBase.T_VersionInfo.read(entry, false).value()
                        + "] status [" + status + "] \n");
                if (entry.isDeprecated()) {
                    continue;
                }
                // add to approved List
                mapApp.put(entry.getLid().value(), entry.getId()
                        .value());
            }
            sb.append("\n");

            // Second pass removes through the iterator, via _removeEntry, so the loop keeps going
            // over the same container.
            for (Iterator entryit = allEntries.iterator(); entryit.hasNext();) {
                XdsObjBase entry = (XdsObjBase) entryit.next();
                if (entry.isApproved()) {
                    continue;
                }
                // wenn es kein Document ist
                if (entry.getObjType() != XdsObjBase.TYPE_DOC) {
                    ident.getStl().debug(
                            SUtil.classNameFromClass(entry.getClass())
                                    + " is Deprecated, remove it.");
                    // es sollen nur Documente versioniert werden können.
                    changed = _removeEntry(sb, queryRspParser, entry, entryit);
                    // den eintrag entfernen
                    continue;
                }
                if (mapApp.containsKey(entry.getLid().value())) {
                    ident
                            .getStl()
                            .debug(
                                    "found approved Element with same lid ["
                                            + entry.getLid().value()
                                            + "] -> remove Element with id ["
                                            + entry.getId()
                                            + "] and version ["
                                            + XdsObjBase.T_VersionInfo.read(
                                                    entry, true) + "]");
                    changed = _removeEntry(sb, queryRspParser, entry, entryit);
                    // den eintrag entfernen, weil es bereits ein approved gibt
                    continue;
                }
                // nur ExtrinsicObject finden, die NICHT approved sind.
                String lastID = mappLast.get(entry.getLid().value());
                if (lastID == null) {
                    lastID = _getLastIdForLid(entry, ident, entry.getLid()
                            .value());
                    mappLast.put(entry.getLid().value(), lastID);
                    ident.getStl().debug(
                            "add latest Element with id [" + lastID
                                    + "] and lid [" + entry.getLid().value()
                                    + "] in cache.");
                } else {
                    ident.getStl().debug(
                            "found latest Element with id [" + lastID
                                    + "] and lid [" + entry.getLid().value()
                                    + "] in cache.");
                }
                ident.getStl().debug(
                        "check if Element with id [" + entry.getId()
                                + "] equals last one wih id [" + lastID + "]");
                // Prüfen ob mit dem aktuellen Element ein neueres exisitert
                if (entry.getId().value().equals(lastID)) {
                    ident.getStl().debug(
                            "Element with id [" + entry.getId()
                                    + "] and version ["
                                    + XdsObjBase.T_VersionInfo.read(entry, true)
                                    + "] is the newest one.");
                    continue;
                }
                ident.getStl().debug(
                        "remove Element with id [" + entry.getId()
                                + "] and version ["
                                + XdsObjBase.T_VersionInfo.read(entry, true)
                                + "]");
                // _removeEntry always returns true, so this assignment can only set changed, never
                // reset it.
                changed = _removeEntry(sb, queryRspParser, entry, entryit);
                // den eintrag entfernen
            }
            ident.getStl().addContent(STLLevel.DEBUG,
                    new STLContentString(sb.toString(), "Filter Version"));
            return changed;
        } finally {
            ident.getStl().stopActPart();
        }

    }

    /**
     * Adds the removed entry to the debug summary before removal, then removes it through the
     * parser using the caller's iterator; always returns true.
     */
    private boolean _removeEntry(StringBuffer sb,
            XdsQueryRspParser queryRspParser, XdsObjBase entry,
            Iterator<?> entryit)
            throws SException {
        sb.append("remove -> id [" + entry.getId().value() + "] lid ["
                + entry.getLid().value() + "] version ["
                + XdsObjBase.T_VersionInfo.read(entry, false).value() + "]\n");
        // den eintrag entfernen
        queryRspParser.remove(entry, entryit);
        return true;
    }

    /**
     * Looks up every row with this lid in the table for the entry's type and returns the id of the
     * highest numeric versionName. Types other than document and folder throw. For rows (x,"1"),
     * (y,"3"), (z,"2") it returns y. Versions of 0 or below never win, and on equal versions the
     * first row wins.
     */
    private String _getLastIdForLid(XdsObjBase entry, final IdentC ident, String lid)
            throws SException {
        ident.getStl().startPart(getClass(), "queryForLastElement");
        try {
            String type;
            if (entry.getObjType() == XdsObjBase.TYPE_DOC) {
                type = "ExtrinsicObject";
            } else if (entry.getObjType() == XdsObjBase.TYPE_FOLDER) {
                type = "RegistryPackage";
            } else {
                throw new SException(SExceptionInfoXDS.IHE_XDSRegistryError,
                        "Can't check versioning for Element of type "
                                + entry.getClass().getName() + ".", "");
            }
            // bevor man was versioniert muss man ja erstmal nachsehen, ob es was gibt...
            final String sql = "select id, versionName from " + type + " "
                    + "where lid = ? ";
            Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl
                    .getRegistryDBInstance(ident).executeSQLQuery(ident, sql, type,
                            new String[] { "id", "versionName" },
                            new String[] { lid });
            int lastVersion = 0;
            String lastID = null;

            ident.getStl().trace(
                    "Result for SQL:" + sql + " -> DB Values:" + v);

            for (HashMap<String, String> hashMap : v) {
                String id = hashMap.get("id");
                String versionName = hashMap.get("versionName");
                // A versionName that is not an integer throws NumberFormatException, which the
                // Throwable catch below wraps as a registry error.
                int version = Integer.parseInt(versionName);
                if (version > lastVersion) {
                    lastID = id;
                    lastVersion = version;
                }
            }
            ident.getStl().debug(
                    "Last version [" + lastVersion + "] for Lid [" + lid
                            + "] with id [" + lastID + "]");
            return lastID;
        } catch (SException e) {
            throw e;
        } catch (Throwable e) {
            throw new SException(SExceptionInfoXDS.IHE_XDSRegistryError, e
                    .getMessage(), this.getClass().getSimpleName(), e);
        } finally {
            ident.getStl().stopActPart();
        }
    }
}
