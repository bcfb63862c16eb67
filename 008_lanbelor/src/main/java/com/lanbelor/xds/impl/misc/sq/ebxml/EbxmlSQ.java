/*
 * Runs each handler from the stored-query reader in order. Each handler's SQL statements become
 * ebXML request messages that EbxmlRequest processes into one shared result document. All handlers
 * share that document, the node that results go under, the identifiable-only flag and one ID map,
 * so each handler sees what earlier handlers produced. When an association handler has both
 * max-results and start-index at -1, _checkAssoc then prunes duplicate and dangling associations.
 * The row counts of the last document, association and registry-package handlers that ran SQL are
 * returned with the document in an XDSDocument.
 */
package com.lanbelor.xds.impl.misc.sq.ebxml;

import com.lanbelor.xds.impl.misc.ebxml.request.EbxmlRequest;
import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;
import com.lanbelor.xds.impl.misc.sq.AbstractQuery;
import com.lanbelor.xds.impl.misc.sq.XDS3StoredQueryReader;
import com.lanbelor.xds.impl.misc.sq.XDSDocument;
import com.lanbelor.xds.utils.base.IdentC;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EbxmlSQ {

    /**
     * Encodes the message as UTF-8 bytes and parses them with the builder held by ident; parse
     * failures propagate to the caller.
     */
    protected Document _createDocumentFromString(IdentC ident, String mess)
            throws Exception {
        ByteArrayInputStream bin = new ByteArrayInputStream(mess.getBytes("utf-8"));

        Document document = ident.getDocumentBuilder().parse(bin);

        return document;
    }

    public XDSDocument doV3StoredQuery(XDS3StoredQueryReader stq, String requestAction, IdentC ident) throws Exception {
        return _doV3StoredQuery(stq, requestAction, ident);
    }

    private XDSDocument _doV3StoredQuery(XDS3StoredQueryReader stq, String requestAction, IdentC ident)
            throws Exception {
        // These counters stay 0 when no handler of that kind runs SQL, and a later handler of the
        // same kind overwrites an earlier count.
        int numdocs = 0;
        int numassoc = 0;
        int numrp = 0;

        PrepareSQLData[] newMsgV3 = null;
        AbstractQuery absqh[] = stq.getQueryHandler(ident, true, true);

        // Create a new document

        Document docResults = ident.getDocumentBuilder().newDocument();
        Node docResultsNode = docResults;

        boolean marshalOnlyIdentifiable = false;
        // One map serves every request of every handler, so ID mappings recorded for one handler
        // stay visible to the later ones.
        IDMapHandl idmapHandl = new IDMapHandl();
        for (int i = 0; i < absqh.length; i++) {
            AbstractQuery queryHanlder = absqh[i];
            boolean isAssocQuery = queryHanlder.isAssocQuery();
            int MaxResults = queryHanlder.getMaxResults();
            int StartIndex = queryHanlder.getStartIndex();

            HashMap<String, String> idsH = null;
            if (isAssocQuery) {
                // The IDs are taken from the results built so far, so what an association handler
                // finds depends on the handlers before it in the array.
                idsH = queryHanlder.getResultIDsArray(docResults, queryHanlder.getReturnType());
                newMsgV3 = queryHanlder.getSQLQuery(idsH, docResults);
            } else {
                newMsgV3 = queryHanlder.getSQLQuery(docResults);
            }

            // A handler is skipped when it yields no statements or when its first statement has
            // empty SQL; later statements are not checked here.
            if (newMsgV3 != null && newMsgV3.length != 0) {
                if (newMsgV3[0] != null && newMsgV3[0].getSQL().length() != 0) {
                    // Only at the first handler that runs once the document root exists does the
                    // target move two levels below it and switch to identifiable-only marshalling;
                    // both stay so for every later handler. This relies on an earlier handler
                    // having built that root and its first child.
                    if (docResultsNode == docResults && docResults.getFirstChild() != null) {
                        docResultsNode = docResultsNode.getFirstChild();
                        docResultsNode = docResultsNode.getFirstChild();
                        marshalOnlyIdentifiable = true;
                    }

                    // One counter covers all statements of this handler; its rows value after the
                    // loop becomes the handler's count below.
                    SqlRows querycnt = new SqlRows();

                    for (int lw = 0; lw < newMsgV3.length; ++lw) {
                        PrepareSQLData newMsg = newMsgV3[lw];

                        ident.getStl().debug(newMsg);


                        Document document = this.
                                _createDocumentFromString(ident, queryHanlder.createV3Message(newMsg.getSQL()));
                        // Java Errors from request processing are logged and wrapped in a checked
                        // Exception, while ordinary exceptions pass through unchanged and end the
                        // whole query.
                        try {
                            new EbxmlRequest().onMessage(document.getDocumentElement(), idmapHandl, ident,
                                    docResultsNode,
                                    marshalOnlyIdentifiable, requestAction, newMsg.getParams(), querycnt);
                        } catch (Error e) {
                            ident.getStl().error(e);
                            throw new Exception(e);
                        }
                    }

                    if (isAssocQuery) {
                        numassoc = querycnt.rows;

                        // A fresh empty map makes the first pruning pass treat every association
                        // ID as unseen.
                        if (MaxResults == -1 && StartIndex == -1) {
                            HashMap<String, String> assoc_idsH = new HashMap<String, String>();
                            this._checkAssoc(docResults, idsH, assoc_idsH, stq.getStoredQueryID(), ident);
                        }

                    } else {
                        if (queryHanlder.getResultType() == AbstractQuery.DOCUMENT_RT) {
                            numdocs = querycnt.rows;
                        } else if (queryHanlder.getResultType() == AbstractQuery.REGISTRY_PACKAGE_RT) {
                            numrp = querycnt.rows;
                        }
                    }
                }
            }
        }

        return new XDSDocument(docResults, numdocs, numassoc, numrp);
    }

    private boolean _haveDeprecatedParent(Element child, IdentC ident) throws Exception {
        if (child == null) return false;
        
        Node n = child.getParentNode();
        if (n == null) return false;
        Element e = (Element)n;
        String name = e.getLocalName();     // Localname

        ident.getStl().debug("_haveDeprecatedParent el-name:" + name);

        if (name.indexOf("RegistryPackage") != -1 || name.indexOf("ExtrinsicObject") != -1) {
            String status = e.getAttribute("status");

            ident.getStl().debug("_haveDeprecatedParent el-name:" + name + " status:" + status);

            if (status == null) return false;

            if (status.indexOf("Deprecated") != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Prunes Association elements of the rim 3.0 namespace in two passes over one list, removes
     * the marked ones, then repeats on the changed document if the filter removed anything. An
     * endpoint counts as known when it is a result ID or the id of an association. Example in the
     * default mode: A links known D to association B, and B links D to unknown X. The first pass
     * deletes B, the second finds A's target gone and deletes A, and the third deletes nothing and
     * stops.
     */
    private void _checkAssoc(
            Document doc, HashMap<String, String> idsH,
            HashMap<String, String> assoc_idsH, String storedQueryID, IdentC ident) {
        ident.getStl().debug("-- start _checkAssoc:");

        // Removal waits until both passes end because the list from getElementsByTagNameNS is
        // live, and removing during the loops would shift its indices.
        Vector<Element> mustDeleteV = new Vector<Element>();

        NodeList list = doc.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Association");
        int lcnt = list.getLength();

        for (int i = 0; i < lcnt; ++i) {
            Element el = (Element)list.item(i);
            String associd = el.getAttribute("id");

            // Among associations sharing one id, only the first in document order is kept; each
            // later copy is marked.
            if (assoc_idsH.containsKey(associd)) {
                mustDeleteV.addElement(el);
                ident.getStl().info("got already assoc [" + associd + "]");
            }

            assoc_idsH.put(associd, associd);
        }

        boolean mustdelete = false;
        for (int i = 0; i < lcnt; ++i) {
            Element el = (Element)list.item(i);

            String associd = el.getAttribute("id");
            String sourceobj = el.getAttribute("sourceObject");
            String targetobj = el.getAttribute("targetObject");

            boolean s_stat = idsH.containsKey(sourceobj);
            if (!s_stat) s_stat = assoc_idsH.containsKey(sourceobj);

            boolean t_stat = idsH.containsKey(targetobj);
            if (!t_stat) t_stat = assoc_idsH.containsKey(targetobj);

            ident.getStl().debug("associd:" + associd +
                    " sourceobj:" + s_stat + " targetobj:" + t_stat);

            // associations of this stored query are not filtered
            if (!"urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155".equals(storedQueryID)) {
                // For this ID an association is deleted only when neither end is known; every
                // other filtered ID deletes it when either end is unknown.
                if ("urn:uuid:5BE09E2B-47E3-40AF-8F1E-7D84A9461E1F"
                        .equals(storedQueryID)) {
                    if (!s_stat && !t_stat) {
                        // keep all associations that contain a known object on either side
                        ident.getStl()
                                .debug("_checkAssoc: sourceO:" + sourceobj
                                + " OR targetO:" + targetobj
                                + " --> Must Delete !");
                        mustDeleteV.addElement(el);
                        mustdelete = true;
                    }
                } else {
                    if (!s_stat || !t_stat) {
                        ident.getStl().debug("_checkAssoc: sourceO:"
                                + sourceobj + " AND targetO:" + targetobj
                                + " --> Must Delete !");
                        mustDeleteV.addElement(el);
                        mustdelete = true;
                    }
                }
            }
        }

        Enumeration<Element> en = mustDeleteV.elements();

        while (en.hasMoreElements()) {
            Element el = en.nextElement();

            // An element can be marked twice, once as a duplicate and once by the filter; the
            // second time it has no parent and is skipped.
            if (el.getParentNode() == null) continue;

            el.getParentNode().removeChild(el);
        }

        // Only filter deletions trigger recursion, not duplicate ones. Each recursive call follows
        // the removal of at least one association, so the depth is bounded by the number of
        // associations.
        if (mustdelete) {
            this._checkAssoc(doc, idsH, new HashMap<String, String>(), storedQueryID, ident);
        }
    }

}
