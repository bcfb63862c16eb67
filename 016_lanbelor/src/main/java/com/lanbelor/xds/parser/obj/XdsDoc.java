/*
 * Wraps one document entry of XDS registry metadata, held as a DOM element, and gives typed access
 * to its metadata and to the document content carried in a SOAP message. At class load, the tag
 * constants are put into two static maps: one keyed by tag id and one keyed by short alias.
 * getTagNN and the map getters resolve tags through these maps, and registerTags adds more tags at
 * runtime, for every instance at once. Content is found by matching the entry id against a
 * Document element in the SOAP body, then either decoding inline Base64 or following an XOP
 * Include href to the MIME attachment whose Content-ID is that href in angle brackets. The
 * remaining methods read or rewrite metadata in the underlying DOM: cloning with fresh ids,
 * replacing a classification code, and parsing reference id lists and source patient info.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.base64.Base64Util;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorDocChilds;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorDocParent;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorFolderParent;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassification;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.tags.XdsTagStringList;
import com.lanbelor.xds.util.OIDFactory;
import com.lanbelor.xml.reader.XmlReader;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsDoc extends XdsObjBase
{
  /**
   * Keyed by each tag's getId(). It is static, so every XdsDoc shares it, and a later put with an
   * id already present replaces the earlier tag.
   */
  private static HashMap<String,XdsTagBase> readerMap = new HashMap();
  /**
   * Alias map used by getTagNN when an id is not found in readerMap. Only the tags added in the
   * static block and by registerTags (under tag.getName()) are reachable through it.
   */
  private static HashMap<String,XdsTagBase> readerNameMap = new HashMap();

  /**
   * Each tag pairs an id (the first argument and the readerMap key) with a display name and a
   * reader from XdsTagReaderFac. The reader chosen decides where in the element the value is
   * looked up, here for attribute-based tags.
   */
  public static final XdsTagString T_MimeType = new XdsTagString("mimeType", "MimeType", XdsTagReaderFac.getTagReaderAttribute());
  public static final XdsTagString T_Status = new XdsTagString("status", "Status", XdsTagReaderFac.getTagReaderAttribute());

  /**
   * Slot-reader tags: the id is the slot name and the read yields an XdsValueString.
   */
  public static final XdsTagString T_Hash = new XdsTagString("hash", "Hash", XdsTagReaderFac.getTagReaderSlot());
  public static final XdsTagString T_Size = new XdsTagString("size", "Size", XdsTagReaderFac.getTagReaderSlot());
  public static final XdsTagString T_LanguageCode = new XdsTagString("languageCode", "LanguageCode", XdsTagReaderFac.getTagReaderSlot());

  /**
   * Date tags yield an XdsValueDate whose value() is a java.util.Date, as getCreationTime relies
   * on.
   */
  public static final XdsTagDate T_CreationTime = new XdsTagDate("creationTime", "CreationTime", XdsTagReaderFac.getTagReaderSlotDate());
  public static final XdsTagDate T_ServiceStartTime = new XdsTagDate("serviceStartTime", "ServiceStartTime", XdsTagReaderFac.getTagReaderSlotDate());
  public static final XdsTagDate T_ServiceStopTime = new XdsTagDate("serviceStopTime", "ServiceStopTime", XdsTagReaderFac.getTagReaderSlotDate());

  public static final XdsTagString T_SourcePatientId = new XdsTagString("sourcePatientId", "SourcePatientId", XdsTagReaderFac.getTagReaderSlot());
  /**
   * Tags whose ids start with urn:uuid: use the external-identifier reader, so the id is an
   * identification scheme rather than a slot name. readerNameMap gives this tag and T_PatId the
   * shorter aliases uniqueId and patId.
   */
  public static final XdsTagString T_UniqueID = new XdsTagString("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab", "DocumentUniqueID", XdsTagReaderFac.getTagReaderExtIndentifier());
  public static final XdsTagString T_RepositoryUniqueId = new XdsTagString("repositoryUniqueId", "RepositoryUniqueId", XdsTagReaderFac.getTagReaderSlot());
  public static final XdsTagString T_PatId = new XdsTagString("urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", "DocumentPatientID", XdsTagReaderFac.getTagReaderExtIndentifier());

  /**
   * Multi-value slot tags yield an XdsValueStringList, so one slot can carry several values.
   */
  public static final XdsTagStringList T_AuthorPerson = new XdsTagStringList("authorPerson", "AuthorPerson", XdsTagReaderFac.getTagReaderSlotMulti());
  public static final XdsTagStringList T_AuthorInstitution = new XdsTagStringList("authorInstitution", "AuthorInstitution", XdsTagReaderFac.getTagReaderSlotMulti());
  public static final XdsTagStringList T_AuthorDepartment = new XdsTagStringList("authorDepartment", "AuthorDepartment", XdsTagReaderFac.getTagReaderSlotMulti());
  public static final XdsTagStringList T_AuthorRole = new XdsTagStringList("authorRole", "AuthorRole", XdsTagReaderFac.getTagReaderSlotMulti());
  public static final XdsTagStringList T_AuthorSpeciality = new XdsTagStringList("authorSpeciality", "AuthorSpeciality", XdsTagReaderFac.getTagReaderSlotMulti());
  public static final XdsTagStringList T_AuthorTelecommunication = new XdsTagStringList("authorTelecommunication", "AuthorTelecommunication", XdsTagReaderFac.getTagReaderSlotMulti());

  public static final XdsTagStringList T_LegalAuthenticator = new XdsTagStringList("legalAuthenticator", "LegalAuthenticator", XdsTagReaderFac.getTagReaderSlotMulti());
  public static final XdsTagStringList T_SourcePatientInfo = new XdsTagStringList("sourcePatientInfo", "SourcePatientInfo", XdsTagReaderFac.getTagReaderSlotMulti());

  /**
   * Classification tags are keyed by their scheme id. T_ConfidentialityCode and T_EventCode use
   * the list variant, which returns every matching classification instead of one.
   */
  public static final XdsTagClassification T_TypeCode = new XdsTagClassification("urn:uuid:f0306f51-975f-434e-a61c-c59651d33983", "TypeCode", XdsTagReaderFac.getTagReaderClassification());
  public static final XdsTagClassification T_PracticeSettingCode = new XdsTagClassification("urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead", "PracticeSettingCode", XdsTagReaderFac.getTagReaderClassification());
  public static final XdsTagClassification T_HealthcareFacilityTypeCode = new XdsTagClassification("urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1","HealthcareFacilityTypeCode", XdsTagReaderFac.getTagReaderClassification());
  public static final XdsTagClassification T_FormatCode = new XdsTagClassification("urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", "FormatCode", XdsTagReaderFac.getTagReaderClassification());
  public static final XdsTagClassificationList T_ConfidentialityCode = new XdsTagClassificationList("urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", "ConfidentialityCode", XdsTagReaderFac.getTagReaderClassificationList());
  public static final XdsTagClassification T_ClassCode = new XdsTagClassification("urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a", "ClassCode", XdsTagReaderFac.getTagReaderClassification());
  public static final XdsTagClassificationList T_EventCode = new XdsTagClassificationList("urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4", "EventCode", XdsTagReaderFac.getTagReaderClassificationList());

  public static final XdsTagString T_ObjectType = new XdsTagString("objectType", "ObjectType", XdsTagReaderFac.getTagReaderAttribute());

  public static final XdsTagString T_AccessionNumber = new XdsTagString("accessionNumber", "AccessionNumber", XdsTagReaderFac.getTagReaderSlot());
  public static final XdsTagString T_NumberStudyRelatedImages = new XdsTagString("numberStudyRelatedImages", "NumberStudyRelatedImages", XdsTagReaderFac.getTagReaderSlot());
  public static final XdsTagString T_NumberStudyRelatedInstances = new XdsTagString("numberStudyRelatedInstances", "NumberStudyRelatedInstances", XdsTagReaderFac.getTagReaderSlot());
  public static final XdsTagString T_SeriesDescription = new XdsTagString("seriesDescription", "SeriesDescription", XdsTagReaderFac.getTagReaderSlot());
  public static final XdsTagString T_StudyDescription = new XdsTagString("studyDescription", "StudyDescription", XdsTagReaderFac.getTagReaderSlot());
  public static final XdsTagString T_StudyId = new XdsTagString("studyId", "StudyId", XdsTagReaderFac.getTagReaderSlot());
  public static final XdsTagString T_StudyInstanceUID = new XdsTagString("studyInstanceUID", "StudyInstanceUID", XdsTagReaderFac.getTagReaderSlot());
  public static final XdsTagString T_ReferringPhysician = new XdsTagString("referringPhysician", "ReferringPhysician", XdsTagReaderFac.getTagReaderSlot());

  /**
   * Each entry of this list is a caret-separated string that getRefIdListValue splits and filters
   * by its fifth token.
   */
  public static final XdsTagStringList T_RefIdList = new XdsTagStringList("urn:ihe:iti:xds:2013:referenceIdList", "RefIdList", XdsTagReaderFac.getTagReaderSlotMulti());

  public static final XdsTagString T_ElgaFlag = new XdsTagString("urn:elga-bes:elgaFlag", "ElgaFlag", XdsTagReaderFac.getTagReaderSlot());
  public static final XdsTagString T_ElgaHash = new XdsTagString("urn:elga-bes:elgaHash", "ElgaHash", XdsTagReaderFac.getTagReaderSlot());

  public static final XdsTagClassificationList T_Authors = new XdsTagClassificationList("urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d", "DocumentEntryAuthorDescription", XdsTagReaderFac.getTagReaderClassificationList());

  /**
   * These three tags are reachable by the aliases tsToken, tsTokenInfo and tstime as well as by
   * their ids.
   */
  public static final XdsTagStringList T_TsToken = new XdsTagStringList("urn:ts:etsSignature", "EtsSignature", XdsTagReaderFac.getTagReaderSlotMulti());
  public static final XdsTagStringList T_TsTokenInfo = new XdsTagStringList("urn:ts:etsInfo", "EtsSigInfo", XdsTagReaderFac.getTagReaderSlotMulti());
  public static final XdsTagDate T_TsCreationTime = new XdsTagDate("urn:ts:etsTime", "EtsSigCreationTime", XdsTagReaderFac.getTagReaderSlotDate());

  /**
   * Filled by the first call to attachmentForUUID(soap, log) and returned unchanged by later
   * calls, even when those calls pass a different SOAPMessage.
   */
  private byte[] attachment = null;

  /**
   * This block must stay below the tag field declarations: Java runs static initializers in
   * textual order, so moving it up would call getId() on fields that are still null. T_ID, T_Home,
   * T_Name and T_Description come from XdsObjBase.
   */
  static
  {
    readerMap.put(T_ID.getId(), T_ID);
    readerMap.put(T_Home.getId(), T_Home);
    readerMap.put(T_Name.getId(), T_Name);
    readerMap.put(T_Description.getId(), T_Description);

    readerMap.put(T_MimeType.getId(), T_MimeType);
    readerMap.put(T_Status.getId(), T_Status);
    readerMap.put(T_Hash.getId(), T_Hash);
    readerMap.put(T_Size.getId(), T_Size);
    readerMap.put(T_LanguageCode.getId(), T_LanguageCode);
    readerMap.put(T_CreationTime.getId(), T_CreationTime);
    readerMap.put(T_ServiceStartTime.getId(), T_ServiceStartTime);
    readerMap.put(T_ServiceStopTime.getId(), T_ServiceStopTime);
    readerMap.put(T_SourcePatientId.getId(), T_SourcePatientId);
    readerMap.put(T_RepositoryUniqueId.getId(), T_RepositoryUniqueId);
    readerMap.put(T_UniqueID.getId(), T_UniqueID);
    readerMap.put(T_PatId.getId(), T_PatId);

    readerMap.put(T_AuthorPerson.getId(), T_AuthorPerson);
    readerMap.put(T_AuthorInstitution.getId(), T_AuthorInstitution);
    readerMap.put(T_AuthorDepartment.getId(), T_AuthorDepartment);
    readerMap.put(T_AuthorRole.getId(), T_AuthorRole);
    readerMap.put(T_AuthorSpeciality.getId(), T_AuthorSpeciality);
    readerMap.put(T_AuthorTelecommunication.getId(), T_AuthorTelecommunication);

    readerMap.put(T_LegalAuthenticator.getId(), T_LegalAuthenticator);
    readerMap.put(T_SourcePatientInfo.getId(), T_SourcePatientInfo);

    readerMap.put(T_TypeCode.getId(), T_TypeCode);
    readerMap.put(T_PracticeSettingCode.getId(), T_PracticeSettingCode);
    readerMap.put(T_HealthcareFacilityTypeCode.getId(), T_HealthcareFacilityTypeCode);
    readerMap.put(T_FormatCode.getId(), T_FormatCode);
    readerMap.put(T_ConfidentialityCode.getId(), T_ConfidentialityCode);
    readerMap.put(T_ClassCode.getId(), T_ClassCode);
    readerMap.put(T_EventCode.getId(), T_EventCode);

    readerMap.put(T_ObjectType.getId(), T_ObjectType);

    readerMap.put(T_AccessionNumber.getId(), T_AccessionNumber);
    readerMap.put(T_NumberStudyRelatedImages.getId(), T_NumberStudyRelatedImages);
    readerMap.put(T_NumberStudyRelatedInstances.getId(), T_NumberStudyRelatedInstances);
    readerMap.put(T_SeriesDescription.getId(), T_SeriesDescription);
    readerMap.put(T_StudyDescription.getId(), T_StudyDescription);
    readerMap.put(T_StudyId.getId(), T_StudyId);
    readerMap.put(T_StudyInstanceUID.getId(), T_StudyInstanceUID);
    readerMap.put(T_ReferringPhysician.getId(), T_ReferringPhysician);

    readerMap.put(T_RefIdList.getId(), T_RefIdList);

    readerMap.put(T_ElgaFlag.getId(), T_ElgaFlag);
    readerMap.put(T_ElgaHash.getId(), T_ElgaHash);

    readerMap.put(T_Authors.getId(), T_Authors);

    readerMap.put(T_TsCreationTime.getId(), T_TsCreationTime);
    readerMap.put(T_TsToken.getId(), T_TsToken);
    readerMap.put(T_TsTokenInfo.getId(), T_TsTokenInfo);

    // Aliases are registered only for this subset; every other tag is resolvable only by its id.
    readerNameMap.put("refIdList", T_RefIdList);
    readerNameMap.put("uniqueId", T_UniqueID);
    readerNameMap.put("patId", T_PatId);
    readerNameMap.put("typeCode", T_TypeCode);
    readerNameMap.put("practiceSettingCode", T_PracticeSettingCode);
    readerNameMap.put("healthcareFacilityTypeCode", T_HealthcareFacilityTypeCode);
    readerNameMap.put("formatCode", T_FormatCode);
    readerNameMap.put("confidentialityCode", T_ConfidentialityCode);
    readerNameMap.put("classCode", T_ClassCode);
    readerNameMap.put("eventCode", T_EventCode);

    readerNameMap.put("elgaFlag", T_ElgaFlag);
    readerNameMap.put("elgaHash", T_ElgaHash);

    readerNameMap.put("tstime", T_TsCreationTime);
    readerNameMap.put("tsToken", T_TsToken);
    readerNameMap.put("tsTokenInfo", T_TsTokenInfo);
  }

  /**
   * Used when parsing an existing element that belongs to a container; the element becomes this
   * object's XML reference.
   */
  XdsDoc(XdsObjFacCfg cfg, XdsContainerBase<XdsDoc> container, Element elem)
  {
    super(cfg, container, elem, TYPE_DOC);
  }

  /**
   * Creates an entry that starts with only an id and no element; importCloneDoc uses it and then
   * attaches the cloned element with setXmlRef.
   */
  public XdsDoc(XdsObjFacCfg cfg, String id)
  {
    super(cfg, id, TYPE_DOC);
  }

  /**
   * The cast goes through the raw XdsParent because Java does not allow a direct cast between two
   * differently parameterized types.
   */
  public XdsParent<XdsSubSet> getSubSetRef()
  {
    return (XdsParent<XdsSubSet>)(XdsParent)getSingleParentRef(0);
  }

  public XdsIteratorDocChilds iteratorDocChilds()
  {
    return new XdsIteratorDocChilds(getChilds());
  }

  public XdsIteratorFolderParent iteratorFolderParents()
  {
    return new XdsIteratorFolderParent(getParents());
  }

  public XdsIteratorDocParent iteratorDocParents()
  {
    return new XdsIteratorDocParent(getParents());
  }

  /**
   * Delegates to the two-argument toString inherited from the base class, with null and 0 as its
   * arguments.
   */
  public String toString()
  {
    return toString(null, 0);
  }

  /**
   * Static access to the same map that getReaderMap returns, for use without an instance. The live
   * map is returned, so any change a caller makes affects all XdsDoc objects.
   */
  public static HashMap<String,XdsTagBase> getReaderMapS()
  {
    return readerMap;
  }

  public HashMap<String,XdsTagBase> getReaderMap()
  {
    return readerMap;
  }

  public HashMap<String,XdsTagBase> getReaderNameMap()
  {
    return readerNameMap;
  }

  /**
   * Builds a tag from the code object with getXdsTagForCode and stores it under both its id and
   * its name. Because both maps are static, the new tag applies to every XdsDoc, and it replaces
   * any tag already registered under the same id or name.
   */
  public static void registerTags(CodeObject co, STL stl)
    throws Exception
  {
    XdsTagBase tag = getXdsTagForCode(co);
    stl.debug("add additional XdsDoc tag :" + tag + " of type " + tag.getClass().getName() + " using reader :" + tag.getReader().getClass().getName());

    readerMap.put(tag.getId(), tag);
    readerNameMap.put(tag.getName(), tag);
  }

  /**
   * Cached variant: the SOAP message is searched only once per XdsDoc, using this entry's id, and
   * the result is kept in the attachment field.
   */
  public byte[] attachmentForUUID(SOAPMessage soap, STL log)
    throws SException
  {
    if (this.attachment == null) {
      this.attachment = (byte[])attachmentForDocUUID(soap, getId().value(), log, false);
    }
    return this.attachment;
  }

  /**
   * Uncached variant: when returnAttachmentPart is true it returns the AttachmentPart itself,
   * otherwise a new byte array.
   */
  public Object attachmentForUUID(SOAPMessage soap, STL log, boolean returnAttachmentPart)
    throws SException
  {
    return attachmentForDocUUID(soap, getId().value(), log, returnAttachmentPart);
  }

  /**
   * Returns null when the body contains no Document element at all. It throws
   * IHE_XDSMissingDocument when Document elements exist but none has a matching id, or when the
   * matching one yields no attachment. For example, an href of cid:doc1%40host becomes doc1@host
   * after the prefix is stripped and the value is URL-decoded, and it then matches only an
   * attachment whose Content-ID is <doc1@host>.
   */
  public static Object attachmentForDocUUID(SOAPMessage soap, String UUID, STL log, boolean returnAttachmentPart)
    throws SException
  {
    log.trace("XdsDoc attachmentForDocUUID :" + UUID);

    // A null message is rejected before getSOAPBody, so the caller gets an SException rather than
    // a NullPointerException.
    if (soap == null) {
      throw new SException(SExceptionInfoSoap.SOAPMessageIsNull, log.getActIdent().toString());
    }
    Element body;
    try
    {
      body = soap.getSOAPBody();
    }
    catch (SOAPException e) {
      throw new SException(SExceptionInfoSoap.UnableToGetSoapBodyFromRqMessage, log.getActIdent().toString()); }
    NodeList nl;
    // Only elements with local name Document in the xds-b namespace are considered; elements with
    // other prefixes or namespaces are ignored.
    if ((nl = body.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "Document")) == null || nl.getLength() == 0) {
      log.debug("XdsDoc attachmentForDocUUID NodeList == NULL for NS 'urn:ihe:iti:xds-b:2007' and localName 'Document' return null");
      return null;
    }
    int len = nl.getLength();
    log.debug("XdsDoc attachmentForDocUUID 'Document' NodeList len :" + len);

    // Elements are compared in document order. After a match whose href finds no attachment, the
    // loop logs an error and goes on checking the remaining Document elements.
    for (int i = 0; i < len; i++) {
      Element elemDoc = (Element)nl.item(i);

      String uuidDoc = elemDoc.getAttribute("id");

      if (!UUID.equals(uuidDoc)) {
        log.trace("XdsDoc attachmentForDocUUID UUID from Document Elem '" + uuidDoc + "' NOT equals UUID '" + UUID + "', continue searching ...");
      } else {
        log.trace("XdsDoc attachmentForDocUUID UUID from Document Elem '" + uuidDoc + "' matches UUID '" + UUID + "', read Attach with includeHref");
        NodeList nlInculde;
        // Without an XOP Include child, the content is taken to be Base64 text in the element's
        // first child node, and a decoding failure becomes UnableToDecodeB64Doc.
        if (((nlInculde = elemDoc.getElementsByTagNameNS("http://www.w3.org/2004/08/xop/include", "Include")) == null) || (nlInculde.getLength() == 0))
        {
          log.trace("XdsDoc attachmentForDocUUID 'nlInculde == NULL OR nlInculde.getLength() == 0' for NS 'http://www.w3.org/2004/08/xop/include' and localName 'Include' -> decode Base64 from Document");
          String doc = elemDoc.getFirstChild().getNodeValue();
          try {
            return Base64Util.decodeB64ToByteA(doc);
          } catch (Exception e) {
            throw new SException(SExceptionInfoXDS.UnableToDecodeB64Doc, "for UUID :" + UUID, log.getActIdent().toString());
          }

        }

        int lenNInclude;
        // Exactly one Include is accepted per Document; two or more cause an exception rather than
        // a choice between them.
        if ((lenNInclude = nlInculde.getLength()) > 1) {
          throw new SException(SExceptionInfoXDS.MultipleIncludeElementsFoundForOneDoc, "NS 'http://www.w3.org/2004/08/xop/include' and localName 'Include' - for UUID :" + UUID, log.getActIdent().toString());
        }

        Element elemInclude = (Element)nlInculde.item(0);
        String hrefID = elemInclude.getAttribute("href");
        // DOM getAttribute returns an empty string for a missing attribute, so the length check is
        // what catches an absent href.
        if ((hrefID == null) || (hrefID.length() == 0)) {
          throw new SException(SExceptionInfoXDS.IncludeHrefIsNull, log.getActIdent().toString());
        }

        if (hrefID.startsWith("cid:")) {
          hrefID = hrefID.substring("cid:".length());
        }

        // The href may be percent-encoded while Content-IDs are compared in decoded form; the
        // single-argument decode uses the platform default charset.
        hrefID = URLDecoder.decode(hrefID);

        log.debug("XdsDoc attachmentForDocUUID found hrefIDPlain :" + elemInclude.getAttribute("href") + ", hrefIDUsed :" + hrefID);

        Iterator itAttach = soap.getAttachments();
        int countAttachments = 0;
        while (itAttach.hasNext())
        {
          AttachmentPart usedAttachPart = (AttachmentPart)itAttach.next();

          // The size is read only when debug logging is on. If getSize throws, the error is logged
          // as a notice and -1 is reported. Integer division by 1024 means parts under 1024 bytes
          // show as 0 kb.
          if (log.shouldLog().debug()) {
           int size = -1;
            try {
              size = usedAttachPart.getSize();
            } catch (Exception e) {
              log.notice(e);
            }
            log.debug(new StringBuilder().append("XdsUtil found attachment, contType :").append(usedAttachPart.getContentType()).append(", contID :").append(usedAttachPart.getContentId()).append(", size :").append(size / 1024).append(".kb").append(", search for hrefID :").append(hrefID).toString());
          }
          // Every attachment scanned before a match must have a Content-ID. A single part without
          // one aborts the whole lookup, even if it is not the one being searched for.
          if ((usedAttachPart.getContentId() == null) || (usedAttachPart.getContentId().length() == 0)) {
            throw new SException(SExceptionInfoXDS.AttachmentPartContentIDisNull, "href is '" + hrefID + "', AttachmentPart.ContentID is null", log.getActIdent().toString());
          }

          // A Content-ID equal to the bare href means the angle brackets are missing. This is
          // reported as its own error rather than being accepted as a match.
          boolean missingStartEndHref = hrefID.equals(usedAttachPart.getContentId());
          if (missingStartEndHref) {
            throw new SException(SExceptionInfoXDS.IllegalAttachementContentIDMissingStartEnd, "href is '" + hrefID + "' but should be '<" + hrefID + ">'", log.getActIdent().toString());
          }

          // Only an exact match with the bracketed href is accepted; otherwise the loop moves on
          // to the next attachment.
          if (!usedAttachPart.getContentId().equals("<" + hrefID + ">"))
            continue;
          log.debug(new StringBuilder().append("XdsDoc attachmentForDocUUID found matching hrefID :").append(usedAttachPart.getContentId()).append(", return AttachmentPart....").toString());

          if (returnAttachmentPart) {
            return usedAttachPart;
          }
          return attachmentToByteArray(usedAttachPart, log);
        }

        log.error("XdsDoc NO attachment found for href :" + hrefID + ", countAttachments :" + countAttachments);
      }
    }
    // Reached after all Document elements have been checked without returning content.
    throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, "for UUID :" + UUID, log.getActIdent().toString());
  }

  /**
   * Reads the whole attachment stream into memory. Any failure while getting or copying the stream
   * is wrapped in UnableToCopyDocumentAttachmentBuffer, with the original exception attached.
   */
  public static byte[] attachmentToByteArray(AttachmentPart part, STL stl)
    throws SException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      FileSystemUtil.copyInOut(part.getDataHandler().getInputStream(), out);
    }
    catch (Exception e) {
      throw new SException(SExceptionInfoXDS.UnableToCopyDocumentAttachmentBuffer, e.getMessage(), stl.getActIdent().toString(), e);
    }
    return out.toByteArray();
  }

  /**
   * Uses 6 as the minimum number of caret-separated tokens an entry needs before it is considered.
   */
  public String getRefIdListValue(String identifierType, boolean errorIfNull, STL stl)
    throws SException
  {
    return getRefIdListValue(identifierType, errorIfNull, stl, 6);
  }

  /**
   * Returns the parsed list of the reference id slot, or null when the slot is absent and
   * errorIfNull is false.
   */
  public List<String> getRefIdList(boolean errorIfNull)
    throws SException
  {
    XdsValueStringList list;
    if ((list = T_RefIdList.read(this, errorIfNull)) != null) {
      return (List)list.value();
    }
    return null;
  }

  /**
   * Reads the entry id through the base-class T_ID tag rather than through getId().
   */
  public String getUUID(boolean errorIfNull)
    throws SException
  {
    XdsValueString uuid;
    if ((uuid = T_ID.read(this, errorIfNull)) != null) {
      return uuid.value();
    }
    return null;
  }

  public String getUniqueId(boolean errorIfNull)
    throws SException
  {
    XdsValueString uniqueId;
    if ((uniqueId = T_UniqueID.read(this, errorIfNull)) != null) {
      return uniqueId.value();
    }
    return null;
  }

  public String getObjectType(boolean errorIfNull)
    throws SException
  {
    XdsValueString objType;
    if ((objType = T_ObjectType.read(this, errorIfNull)) != null) {
      return objType.value();
    }
    return null;
  }

  /**
   * The returned Calendar uses the default time zone and locale, with its time set from the stored
   * Date.
   */
  public Calendar getCreationTime(boolean errorIfNull)
    throws SException
  {
    XdsValueDate creaTime;
    if ((creaTime = T_CreationTime.read(this, errorIfNull)) != null) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(T_CreationTime.read(this, errorIfNull).value());
      return cal;
    }
    return null;
  }

  /**
   * Splits each entry on '^' and returns the one entry whose fifth token (index 4) equals
   * identifierType. mandatoryTokenLength must be at least 5 for that index to exist. For example,
   * with the default of 6, id1^^^auth^T^x splits into six tokens and matches type T. String.split
   * drops trailing empty tokens, so id1^^^auth^T^ yields only five tokens and is skipped with a
   * warning. A second match throws rather than picking one.
   */
  public String getRefIdListValue(String identifierType, boolean errorIfNull, STL stl, int mandatoryTokenLength)
    throws SException
  {
    List list = getRefIdList(errorIfNull);

    String refIDUsed = null;
    if ((list != null) && (list.size() != 0)) {
      for (Iterator it = list.iterator(); it.hasNext(); ) { Object refId = it.next();
        String[] values = ((String)refId).split("\\^");

        if (values.length >= mandatoryTokenLength)
        {
          if (values[4].equals(identifierType)) {
            if (refIDUsed == null) {
              refIDUsed = (String)refId;
            } else {
	      // Two entries with the same identifier type are ambiguous and cause an error. When stl
	      // is null, the error identifies the document by its id instead.
	      throw new SException(SExceptionInfoXDS.SpecificRefIdListValueNotFound, "multiple values found with identifierType :" + identifierType, (stl != null) ? stl.getActIdent().toString() : new StringBuilder().append("XdsDoc :").append(getId()).toString());
            }
          }
        }
        else if (stl != null)
          stl.warn(new StringBuilder().append("the used referenceID list value is smaller than '").append(mandatoryTokenLength).append("'").toString());
      }
    }
    // With no match, null is returned unless errorIfNull is set; in that case
    // SpecificRefIdListValueNotFound names the requested type.
    if ((refIDUsed == null) && (errorIfNull)) {
      throw new SException(SExceptionInfoXDS.SpecificRefIdListValueNotFound, identifierType, (stl != null) ? stl.getActIdent().toString() : new StringBuilder().append("XdsDoc :").append(getId()).toString());
    }

    return refIDUsed;
  }

  /**
   * Looks in readerMap first and then in readerNameMap, so a key present in both resolves to the
   * id mapping. Unlike a map lookup, an unknown key throws IllegalArgumentException instead of
   * returning null.
   */
  public static XdsTagBase getTagNN(String id)
  {
    XdsTagBase b;
    if (((b = readerMap.get(id)) == null) &&
      ((b = readerNameMap.get(id)) == null)) {
      throw new IllegalArgumentException(new StringBuilder().append("tag with id: ").append(id).append(", not registered").toString());
    }

    return b;
  }

  /**
   * Compares the status attribute with the full ebXML registry status URN, so a short form such as
   * Approved does not count.
   */
  public boolean isApproved() throws SException
  {
    String status = T_Status.read(this, false).value();
    return (status != null) && (status.equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"));
  }

  public boolean isDeprecated() throws SException
  {
    String status = T_Status.read(this, false).value();
    return (status != null) && (status.equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"));
  }

  /**
   * Deep-copies this entry's element into the same owner document and gives the copy a new random
   * urn:uuid id. Every Classification and ExternalIdentifier inside the copy is repointed to that
   * id and gets a fresh OID as its own id. The copy's unique id value is then replaced by a random
   * UUID. The returned XdsDoc is built with a new default XdsObjFacCfg rather than this object's
   * configuration.
   */
  public XdsDoc importCloneDoc()
    throws SException
  {
    Element newXds;
    try
    {
      // importNode on the element's own owner document produces a detached copy, so the original
      // tree is left unchanged.
      newXds = (Element)getXmlRef().getOwnerDocument().importNode(getXmlRef(), true);
    } catch (Exception e) {
      throw new SException(SExceptionInfoXDS.UnableToSerializeXML, new StringBuilder().append("metadata : ").append(e.getMessage()).toString(), "XdsDoc.clone", e);
    }

    XdsDoc newDoc = new XdsDoc(new XdsObjFacCfg(), new StringBuilder().append("urn:uuid:").append(UUID.randomUUID().toString()).toString());
    // The new id is written into the copied element before it is attached to newDoc, so reads
    // through newDoc see the new id.
    newXds.setAttribute("id", newDoc.getId().toString());
    String uid = UUID.randomUUID().toString();
    newDoc.setXmlRef(newXds);

    // Both scans search all descendants, so nested Classification and ExternalIdentifier elements
    // are rewritten as well.
    NodeList nl = newXds.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Classification");

    for (int i = 0; i < nl.getLength(); i++) {
      ((Element)nl.item(i)).setAttribute("classifiedObject", newDoc.getId().toString());
      ((Element)nl.item(i)).setAttribute("id", OIDFactory.getInstance().newOID());
    }

    nl = newXds.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ExternalIdentifier");

    for (int i = 0; i < nl.getLength(); i++) {
      ((Element)nl.item(i)).setAttribute("registryObject", newDoc.getId().toString());
      ((Element)nl.item(i)).setAttribute("id", OIDFactory.getInstance().newOID());
    }

    ((Element)T_UniqueID.read(newDoc, true).getXmlRef()).setAttribute("value", uid);
    getTagMap().remove(T_UniqueID.getId());
    return newDoc;
  }

  /**
   * Changes only the first classification returned for the tag, so the tag must read as an
   * XdsValueClassificationList with at least one entry. It rewrites nodeRepresentation, the
   * LocalizedString value under Name, and the text of the first Value in the Slot's ValueList.
   */
  public void setNewClassificationListValues(XdsTagBase tag, String code, String display, String schemaNew)
    throws SException
  {
    XdsValueClassification eventCode = ((XdsValueClassificationList)tag.read(this, true)).value().get(0);

    Element eventCodeE = (Element)eventCode.getXmlRef();
    Element localizedString;
    Element schema;
    try {
      // All five elements are looked up before anything is written. A lookup failure therefore
      // throws UnableToReadMetadataAttribute and leaves the DOM untouched.
      Element name = STLSoapUtil.getSingleElem("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Name", eventCodeE, true, true);

      localizedString = STLSoapUtil.getSingleElem("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "LocalizedString", name, true, true);

      Element slot = STLSoapUtil.getSingleElem("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Slot", eventCodeE, true, true);

      Element valueList = STLSoapUtil.getSingleElem("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ValueList", slot, true, true);

      schema = STLSoapUtil.getSingleElem("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Value", valueList, true, true);
    }
    catch (Exception e)
    {
      throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, new StringBuilder().append("LocalizedString : ").append(e.getMessage()).toString(), "XdsDoc.setNewClassificationListValues", e);
    }

    eventCodeE.setAttribute("nodeRepresentation", code);
    localizedString.setAttribute("value", display);
    schema.setTextContent(schemaNew);
  }

  /**
   * Parses the cached attachment bytes as an XML document. Any failure, whether during lookup or
   * parsing, is wrapped as UnableToSerializeXML.
   */
  public Document attachmentAsXml(SOAPMessage soap, STL stl)
    throws SException
  {
    try
    {
      return new XmlReader().read(attachmentForUUID(soap, stl));
    } catch (Exception e) {
      throw new SException(SExceptionInfoXDS.UnableToSerializeXML, new StringBuilder().append("CDA : ").append(e.getMessage()).toString(), stl.getActPart().toString(), e);
    }
  }

  /**
   * Scans the sourcePatientInfo values for the PID-3| prefix and returns the rest of that value;
   * if several values match, the last one wins. For example, PID-3|abc^^^x returns abc^^^x. If no
   * value matches, BPPCOnBoardingMissingMetadata is thrown.
   */
  public String getSrcRecTargetInfoPID(STL l)
    throws SException
  {
    XdsValueStringList srcPatInfo = T_SourcePatientInfo.read(this, true);

    String xpid = null;

    for (String pid : (List<String>)(List)srcPatInfo.value()) {
      if (pid.startsWith("PID-3|")) {
        xpid = pid.substring("PID-3|".length());
      }
    }

    if (xpid == null) {
      throw new SException(SExceptionInfoXDS.BPPCOnBoardingMissingMetadata, "PID-3:PID", new StringBuilder().append(l.getActIdent()).append("").toString());
    }
    return xpid;
  }

  /**
   * Works like getSrcRecTargetInfoPID but uses the PID-7| prefix: PID-7|v returns v, the last
   * match wins, and no match throws.
   */
  public String getSrcRecTargetInfoDOB(STL l)
    throws SException
  {
    XdsValueStringList srcPatInfo = T_SourcePatientInfo.read(this, true);

    String dob = null;

    for (String pid : (List<String>)(List)srcPatInfo.value()) {
      if (pid.startsWith("PID-7|")) {
        dob = pid.substring("PID-7|".length());
      }
    }

    if (dob == null) {
      throw new SException(SExceptionInfoXDS.BPPCOnBoardingMissingMetadata, "PID-7:DOB", new StringBuilder().append(l.getActIdent()).append("").toString());
    }
    return dob;
  }
}
