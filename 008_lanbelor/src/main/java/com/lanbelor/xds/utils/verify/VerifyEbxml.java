package com.lanbelor.xds.utils.verify;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.lanbelor.xds.utils.config.ExtendedMetadata;
import com.lanbelor.xds.utils.excpetion.XDSException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Checks the SOAP body of every XDS request before the handlers see it (XDSHandler). It drives
 * JAXPValidator and is its VerficiatonListener:
 * <ul>
 * <li>schema check of the body when the XdsSrv setting xsdRequestVerification is on (default
 * off; see VerificationHandler);</li>
 * <li>always: the schemes of ExternalIdentifiers and Classifications are urn:uuid values, the
 * association types are known XDS ones, coded classifications carry a code and a codingScheme;</li>
 * <li>xdsCheckNotAllowedSlots (default off): slot names must be known for the action, that is
 * the XDS metadata slots for submissions and the stored-query parameters for queries, plus the
 * configured extended slots (ExtendedMetadata);</li>
 * <li>xdsRemoveNotAllowedSlots (default off): unknown slots are removed from a
 * RegisterDocumentSet-b request instead.</li>
 * </ul>
 * A failed check throws an XDSException with the registry (or, for repository actions, the
 * repository) metadata error code.
 */
public class VerifyEbxml implements VerficiatonListener {

  /** transaction cache key: the body element verified last, so later handlers skip it */
  private static final String VerifiedBodyKey = "XdsVerifiedEbxmlBody";

  private static final String RegisterAction = "urn:ihe:iti:2007:RegisterDocumentSet-b";

  private static final Pattern UUID_URN = Pattern.compile(
      "urn:uuid:[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

  /** actions whose requests carry XDS metadata (slots of the registry objects) */
  private static final Set<String> submitActions = new HashSet<String>(Arrays.asList(
      RegisterAction,
      "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b",
      "urn:ihe:iti:2010:UpdateDocumentSet",
      "urn:ihe:iti:2010:RegisterOnDemandDocumentEntry",
      "urn:ihe:iti:2018:RestrictedUpdateDocumentSet",
      "http://docs.oasis-open.org/wsn/bw-2/NotificationConsumer/Notify"));

  /** actions whose requests carry an AdhocQuery (slots are the query parameters) */
  private static final Set<String> queryActions = new HashSet<String>(Arrays.asList(
      "urn:ihe:iti:2007:RegistryStoredQuery",
      "urn:ihe:iti:2007:CrossGatewayQuery",
      "urn:ihe:iti:2009:MultiPatientStoredQuery",
      "urn:ihe:iti:2011:CrossGatewayFetch",
      "http://docs.oasis-open.org/wsn/bw-2/NotificationProducer/SubscribeRequest"));

  /** actions answered by the repository */
  private static final Set<String> repositoryActions = new HashSet<String>(Arrays.asList(
      "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b",
      "urn:ihe:iti:2007:RetrieveDocumentSet",
      "urn:ihe:iti:2017:RemoveDocuments"));

  /** association types of XDS (ITI TF-3 4.2.2) and rim 2.1 short forms; elga's non-versioning update */
  private static final Set<String> associationTypes = new HashSet<String>(Arrays.asList(
      "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember",
      "urn:ihe:iti:2007:AssociationType:RPLC",
      "urn:ihe:iti:2007:AssociationType:XFRM",
      "urn:ihe:iti:2007:AssociationType:APND",
      "urn:ihe:iti:2007:AssociationType:XFRM_RPLC",
      "urn:ihe:iti:2007:AssociationType:signs",
      "urn:ihe:iti:2010:AssociationType:IsSnapshotOf",
      "urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus",
      "urn:ihe:iti:2010:AssociationType:SubmitAssociation",
      "urn:elga-bes:AssociationType:NonVersioningUpdate",
      "HasMember", "RPLC", "XFRM", "APND", "XFRM_RPLC", "signs"));

  /** slots of the XDS registry objects (ITI TF-3 4.2.3), and of the product's elga extension */
  private static final Set<String> metadataSlots = new HashSet<String>(Arrays.asList(
      // DocumentEntry
      "creationTime", "hash", "languageCode", "legalAuthenticator", "repositoryUniqueId",
      "serviceStartTime", "serviceStopTime", "size", "sourcePatientId", "sourcePatientInfo", "URI",
      "documentAvailability", "urn:ihe:iti:xds:2013:referenceIdList",
      // Author classification
      "authorPerson", "authorInstitution", "authorRole", "authorSpecialty", "authorTelecommunication",
      // coded classifications
      "codingScheme",
      // SubmissionSet, Folder
      "submissionTime", "intendedRecipient", "lastUpdateTime",
      // Associations
      "SubmissionSetStatus", "PreviousVersion", "OriginalStatus", "NewStatus", "AssociationPropagation",
      "urn:elga-bes:elgaHash"));

  /** classification schemes of coded attributes, which need a code and a codingScheme */
  private static final Map<String, String> codedSchemes = new HashMap<String, String>();

  static {
    codedSchemes.put("urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a", "classCode");
    codedSchemes.put("urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", "confidentialityCode");
    codedSchemes.put("urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4", "eventCodeList");
    codedSchemes.put("urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", "formatCode");
    codedSchemes.put("urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1", "healthcareFacilityTypeCode");
    codedSchemes.put("urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead", "practiceSettingCode");
    codedSchemes.put("urn:uuid:f0306f51-975f-434e-a61c-c59651d33983", "typeCode");
    codedSchemes.put("urn:uuid:aa543740-bdda-424e-8c96-df4873be8500", "contentTypeCode");
    codedSchemes.put("urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5", "codeList");
  }

  private IdentC ident = null;
  private STL stl = null;
  private String soapAction = "";
  private String errorCode = "XDSRegistryMetadataError";
  private boolean removeNotAllowedSlots = false;

  /**
   * Verifies soapBodyRoot for soapAction and, if so configured, removes its unknown slots (the
   * element is changed in place). A null body is not checked; a body already verified in this
   * transaction is not checked again.
   */
  public void verifyXMLAndRemoveSlots(Element soapBodyRoot, String soapAction, IdentC ident)
      throws Exception {
    this.ident = ident;
    this.stl = ident.getStl();
    this.soapAction = (soapAction == null) ? "" : soapAction;
    this.errorCode = repositoryActions.contains(this.soapAction) ? "XDSRepositoryMetadataError"
        : "XDSRegistryMetadataError";

    if (soapBodyRoot == null) {
      stl.debug("VerifyEbxml: no SOAP body element, nothing to verify.");
      return;
    }
    if (_isVerified(soapBodyRoot)) {
      stl.debug("VerifyEbxml: body already verified in this transaction.");
      return;
    }
    if (soapBodyRoot.getNamespaceURI() == null) {
      throw new XDSException("SOAP body element <" + soapBodyRoot.getNodeName()
          + "> has no namespace.", errorCode);
    }

    boolean xsdVerify = ident.getAttrValBool(ConfigKeys.xsdRequestVerification, false);
    boolean checkNotAllowedSlots = ident.getAttrValBool(ConfigKeys.xdsCheckNotAllowedSlots, false);
    removeNotAllowedSlots = ident.getAttrValBool(ConfigKeys.xdsRemoveNotAllowedSlots, false);

    String messtype = JAXPValidator.identifyRequestEbxmlVersion(soapBodyRoot, stl);
    stl.debug("VerifyEbxml: action [" + this.soapAction + "] type [" + messtype + "] xsd ["
        + xsdVerify + "] checkNotAllowedSlots [" + checkNotAllowedSlots
        + "] removeNotAllowedSlots [" + removeNotAllowedSlots + "]");

    JAXPValidator validator = new JAXPValidator(messtype, this, this.soapAction, ident);
    validator.validateXML(soapBodyRoot, xsdVerify);
    validator.validateValues(soapBodyRoot, checkNotAllowedSlots);
    validator.removeUnknownSlots(soapBodyRoot, removeNotAllowedSlots);

    _setVerified(soapBodyRoot);
  }

  // ---------------------------------------------------------------- VerficiatonListener

  @Override
  public void checkUUID(String uuid, String elementName) throws Exception {
    if (uuid == null || uuid.length() == 0) {
      throw new XDSException(elementName + " without scheme (urn:uuid:...).", errorCode);
    }
    if (!UUID_URN.matcher(uuid).matches()) {
      throw new XDSException(elementName + " scheme [" + uuid + "] is not a urn:uuid value.",
          errorCode);
    }
  }

  @Override
  public void checkAssociationTypes(String associationType) throws Exception {
    if (associationType == null || associationType.length() == 0) {
      throw new XDSException("Association without associationType.", errorCode);
    }
    if (!associationTypes.contains(associationType)) {
      throw new XDSException("Unknown associationType [" + associationType + "].", errorCode);
    }
  }

  @Override
  public void checkClassificationScheme(String scheme, String nodeRepresentation,
      String displayName, String codingScheme) throws Exception {
    String attr = (scheme == null) ? null : codedSchemes.get(scheme);
    if (attr == null) {
      return; // not a coded attribute (author, submission set or folder node, ...)
    }
    if (nodeRepresentation == null || nodeRepresentation.trim().length() == 0) {
      throw new XDSException(attr + " Classification (" + scheme + ") without code (nodeRepresentation).",
          errorCode);
    }
    if (codingScheme == null || codingScheme.trim().length() == 0) {
      throw new XDSException(attr + " [" + nodeRepresentation + "] without codingScheme slot.",
          errorCode);
    }
    if (displayName == null || displayName.length() == 0) {
      stl.warn("VerifyEbxml: " + attr + " [" + nodeRepresentation + "^^" + codingScheme
          + "] without display name.");
    }
  }

  @Override
  public void checkSlotName(Element slot, String name, Vector<String> values, String SOAPAction,
      boolean checkNotAllowedSlots, IdentC ident) throws Exception {
    if (name == null || name.trim().length() == 0) {
      throw new XDSException("Slot without name.", errorCode);
    }
    if (!checkNotAllowedSlots) {
      return;
    }
    if (_isKnownSlotName(name, SOAPAction, _queryID(slot))) {
      return;
    }
    if (removeNotAllowedSlots && RegisterAction.equals(SOAPAction)) {
      stl.debug("VerifyEbxml: slot [" + name + "] not allowed, it is removed.");
      return;
    }
    throw new XDSException("Slot [" + name + "] is not allowed for action [" + SOAPAction + "].",
        errorCode);
  }

  @Override
  public boolean isKnownSlotName(String name, String SOAPAction) throws Exception {
    return _isKnownSlotName(name, SOAPAction, null);
  }

  // ---------------------------------------------------------------- private

  /**
   * Submissions: the XDS metadata slots and the extended slots. Queries: the stored-query
   * parameters and the extended query parameters of queryID (any query when null). Other actions
   * have no list, so every name is known there.
   */
  private boolean _isKnownSlotName(String name, String action, String queryID) throws Exception {
    if (name == null) {
      return false;
    }
    if (submitActions.contains(action)) {
      return metadataSlots.contains(name) || ExtendedMetadata.isExtendedSlotName(name, ident);
    }
    if (queryActions.contains(action)) {
      String pname = name.startsWith("$") ? name : "$" + name;
      return StoredQueryKeys.v3QueryKeys.contains(pname)
          || ExtendedMetadata.isExtendedSQSlotName(queryID, name, ident);
    }
    return true;
  }

  /**
   * The id of the AdhocQuery around a slot, or null.
   */
  private String _queryID(Element slot) {
    for (Node n = (slot == null) ? null : slot.getParentNode(); n != null; n = n.getParentNode()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && "AdhocQuery".equals(n.getLocalName())) {
        String id = ((Element) n).getAttribute("id");
        return (id.length() == 0) ? null : id;
      }
    }
    return null;
  }

  private boolean _isVerified(Element body) {
    if (ident.getTransaction() == null || ident.getTransaction().data() == null) {
      return false;
    }
    return ident.getTransaction().data().getCachedObject(VerifiedBodyKey) == body;
  }

  private void _setVerified(Element body) {
    if (ident.getTransaction() != null && ident.getTransaction().data() != null) {
      ident.getTransaction().data().storeCachedObject(VerifiedBodyKey, body);
    }
  }
}
