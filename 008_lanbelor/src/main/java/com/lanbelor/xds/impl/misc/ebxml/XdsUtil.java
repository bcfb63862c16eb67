/*
 * Reads, checks and edits XDS-style ebXML registry metadata in two forms: as bound objects
 * (ExtrinsicObject, RegistryPackage, Association, Classification, Slot) and as raw DOM elements.
 * Most lookups scan a list in order and act on the first entry whose identification scheme, slot
 * name or classification scheme matches. They return null, or do nothing, when nothing matches.
 * Private helpers that recognise the patient-ID and document unique-ID schemes are shared by the
 * getters, the setters and the cross-object patient-ID check. The DOM methods work on elements in
 * the rim 3.0 namespace, mostly the children of the first RegistryObjectList, where they stamp
 * home attributes, verify parent ids and move classifications.
 */
package com.lanbelor.xds.impl.misc.ebxml;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.utils.excpetion.XDSException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.oasis.ebxml.registry.bindings.rim.Association;
import org.oasis.ebxml.registry.bindings.rim.Classification;
import org.oasis.ebxml.registry.bindings.rim.ExternalIdentifier;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.LocalizedString;
import org.oasis.ebxml.registry.bindings.rim.RegistryObjectType;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;
import org.oasis.ebxml.registry.bindings.rim.Slot;
import org.oasis.ebxml.registry.bindings.rim.Value;
import org.oasis.ebxml.registry.bindings.rim.ValueListType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XdsUtil {

 private BindingUtility bu = BindingUtility.getInstance();
 private Utility util = Utility.getInstance();
 
 
 /**
  * Scheme of the identifier that carries a document entry's unique ID; _readUniqueIDs compares it
  * ignoring case.
  */
 public static final String XDSDocumentEntry_uniqueId = "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab";
 /**
  * Scheme that marks a RegistryPackage as a submission set and holds its unique ID; the
  * submission-set getters, setters and isSubmissionSet compare it ignoring case.
  */
 protected static final String XDSSubmissionSet_uniqueId = "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8";
 /**
  * Scheme whose presence on a package makes isFolder true, which is what separates getFolder from
  * getSubmissionSet.
  */
 public static final String XDSFolder_uniqueId = "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a";
 
 
 /**
  * @param identificationScheme if null or zero size, the IDS is returned for every known ID Scheme
  */
 private  String _readPatientIDS(ExternalIdentifier exObj,String identificationScheme){
  
  // An identifier without a scheme never yields a value, even in the match-any mode below.
  String id = exObj.getIdentificationScheme();
  if(id == null) return null;
  
  // A non-empty requested scheme is matched exactly and case-sensitively, and no fallback is
  // tried; the three fixed schemes below are compared ignoring case.
  if(identificationScheme != null && identificationScheme.length() > 0){
   if(id.equals(identificationScheme))
    return exObj.getValue();
   
   else return null;
  }
  
  // With no requested scheme (null or ""), any of three fixed schemes is accepted, so the first
  // identifier using any of them supplies the patient ID.
  if("urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427".equalsIgnoreCase(id))
   return exObj.getValue();
  
  if("urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446".equalsIgnoreCase(id))
   return exObj.getValue();
  
  if("urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a".equalsIgnoreCase(id))
   return exObj.getValue();
  
  return null;
 }
 
 
 /**
  * Mirrors the fallback branch of _readPatientIDS: writes patID only when the scheme is one of the
  * same three fixed schemes, and returns true so the caller can stop at the first hit. A null
  * scheme fails all three comparisons and gives false.
  */
 private  boolean _setPatientIDS(ExternalIdentifier exObj,String patID){
  String id = exObj.getIdentificationScheme();
  
  if("urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427".equalsIgnoreCase(id)){
   exObj.setValue(patID);
   return true;
  }
  
  if("urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446".equalsIgnoreCase(id)){
   exObj.setValue(patID);
   return true;
  }
  
  if("urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a".equalsIgnoreCase(id)){
   exObj.setValue(patID);
   return true;
  }
  
  return false;
 }
 
 /**
  * Yields the value only for the document-entry unique-ID scheme; any other scheme, or a null one,
  * gives null.
  */
 private  String _readUniqueIDs(ExternalIdentifier exObj){
  String id = exObj.getIdentificationScheme();
  
  if(!XDSDocumentEntry_uniqueId.equalsIgnoreCase(id))
   return null;
  
  return exObj.getValue();
 }
 
    /**
     * Returns the target object of the first Association in the list whose type is the RPLC
     * association type, compared ignoring case, and logs it. Entries that are not Associations are
     * skipped, and null means no such Association was found.
     */
    public String isRPLCforID(List al, String id, STL sysLog) throws Exception {
        int size = al.size();
        for (int i = 0; i < size; i++) {
            Object o = al.get(i);
            if (o instanceof Association) {
                Association ex = (Association) o;
                String type = ex.getAssociationType();
                if ("urn:ihe:iti:2007:AssociationType:RPLC".equalsIgnoreCase(type)) {
                    String target = ex.getTargetObject();
                    sysLog.debug("target:" + target);
                    return target;
                }
            }
        }
        return null;
    }
 
 /**
  * Collects, in list order, the value of every submission-set unique-ID identifier on every
  * RegistryPackage. A package with a null identifier list adds nothing, and an empty Vector means
  * none were found.
  */
 public Vector getSubUID(List al) throws Exception {

  Vector data = new Vector();

  int size = al.size();
  for(int i = 0; i < size; i++){
   Object o = al.get(i);
   if(o instanceof RegistryPackage){
    RegistryPackage rp = (RegistryPackage) o;
    
    List list  = rp.getExternalIdentifier();
       for(int lw=0;list != null && lw < list.size();lw++){
          ExternalIdentifier ext = (ExternalIdentifier)list.get(lw);
          String id = ext.getIdentificationScheme();
          if(XDSSubmissionSet_uniqueId.equalsIgnoreCase(id)){
           data.addElement(ext.getValue());
          }
      }
   }
  }
  return data;
 }
 
 /**
  * Stops at the first identifier with the submission-set scheme, so any later duplicate is
  * ignored; returns null when there is none.
  */
 public String getSubmissionSetUniqueID(RegistryPackage rp){
  
   List list  = rp.getExternalIdentifier();
      for(int lw=0;list != null && lw < list.size();lw++){
         ExternalIdentifier ext = (ExternalIdentifier)list.get(lw);
         String id = ext.getIdentificationScheme();
         if(XDSSubmissionSet_uniqueId.equalsIgnoreCase(id)){
          return ext.getValue();
         }
     }
      return null;

 }
 
 
 /**
  * True as soon as any identifier uses the folder scheme; getSubmissionSet and getFolder split
  * packages on this test.
  */
 protected boolean isFolder(RegistryPackage rp) throws Exception {
  List list  = rp.getExternalIdentifier();
     for(int lw=0;list != null && lw < list.size();lw++){
        ExternalIdentifier ext = (ExternalIdentifier)list.get(lw);
        String id = ext.getIdentificationScheme();
        if(XDSFolder_uniqueId.equalsIgnoreCase(id)){
         return true;
        }
    }
     return false;
 }
 
 /**
  * Overwrites only the first submission-set identifier. When the package has none, nothing is
  * added and no error is raised.
  */
 public void setSubmissionSetUniqueID(RegistryPackage rp, String uniqueID) throws Exception {
  List list  = rp.getExternalIdentifier();
     for(int lw=0;list != null && lw < list.size();lw++){
        ExternalIdentifier ext = (ExternalIdentifier)list.get(lw);
        String id = ext.getIdentificationScheme();
        if(XDSSubmissionSet_uniqueId.equalsIgnoreCase(id)){
         ext.setValue(uniqueID);
         return;
        }
    }
      

 }
 
 /**
  * Requires an actual submission-set identifier, whereas getSubmissionSet accepts every package
  * that is merely not a folder.
  */
 public boolean  isSubmissionSet(RegistryPackage rp) throws Exception {
  
   List list  = rp.getExternalIdentifier();
      for(int lw=0;list != null && lw < list.size();lw++){
         ExternalIdentifier ext = (ExternalIdentifier)list.get(lw);
         String id = ext.getIdentificationScheme();
         if(XDSSubmissionSet_uniqueId.equalsIgnoreCase(id)){
          return true;
         }
     }
      return false;

 }
 
 /**
  * Delegates to getSlot and then getSlotValue(Slot), so a missing slot gives null rather than an
  * empty string.
  */
 public String getSlotValue(ExtrinsicObject ex, String slotName) throws Exception {
  Slot s = getSlot(ex,slotName);
  return getSlotValue(s);
 }
 
 public String getSlotValue(List slotList, String slotName) throws Exception {
  Slot s = getSlot(slotList,slotName);
  return getSlotValue(s);
 }
 
 
 /**
  * Joins every non-null value in the slot's value list with no separator; values "ab" and "cd"
  * give "abcd". A slot whose value list is empty yields "", while a missing slot yields null.
  */
 public String getSlotValue(Slot s) throws Exception {
  if(s == null) return null;
  
  ValueListType vlist = s.getValueList();
  List valueList = vlist.getValue();
  int vcnt = valueList.size();
  
  String result = new String();
  for(int ii = 0; ii < vcnt;ii++){
   Value vValueListTypeItem = (Value)valueList.get(ii);
   if(vValueListTypeItem != null && vValueListTypeItem.getValue() != null)
    result += vValueListTypeItem.getValue();
  }
  return result;
 }
 
 /**
  * Looks the name up in the object's own slot list, ignoring case.
  */
 public Slot getSlot(ExtrinsicObject ex, String slotName) throws Exception {
  List slotList = ex.getSlot();
  return getSlot(slotList,slotName);
 }
 
 /**
  * A null list gives null; otherwise the first slot whose name equals slotName ignoring case is
  * returned. slotName must not be null because it is the receiver of the comparison.
  */
 public Slot getSlot(List slotList, String slotName) throws Exception {
  if(slotList == null) return null;
  int slotCnt = slotList.size();
  for(int lw = 0; lw < slotCnt; lw++){
   Slot sl = (Slot)slotList.get(lw);
   String name = sl.getName();
   if(slotName.equalsIgnoreCase(name)){
    return sl;
   }
  }
  return null;
 }
 
 /**
  * Replaces the first value of the first slot with a matching name that has at least one value. A
  * matching slot with an empty value list is passed over, and when no slot matches nothing is
  * created. Each scanned slot must have a name, because its name is the receiver of the
  * comparison.
  */
 public void setSlot(RegistryObjectType o, String name,String value) throws Exception {
  
  List slotList = o.getSlot();
  int slotCnt = slotList.size();
  for(int lw = 0; lw < slotCnt; lw++){
   Slot sl = (Slot)slotList.get(lw);
   String slotName = sl.getName();
   if(slotName.equalsIgnoreCase(name)){
    ValueListType vlist = sl.getValueList();
    List valueList = vlist.getValue();
    int vcnt = valueList.size();
    if(vcnt > 0){
     Value vValueListTypeItem = (Value)valueList.get(0);
     vValueListTypeItem.setValue(value);
     return;
    }
   }
  }
 }
      
 /**
  * Builds a detached slot holding exactly one value; the caller must add it to an object's slot
  * list itself.
  */
 public Slot createSlot(String name,String value) throws Exception {
   
   Slot s = bu.rimFac.createSlot();
      s.setName(name);
      
      Value v = bu.rimFac.createValue();
         v.setValue(value);
         
      ValueListType vlist = bu.rimFac.createValueListType();
         vlist.getValue().add(v);
      
      
         s.setValueList(vlist);
   return s;
 }
 
 /**
  * Removes only the first slot whose name matches, ignoring case. Returning straight after the
  * removal keeps the loop from reading past the list, which is now one shorter.
  */
 public void removeSlot(RegistryObjectType o, String name) throws Exception {
  
  List slotList = o.getSlot();
  int slotCnt = slotList.size();
  for(int lw = 0; lw < slotCnt; lw++){
   Slot sl = (Slot)slotList.get(lw);
   String slotName = sl.getName();
   if(slotName.equalsIgnoreCase(name)){
    slotList.remove(sl);
    return;
   }
  }
 }
 
 /**
  * Checks each Classification in order and throws XDSException with code XDSMetadataError at the
  * first failure. A classification with a scheme must use one listed in classificationSchemes,
  * compared exactly. One without a scheme must at least carry a classificationNode longer than one
  * character.
  */
 public void checkAllowedClassifications(List classList, String[] classificationSchemes , STL sysLog) throws Exception {
  // The array is wrapped in a Vector only so that contains can be used for the membership test.
  Vector v = new Vector(Arrays.asList(classificationSchemes));
  
  int classCnt = classList.size();
  for(int lw = 0; lw < classCnt; lw++){
   
   Classification cl = (Classification)classList.get(lw);
   String clscheme = cl.getClassificationScheme();
   String clnode = cl.getClassificationNode();
   
   if(clscheme == null || clscheme.length() == 0){
    // A node of "" or "x" throws here; a node of "ab" passes and is only logged.
    if(clnode == null || clnode.length() <= 1) 
     throw new XDSException("Missing ClassificationScheme for Classification:" + cl.getId(),
           "XDSMetadataError");
    else sysLog.debug("clnode:" + clnode);
   
   }else{
    if(!v.contains(clscheme)){
     throw new XDSException("Classification (id:" + cl.getId() + ") of object (" + cl.getClassifiedObject()
                            + ") has an unknown classificationScheme attribute value:" + clscheme,
                        "XDSMetadataError");
    }
   }
  }
 }
 
 /**
  * Classifications without a scheme are skipped; the first whose scheme equals the requested one
  * ignoring case is returned, otherwise null.
  */
 public Classification getClassification(List classList, String classificationScheme){
  
  int classCnt = classList.size();
  for(int lw = 0; lw < classCnt; lw++){
     Classification cl = (Classification)classList.get(lw);
     String clscheme = cl.getClassificationScheme();
     if(clscheme != null && clscheme.equalsIgnoreCase(classificationScheme)){
      return cl;
     }
  }
  return null;
 }
 
 /**
  * Does nothing when the object has no classification for the scheme. Otherwise it sets the node
  * representation, overwrites the first localized name string and updates the codingScheme slot
  * through setSlot, which only changes an existing value and never creates the slot. The name must
  * already hold at least one localized string, or get(0) throws.
  */
 public void setClassification(RegistryObjectType o, 
                               String classificationScheme, 
                               String node, 
                               String codingScheme, 
                               String displayName) throws Exception {
  
  List classList = o.getClassification();
  Classification cl = getClassification(classList,classificationScheme);
  if(cl == null) return;
  
  //ClassificationNode
  cl.setNodeRepresentation(node);
  
  //DisplayName
  LocalizedString ls = (LocalizedString)cl.getName().getLocalizedString().get(0);
  ls.setValue(displayName);
  
  //codingScheme
  setSlot(cl,"codingScheme",codingScheme);
 }
 
 
 /**
  * Removes only the first classification found for the scheme; nothing happens when there is none.
  */
 public void removeClassification(RegistryObjectType o,String classificationScheme) throws Exception {
  
  List classList = o.getClassification();
  Classification cl = getClassification(classList,classificationScheme);
  if(cl == null) return;
  classList.remove(cl);
  
 }
 
 
 
    /**
     * Sets the home attribute to homeid on each direct child of the first rim RegistryObjectList
     * whose node name contains ExtrinsicObject, RegistryPackage or Association. It returns the
     * last non-empty home value found before overwriting, or null. With no RegistryObjectList, or
     * one without children, it returns null and changes nothing.
     */
    public String addHomeID(Element elem, String homeid, STL sysLog) throws Exception {
        String home = null;
        // Start time is used only for the elapsed-time debug line at the end.
        double stt = System.currentTimeMillis();

        NodeList nl = elem.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "RegistryObjectList");

        if (nl == null || nl.getLength() == 0) {
            return null;
        }

        Element e = (Element) nl.item(0);
        nl = e.getChildNodes();
        if (nl == null || nl.getLength() == 0) {
            return null;
        }

        int size = nl.getLength();
        for (int i = 0; i < size; i++) {
            Node n = nl.item(i);
            String name = n.getNodeName();
            // Uses a substring test, so prefixed names such as "rim:ExtrinsicObject" match as
            // well.
            if (name != null && (name.indexOf("ExtrinsicObject") != -1 || name.indexOf("RegistryPackage") != -1 || name.indexOf("Association") != -1)) {
                Element el = (Element) n;

                // read old home if exists
                String tmp = el.getAttribute("home");
                // The old value is read before it is overwritten so it can be reported. With
                // children whose home values are "A", missing and "B", the method returns "B".
                if (tmp != null && tmp.length() > 0) {
                    home = tmp;
                }

                // set new home id
                el.setAttribute("home", homeid);
                sysLog.debug("Set HOME:" + homeid);
            }
        }


        sysLog.debug("addHomeID:" + (System.currentTimeMillis() - stt) + "old home:" + home);
        return home;
    }
 
 
 /**
  * Runs both parent-id checks inside a named log part, classifications first, then external
  * identifiers. The finally block closes the part even when a check throws.
  */
 public void verifyParentChildIds(Element elem , STL sysLog) throws Exception {
  sysLog.startPart("verifyParentChildIds","verifyParentChildIds");
  try{
   
   _verifyParentIDs( elem ,  "Classification" ,  "classifiedObject" , sysLog);
   _verifyParentIDs( elem ,  "ExternalIdentifier" ,  "registryObject" , sysLog);
   
  }finally{
   sysLog.stopActPart();
  }
 }
 
 /**
  * Every element with the given local name anywhere below elem must have its elementParentName
  * attribute equal to its parent element's id. The first mismatch throws a plain Exception, and
  * elements whose parent is not an element are skipped.
  */
 private void _verifyParentIDs(Element elem , String elementName ,String elementParentName , STL sysLog) throws Exception {
  NodeList nl = elem.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0",elementName);
  if(nl == null || nl.getLength() == 0 ) return;
  
  int size = nl.getLength();
  sysLog.info(" found ["+size+"]elements  with name ["+elementName+"]");
  for(int i = 0; i < size ; i++){
   Node n = nl.item(i);
   if(n.getNodeType() != Node.ELEMENT_NODE) continue;
   Element el = (Element)n;
   String parentID = el.getAttribute(elementParentName);
   sysLog.info("verify ["+el.getNodeName() +"] parentID ["+parentID+"] id ["+el.getAttribute("id")+"]");
   
   Node parentNode = n.getParentNode();
   if(parentNode == null || parentNode.getNodeType() != Node.ELEMENT_NODE) continue;
   Element parentel = (Element)parentNode;
   String pid = parentel.getAttribute("id");
   if(pid == null) continue;
   
   sysLog.info("    -> parent ["+parentel.getNodeName()+"] id ["+pid+"]");
   // A parent with no id attribute yields an empty string, so its child passes only when its own
   // reference attribute is also absent or empty.
   if(!pid.equals(parentID)){
    throw new Exception("Found "+elementName+" with id ["+el.getAttribute("id")+"] and "
                        +elementParentName +" ["+parentID+"] which should be the id of the parent " +
                   "Element ["+parentel.getNodeName()+"]  id ["+pid+"]");
   }
  }
 }
 
 
 /**
  * Moves top-level Classification children of the RegistryObjectList into the RegistryPackage
  * named by their classifiedObject. Each one is inserted before that package's first
  * Classification descendant. The method does nothing unless exactly one RegistryObjectList
  * exists. It throws when the target package is absent or holds no Classification to insert
  * before.
  */
 public void moveClassification(Element root , STL sysLog) throws Exception {
  
  NodeList nl = root.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","RegistryObjectList");
  if(nl == null || nl.getLength() != 1) return;
  
  Element maine = (Element)nl.item(0);
  nl = maine.getChildNodes();
  if(nl == null || nl.getLength() == 0 ) return;
  
  int size = nl.getLength();
  // Maps each package id to its element; when two packages share an id, the later one wins.
  HashMap<String,Element> map = new HashMap<String,Element>();
  Vector<Element> v = new Vector<Element>();
  for(int i = 0; i < size ; i++){
   Node tmp = nl.item(i);
   if(tmp.getNodeType() != Node.ELEMENT_NODE) continue;
   Element e = (Element)tmp;
   
   // read all RegistryPackage ids
   if(e.getNodeName().indexOf("RegistryPackage") != -1){
    String id = e.getAttribute("id");
    map.put(id,e);
    continue;
   }

   // read classifications that must be moved to another RegistryPackage
   if(e.getNodeName().indexOf("Classification") != -1){
    String classificationNode = e.getAttribute("classificationNode");
    // Only classifications with a classificationNode longer than one character are moved; the
    // others stay where they are.
    if(classificationNode == null || classificationNode.length() <= 1) continue;
    v.addElement(e);
    continue;
   }
  }
  
  // Elements are collected first and moved afterwards, so the moves never alter the live child
  // NodeList while it is being walked.
  if(v.size() == 0) return;
  
  Iterator iterator = v.iterator();
  while(iterator.hasNext()){
   Element element = (Element)iterator.next();
   String classifiedObject = element.getAttribute("classifiedObject");
   Element newparent = map.get(classifiedObject);
   
   if(newparent == null){
    throw new Exception("Found Classification with classifiedObject = "+classifiedObject
                        +" at RegistryObjectList-level but no RegistryPackage with same id ?");
   }
   // The anchor is the first Classification below the package in document order.
   nl = newparent.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","Classification");
   if(nl == null || nl.getLength() == 0 ){
    throw new Exception("Found Classification with classifiedObject = "+classifiedObject
                        +" at RegistryObjectList-level but no RegistryPackage.Classification (min. must be 1 = SubmissionSet.contentTypeCode) to move at ?");
   }
   Element e = (Element)nl.item(0);
   
   // insertBefore detaches the element from the RegistryObjectList, since a DOM node has only one
   // parent.
   newparent.insertBefore(element,e);
   
   sysLog.debug("moved Classification ("+element.getAttribute("id")+") to new parent (id:"+classifiedObject+")");
  }
  
  
 }
 
 /**
  * For one ExtrinsicObject, reads the first value of the size, hash, uri, repositoryUniqueId and
  * creationTime slots (names ignoring case), plus the document unique ID and patient ID from its
  * identifiers. It appends one seven-element String array to data and returns that same Vector.
  * Fields that are not found stay as empty strings, not null.
  */
 public Vector getUniqueIDandHashURISizeandRepuidCreationTForEX(Vector data, 
                                                                ExtrinsicObject ex, 
                                                                STL sysLog) throws Exception {
  
  String hash = "";
  String uri = "";
  String uniqID = "";
  String size = "";
  String repositoryUniqueId = "";
  String creationTime = "";
  String patId = "";
  
  // The loop never stops early, so if a slot name repeats, the later slot's value wins.
  List slotList = ex.getSlot();
  int slotCnt = slotList.size();
  for(int lw = 0; lw < slotCnt; lw++){
   Slot sl = (Slot)slotList.get(lw);
   String name = sl.getName();
   
   if("size".equalsIgnoreCase(name)){
    ValueListType vlist = sl.getValueList();
    List valueList = vlist.getValue();
    int vcnt = valueList.size();
    if(vcnt > 0){
     Value vValueListTypeItem = (Value)valueList.get(0);
     size = vValueListTypeItem.getValue();
     continue;
    }
   }
   else if("hash".equalsIgnoreCase(name)){
    ValueListType vlist = sl.getValueList();
    List valueList = vlist.getValue();
    int vcnt = valueList.size();
    if(vcnt > 0){
     Value vValueListTypeItem = (Value)valueList.get(0);
     hash = vValueListTypeItem.getValue();
     continue;
    }
   }
   else if("uri".equalsIgnoreCase(name)){
    ValueListType vlist = sl.getValueList();
    List valueList = vlist.getValue();
    int vcnt = valueList.size();
    if(vcnt > 0){
     Value vValueListTypeItem = (Value)valueList.get(0);
     uri = vValueListTypeItem.getValue();
     continue;
    }
   }
   else if("repositoryUniqueId".equalsIgnoreCase(name)){
    ValueListType vlist = sl.getValueList();
    List valueList = vlist.getValue();
    int vcnt = valueList.size();
    if(vcnt > 0){
     Value vValueListTypeItem = (Value)valueList.get(0);
     repositoryUniqueId = vValueListTypeItem.getValue();
     continue;
    }
   }
   else if("creationTime".equalsIgnoreCase(name)){
    ValueListType vlist = sl.getValueList();
    List valueList = vlist.getValue();
    int vcnt = valueList.size();
    if(vcnt > 0){
     Value vValueListTypeItem = (Value)valueList.get(0);
     creationTime = vValueListTypeItem.getValue();
     continue;
    }
   }
   
  }
  
  List exidentList = ex.getExternalIdentifier();
  int cnt = exidentList.size();
  for(int lw = 0; lw < cnt; lw++){
   // The first identifier with the document unique-ID scheme supplies uniqID.
   String tmp = _readUniqueIDs((ExternalIdentifier)exidentList.get(lw));
   if(tmp != null) {
    uniqID = tmp;
    break;
   }
  }
  
  for(int lw = 0; lw < cnt; lw++){
   // A null scheme lets any of the three fixed patient-ID schemes count; the first match is kept.
   String tmp = _readPatientIDS((ExternalIdentifier)exidentList.get(lw),null);
   if(tmp != null) {
    patId = tmp;
    break;
   }
  }
  
  sysLog.debug("searching request XML Hash:" + hash + " for id:" + uniqID + 
    " uri:" + uri + " repositoryUniqueId:" + repositoryUniqueId + " patID:" + patId);
  
  // Callers index the record by this order; size sits fifth, after repositoryUniqueId, not in the
  // order the fields were read.
  data.addElement(new String[]{uniqID ,hash , uri , repositoryUniqueId ,  size , creationTime , patId});
  return data;
 }
 
 /**
  * Appends one record per ExtrinsicObject, in list order, and ignores other objects; the Vector is
  * empty when there are none.
  */
 public Vector getUniqueIDandHashURIandRepuidCreationT(List al, STL stl) throws Exception {
  Vector data = new Vector();

  int size = al.size();
  for(int i = 0; i < size; i++){
   Object o = al.get(i);
   if(o instanceof ExtrinsicObject){
    ExtrinsicObject ex = (ExtrinsicObject) o;
    data = getUniqueIDandHashURISizeandRepuidCreationTForEX(data,ex,stl);
   }
  }

  return data;
 }
 
 /**
  * can be used to read Patient ID from Subm. Set , Doc Entry or Folder
  * 
  * @param identificationScheme might be null for every known ID Scheme
  */
 public String getPatientID(RegistryObjectType o, String identificationScheme) {
  
  // Returns the value of the first identifier that _readPatientIDS accepts. The given scheme is
  // matched exactly; null or "" accepts the three fixed schemes.
  List exidentList = o.getExternalIdentifier();
  int cnt = exidentList.size();

  String tmpids = null;
  for(int lw = 0; lw < cnt; lw++){
   String patientID = _readPatientIDS((ExternalIdentifier)exidentList.get(lw) , identificationScheme);
   if(patientID != null) {
    return patientID;
   }
  }
  return null;
 }
 
 /**
  * Unlike most lookups here, the scheme is compared exactly and case-sensitively; the first match
  * is returned, otherwise null.
  */
 public ExternalIdentifier getExternalIdentifier(List exidentList,String identificationScheme) {
  
  int cnt = exidentList.size();

  String tmpids = null;
  for(int lw = 0; lw < cnt; lw++){
   ExternalIdentifier ex = (ExternalIdentifier)exidentList.get(lw);
   String sc = ex.getIdentificationScheme();
   if( sc!= null && sc.equals(identificationScheme)) {
    return ex;
   }
  }
  return null;
 }
 
 /**
  * Writes patID into the first identifier that uses one of the fixed patient-ID schemes; if there
  * is none, no identifier is created.
  */
 public void setPatientID(RegistryObjectType o, String patID) {
  
  List exidentList = o.getExternalIdentifier();
  int cnt = exidentList.size();

  String tmpids = null;
  for(int lw = 0; lw < cnt; lw++){
   if( _setPatientIDS((ExternalIdentifier)exidentList.get(lw),patID) ){
    return;
   }
  }
  return ;
 }
 
 
 /**
  * Overwrites only the first folder-scheme identifier and adds none when it is missing.
  */
 public void setFolderUniqueID(RegistryPackage rp, String folderid) throws Exception {
  List list  = rp.getExternalIdentifier();
  for(int lw=0;list != null && lw < list.size(); lw++){
   ExternalIdentifier ext = (ExternalIdentifier)list.get(lw);
   String id = ext.getIdentificationScheme();
   if(XDSFolder_uniqueId.equalsIgnoreCase(id)){
    ext.setValue(folderid);
    return;
   }
  }

 }
 
 /**
  * Returns the first folder unique-ID value, or null for a package that is not a folder.
  */
 public String getFolderUniqueID(RegistryPackage rp) throws Exception {
  List list  = rp.getExternalIdentifier();
  for(int lw=0;list != null && lw < list.size(); lw++){
   ExternalIdentifier ext = (ExternalIdentifier)list.get(lw);
   String id = ext.getIdentificationScheme();
   if(XDSFolder_uniqueId.equalsIgnoreCase(id)){
    return ext.getValue();
   }
  }
  return null;
 }
 
 /**
  * Returns the value of the first identifier with the document unique-ID scheme, or null.
  */
 public String getUniqueID(ExtrinsicObject o) throws Exception {
  List exidentList = o.getExternalIdentifier();
  int cnt = exidentList.size();
  
  String tmpids = null;
  for(int lw = 0; lw < cnt; lw++){
    String uniqueID = _readUniqueIDs((ExternalIdentifier)exidentList.get(lw));
    if(uniqueID != null){
       return uniqueID;
    }
  }
  return null;
 }
 
 /**
  * @param o doc entry
  */
 public String getPatientID(ExtrinsicObject o) {
  // Asks for one fixed scheme explicitly, so only that scheme is accepted, and only with exact
  // case.
  List exidentList = o.getExternalIdentifier();
  int cnt = exidentList.size();
  
  String tmpids = null;
  for(int lw = 0; lw < cnt; lw++){
    String patid = _readPatientIDS((ExternalIdentifier)exidentList.get(lw),
                                   "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427");
    if(patid != null){
       return patid;
    }
  }
  return null;
 }
 
   /**
    * Walks ExtrinsicObjects and RegistryPackages and requires several things: each object has an
    * id, each of its external identifiers points back to it, each carries at least one patient ID,
    * and all patient IDs across all objects are equal. It returns that common ID, or null when the
    * list contains no such objects. Other objects, such as Associations, are ignored.
    */
   public String checkPatientID(List al, STL sysLog) throws Exception {
        sysLog.debug("start checkPatientID.");
        String patientID = null;

        int size = al.size();
        for (int i = 0; i < size; i++) {
            Object o = al.get(i);
            if (o instanceof ExtrinsicObject) {
                ExtrinsicObject ex = (ExtrinsicObject) o;
                String exID = ex.getId();

                if (exID == null) {
                    throw new XDSException("ExtrinsicObject.id is empty", "XDSMetadataError");
                }

                List exidentList = ex.getExternalIdentifier();
                int cnt = exidentList.size();

                String tmpids = null;
                for (int lw = 0; lw < cnt; lw++) {
                    ExternalIdentifier exident = (ExternalIdentifier) exidentList.get(lw);

                    String exidentRegistryObjectID = exident.getRegistryObject();
                    sysLog.debug("ExternalIdentifier.registryobject:" + exidentRegistryObjectID + " ex.id:" + exID);
                    if (exidentRegistryObjectID == null) {
                        throw new XDSException("ExternalIdentifier.RegistryObject is empty (" + exidentRegistryObjectID + ")", "XDSMetadataError");
                    } else {
                        // An identifier whose registryObject differs from the owning object's id
                        // aborts the whole check with XDSMetadataError.
                        if (!exidentRegistryObjectID.equals(exID)) {
                            sysLog.debug("ExternalIdentifier.id:" + exident.getId());
                            sysLog.debug("ExternalIdentifier.registryobject:" + exidentRegistryObjectID);
                            sysLog.debug("ExtrinsicObject.id:" + exID);
                            throw new XDSException("ParentObjectID missmatch Error: this ExternalIdentifier (" + exident.getId() + ") doesn't have the correct RegistryObject value (" + exID + ")", "XDSMetadataError");
                        }
                    }

                    String tmp = _readPatientIDS(exident, null);

                    if (tmp != null) {
                        tmpids = tmp;
                        // The first patient ID seen anywhere becomes the reference. A document
                        // with "P1" and a package with "P1" pass, while a later "P2" throws
                        // XDSPatientIdDoesNotMatch.
                        if (patientID == null) {
                            patientID = tmp;
                        } else {
                            if (!patientID.equals(tmp)) {
                                throw new XDSException("every ExternalIdentifier.patientid must have the same value:" + patientID, "XDSPatientIdDoesNotMatch");
                            }
                        }
                    }
                }
                // tmpids is reset for each object, so this test applies to each object separately,
                // not to the list as a whole.
                if (tmpids == null) {
                    throw new XDSException("ExtrinsicObject without patientID found !", "XDSPatientIdDoesNotMatch");
                }
            } else if (o instanceof RegistryPackage) { // check subm set and folder too

                RegistryPackage rp = (RegistryPackage) o;
                String rpID = rp.getId();

                if (rpID == null) {
                    throw new XDSException("RegistryPackage.id is empty", "XDSMetadataError");
                }

                List exidentList = rp.getExternalIdentifier();
                int cnt = exidentList.size();

                String tmpids = null;
                for (int lw = 0; lw < cnt; lw++) {
                    ExternalIdentifier exident = (ExternalIdentifier) exidentList.get(lw);

                    String exidentRegistryObjectID = exident.getRegistryObject();
                    sysLog.debug("ExternalIdentifier.id:" + exident.getId() + " ExternalIdentifier.registryobject:" + exidentRegistryObjectID + " ex.id:" + rpID);
                    if (exidentRegistryObjectID == null) {
                        throw new XDSException("ExternalIdentifier.RegistryObject is empty (" + exidentRegistryObjectID + ")", "XDSMetadataError");
                    } else {
                        if (!exidentRegistryObjectID.equals(rpID)) {
                            sysLog.debug("ExternalIdentifier.id:" + exident.getId());
                            sysLog.debug("ExternalIdentifier.registryobject:" + exidentRegistryObjectID);
                            sysLog.debug("RegistryPackage:" + rpID);
                            throw new XDSException("ParentObjectID missmatch Error: this ExternalIdentifier (" + exident.getId() + ") doesn't have the correct RegistryObject value (" + rpID + ")", "XDSMetadataError");
                        }
                    }

                    String tmp = _readPatientIDS(exident, null);

                    if (tmp != null) {
                        tmpids = tmp;
                        if (patientID == null) {
                            patientID = tmp;
                        } else {
                            if (!patientID.equals(tmp)) {
                                throw new XDSException("every ExternalIdentifier.patientid must have the same value:" + patientID, "XDSPatientIdDoesNotMatch");
                            }
                        }
                    }
                }
                // Folders and submission sets alike must carry a patient ID here.
                if (tmpids == null) {
                    throw new XDSException("RegistryPackage without patientID found !", "XDSPatientIdDoesNotMatch");
                }
            }
        }

        sysLog.debug("patidH :" + patientID);
        return patientID;
    }
 
 /**
  * @return list of ExternalIdentifier of all ExtrinsicObjects and RegistryPackages
  */
 public Vector getExternalIdentifierForExtrinsicObject(ArrayList al, STL sysLog ) throws Exception {
  // Flattens the identifiers of ExtrinsicObjects and RegistryPackages in list order, with no
  // removal of duplicates.
  Vector v = new Vector();

  int size = al.size();
  for(int i = 0; i < size; i++){
   Object o = al.get(i);
   if(o instanceof ExtrinsicObject){
    ExtrinsicObject ex = (ExtrinsicObject) o;
          List exidentList = ex.getExternalIdentifier();
      int cnt = exidentList.size();
      for(int lw = 0; lw < cnt; lw++){
        v.addElement((ExternalIdentifier)exidentList.get(lw));
      }
   }
   else if(o instanceof RegistryPackage){
    RegistryPackage rp = (RegistryPackage) o;
          List exidentList = rp.getExternalIdentifier();
          int cnt = exidentList.size();
          for(int lw = 0; lw < cnt; lw++){
              v.addElement((ExternalIdentifier)exidentList.get(lw));
          }
   }
  }
  sysLog.debug("getExternalIdentifier v >"+v);
  return v;
 }

 /**
  * Returns every RegistryPackage, folders included, in list order.
  */
 public Vector<RegistryPackage> getRegistryPackage(List al) throws Exception {
  Vector<RegistryPackage> v = new Vector<RegistryPackage>();
  int size = al.size();
  for(int i = 0; i < size; i++){
   Object o = al.get(i);
   if(o instanceof RegistryPackage){
    v.addElement((RegistryPackage)o);
   }
  }
  return v;
 }


 /**
  * Treats every package that is not a folder as a submission set, whether or not it has a
  * submission-set identifier.
  */
 public Vector<RegistryPackage> getSubmissionSet(List al) throws Exception {
      Vector<RegistryPackage> v = new Vector<RegistryPackage>();
      int size = al.size();
      for (int i = 0; i < size; i++) {
          Object o = al.get(i);
          if (o instanceof RegistryPackage && !isFolder((RegistryPackage) o)) {
              v.addElement((RegistryPackage) o);
          }
      }
      return v;
  }
 
 /**
  * Keeps only packages that carry a folder identifier, in list order.
  */
 public Vector<RegistryPackage> getFolder(List al) throws Exception {
  Vector<RegistryPackage> v = new Vector<RegistryPackage>();
  int size = al.size();
  for(int i = 0; i < size; i++){
   Object o = al.get(i);
   if(o instanceof RegistryPackage && isFolder((RegistryPackage)o)){
    v.addElement((RegistryPackage)o);
   }
  }
  return v;
 }
 
 /**
  * Filters by runtime type and keeps list order; the result is empty when there are no matches.
  */
 public Vector<ExtrinsicObject> getExtrinsicObject(List al) throws Exception {
  Vector<ExtrinsicObject> v = new Vector<ExtrinsicObject>();
  int size = al.size();
  for(int i = 0; i < size; i++){
   Object o = al.get(i);
   if(o instanceof ExtrinsicObject){
    v.addElement((ExtrinsicObject)o);
   }
  }
  return v;
 }
 
 /**
  * Filters Associations by runtime type and keeps list order.
  */
 public Vector<Association> getAssociation(List al) throws Exception {
  Vector<Association> v = new Vector<Association>();
  int size = al.size();
  for(int i = 0; i < size; i++){
   Object o = al.get(i);
   if(o instanceof Association){
    v.addElement((Association)o);
   }
  }
  return v;
 }
 
}
