/*
 * Builds an in-memory model of the registry objects in the SOAP body of an XDS submit request or
 * query response and lets callers link, query, prune, merge and rewrite it. Submission sets,
 * documents, folders, associations and classifications each sit in their own collection, and every
 * object is also kept in a UUID-keyed index that the association mapping uses. Callers first
 * pre-parse the body so the objects exist, then map relations to link objects through their
 * associations, then optionally parse every tag. The remove methods edit both the collections and
 * the underlying XML, and the patient ID methods read or overwrite values in that XML.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsAssocs;
import com.lanbelor.xds.parser.obj.XdsChild;
import com.lanbelor.xds.parser.obj.XdsClassification;
import com.lanbelor.xds.parser.obj.XdsClassifications;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsFolders;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsObjFac;
import com.lanbelor.xds.parser.obj.XdsParent;
import com.lanbelor.xds.parser.obj.XdsParserIndexHandler;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.XdsSubSets;
import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorChild;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorParent;
import com.lanbelor.xds.parser.obj.values.XdsValueString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Parser that owns one model of the five object kinds and acts as the index handler that adds
 * objects to the UUID index and removes them from it.
 */
public class XdsSubmitRqQueryRspParser extends XdsParser implements XdsParserIndexHandler {

    /**
     * Each collection is created with this parser as its owner.
     */
    private XdsSubSets subsets = new XdsSubSets(this);
    private XdsDocs docs = new XdsDocs(this);
    private XdsFolders folders = new XdsFolders(this);
    private XdsAssocs assocs = new XdsAssocs(this);
    private XdsClassifications classifications = new XdsClassifications(this);

    /**
     * all XdsObjecs using an index, UUID as key, to be found for relation mapping
     */
    private HashMap<String, XdsObjBase> indexMap = new HashMap<String, XdsObjBase>();

    /**
     * Set only at the end of a full pass of mapRelations, so later calls skip the linking and
     * parent and child links are not added twice.
     */
    private boolean relationsMapped = false;

    /**
     * @param l
     */
    public XdsSubmitRqQueryRspParser(STL l) {
        // Passes no body element and marks the model as pre-parsed, so preParseXdsModel returns at
        // once; objects then come only from the add methods or from merge.
        super(null, l);
        preParsed = true;
    }

    /**
     * @param bodyRootElem, the soap Body element of the submit request or query response XML it self
     * @throws Exception
     */
    public XdsSubmitRqQueryRspParser(Element bodyRootElem, STL l) throws Exception {
        // Uses the default object factory and pre-parses straight away, so the collections and
        // index are filled by the time the constructor returns.
        super(XdsObjFac.defaultFac(), bodyRootElem, l);
        this.l = l;
        this.preParseXdsModel();
    }

    /**
     *
     * @param bodyRootElem, the soap Body element of the submit request or query response XML it self
     * @throws Exception
     */
    public XdsSubmitRqQueryRspParser(Element bodyRootElem, STL l, XdsObjFac xdsObjFac, boolean preParse) throws Exception {
        // Leaves the model unparsed; the first call to preParseXdsModel, mapRelations, parseAll or
        // getPatientID reads the body.
        super(xdsObjFac, bodyRootElem, l);
        this.l = l;
    }

    /**
     * generate all XdsObjects in order to be able to map the relations
     *
     * @throws Exception
     */
    @Override
    public void preParseXdsModel() throws Exception {
        // The guard makes repeated calls cheap; preParsed is set only after the reader finished,
        // so a failed parse leaves it false and a later call tries again.
        if (preParsed)
            return;
        l.startPart(getClass(), "preParseXdsModel");
        // The reader is given both the logger and this parser, and it walks the body element given
        // at construction.
        XdsSubmitRqQueryRspModelReader reader = new XdsSubmitRqQueryRspModelReader(l, this);
        reader.parse(bodyRootElem);

        if (l.shouldLog().debug()) {
            l.debug("preParse of XDS model done - " + toShortString());
        }

        preParsed = true;

        l.stopActPart();
    }

    @Override
    public boolean resultFound() {
        // True as soon as any object is in the UUID index, whatever its kind.
        return indexMap.size() != 0;
    }

    /**
     * resolves the number of possible physical XdsObjects in the request, note: in case one object is registered more then once this XdsObject will be counted exactly once
     *
     * @return
     */
    public int resultObjSize() {
        // Counts distinct UUID keys rather than collection entries, so an object registered twice
        // adds one.
        return indexMap.size();
    }


    /**
     * fill lists of every object hatves the links to his parent and child objects
     */
    public void mapRelations() throws SException {
        try {
            // Pre-parsing first guarantees the associations and the index exist before they are
            // read.
            this.preParseXdsModel();

            if (!relationsMapped) {
                l.startPart(getClass(), "mapRelations");

                l.debug("start to handle the relation mapping - assocs.count :" + assocs.size());
                XdsAssoc assoc;
                XdsValueString src, target, assocType;
                XdsObjBase srcObj, targetObj;

                // For each association, the source and target UUID values are looked up in the
                // index; a missing one may be replaced by an empty reference, and the pair is then
                // linked both ways.
                for (int i = 0; i < assocs.size(); i++) {
                    assoc = assocs.get(i);

                    src = (XdsValueString) assoc.getValue(XdsAssoc.T_SOURCE_OBJECT);
                    target = (XdsValueString) assoc.getValue(XdsAssoc.T_TARGET_OBJECT);
                    assocType = (XdsValueString) assoc.getValue(XdsAssoc.T_ASSOC_TYPE);

                    srcObj = indexMap.get(src.value());
                    targetObj = indexMap.get(target.value());

                    if (srcObj == null) {
                        // With the factory setting to add missing refs, an unresolved UUID becomes
                        // an empty-reference object, so the association still gets a partner;
                        // without that setting the partner stays null.
                        if (xdsObjFac.getCfg().isAddMissingRef()) {
                            if (l.shouldLog().trace()) l.trace("mappRelation :" + assoc.getId() + ", src obj == NULL :" + src + ", use XdsEmptyRef !");
                            srcObj = xdsObjFac.createEmptyRef(src.value());
                        }
                    }

                    if (targetObj == null) {
                        if (xdsObjFac.getCfg().isAddMissingRef()) {
                            if (l.shouldLog().trace()) l.trace("mappRelation :" + assoc.getId() + ", target obj == NULL :" + target + ", use XdsEmptyRef !");
                            targetObj = xdsObjFac.createEmptyRef(target.value());
                        }
                    }

                    // object type 3 is an assoc
                    if (xdsObjFac.getCfg().isErrorIfAssocLinksToAssoc()) {
                        // With this setting on, an association whose source or target resolves to
                        // another association aborts the whole mapping through the catch below.
                        if (srcObj != null && srcObj.getObjType() == XdsObjBase.TYPE_ASSOC) {
                            throw new Exception("Found src for assoc which is also an ASSOC ????????? srcObj :\n" + srcObj + ", assoc :\n" + assoc);
                        }
                        if (targetObj != null && targetObj.getObjType() == XdsObjBase.TYPE_ASSOC) {
                            throw new Exception("Found target for assoc which is also an ASSOC ????????? targetObj :\n" + targetObj + ", assoc :\n" + assoc);
                        }
                    }

                    // set the object to the assoc itself
                    assoc.setSrc(srcObj);
                    assoc.setTarget(targetObj);

                    if (l.shouldLog().debug()) {
                        l.debug("mappRelation :" + assoc.getId() + ", src :" + src + ", target :" + target + ", assocType :" + assocType);
                    }

                    // Links are added only when both ends are known; with one end null, the
                    // association still has its src and target set but no parent or child lists
                    // change.
                    if (srcObj != null && targetObj != null) {
                        String asscoTypeStr = assocType.value();
                        // Types ending in HasMember, SubmitAssociation or UpdateAvailabilityStatus
                        // make the source the parent and the target the child; every other type
                        // reverses this, so the target becomes the parent of the source.
                        if (asscoTypeStr.endsWith("HasMember")
                                || asscoTypeStr.endsWith("SubmitAssociation")
                                || asscoTypeStr.endsWith("UpdateAvailabilityStatus")) {

                            if (l.shouldLog().trace()) {
                                l.trace("add CHILD (target) :" + target + ", to PARENT (src)" + src);
                                l.trace("add PARENT (src) :" + src + ", to CHILD (target)" + target);
                            }
                            // Each link carries the association, so a parent or child entry can
                            // tell which relation produced it.
                            srcObj.addChild(new XdsChild<XdsObjBase>(assoc, targetObj));
                            targetObj.addParent(new XdsParent<XdsObjBase>(assoc, srcObj));

                        } else {

                            if (l.shouldLog().trace()) {
                                l.trace("add PARETN (target) :" + target + ", to CHILD (src)" + src);
                                l.trace("add CHILD (src) :" + src + ", to PARENT (target)" + target);
                            }
                            srcObj.addParent(new XdsParent<XdsObjBase>(assoc, targetObj));
                            targetObj.addChild(new XdsChild<XdsObjBase>(assoc, srcObj));
                        }
                    } else {
                        if (l.shouldLog().trace()) l.trace("mappRelation :" + assoc.getId() + ", srcObj OR targetObj == NULL src:" + (srcObj == null ? "NULL" : "NOT-NULL") + ", target:" + (targetObj == null ? "NULL" : "NOT-NULL"));
                    }
                }

                // Set only after every association was handled, so an exception part way through
                // leaves the flag false.
                relationsMapped = true;

                l.debug("END mappRelations, assocs.size :" + assocs.size());

                l.stopActPart();
            }
        } catch (Exception e) {
            // Any failure, including a failed pre-parse or a rejected association to association
            // link, is wrapped as UnableToMapXdsRelations.
            throw new SException(SExceptionInfoXDS.UnableToMapXdsRelations, e.getMessage(), "XdsSubmitRqQueryRspParser", e);
        }
    }


    /**
     * parse the XDS model to be able to explicit access the xml attributes of the submit request
     * parse all XdsTags of all objects
     *
     * @throws Exception
     */
    @Override
    public void parseAll() throws Exception {
        l.startPart(getClass(), "parseAll");

        // Order matters: objects must exist before they are linked, and linking comes before the
        // tags are read.
        this.preParseXdsModel();
        mapRelations();
        this.parseAllTags();

        isAllParsed = true;
        l.stopActPart();
    }

    /**
     * parse all XdsTags of all objects
     *
     * @throws Exception
     */
    public void parseAllTags() throws Exception {
        l.startPart(getClass(), "parseAllTags");

        // Each collection parses the tags of all its objects; order follows the collection fields.
        subsets.parseAllTags();
        docs.parseAllTags();
        folders.parseAllTags();
        assocs.parseAllTags();
        classifications.parseAllTags();

        if (l.shouldLog().trace()) {
            // The counts are products, the size of each type's reader map times the number of
            // objects; for example 3 documents with a reader map of 10 entries log 30 document
            // tags.
            l.trace(" Did read the following count of Tags - " +
                    "XdsSubSetTags.read '" + XdsSubSet.getReaderMapS().size() * subsets.size() +
                    "', XdsDocTags.read '" + XdsDoc.getReaderMapS().size() * docs.size() +
                    "', XdsAssocTags.read '" + XdsAssoc.getReaderMapS().size() * assocs.size() +
                    "', XdsFolderTags.read '" + XdsFolder.getReaderMapS().size() * folders.size() +
                    "', XdsClassificationTags.read '" + XdsClassification.getReaderMapS().size() * classifications.size()

            );
        }

        isAllParsed = true;
        l.stopActPart();
    }

    @Override
    public String toString(XdsObjToStringCfg toStringCfg) {
        // Concatenates the five collections in a fixed order, subsets, docs, folders, assocs and
        // classifications, each on its own line.
        String s = "\n";
        s += subsets.toString(toStringCfg) + "\n";
        s += docs.toString(toStringCfg) + "\n";
        s += folders.toString(toStringCfg) + "\n";
        s += assocs.toString(toStringCfg) + "\n";
        s += classifications.toString(toStringCfg) + "\n";
        return s;
    }

    /**
     * Logs one tree only, chosen as associations when any exist, else submission sets when any
     * exist, else documents; trace and debug levels use different print settings.
     */
    public void logParserTreeDebugOrTrace() {
        if (l.shouldLog().trace()) {
            if (getAssocs().size() > 0) {
                l.trace("XdsQRspSubRqParser tree (assocs) \n:" + getAssocs().toString(new XdsObjToStringCfg(true, false, true)));
            } else if (getSubSets().size() > 0) {
                l.trace("XdsQRspSubRqParser tree (subSets) \n" + getSubSets().toString(new XdsObjToStringCfg(true, false, true)));
            } else {
                l.trace("XdsQRspSubRqParser tree (docs) \n:" + getDocs().toString(new XdsObjToStringCfg(true, false, true)));
            }
        } else if (l.shouldLog().debug()) {
            if (getAssocs().size() > 0) {
                l.debug("XdsQRspSubRqParser tree (assocs) \n:" + getAssocs().toString(new XdsObjToStringCfg(false, true, true)));
            } else if (getSubSets().size() > 0) {
                l.debug("XdsQRspSubRqParser tree (subSets) \n" + getSubSets().toString(new XdsObjToStringCfg(false, true, true)));
            } else {
                l.debug("XdsQRspSubRqParser tree (docs) \n:" + getDocs().toString(new XdsObjToStringCfg(false, true, true)));
            }
        }
    }

    /**
     * Adds only to the document collection; putting the object into the UUID index is left to the
     * index handler methods.
     */
    public void addDoc(XdsDoc xdsDoc) {
        docs.addXObj(xdsDoc);
    }

    public void addFolder(XdsFolder xdsFolder) {
        folders.addXObj(xdsFolder);
    }

    public void addAssoc(XdsAssoc xdsAssoc) {
        assocs.addXObj(xdsAssoc);
    }

    public void addClassification(XdsClassification classification) {
        this.classifications.addXObj(classification);
    }

    public void addSubSet(XdsSubSet xdsSubSet) {
        subsets.addXObj(xdsSubSet);
    }

    public XdsSubSets getSubSets() {
        return subsets;
    }

    public XdsDocs getDocs() {
        return docs;
    }

    /**
     * return all docs having no parent object
     *
     * @return
     */
    public XdsDocs getRootDocs() throws SException {
        // Relations are mapped on demand because root detection depends on parent links.
        if (!this.relationsMapped) {
            this.mapRelations();
        }

        XdsDocs rootDocs = new XdsDocs(this);
        XdsDoc doc;
        XdsIteratorParent it;

        for (int i = 0; i < docs.size(); i++) {
            doc = docs.get(i);
            // A document is a root when its parent iterator, asked for TYPE_DOC, counts no
            // parents.
            it = doc.iteratorParents(XdsObjBase.TYPE_DOC);

            if (it.calculateCount() == 0) {
                rootDocs.add(doc);
            }
        }

        return rootDocs;
    }

    /**
     * Returns the same collection as getFolders.
     */
    public XdsFolders getFodlers() {
        return folders;
    }

    public XdsAssocs getAssocs() {
        return assocs;
    }

    public XdsClassifications getClassifications() {
        return classifications;
    }

    /**
     * check whether the relation is part of the submit request
     *
     * @param relType
     * @return
     */
    public boolean assocRelationTypeExists(String relType) throws SException {
        // Searches by type only, using the same suffix match as getAssocWithType; true when at
        // least one association matches.
        return getAssocWithType(relType, null, null).size() > 0;
    }

    /**
     * get(create) the list of Assoc with the given relation type.
     * If also src/target a not null assoc must match the src and target Id as well
     *
     * @return
     */
    public ArrayList<XdsAssoc> getAssocWithType(String relType, String source, String target) throws SException {
        // Each given criterion must hold and each null one is ignored, so three nulls return every
        // association.
        ArrayList<XdsAssoc> list = new ArrayList<XdsAssoc>();
        // The type is upper-cased once here and each association type is upper-cased per check, so
        // matching ignores case; for example "hasmember" matches a type ending in "HasMember".
        relType = relType != null ? relType.toUpperCase() : null;

        for (XdsAssoc assoc : assocs) {
            try {
                // The type must be a suffix of the association's relation type, while source and
                // target IDs must equal exactly, with case kept.
                if (
                        (relType != null && !assoc.relationType().toUpperCase().endsWith(relType)) ||
                                (source != null && !assoc.sourceID().equals(source)) ||
                                (target != null && !assoc.targetID().equals(target))
                ) {
                    continue;
                }

                list.add(assoc);
            } catch (Exception e) {
                // A failure to read an association attribute stops the search and is wrapped as
                // UnableToReadMetadataAttribute.
                throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, e.getMessage(), "XdsSubmitRqQueryRspParser", e);
            }
        }

        return list;
    }

    @Override
    public String toString() {
        return toString(null);
    }

    /**
     * Returns the same collection as getFodlers.
     */
    public XdsFolders getFolders() {
        return folders;
    }

    public boolean isRelationsMapped() {
        return relationsMapped;
    }

    public boolean isPreParseed() {
        return this.preParsed;
    }


    /**
     * this XdsObjectBase will NOT any longer be used in this rspParser i.e. transaction
     * remove from XML document
     * remove from the indexMap so it has no more available via UUID
     *
     * @param xo
     */

    @Override
    public void remove(XdsObjBase xo, Iterator<?> it) {
        // Steps run in a fixed order: take the object out of the running iterator, remove it from
        // the model, then drop it from the UUID index.
        stl().debug("remove XdsObjBase of type '" + SUtil.classNameFromClass(xo.getClass()) + "' with ID '" + xo.getId() + "'");
        if (it != null) {
            stl().trace("remove XdsObjBase with ID '" + xo.getId() + "' from iterator");
            // Removing through the caller's iterator keeps that iteration valid when this is
            // called during a loop over the same collection.
            it.remove(); // in case we already in an iterator, we will remove this xo object
        }

        // A null XML reference only logs a notice; removal from the model and the index still goes
        // ahead.
        if (xo.getXmlRef() == null)
            stl().notice("unable to remove '" + SUtil.classNameFromClass(xo.getClass()) + "' with ID '" + xo.getId() + "' from XML because XmlRef is null");

        xo.remove(true);
        this.removeFromIndex(xo);
    }

    @Override
    public XdsObjBase removeFromIndex(XdsObjBase o) {
        if (o != null) {
            // Keyed by the UUID value; returns the removed object, or null when none was indexed
            // or o is null.
            return this.indexMap.remove(o.getId().value());
        }
        return null;
    }

    @Override
    public XdsObjBase addToIndex(XdsObjBase o) {
        if (o != null) {
            // put stores o under its UUID value even when the exception below is thrown, so the
            // old object is then no longer in the index.
            XdsObjBase old = indexMap.put(o.getId().value(), o);
            // Registering the same object again returns it without error, which is what
            // resultObjSize relies on to count it once.
            if (old != null && !old.getId().equals(o.getId())) {
                throw new IllegalArgumentException("same UUID for different objects, " +
                        "oldObj :" + old.toString(new XdsObjToStringCfg(true, false, true)) + "\n newObj :" + o.toString(new XdsObjToStringCfg(true, false, true)));
            }
            return old;
        }

        return null;
    }

    public HashMap<String, XdsObjBase> getIndexMap() {
        return indexMap;
    }

    public XdsObjBase getFromIndex(String key) {
        return indexMap.get(key);
    }

    public void removeSubSets() {
        XdsSubSets subSets = this.getSubSets();
        // The update step undoes itself, so i stays zero and each pass removes the element now
        // first; the loop ends when removeXObj has shrunk the collection to zero.
        for (int i = 0; i < subSets.size(); i--, i++) {
            l.debug("removeSubSets - remove :" + subSets.get(i).getId());
            subSets.removeXObj(subSets.get(i), true);
        }
    }

    public int removeEmptySubSets() {
        XdsSubSets subSets = this.getSubSets();
        XdsIteratorChild subSetchilds;
        XdsChild<XdsObjBase> child;
        boolean havingChild;
        int c = 0;
        // A submission set counts as empty when it has no children or only empty-reference
        // children; for example with [A without children, B with a document], A is removed at
        // index 0, i steps back, and B is then checked at index 0 and kept, returning 1.
        for (int i = 0; i < subSets.size(); i++) {
            subSetchilds = subSets.get(i).iteratorChilds();
            havingChild = false;
            while (subSetchilds.hasNext()) {
                child = subSetchilds.next();
                if (l.shouldLog().trace())
                    l.trace("having subSet child :" + child.getXObj().getId() + " - " + SUtil.classNameFromClass(child.getXObj().getClass()));
                // object type 4 is an empty reference
                if (child.getXObj().getObjType() != XdsObjBase.TYPE_EMPTY_REF) {
                    havingChild = true;
                    break;
                }
            }

            if (!havingChild) {
                if (l.shouldLog().debug())
                    l.debug("removeEmptySubSets - having no more childs :" + subSets.get(i).getId());
                subSets.removeXObj(subSets.get(i), true);
                // The decrement makes the next pass read the element that moved into the removed
                // slot.
                i--;
                c++;
            }
        }
        l.debug("removeEmptySubSets - removed :" + c + ", subsets");
        return c;
    }

    public void removeFolders() {
        XdsFolders f = this.getFodlers();
        // Same zero-index loop as removeSubSets: every folder is removed, always taking the first
        // one.
        for (int i = 0; i < f.size(); i--, i++) {
            l.debug("removeFolders - remove :" + f.get(i).getId());
            f.removeXObj(f.get(i), true);
        }
    }

    public void removeClassifications() {
        XdsClassifications cls = this.getClassifications();
        // Same zero-index loop: every classification is removed, always taking the first one.
        for (int i = 0; i < cls.size(); i--, i++) {
            l.debug("removeClassifications - remove :" + cls.get(i).getId());
            cls.removeXObj(cls.get(i), true);
        }
    }

    /**
     * Expects mapRelations to have set src and target, since both are dereferenced with no null
     * check; empty-reference ends are never removed, only the real objects.
     */
    public void removeAssocs(String relTypeToRemove, boolean removeSrcObj, boolean removeTargetObj) throws Exception {
        XdsAssocs assocs = this.getAssocs();
        XdsAssoc assoc;

        for (int i = 0; i < assocs.size(); i++) {
            assoc = assocs.get(i);

            // Matches by substring and with case kept, unlike getAssocWithType; for example
            // "HasMember" matches any type that contains it.
            if (XdsAssoc.T_ASSOC_TYPE.getXValue(assoc).value().indexOf(relTypeToRemove) != -1) {
                l.debug("removeAssocs - found relType '" + relTypeToRemove + "', remove this assoc :" + assoc.getId());

                if (removeSrcObj) {
                    l.debug("removeAssocs - remove SRC obj, remove :" + assocs.get(i).getSrc().getId());
                    if (assocs.get(i).getSrc().getObjType() != XdsObjBase.TYPE_EMPTY_REF) {
                        // A source object is removed from whichever collection owns it, so this
                        // works for documents, folders or submission sets alike.
                        assocs.get(i).getSrc().getContainer().removeXObj(assocs.get(i).getSrc(), true);
                    }
                }

                if (removeTargetObj) {
                    l.debug("removeAssocs - remove TARGET obj, remove :" + assocs.get(i).getTarget().getId());
                    if (assocs.get(i).getTarget().getObjType() != XdsObjBase.TYPE_EMPTY_REF) {
                        assocs.get(i).getTarget().getContainer().removeXObj(assocs.get(i).getTarget(), true);
                    }
                }

                assocs.removeXObj(assoc, true);
                // Steps back so the association that moved into this slot is checked next.
                i--;
            }
        }
    }

    public void removeTargetDocIfAssocSrcNull() {
        XdsAssocs assocs = this.getAssocs();
        XdsAssoc assoc;

        // Only the target object is removed while the association stays in the list, so the index
        // moves forward without stepping back.
        for (int i = 0; i < assocs.size(); i++) {
            assoc = assocs.get(i);

            // Here an end counts as null when it is an empty-reference object; the real end on the
            // other side is removed.
            if (assoc.getSrc().getObjType() == XdsObjBase.TYPE_EMPTY_REF && assoc.getTarget().getObjType() != XdsObjBase.TYPE_EMPTY_REF) {
                l.debug("removeTargetDocIfAssocSrcNull - remove target obj '" + assoc.getTarget().getId() + "' because SRC of assoc '" + assocs.get(i).getId() + "' is NULL");
                assoc.getTarget().getContainer().removeXObj(assoc.getTarget(), true);
            }
        }
    }

    public void removeSrcDocIfAssocTargetNull() {
        XdsAssocs assocs = this.getAssocs();
        XdsAssoc assoc;

        for (int i = 0; i < assocs.size(); i++) {
            assoc = assocs.get(i);

            // Mirror of the method above: an empty-reference target makes the real source object
            // be removed, and the association stays.
            if (assoc.getTarget().getObjType() == XdsObjBase.TYPE_EMPTY_REF && assoc.getSrc().getObjType() != XdsObjBase.TYPE_EMPTY_REF) {
                l.debug("removeSrcDocIfAssocTargetNull - remove src obj '" + assoc.getSrc().getId() + "' because TARGET of assoc '" + assocs.get(i).getId() + "' is NULL");
                assoc.getSrc().getContainer().removeXObj(assoc.getSrc(), true);
            }
        }
    }

    public void removeAssocIfTargetNull() {
        XdsAssocs assocs = this.getAssocs();
        XdsAssoc assoc;
        for (int i = 0; i < assocs.size(); i++) {
            assoc = assocs.get(i);
            // Removes the association itself when its target is an empty reference; the source
            // object is left as it is.
            if (assoc.getTarget().getObjType() == XdsObjBase.TYPE_EMPTY_REF) {
                l.debug("removeAssocIfTargetNull - remove empty target assoc, remove :" + assocs.get(i).getId());
                assocs.removeXObj(assoc, true);
                i--;
            }
        }
    }

    public void removeAssocIfSrcNull() {
        XdsAssocs assocs = this.getAssocs();
        XdsAssoc assoc;
        for (int i = 0; i < assocs.size(); i++) {
            assoc = assocs.get(i);
            // Removes the association when its source is an empty reference, stepping back so no
            // entry is skipped.
            if (assoc.getSrc().getObjType() == XdsObjBase.TYPE_EMPTY_REF) {
                l.debug("removeAssocIfSrcNull - remove empty src assoc, remove :" + assocs.get(i).getId());
                assocs.removeXObj(assoc, true);
                i--;
            }
        }
    }

    /**
     * remove the assoc if its src AND target is null
     *
     * @return
     */
    public int removeAssocsIfEmpty() {
        XdsAssocs assocs = this.getAssocs();
        XdsAssoc assoc;
        int c = 0;
        for (int i = 0; i < assocs.size(); i++) {
            assoc = assocs.get(i);
            // Unlike the two methods above, a null end counts the same as an empty reference, so
            // this also removes associations that were never mapped.
            if ((assoc.getTarget() == null || assoc.getTarget().getObjType() == XdsObjBase.TYPE_EMPTY_REF) && (assoc.getSrc() == null || assoc.getSrc().getObjType() == XdsObjBase.TYPE_EMPTY_REF)) {
                if (l.shouldLog().debug())
                    l.debug("removeAssocsIfEmpty - remove empty assoc, remove :" + assocs.get(i).getId());
                assocs.removeXObj(assoc, true);
                i--;
                c++;
            }
        }

        l.debug("removeEmptyAssocs - removed :" + c + ", assocs");
        return c;
    }

    /**
     * remove classification if the classifiedObject is not having an existing object any longer in the index map
     *
     * @return
     */
    public int removeClassificationIfEmpty() throws SException {
        XdsClassifications cls = this.getClassifications();
        XdsClassification cl;

        String clObject;
        int c = 0;
        for (int i = 0; i < cls.size(); i++) {
            cl = cls.get(i);
            try {
                // Reading the classified object's UUID can fail; that aborts the whole pass as
                // UnableToReadMetadataAttribute.
                clObject = cl.classifiedObject();
            } catch (Exception e) {
                throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, "classifiedObject from classification", "XdsSubmitRqQueryRspParser", e);
            }

            // Only the UUID index decides, so objects removed without leaving the index still keep
            // their classifications.
            if (this.getFromIndex(clObject) == null) {
                if (l.shouldLog().debug())
                    l.debug("removeClassificationIfEmpty - remove classification because classifiedObject is not pointing to any available object, remove :" + cl.getId());
                cls.removeXObj(cl, true);
                i--;
                c++;
            }
        }
        l.debug("removeClassificationIfEmpty - removed :" + c + ", classifications");

        return c;
    }


    /**
     * switch all PatientIDs in the XDS model to the new patient ID
     *
     * @param newPID
     * @param l
     * @throws SException
     */
    public void changePatientID(String newPID, STL l) throws SException {
        // Rewrites the value attribute directly in the XML of each submission set, document and
        // folder, then drops the cached parsed tag so the model no longer holds the old ID.
        try {
            Element n;
            for (XdsSubSet ss : getSubSets()) {
                // The element behind the patient ID tag is the one whose value attribute holds the
                // ID; a missing tag fails here and is wrapped below.
                n = (Element) XdsSubSet.T_PatId.getXValue(ss).getXmlRef();
                l.debug("switchPatIdsInXdsSubSet '" + ss.getId() + "' from '" + n.getAttribute("value") + "' to new '" + newPID + "'");
                n.setAttribute("value", newPID);
                ss.getTagMap().remove(XdsSubSet.T_PatId.getId());
            }

            for (XdsDoc ss : getDocs()) {
                n = (Element) XdsDoc.T_PatId.getXValue(ss).getXmlRef();
                l.debug("switchPatIdsInXdsDoc '" + ss.getId() + "' from '" + n.getAttribute("value") + "' to new '" + newPID + "'");
                n.setAttribute("value", newPID);
                ss.getTagMap().remove(XdsDoc.T_PatId.getId());
            }

            for (XdsFolder ss : getFodlers()) {
                n = (Element) XdsFolder.T_PatId.getXValue(ss).getXmlRef();
                l.debug("switchPatIdsInXdsDoc '" + ss.getId() + "' from '" + n.getAttribute("value") + "' to new '" + newPID + "'");
                n.setAttribute("value", newPID);
                ss.getTagMap().remove(XdsFolder.T_PatId.getId());
            }

        } catch (Exception e) {
            // Uses the logger passed in, not the field, both for the messages above and for the
            // part name in the exception.
            throw new SException(SExceptionInfoXDS.UnableToSwitchXdsPatID, e.getMessage(), l.getActPart().toString(), e);
        }
    }


    /***********************************************************************
     * get patient ID out of model
     *
     * @return
     * @throws SException
     */
    @Override
    public String getPatientID(XdsPatientIDResolver patIDResolver) throws SException {
        try {
            l.trace("start to get patientID from submit request");
            // Pre-parsing first means the collections hold objects even if nothing has been read
            // yet.
            this.preParseXdsModel();
            String patID = null;

            // Only the first object is read, with documents preferred, then submission sets, then
            // folders; for example a request with only one folder yields that folder's patient ID.
            if (this.getDocs().size() > 0) {
                patID = XdsDoc.T_PatId.getXValue(this.getDocs().get(0)).value(); // read patient ID out of transaction
                l.debug("patientID from submitted document is :" + patID);
            } else if (this.getSubSets().size() > 0 && patID == null) {
                patID = XdsSubSet.T_PatId.getXValue(this.getSubSets().get(0)).value(); // read patient ID out of transaction
                l.debug("patientID from submitted sumbissionset is :" + patID);
            } else if (this.getFodlers().size() > 0 && patID == null) {
                patID = XdsFolder.T_PatId.getXValue(this.getFodlers().get(0)).value(); // read patient ID out of transaction
                l.debug("patientID from submitted folder is :" + patID);
            } else if (patIDResolver != null && patID == null) {
                l.alert("patient ID cache lookup not implemented for submit without patientID");
            }

            // A null ID, whether no object was found or the tag value was null, ends as
            // UnableToGetPatientIDFromRegistryModel.
            if (patID == null) {
                throw new SException(SExceptionInfoXDS.UnableToGetPatientIDFromRegistryModel, l.getActIdent().toString());
            } else {
                return patID;
            }
        } catch (Exception e) {
            // SExceptions raised above pass through unchanged; any other failure is wrapped with
            // the same info code.
            if (e instanceof SException) throw (SException) e;
            throw new SException(SExceptionInfoXDS.UnableToGetPatientIDFromRegistryModel, e.getMessage(), l.getActIdent().toString(), e);
        }
    }

    /************************************************************************
     * get source patient ID out of model
     *
     * @return
     * @throws SException
     */
    public String getSourcePatientID() throws SException {
        try {
            l.trace("start to get source patientID from submit request");
            this.preParseXdsModel();
            String patID = null;

            // Only the first document is consulted; with no documents the method always throws.
            if (this.getDocs().size() > 0) {
                patID = XdsDoc.T_SourcePatientId.getXValue(this.getDocs().get(0)).value(); // read patient ID out of transaction
                l.debug("source patientID from submitted document is :" + patID);
            }

            if (patID == null) {
                throw new SException(SExceptionInfoXDS.UnableToGetSrcPatientIDFromRegistryModel, l.getActIdent().toString());
            } else {
                return patID;
            }
        } catch (Exception e) {
            if (e instanceof SException) throw (SException) e;
            throw new SException(SExceptionInfoXDS.UnableToGetSrcPatientIDFromRegistryModel, e.getMessage(), l.getActIdent().toString(), e);
        }
    }

    /************************************************************************
     * add all objects from the given parser to this parser as well...
     * does not yet handle the relations which another parser also
     *
     * @param otherParser
     */
    public void merge(XdsSubmitRqQueryRspParser otherParser) {
        // Objects whose UUID is already indexed are skipped with a notice; the rest are added to
        // the matching collection and the index under their UUID.
        for (XdsDoc doc : otherParser.getDocs()) {
            if (indexMap.containsKey(doc.getId().value())) {
                l.notice("XdsParsser.merge - having same UUID for doc in different parsers :" + doc.getId() + ", do not ADD again");
            } else {
                getDocs().add(doc);
                indexMap.put(doc.getId().value(), doc);
            }
        }

        for (XdsSubSet subSet : otherParser.getSubSets()) {
            if (indexMap.containsKey(subSet.getId().value())) {
                l.notice("XdsParsser.merge - having same UUID for subSet in different parsers :" + subSet.getId() + ", do not ADD again");
            } else {
                getSubSets().add(subSet);
                indexMap.put(subSet.getId().value(), subSet);
            }
        }

        for (XdsFolder folder : otherParser.getFodlers()) {
            if (indexMap.containsKey(folder.getId().value())) {
                l.notice("XdsParsser.merge - having same UUID for folder in different parsers :" + folder.getId() + ", do not ADD again");
            } else {
                getFodlers().add(folder);
                indexMap.put(folder.getId().value(), folder);
            }
        }

        // Merged associations are not linked to their ends here, and relationsMapped keeps its
        // value.
        for (XdsAssoc assoc : otherParser.getAssocs()) {
            if (indexMap.containsKey(assoc.getId().value())) {
                l.notice("XdsParsser.merge - having same UUID for folder in different parsers :" + assoc.getId() + ", do not ADD again");
            } else {
                getAssocs().add(assoc);
                indexMap.put(assoc.getId().value(), assoc);
            }
        }

        for (XdsClassification cls : otherParser.getClassifications()) {
            if (indexMap.containsKey(cls.getId().value())) {
                l.notice("XdsParsser.merge - having same UUID for classification in different parsers :" + cls.getId() + ", do not ADD again");
            } else {
                getClassifications().add(cls);
                indexMap.put(cls.getId().value(), cls);
            }
        }
    }

    /**
     * Lists the size of each of the five collections, the form the pre-parse debug message logs.
     */
    public String toShortString() {
        return "SubSets :" + subsets.size() + ", Docs :" + docs.size() + ", Folders :" + folders.size() + ", Assocs :" + assocs.size() + ", Classifications :" + classifications.size();
    }
}
