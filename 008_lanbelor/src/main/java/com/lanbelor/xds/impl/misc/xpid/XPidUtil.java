/*
 * Copies registry documents, their submission set, folders and associations under a new patient
 * id, and writes the copies as a SubmitObjectsRequest XML fragment into a caller-supplied
 * StringBuffer. createMU drives the flow: getDocs loads each document, fetchSubmissionID and
 * getSubset find the submission set of the first document, createNewSub rewrites that set, and
 * each document is renamed and linked to it before createXML appends it. appendMUFolder then uses
 * the set returned by createMU to add folders and folder links to the same buffer. Copies get
 * derived ids: "urn:uuid:" is dropped and "doc_", "fold_", "ass_" or "id_" is prefixed, so
 * references inside one request match. Neither driver writes the closing tags; only a createXML
 * call with createFooter true appends them.
 */
package com.lanbelor.xds.impl.misc.xpid;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.impl.misc.ebxml.BindingUtility;
import com.lanbelor.xds.impl.misc.ebxml.MarshalUnmarshalUtil;
import com.lanbelor.xds.impl.misc.ebxml.ServerRequestContext;
import com.lanbelor.xds.impl.misc.ebxml.XdsUtil;
import com.lanbelor.xds.impl.misc.ebxml.rdb.SQLPersistenceManagerImpl;
import com.lanbelor.xds.impl.misc.ebxml.uuid.UUIDUtility;
import com.lanbelor.xds.util.OIDFactory;
import com.lanbelor.xds.utils.base.IdentC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.oasis.ebxml.registry.bindings.query.ResponseOption;
import org.oasis.ebxml.registry.bindings.query.ReturnType;
import org.oasis.ebxml.registry.bindings.rim.Association;
import org.oasis.ebxml.registry.bindings.rim.Classification;
import org.oasis.ebxml.registry.bindings.rim.ExternalIdentifier;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.RegistryObjectType;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;

/**
 * Handle all XPid related functions.
 */
public class XPidUtil {
  /**
   * Helper shared by every rewrite method for setting patient ids, slots, classifications and the
   * unique id on registry objects.
   */
  private XdsUtil util = new XdsUtil();
  /**
   * Caller-owned connection, used only by the two raw JDBC queries (fetchSubmissionID and
   * getDocumentID); this class never closes it.
   */
  private Connection dbconn = null;
  private IdentC ident = null;
  /**
   * Used only by print to turn registry objects into XML text.
   */
  private MarshalUnmarshalUtil marshalutil = null;
  private com.lanbelor.translog.log.msg.STL log = null;

  /**
   * ident must be non-null, because its logger is read here and it is passed to every
   * persistence-manager query.
   */
  public XPidUtil(final Connection conn, final IdentC ident) throws Exception {
    this.dbconn = conn;
    this.marshalutil = new MarshalUnmarshalUtil();
    this.ident = ident;
    this.log = ident.getStl();
  }


  /**
   * Loads one document by exact id with LEAF_CLASS and composed objects, so the result carries the
   * slots, external identifiers and classifications that the later rewrite methods change.
   */
  public ExtrinsicObject getDocs(final String docID) throws Exception {
    final String sql = "select doc.* from ExtrinsicObject doc where doc.id = ?";
    this.log.debug("getDocs:" + sql + " id:" + docID);
    final List params = new ArrayList();
    params.add(docID);

    SQLPersistenceManagerImpl sqlimpl = SQLPersistenceManagerImpl.getRegistryDBInstance(this.ident);
    ServerRequestContext context = new ServerRequestContext("Request.XPID", null, this.ident);
    ResponseOption responseOption = BindingUtility.getInstance().queryFac.createResponseOption();
    responseOption.setReturnType(ReturnType.LEAF_CLASS);
    responseOption.setReturnComposedObjects(true);
    final List l = sqlimpl.executeSQLQuery(context, sql, params, responseOption, "ExtrinsicObject", null);
    // Exactly one match is required; zero or several rows raise an exception. The select context
    // is closed on both the return and the throw path.
    if ((l != null) && (l.size() == 1)) {
      context.closeSelectDBConnect();
      return (ExtrinsicObject) l.get(0);
    }
    context.closeSelectDBConnect();
    throw new Exception("Can't find ExtrinsicObject with id:" + docID + "l:" + l);
  }

  /**
   * Finds a registry package that has a HasMember association targeting the document's id or its
   * lid, and that also has an external identifier of the given scheme.
   */
  public String fetchSubmissionID(final ExtrinsicObject exobj) throws Exception {
    if (exobj == null) {
      throw new Exception("getSubmissionID: Missing parameter ExtrinsicObject!");
    }

    String id = exobj.getId();
    String lid = exobj.getLid();
    final String sql = "select rp.id from association ass, registrypackage rp, ExternalIdentifier pat " +
        " where " +
        "(ass.targetobject = ? or ass.targetobject = ?) and " +
        " ass.associationtype = 'urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember' " +
        " and ass.sourceobject = rp.id and pat.registryObject = rp.id " +
        "and   pat.identificationScheme = 'urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446'";
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String subid = null;
    try {
      stmt = this.dbconn.prepareStatement(sql);
      stmt.setString(1, id);
      stmt.setString(2, lid);
      this.log.debug("SQL:" + sql);
      rs = stmt.executeQuery();
      // With several matching rows the last one wins; with none the result stays null, which
      // createMU rejects.
      while (rs.next()) {
        subid = rs.getString(1);
      }
      // Statement and result set are closed on success and also on failure before the exception is
      // rethrown.
      if (stmt != null) {
        stmt.close();
      }
      stmt = null;
      if (rs != null) {
        rs.close();
      }
    } catch (final Exception e) {
      if (stmt != null) {
        stmt.close();
      }
      if (rs != null) {
        rs.close();
      }
      throw e;
    }
    rs = null;

    return subid;
  }

  /**
   * Same single-row lookup as getDocs, but for a registry package; zero or several rows raise an
   * exception.
   */
  public RegistryPackage getSubset(final String subID) throws Exception {
    final String sql = "select rp.* from registrypackage rp where rp.id = ?";
    this.log.debug("getSubset:" + sql + " id:" + subID);
    final List params = new ArrayList();
    params.add(subID);

    SQLPersistenceManagerImpl sqlimpl = SQLPersistenceManagerImpl.getRegistryDBInstance(this.ident);
    ServerRequestContext context = new ServerRequestContext("Request.XPID", null, this.ident);
    ResponseOption responseOption = BindingUtility.getInstance().queryFac.createResponseOption();
    responseOption.setReturnType(ReturnType.LEAF_CLASS);
    responseOption.setReturnComposedObjects(true);
    final List l = sqlimpl.executeSQLQuery(context, sql, params, responseOption, "RegistryPackage", null);
    if ((l != null) && (l.size() == 1)) {
      context.closeSelectDBConnect();
      return (RegistryPackage) l.get(0);
    }
    context.closeSelectDBConnect();
    throw new Exception("Can't find Submission with id:" + subID + "l:" + l);
  }


  /**
   * Rewrites the folder in place. Example: id "urn:uuid:abc" becomes "fold_abc", which matches the
   * source id that getFolderDocAssocs gives the folder-to-document links.
   */
  public void createNewFolderVersion(final RegistryPackage exobj, final String newPatID, final String newSourcePatientID) throws Exception {
    if (exobj == null) {
      throw new Exception("createNewFolderVersion: Missing parameter RegistryPackage!");
    }
    if ((newPatID == null) || (newPatID.length() == 0)) {
      throw new Exception("createNewFolderVersion: Missing parameter PatientID!");
    }

    String oldid = exobj.getId();
    exobj.getLid();

    // let's create a new folder version:
    // 1) set new patientID
    // 2) derive a new ID from the old one

    util.setPatientID(exobj, newPatID);

    // The new id must be set before _removeIDsAndLid runs, because that helper copies the parent's
    // current id into each child's back-reference.
    exobj.setId("fold_" + oldid.replaceAll("urn:uuid:", ""));

    _removeIDsAndLid(exobj);
  }


  /**
   * Rewrites the document in place into a new version under newPatID. An empty or null newPatID is
   * rejected before anything is changed.
   */
  public void createNewDocVersion(final ExtrinsicObject exobj, final String newPatID, final String newSourcePatientID) throws Exception {
    if (exobj == null) {
      throw new Exception("createNewDocVersion: Missing parameter ExtrinsicObject!");
    }
    if ((newPatID == null) || (newPatID.length() == 0)) {
      throw new Exception("createNewDocVersion: Missing parameter PatientID!");
    }

    String oldid = exobj.getId();
    exobj.getLid();

    // let's create a new document version:
    // 1) set new patientID

    util.setPatientID(exobj, newPatID);

    // 2) set new sourcepatientID
    if ((newSourcePatientID != null) && (newSourcePatientID.length() > 0)) {
      this.log.debug("set new sourcePatientId:" + newSourcePatientID);
      // The slot is replaced only for a non-empty value; otherwise the existing sourcePatientId
      // slot stays.
      util.setSlot(exobj, "sourcePatientId", newSourcePatientID);
    }

    // 3) derive a new ID from the old one
    exobj.setId("doc_" + oldid.replaceAll("urn:uuid:", ""));

    // Runs after setId so that child identifiers point at the "doc_" id, matching the target ids
    // that createSubDocAssoc and selectAssocs produce.
    _removeIDsAndLid(exobj);
  }

  /**
   * For each external identifier and classification, drops "urn:uuid:", prefixes "id_", clears the
   * lid and points the child at the parent's current id. Example: child "urn:uuid:x1" under parent
   * "doc_abc" becomes "id_x1" referencing "doc_abc". Null lists are skipped.
   */
  private void _removeIDsAndLid(final RegistryObjectType obj) {
    String rootid = obj.getId();
    List list = obj.getExternalIdentifier();
    ExternalIdentifier ext;
    for (int lw = 0; (list != null) && (lw < list.size()); lw++) {
      ext = (ExternalIdentifier) list.get(lw);
      String id = ext.getId();
      ext.setId("id_" + id.replaceAll("urn:uuid:", ""));
      ext.setLid(null);
      ext.setRegistryObject(rootid);

    }
    list = obj.getClassification();
    Classification ext2;
    for (int lw = 0; (list != null) && (lw < list.size()); lw++) {
      ext2 = (Classification) list.get(lw);
      String id = ext2.getId();
      ext2.setId("id_" + id.replaceAll("urn:uuid:", ""));
      ext2.setLid(null);
      ext2.setClassifiedObject(rootid);
    }
  }

  /**
   * Turns the loaded submission set into a new one. It gets a fresh UUID used as-is (no prefix),
   * the new patient id and a cleared lid.
   */
  public void createNewSub(final RegistryPackage rp, final String newPatID, final String sourceID, final String contentTypeCode, final String contentTypeCodeingScheme, final String contentTypeCodeDisplay) throws Exception {
    String newId = UUIDUtility.getInstance().createId();
    rp.setId(newId);
    util.setPatientID(rp, newPatID);
    rp.setLid(null);

    // Formats the submission time in UTC as 14 digits, year down to seconds.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    String date_time = sdf.format(Calendar.getInstance().getTime());

    util.setSlot(rp, "submissionTime", date_time);
    util.setSlot(rp, "sourceId", sourceID);
    // The intendedRecipient slot and the classification of one scheme are removed. A
    // classification of another scheme is then set with the supplied code, scheme and display
    // name.
    util.removeSlot(rp, "intendedRecipient");
    util.removeClassification(rp, "urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d");

    util.setClassification(rp,
        "urn:uuid:aa543740-bdda-424e-8c96-df4873be8500",
        contentTypeCode,
        contentTypeCodeingScheme,
        contentTypeCodeDisplay
    );
    // A fresh OID becomes the set's unique id, so the copy does not share the original's unique
    // id.
    String suid = OIDFactory.getInstance().newOID();
    util.setSubmissionSetUniqueID(rp, suid);

    // Runs last, so children of the set reference newId rather than the old id.
    _removeIDsAndLid(rp);
  }

  /**
   * Builds a HasMember link from the submission set to a folder. Call it after
   * createNewFolderVersion so the target is the "fold_" id. The folder must carry version info,
   * whose name is recorded as PreviousVersion.
   */
  public Association createSubFoldAssoc(final RegistryPackage rp, final RegistryPackage fold) throws Exception {
    BindingUtility bu = BindingUtility.getInstance();
    final Association ass = bu.rimFac.createAssociation();
    String assid = UUIDUtility.getInstance().createId();
    // The UUID prefix is swapped for "ass_", e.g. "urn:uuid:q9" becomes "ass_q9".
    ass.setId("ass_" + assid.replaceAll("urn:uuid:", ""));
    ass.setAssociationType("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember");
    ass.setSourceObject(rp.getId());
    ass.setTargetObject(fold.getId());

    ass.getSlot().add(
        util.createSlot("SubmissionSetStatus", "Original"));
    String currentVersion = fold.getVersionInfo().getVersionName();
    ass.getSlot().add(
        util.createSlot("PreviousVersion", currentVersion));
    ass.getSlot().add(
        util.createSlot("AssociationPropagation", "NO"));
    return ass;
  }


  /**
   * Same link as createSubDocAssoc's folder counterpart, but to a document. Call it after
   * createNewDocVersion so the target is the "doc_" id.
   */
  public Association createSubDocAssoc(final RegistryPackage rp, final ExtrinsicObject exobj, final boolean assocprop) throws Exception {
    BindingUtility bu = BindingUtility.getInstance();
    final Association ass = bu.rimFac.createAssociation();
    String assid = UUIDUtility.getInstance().createId();
    ass.setId("ass_" + assid.replaceAll("urn:uuid:", ""));
    ass.setAssociationType("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember");
    ass.setSourceObject(rp.getId());
    ass.setTargetObject(exobj.getId());

    ass.getSlot().add(
        util.createSlot("SubmissionSetStatus", "Original"));
    String currentVersion = exobj.getVersionInfo().getVersionName();
    ass.getSlot().add(
        util.createSlot("PreviousVersion", currentVersion));

    // assocprop selects the AssociationPropagation value, "yes" or "no".
    if (assocprop) {
      ass.getSlot().add(
          util.createSlot("AssociationPropagation", "yes"));
    } else {
      ass.getSlot().add(
          util.createSlot("AssociationPropagation", "no"));
    }
    return ass;
  }


  /**
   * Appends, in this order, the optional header, document, submission set and association, then
   * the optional footer. Null objects are skipped, so one call can add any subset of them to the
   * shared buffer.
   */
  public void createXML(final boolean createHeader, final boolean createFooter, final StringBuffer sb, final String comment, final RegistryPackage sub, final ExtrinsicObject doc, final Association assoc) throws Exception {
    if (createHeader) {
      sb.append("<ns3:SubmitObjectsRequest " +
          "xmlns:ns3='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0' comment='" + comment + "'> \n" +
          "   <RegistryObjectList " +
          "xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'> ");
    }
    if (doc != null) {
      sb.append(print(doc, true));
    }
    if (sub != null) {
      sb.append(print(sub, true));
    }
    if (assoc != null) {
      sb.append(print(assoc, true));
    }
    if (createFooter) {
      sb.append("\n   </RegistryObjectList>\n  </ns3:SubmitObjectsRequest>");
    }
  }

  /**
   * Marshall to xml string, always stripping a leading &lt;?xml ?&gt; declaration.
   *
   * @param o               object to print.
   * @param removeXMLHeader not used.
   * @return xml.
   * @throws Exception if any.
   */
  private String print(final RegistryObjectType o, final boolean removeXMLHeader) throws Exception {
    // Example: "<?xml version='1.0'?><Association/>" is returned as "<Association/>". Output
    // without a declaration passes through unchanged.
    String tmp = marshalutil.marshall(o);
    if (tmp.startsWith("<?xml")) {
      int index = tmp.indexOf("?>");
      return tmp.substring(index + 2);
    } else {
      return tmp;
    }
  }

  /**
   * Returns the ids of approved documents whose sourcePatientId slot equals oldsourcePatID and
   * whose external identifier of the given scheme equals oldXADPid. With no match the vector is
   * empty.
   */
  public Vector<String> getDocumentID(final String oldXADPid, final String oldsourcePatID) throws Exception {
    final String sql = "select extrinsicobject.id from extrinsicobject, externalidentifier, slot " +
        "where " +
        " slot.name_ = 'sourcePatientId' and slot.value = ?" +
        " and extrinsicobject.status = 'urn:oasis:names:tc:ebxml-regrep:StatusType:Approved'" +
        " and " +
        " slot.parent = extrinsicobject.id and " +
        " externalidentifier.registryobject = extrinsicobject.id and " +
        " externalidentifier.identificationscheme = 'urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' and " +
        " externalidentifier.value = ? ";
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String docid = null;
    Vector<String> v = new Vector<String>();

    this.log.debug("SQL:" + sql);
    try {
      stmt = this.dbconn.prepareStatement(sql);
      // Parameter order follows the SQL: the slot value comes first, then the identifier value.
      stmt.setString(1, oldsourcePatID);
      stmt.setString(2, oldXADPid);
      rs = stmt.executeQuery();
      while (rs.next()) {
        docid = rs.getString(1);
        v.addElement(docid);
      }
      if (stmt != null) {
        stmt.close();
      }
      stmt = null;
      if (rs != null) {
        rs.close();
      }
      rs = null;
      this.log.debug("Link docids:" + v);
      return v;
    } catch (final Exception e) {
      if (stmt != null) {
        stmt.close();
      }
      if (rs != null) {
        rs.close();
      }
      throw e;
    }
  }


  /**
   * Builds one placeholder per document id, e.g. three ids give "?,?,?". Returns approved or
   * status-less packages that have an association to any of the documents and carry a
   * classification node. appendMUFolder returns early on an empty list, so it never calls this
   * with zero placeholders.
   */
  public Vector<RegistryPackage> getFolder(final Vector<String> docIDV, final String newXADPid) throws Exception {
    StringBuffer sb = new StringBuffer();
    final List params = new ArrayList();
    Iterator iterator = docIDV.iterator();
    while (iterator.hasNext()) {
      String docid = (String) iterator.next();
      sb.append("?");
      params.add(docid);
      if (iterator.hasNext()) {
        sb.append(",");
      }
    }
    final String sql = "select rp.* from registrypackage rp, association ass, " +
        " classification cl where ass.targetobject in (" + sb.toString() + ") " +
        "and ass.sourceObject = rp.id and cl.classifiedObject = rp.id and " +
        " cl.classificationNode='urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2' " +
        "and " +
        " ( rp.status = 'urn:oasis:names:tc:ebxml-regrep:StatusType:Approved' or " +
        " rp.status IS NULL or rp.status = '')";

    SQLPersistenceManagerImpl sqlimpl = SQLPersistenceManagerImpl.getRegistryDBInstance(this.ident);
    ServerRequestContext context = new ServerRequestContext("Request.XPID", null, this.ident);
    ResponseOption responseOption = BindingUtility.getInstance().queryFac.createResponseOption();
    responseOption.setReturnType(ReturnType.LEAF_CLASS);
    responseOption.setReturnComposedObjects(true);
    final List l = sqlimpl.executeSQLQuery(context, sql, params, responseOption, "RegistryPackage", null);

    RegistryPackage regp;
    String id;
    Vector<String> regpidsv = new Vector<String>();
    Vector<RegistryPackage> regpv = new Vector<RegistryPackage>();
    // A package linked to several of the documents comes back once per row; only its first
    // occurrence is kept.
    for (Iterator it = l.iterator(); it.hasNext();) {
      regp = (RegistryPackage) it.next();
      id = regp.getId();
      if (!regpidsv.contains(id)) {
        regpv.addElement(regp);
      }
      regpidsv.addElement(id);
    }
    context.closeSelectDBConnect();
    return regpv;
  }


  /**
   * Runs the same join as getFolder but returns the associations from those packages to the
   * documents, keeping the first occurrence of each id.
   */
  public Vector<Association> getFolderDocAssocs(final Vector<String> docIDV, final String newXADPid) throws Exception {
    StringBuffer sb = new StringBuffer();
    final List params = new ArrayList();
    Iterator iterator = docIDV.iterator();
    while (iterator.hasNext()) {
      String docid = (String) iterator.next();
      sb.append("?");
      params.add(docid);
      if (iterator.hasNext()) {
        sb.append(",");
      }
    }
    final String sql = "select ass.* from registrypackage rp, association ass, " +
        " classification cl where ass.targetobject in (" + sb.toString() + ") " +
        "and ass.sourceObject = rp.id and cl.classifiedObject = rp.id and " +
        " cl.classificationNode='urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2' " +
        "and " +
        " ( rp.status = 'urn:oasis:names:tc:ebxml-regrep:StatusType:Approved' or " +
        " rp.status IS NULL or rp.status = '')";

    SQLPersistenceManagerImpl sqlimpl = SQLPersistenceManagerImpl.getRegistryDBInstance(this.ident);
    ServerRequestContext context = new ServerRequestContext("Request.XPID", null, this.ident);
    ResponseOption responseOption = BindingUtility.getInstance().queryFac.createResponseOption();
    responseOption.setReturnType(ReturnType.LEAF_CLASS);
    responseOption.setReturnComposedObjects(true);
    final List l = sqlimpl.executeSQLQuery(context, sql, params, responseOption, "Association", null);

    Association assoc;
    String id;
    Vector<String> associdsv = new Vector<String>();
    Vector<Association> assocv = new Vector<Association>();
    for (Iterator it = l.iterator(); it.hasNext();) {
      assoc = (Association) it.next();
      if (!associdsv.contains(assoc.getId())) {
        assocv.addElement(assoc);
      }
      associdsv.addElement(assoc.getId());
    }

    // Renames each association so it links the copies instead of the originals. Example: id
    // "urn:uuid:a1", source "urn:uuid:f1", target "urn:uuid:d1" become "ass_a1", "fold_f1" and
    // "doc_d1".
    for (Iterator it = assocv.iterator(); it.hasNext();) {
      assoc = (Association) it.next();
      id = assoc.getId();
      assoc.setId("ass_" + id.replaceAll("urn:uuid:", ""));

      String source = assoc.getSourceObject();
      String target = assoc.getTargetObject();

      assoc.setSourceObject("fold_" + source.replaceAll("urn:uuid:", ""));
      assoc.setTargetObject("doc_" + target.replaceAll("urn:uuid:", ""));

      assoc.setLid(null);
    }
    context.closeSelectDBConnect();
    this.log.debug("getFolderDocAssocs:" + assocv);

    return assocv;
  }

  /**
   * Selects approved or status-less associations touching any document id as target or source.
   * createMU reaches this only with a non-empty list, since it throws earlier when no documents
   * were loaded.
   */
  public Vector<Association> selectAssocs(final Vector<String> docIDV) throws Exception {
    String sql = "select * from association where ";
    StringBuffer sourS = new StringBuffer("    ");
    StringBuffer targS = new StringBuffer("    ");
    final List targParams = new ArrayList();
    final List sourParams = new ArrayList();
    Iterator iterator = docIDV.iterator();
    String id;

    while (iterator.hasNext()) {
      id = (String) iterator.next();
      // Each id adds " targetObject = ? or". The buffers start with four spaces, so cutting the
      // last three characters removes the final "or" and leaves a well-formed condition list.
      targS.append(" targetObject = ? or");
      sourS.append(" sourceObject = ? or");
      targParams.add(id);
      sourParams.add(id);
    }
    // Target parameters come before source parameters, matching the order of the two groups in the
    // WHERE clause.
    final List params = new ArrayList();
    params.addAll(targParams);
    params.addAll(sourParams);
    String mysql = "SELECT * FROM Association "
        + "WHERE ";
    // cut the trailing " or" from both condition lists
    mysql = mysql.concat(
        " (( " + targS.substring(0, (targS.length() - 3)) + ") " +
            "OR ("
            + sourS.substring(0, (sourS.length() - 3)) + ")) " +
            "AND  " +
            "(status IS NULL or status = '' or status = 'urn:oasis:names:tc:ebxml-regrep:StatusType:Approved') "
    );

    SQLPersistenceManagerImpl sqlimpl = SQLPersistenceManagerImpl.getRegistryDBInstance(this.ident);
    ServerRequestContext context = new ServerRequestContext("Request.XPID", null, this.ident);
    ResponseOption responseOption = BindingUtility.getInstance().queryFac.createResponseOption();
    responseOption.setReturnType(ReturnType.LEAF_CLASS);
    responseOption.setReturnComposedObjects(true);
    final List l = sqlimpl.executeSQLQuery(context, mysql, params, responseOption, "Association", null);

    Association assoc;
    String oldsour;
    String oldtarg;
    Vector<String> associdsv = new Vector<String>();
    Vector<Association> assocv = new Vector<Association>();
    for (Iterator it = l.iterator(); it.hasNext();) {
      assoc = (Association) it.next();
      oldsour = assoc.getSourceObject();
      oldtarg = assoc.getTargetObject();
      // Keeps only associations whose two ends are both in the list, once per id, so every kept
      // link can be re-pointed at two "doc_" copies. Types ending in RPLC are logged and dropped.
      if (docIDV.contains(oldsour) && docIDV.contains(oldtarg) && !associdsv.contains(assoc.getId())) {
        String type = assoc.getAssociationType();
        if (type != null && type.endsWith("RPLC")) {
          this.log.debug("Don't create this assoc it's an RPLC:" + type + " id:" + assoc.getId());
        } else {
          assocv.addElement(assoc);
        }
      }
      // Recorded for every row, so a later duplicate of the same id is skipped even when the first
      // one was dropped.
      associdsv.addElement(assoc.getId());
    }

    String id2;
    for (Iterator it2 = assocv.iterator(); it2.hasNext();) {
      assoc = (Association) it2.next();
      id2 = assoc.getId();
      assoc.setId("ass_" + id2.replaceAll("urn:uuid:", ""));
      String source = assoc.getSourceObject();
      String target = assoc.getTargetObject();
      // Both ends get "doc_", because the filter above guarantees that both are documents being
      // copied.
      assoc.setSourceObject("doc_" + source.replaceAll("urn:uuid:", ""));
      assoc.setTargetObject("doc_" + target.replaceAll("urn:uuid:", ""));
      assoc.setLid(null);
    }
    context.closeSelectDBConnect();

    return assocv;
  }


  /**
   * Expects sub to be the submission set already rewritten by createMU, and docIDV to hold the
   * original document ids. Returns without writing anything when there are no documents.
   */
  public void appendMUFolder(final StringBuffer sb, final RegistryPackage sub, final IdentC ident, final Vector<String> docIDV, final String newPatID, final String newSourcePatientID) throws Exception {
    if (docIDV.size() == 0) {
      return;
    }
    // Both queries run on the original ids, before any folder is renamed.
    Vector<RegistryPackage> foldv = getFolder(docIDV, newPatID);
    Vector<Association> assocDocFoldv = getFolderDocAssocs(docIDV, newPatID);
    Association assoc, docfoldassoc;
    boolean createHeader = true;
    boolean createFooter = false;
    RegistryPackage fold;

    // Each folder is renamed, then linked to the new submission set, then written together with
    // that link.
    for (Iterator iterator = foldv.iterator(); iterator.hasNext();) {
      fold = (RegistryPackage) iterator.next();

      createNewFolderVersion(fold, newPatID, newSourcePatientID);
      assoc = createSubFoldAssoc(sub, fold);
      createXML(false, false, sb, "XPID", fold, null, assoc);
    }
    // The folder-to-document links are written first, already carrying the ids that
    // getFolderDocAssocs renamed.
    for (Iterator it = assocDocFoldv.iterator(); it.hasNext();) {
      docfoldassoc = (Association) it.next();
      createXML(false, false, sb, "XPID", null, null, docfoldassoc);
    }

    String id;
    // The same objects are then changed and written a second time, as links from the submission
    // set to each folder-document association. Example: "ass_a1" becomes target "ass_a1" with id
    // "assoc2_ass_a1_assoc2". This must follow the loop above, because the change overwrites the
    // first form.
    for (Iterator it = assocDocFoldv.iterator(); it.hasNext();) {
      docfoldassoc = (Association) it.next();
      id = docfoldassoc.getId();
      docfoldassoc.setSourceObject(sub.getId());
      docfoldassoc.setTargetObject(id.replaceAll("urn:uuid:", ""));
      docfoldassoc.setId("assoc2_" + id.replaceAll("urn:uuid:", "") + "_assoc2");
      createXML(false, false, sb, "XPID", null, null, docfoldassoc);
    }
  }

  /**
   * Any id with no stored document makes getDocs throw, so the request is built only when every
   * document is found. The submission set is taken from the first document alone.
   */
  public RegistryPackage createMU(final StringBuffer sb, final IdentC ident, final Vector<String> docIDV, final String newPatID, final boolean assocprop, final String newSourcePatientID) throws Exception {
    Vector<ExtrinsicObject> v = new Vector<ExtrinsicObject>();
    for (Iterator iterator = docIDV.iterator(); iterator.hasNext();) {
      String docid = (String) iterator.next();
      ExtrinsicObject doc = getDocs(docid);
      v.addElement(doc);
    }
    // now we have all the docs
    // we need to get the subset id from one of the docs.

    if (v.size() == 0) {
      throw new Exception("XADPid: no Docs found  for docids:" + docIDV);
    }
    // An absent or empty submission id stops the run before anything is written to the buffer.
    String subid = fetchSubmissionID(v.elementAt(0));
    if ((subid == null) || (subid.length() == 0)) {
      throw new Exception("XADPid: no subset for Document found:" + v.elementAt(0));
    }
    RegistryPackage sub = getSubset(subid);
    if (sub == null) {
      throw new Exception("XADPid: no subset for Document found:" + v.elementAt(0));
    }

    // create new subset
    createNewSub(sub, newPatID, "XPID-SourceID", "XPID", "SCHEME", "XPID-SUBMIT");

    // The loop update clears createHeader after the first pass.
    boolean createHeader = true;
    Association assoc;
    ExtrinsicObject doc;

    // the header and the submission set are written with the first document only
    for (Iterator iterator = v.iterator(); iterator.hasNext(); createHeader = false) {
      doc = (ExtrinsicObject) iterator.next();

      // Document and link are built only after createNewSub, so the link's source is the new
      // submission id.
      createNewDocVersion(doc, newPatID, newSourcePatientID);
      assoc = createSubDocAssoc(sub, doc, assocprop);
      createXML(createHeader, false, sb, "XPID", (createHeader ? sub : null), doc, assoc);
    }

    // When links to the new set do not propagate, associations among the selected documents are
    // copied as well, pointing at the "doc_" copies.
    if (!assocprop) {
      Vector<Association> assocv = selectAssocs(docIDV);
      for (Iterator it = assocv.iterator(); it.hasNext();) {
        assoc = (Association) it.next();
        createXML(false, false, sb, "XPID", null, null, assoc);
      }
    }

    // Returns the rewritten submission set for appendMUFolder; the buffer is left without its
    // closing tags.
    return sub;
  }

}
