/*
 * Stores one submitted document attachment for a repository and rewrites the ebRIM metadata
 * element that describes it. The public store method reads two identifiers from the element's
 * ExternalIdentifier children and asks a persistence handler whether a record already exists. It
 * streams the attachment through WriteDataImpl into a storage handler from StorageFactory, then
 * copies the computed size, digests and key into a RepUriData record. Afterwards it replaces the
 * element's Slot children with the generated values and compares the result against any earlier
 * record. The slot helpers share one Slot layout: long values are split into numbered "n|part"
 * Value chunks, and reading joins them back together.
 */
package com.lanbelor.xds.repository.handler.impl;

import com.lanbelor.ets.etsi.util.ESUtil;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.repository.handler.impl.misc.esig.WriteDataImpl;
import com.lanbelor.xds.repository.handler.impl.misc.persist.PersistenceHandler;
import com.lanbelor.xds.repository.handler.impl.misc.store.StorageFactory;
import com.lanbelor.xds.repository.handler.impl.misc.store.StoreData;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RepositoryStoreDocument
{
  /**
   * Searches all descendants of md, at any depth and in document order, for elements in the ebRIM
   * 3.0 namespace only; the result is an empty list rather than null when nothing matches.
   */
  private NodeList _fetchV2orV3_rim_Element(Element md, String key)
  {
    String nsp = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
    NodeList nl = md.getElementsByTagNameNS(nsp, key);
    return nl;
  }

  /**
   * Returns the value attribute of the first ExternalIdentifier whose identificationScheme equals
   * the fixed UUID below, or null if none matches; store treats null or empty as a missing
   * identifier.
   */
  private String _getDocumentUniqueID(Element elex) throws Exception
  {
    NodeList list = _fetchV2orV3_rim_Element(elex, "ExternalIdentifier");
    int cnt = list.getLength();
    for (int i = 0; i < cnt; i++)
    {
      Element el = (Element) list.item(i);
      String value = el.getAttribute("identificationScheme");
      if ("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab".equals(value))
      {
        String id = el.getAttribute("value");
        return id;
      }
    }
    return null;
  }
  
  /**
   * Returns the joined Value text of the first Slot whose name matches "creationTime" ignoring
   * case, or null when there are no slots or none matches.
   */
  private String _getDocumentCreationDateTime(Element elex, STL sysLog) throws Exception
  {
    String key = "creationTime";  // slot auslesen
    NodeList nl = _fetchV2orV3_rim_Element(elex, "Slot"); 
    if (nl==null||nl.getLength()==0) return null;
    int cnt = nl.getLength();
    for (int i=0; i<cnt; i++)
    {
      Element slote = (Element) nl.item(i);
      String name = slote.getAttribute("name");
      if (name.equalsIgnoreCase(key))
      {
        String value = _readSlotValue(slote);
        sysLog.debug(" createtionDateTime = "+value);
        return value;
      }
    }
    return null;
  }

  /**
   * Same lookup as _getDocumentUniqueID but keyed on a different identificationScheme UUID; the
   * result becomes the patient id passed to storage.
   */
  private String _getPatientID(Element elex) throws Exception
  {
    NodeList list = _fetchV2orV3_rim_Element(elex, "ExternalIdentifier");
    int cnt = list.getLength();
    for (int i = 0; i < cnt; i++)
    {
      Element el = (Element) list.item(i);
      String value = el.getAttribute("identificationScheme");
      if ("urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427".equals(value))
      {
        String id = el.getAttribute("value");
        return id;
      }
    }
    return null;
  }

  /**
   * Builds a detached Slot with a ValueList in the element's own document so it can be inserted
   * there. Values are appended in order and the loop stops at the first null, because the chunk
   * array from _createSlotAndRemoveOld may have an unused last entry.
   */
  private Element _createSlot(Element elex, String key, String[] v, STL sysLog) throws Exception
  {
    String nsp = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
    Element slot = elex.getOwnerDocument().createElementNS(nsp, "Slot");
    slot.setAttribute("name", key);
    sysLog.debug("Create Slot :" + key + " -> ");
    Element vallist = elex.getOwnerDocument().createElementNS(nsp, "ValueList");
    slot.appendChild(vallist);
    for (int i = 0; i < v.length; i++)
    {
      if (v[i] != null)
      {
        Element val = elex.getOwnerDocument().createElementNS(nsp, "Value");
        vallist.appendChild(val);
        val.setTextContent(v[i]);
        sysLog.debug("    " + v[i]);
      }
      else break;
    }
    return slot;
  }

  /**
   * Chunk limit; each chunk carries at most MaxLenURI-2 characters of the value after its "n|"
   * prefix.
   */
  private static int MaxLenURI = 128;

  // values longer than MaxLenURI are split into numbered "n|part" chunks
  private void _createSlotAndRemoveOld(Element elex, String value, String key, boolean verifyHashAndSize, IdentC ident) throws Exception
  {
    STL sysLog = ident.getStl();
    int maxLen = MaxLenURI;
    String v[] = new String[]
    { value };
    int len = value.length();
    if (len > maxLen)
    {
      int cnt = (len / maxLen) + 2;
      int start = 0;
      int end = maxLen - 2;
      v = new String[cnt];
      for (int i = 0; i < cnt && start != len; i++)
      {
        v[i] = (i + 1) + "|" + value.substring(start, end);
        start = end;
        if (end + (maxLen - 2) > len)
          end = len;
        else
          end = end + (maxLen - 2);
      }
    }
    // Slots are collected before anything changes because the new slot is anchored on the first
    // Slot found, so the element must already have at least one.
    NodeList nl = _fetchV2orV3_rim_Element(elex, "Slot");
    if (nl==null||nl.getLength()==0) throw new Exception("No Slot's found !");
    Vector<Element> deletableSlots = new Vector<Element>();
    Element firstslote=null;
    int cnt = nl.getLength();
    for (int i = 0; i < cnt; i++)
    {
      Element slote = (Element) nl.item(i);
      if (i==0) firstslote=slote;
      String name = slote.getAttribute("name");
      if (name.equalsIgnoreCase(key))
      {
        // Only when verification is requested and the slot name is exactly "size", "hash" or
        // "urn:hash:sha256" is the submitted value compared with the generated one; a mismatch
        // throws before any slot is changed.
        if (("size".equals(name)||"hash".equals(name)||"urn:hash:sha256".equals(name))&&verifyHashAndSize==true)
          _compareSlotValues(slote, name, value, ident);
        deletableSlots.addElement(slote);
      }
    }
    Element slot=_createSlot(elex, key, v, sysLog);
    if (firstslote==null)
      throw new Exception("1) No Slot's found !");
    // The new slot is inserted before the old ones are removed, so the first slot can serve as the
    // anchor even if it is itself about to be deleted.
    firstslote.getParentNode().insertBefore(slot, firstslote);
    if (deletableSlots.size() > 0)
      for (int i = 0; i < deletableSlots.size(); i++)
      {
        Element mustDelete=deletableSlots.elementAt(i);
        mustDelete.getParentNode().removeChild(mustDelete);
      }
  }

  /**
   * Returns the joined value of the first Slot whose name matches key ignoring case, or null if
   * none matches; it throws when the element has no slots at all.
   */
  private String _getSlotValues(Element elex, String key, IdentC ident) throws Exception
  {
    NodeList nl = _fetchV2orV3_rim_Element(elex, "Slot");
    if (nl == null || nl.getLength() == 0) throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, "No Slot's found !", ident.buildCfgHierarchyInfo());
    int cnt = nl.getLength();
    for (int i = 0; i < cnt; i++)
    {
      Element slote = (Element) nl.item(i);
      String name = slote.getAttribute("name");
      if (name.equalsIgnoreCase(key))
        return _readSlotValue(slote);
    }
    return null;
  }

  /**
   * Removes only the first Slot whose name matches key ignoring case, because the loop breaks
   * after one hit. It throws when the element has no slots.
   */
  private void _deleteSlot(Element elex, String key, IdentC ident) throws Exception
  {
    NodeList nl = _fetchV2orV3_rim_Element(elex, "Slot");
    if (nl == null || nl.getLength() == 0) throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, "No Slot's found !", ident.buildCfgHierarchyInfo());
    Vector<Element> deletableSlots = new Vector<Element>();
    int cnt = nl.getLength();
    for (int i = 0; i < cnt; i++)
    {
      Element slote = (Element) nl.item(i);
      String name = slote.getAttribute("name");
      if (name.equalsIgnoreCase(key))
      {
        deletableSlots.addElement(slote);
        break;
      }
    }
    if (deletableSlots.size() > 0)
      for (int i = 0; i < deletableSlots.size(); i++)
      {
        Element mustDelete=deletableSlots.elementAt(i);
        ident.getStl().debug("Delete Slot:"+mustDelete.getAttribute("name"));
        mustDelete.getParentNode().removeChild(mustDelete);
      }
  }

  /**
   * Drops everything up to and including the first "|", so "2|abc" becomes "abc"; text without "|"
   * is returned unchanged.
   */
  private String _readValue(String s)
  {
    if (s == null) return s;
    int index = s.indexOf("|");
    if (index == -1) return s;
    return s.substring(index + 1);
  }

  //read all values into one -> normal only one or multiple thru "|..|2| 3|" together
  private String _readSlotValue(Element slot)
  {
    String value = "";
    NodeList list = _fetchV2orV3_rim_Element(slot, "Value");
    int cnt = list.getLength();
    for (int i = 0; i < cnt; i++)
    {
      Element el = (Element) list.item(i);
      String str = _readValue(el.getFirstChild().getNodeValue());
      value = value.concat(str);
    }
    return value;
  }

  /**
   * Compares the stored slot value with the generated one ignoring case, so hex digests differing
   * only in letter case still count as equal.
   */
  private void _compareSlotValues(Element slote, String name, String value, IdentC ident) throws SException
  {
    String oldvalue = _readSlotValue(slote);
    if (oldvalue == null) return;
    if (!oldvalue.equalsIgnoreCase(value))
      throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, "Found Slot " + name + " with diff. value (" + oldvalue + ") , generated one (" + value + ") !",
          ident.buildCfgHierarchyInfo());
  }

  /**
   * Returns true here, so store always looks for the time-stamp token slot; subclasses can
   * override this.
   */
  protected boolean _addTokenToDoc(IdentC ident) throws IOException
  {
    return true;
  }
  
  /**
   * The configured buffer size is passed to WriteDataImpl and defaults to 16384 when not set.
   */
  protected int _getWriteDocBufferSize(IdentC ident) throws IOException
  {
    return ident.getAttrValInt(ConfigKeys.writeDocumentBufferSize, 16384);
  }

  /**
   * Defaults to 0 when not configured; the value goes unchanged to WriteDataImpl.
   */
  protected int _getZipCompressionLevel(IdentC ident) throws IOException
  {
    return ident.getAttrValInt(ConfigKeys.zipCompressionLevel, 0);
  }
 
  /**
   * Defaults to true, so an existing record with the same ids is accepted unless configuration
   * sets this to false.
   */
  protected boolean _allowSubmitDublicateDocUniqueID(IdentC ident) throws IOException
  {
    return ident.getAttrValBool(ConfigKeys.allowSubmitDublicateDocUniqueID, true);
  }
 
  private boolean _generateSHA256(IdentC ident) throws IOException
  {
    return ident.getAttrValBool(ConfigKeys.generateSHA256, false);
  }

  /**
   * When true (the default), the entry's creationTime slot is read and handed to the storage
   * handler; otherwise null is passed.
   */
  protected boolean _useDocumentEntryCreationTimeAsContainer(IdentC ident) throws IOException
  {
    return ident.getAttrValBool(ConfigKeys.useDocumentEntryCreationTimeAsContainer, true);
  }

  /**
   * The order matters: the attachment is written before any slot is changed, and the old record is
   * checked only once the new size and hash are known. The record is inserted last. Only new
   * records are added to storedfnames.
   */
  public void store(Element extrinsicObject, SoapAttachment oneatt, Vector<RepUriData> storedfnames, IdentC ident, boolean verifyHashAndSize, String requestAction, String repositoryUniqueID) throws Exception
  {
    String mdCreationTime=null;
      String documentUniqueID=_getDocumentUniqueID(extrinsicObject);
      if (documentUniqueID==null||documentUniqueID.length()==0) throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, "Missing XDSDocumentEntry.uniqueId for id:"+oneatt.getContentID(), ident.buildCfgHierarchyInfo());
      String patID=_getPatientID(extrinsicObject);
      if (patID==null||patID.length()==0) throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, "Missing XDSDocumentEntry.patientID for id:"+oneatt.getContentID(), ident.buildCfgHierarchyInfo());
      ident.getStl().addIndexText(documentUniqueID);
      ident.getStl().addIndexText(patID);
      if (_useDocumentEntryCreationTimeAsContainer(ident))
        mdCreationTime=_getDocumentCreationDateTime(extrinsicObject, ident.getStl());
      boolean allowSubmitDublicateDocUniqueID=_allowSubmitDublicateDocUniqueID(ident);
      boolean addTokenToDoc=_addTokenToDoc(ident);
      ident.getStl().debug("documentUniqueID:"+documentUniqueID);
      ident.getStl().debug("patID:"+patID);
      String mime=extrinsicObject.getAttribute("mimeType");
      StoreData fsd=StorageFactory.createStorageHandl(ident);
      // One timestamp, formatted like 20240131235959, is used both for the storage call and for
      // the record's lastModified.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
      String lastModified = sdf.format(new Date());
      PersistenceHandler<?> h = PersistenceHandler.getPersistHandler(ident);
      RepUriData existsRepDta=h.checkIfExists(documentUniqueID, repositoryUniqueID);
      ident.getStl().debug("1) existsRepDta:"+existsRepDta+" docuid:"+documentUniqueID+" repositoryUniqueID:"+repositoryUniqueID);
      if (allowSubmitDublicateDocUniqueID==false&&existsRepDta!=null)
        throw new SException(SExceptionInfoXDS.IHE_XDSNonIdenticalHash, "{XDSNonIdenticalHash} Error: XDSDocumentEntry.uniqueId (" + documentUniqueID + ") " + " already stored (allowSubmitDublicateDocUniqueID=false)!", ident.buildCfgHierarchyInfo());
      // For this request action, any existing record is deleted first and existsRepDta is cleared,
      // so the document is stored and inserted as new.
      if (requestAction!=null&&requestAction.equals("urn:spirit:2012:SaveDocumentSet-b"))
      {
        ident.getStl().debug("urn:spirit:2012:SaveDocumentSet-b -> delete old doc and save new ONE !");
        h.delete(documentUniqueID, repositoryUniqueID);
        existsRepDta=null;
      }
      InputStream attin = oneatt.getAttachment().getInputStream();
      ident.getStl().debug("got data as AttachmentPart use InputStream:"+attin);
      ident.getStl().debug("IS:"+attin.getClass());
      byte[] signatureData=null;
      WriteDataImpl wimpl;
      try
      {
        // When a token slot is present it is removed from the metadata and its decoded bytes are
        // handed to the writer as signature data.
        String token = addTokenToDoc?_getSlotValues(extrinsicObject, XdsDoc.T_TsToken.getId(), ident):null;
        if (token != null)
        {
          ident.getStl().debug("Add TsToken to Document and remove xds metadata tags.");
          _deleteSlot(extrinsicObject, XdsDoc.T_TsToken.getId(), ident);
          signatureData=new ESUtil().readCompressedTokenBase64(token, ident.getStl());
        } else
          ident.getStl().debug("Don't touch TsToken.");
        int writeBufferSize=_getWriteDocBufferSize(ident);
        int ZipCompressionLevel=_getZipCompressionLevel(ident);
        wimpl= new WriteDataImpl(attin, signatureData, ident, writeBufferSize, ZipCompressionLevel);
      } catch (Exception e)
      {
        try
        {
          attin.close();
        } catch (IOException ce)
        {
          ident.getStl().debug("close InputStream failed:"+ce);
        }
        throw e;
      }
      // The boolean tells the storage handler whether a record for these ids already exists.
      RepUriData repdata = fsd.store(wimpl, documentUniqueID, repositoryUniqueID, mime, lastModified, patID, existsRepDta!=null, mdCreationTime);
      WriteDataImpl.FileInfo fi=wimpl.getFileInfo();

      repdata.setDocmime(mime);
      repdata.setDocuid(documentUniqueID);
      repdata.setRepuid(repositoryUniqueID);
      repdata.setDocDigestAlgorithm("SHA1");
      repdata.setLastModified(lastModified);
      repdata.setDocDataDigest(fi.md5String);
      repdata.setDocsha256(fi.mdsha256str);
      repdata.setDocsize(fi.size);
      repdata.setCompressFormat(fi.compr);
      // A key from the writer is stored in the record's store key, but only if the storage handler
      // has not already set one, because both cannot be kept.
      if (fi.cryptKey!=null&&fi.cryptKey.length()>1)
      {
        if (repdata.getStorekey()!=null&&repdata.getStorekey().length()>1)
          throw new Exception("Can't use encrypten for StoreMode="+fsd.getStoreMode());
        repdata.setStorekey(fi.cryptKey);
      }
      ident.getStl().debug("StoreMode:"+fsd.getStoreMode());
      // Each call replaces any slot of that name with the generated value, checking submitted size
      // and hash first when verifyHashAndSize is set.
      _createSlotAndRemoveOld(extrinsicObject, repositoryUniqueID, "repositoryUniqueId", verifyHashAndSize, ident);
      _createSlotAndRemoveOld(extrinsicObject, ""+repdata.getDocsize(), "size", verifyHashAndSize, ident);
      _createSlotAndRemoveOld(extrinsicObject, repdata.getDocDataDigest(), "hash", verifyHashAndSize, ident);
      if (_generateSHA256(ident))
      {
        if (repdata.getDocsha256() == null || repdata.getDocsha256().length() <= 0)
          throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, "Generat urn:hash:sha256 error: value is null.", ident.buildCfgHierarchyInfo());
        _createSlotAndRemoveOld(extrinsicObject, repdata.getDocsha256(), "urn:hash:sha256", verifyHashAndSize, ident);
      }
      // Any URI slot sent by the client is removed, since the location of the stored copy is kept
      // in the record.
      _deleteSlot(extrinsicObject, "URI", ident);
      try
      {
        // On a size or hash conflict the copy just written is removed, unless it equals the
        // existing record apart from lastModified, because then it is the same stored data.
        checkSizeHash(repdata, existsRepDta, ident);
      } catch (Exception e1)
      {
        ident.getStl().error(e1);
        if (!repdata.isEqualToWithoutLastModified(existsRepDta, ident.getStl()))
          fsd.delete(repdata);
        throw e1;
      }
      try
      {
        if (existsRepDta==null) h.insert(repdata);
      } catch (Exception e)
      {
        ident.getStl().error(e);
        throw e;
      }
      // For a duplicate that passed the check, the new copy is deleted unless it matches the
      // existing record apart from lastModified, so only the original stays stored.
      if (existsRepDta==null)
        storedfnames.addElement(repdata);
      else
        if (!repdata.isEqualToWithoutLastModified(existsRepDta, ident.getStl()))
          fsd.delete(repdata);
  }

  /**
   * Succeeds when there is no earlier record, or when both digest and size equal the earlier ones.
   * Any difference throws a repository error naming the old and new hash.
   */
  private void checkSizeHash(RepUriData repdata, RepUriData existRepdata, IdentC ident) throws SException
  {
    ident.getStl().debug("checkSizeHash:"+repdata+" exist:"+existRepdata);
    if (existRepdata==null) return;
    ident.getStl().debug("checkSizeHash: old hash:"+existRepdata.getDocDataDigest()+" new hash:"+repdata.getDocDataDigest());
    if (repdata.getDocDataDigest().equals(existRepdata.getDocDataDigest())&&repdata.getDocsize()==existRepdata.getDocsize())
    {
        ident.getStl().debug("Info: Document ("+repdata.getDocuid()+" with hash ("+repdata.getDocDataDigest()+") and size ("+repdata.getDocsize()+") already stored!");
        return;
    }
    throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, "{XDSNonIdenticalHash} Error: XDSDocumentEntry.uniqueId (" + repdata.getDocuid() + ") " + "with diff. hash (new:" + repdata.getDocDataDigest() + " old:" + existRepdata.getDocDataDigest() + ") already stored!", ident.buildCfgHierarchyInfo());
  }
  
}
