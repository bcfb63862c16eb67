/*
 * Static helpers that read values out of the DOM element behind an XDS object: slots and their
 * Value texts, external identifiers, classifications, localized strings, version info, ObjectRef
 * ids and RemoveDocumentsRequest id pairs. Elements are found through getElementByName, which
 * scans all descendants and ignores any namespace prefix. Slot, ExternalIdentifier and
 * Classification lists are scanned once and kept in the object's caches for later calls. Many
 * readers also record the source DOM nodes on the given XdsValue through setXmlRef, as a single
 * Node or an ArrayList of Nodes. When the object's config asks for it, single-quote markers are
 * stripped from values.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.obj.values.XdsValueObj;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xml.writer.XmlDumpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.soap.SOAPException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utils to read all kind of information out of an XDS object
 * 
 */
public class XdsObjectReader
{
  /**
   * Returns the first Value text of the first slot whose name attribute equals slot_name, with
   * quotes cut, or null. o must not be null, because getSlotValue sets its ref to the text node.
   */
  public static String getSpecifiedSlotValue(XdsObjBase objBase, XdsValue<?> o, String slot_name)
  {
    ArrayList<Node> slots = objBase.getSlots_cache();
    // An empty cache counts as unset, so an object without slots is rescanned on every call.
    if (slots == null || slots.size() == 0)
    {
      slots = getElementByName(objBase.getXmlRef(), "Slot");
      objBase.setSlots_cache(slots);
    }

    for (int i = 0; i < slots.size(); i++)
    {
      if (slots.get(i) != null)
      {
        Element e = getSpecifiedSlot((Element) slots.get(i), slot_name);

        if (e != null)
        {
          String val = getSlotValue(e, o);
          val = cutQMarkers(objBase, val);
          return val;
        }
      }
    }
    return null;
  }

  /**
   * Collects the id attribute of every ObjectRef descendant. Ids shorter than two characters are
   * skipped, so an empty id or a one-letter id is dropped.
   */
  public static List<String> getObjectRefs(Element elem)
  {
    ArrayList<String> values = new ArrayList<String>();
    ArrayList<Node> objrefs = getElementByName(elem, "ObjectRef");
    for (int i = 0; i < objrefs.size(); i++)
    {
      if ((objrefs.get(i) != null) && (objrefs.get(i).getNodeType() == Node.ELEMENT_NODE))
      {
        Element e = (Element) objrefs.get(i);
        String v = e.getAttribute("id");
        if (v != null && v.length() > 1)
        {
          values.add(v);
        }
      }
    }

    return values;
  }

  /**
   * Reads the DocumentUniqueId / RepositoryUniqueId pairs of a RemoveDocumentsRequest
   * 
   * @param elem
   * @return map DocumentUniqueId to RepositoryUniqueId, never null (empty map)
   */
  public static Map<String, String> getDeleteDocumentRequests(Element elem) throws Exception
  {
    Map<String, String> values = new HashMap<String, String>();
    Element RemoveDocumentsRequestE = STLSoapUtil.getSingleElem("urn:ihe:iti:rmd:2017", "RemoveDocumentsRequest", elem, true, false);
    // The element passed in may itself be the request; it is accepted only if its node name
    // contains RemoveDocumentsRequest. Otherwise the method fails with a dump of the element.
    if (RemoveDocumentsRequestE == null)
    {
      if (elem.getNodeName().indexOf("RemoveDocumentsRequest") == -1)
      {
        throw new SOAPException("NO Element found in getDeleteDocumentRequests for NS :urn:ihe:iti:rmd:2017, and Elem :RemoveDocumentsRequest, fromElem:\n" + XmlDumpUtil.elemToString(elem));
      }
      RemoveDocumentsRequestE = elem;
    }
    NodeList list = RemoveDocumentsRequestE.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "DocumentRequest");
    int listSize = list.getLength();
    for (int i = 0; i < listSize; i++)
    {
      Element DocumentRequestE = (Element) list.item(i);
      String RepositoryUniqueId = STLSoapUtil.getSingleElemTextContent("urn:ihe:iti:xds-b:2007", "RepositoryUniqueId", DocumentRequestE, true, true);
      String DocumentUniqueId = STLSoapUtil.getSingleElemTextContent("urn:ihe:iti:xds-b:2007", "DocumentUniqueId", DocumentRequestE, true, true);
      // A DocumentUniqueId that repeats keeps the RepositoryUniqueId of its last DocumentRequest.
      values.put(DocumentUniqueId, RepositoryUniqueId);
    }

    return values;
  }

  /**
   * Returns the value attribute of the first ExternalIdentifier whose identificationScheme equals
   * id. Unlike the slot cache, this cache is rescanned only when it is null.
   */
  public static String getSpecifiedExternalIdentifierValue(XdsObjBase objBase, XdsValue<?> o, String id)
  {
    ArrayList<Node> externalIdentifiers = objBase.getExternalIdentifiers_cache();
    if (externalIdentifiers == null)
    {
      externalIdentifiers = getElementByName(objBase.getXmlRef(), "ExternalIdentifier");
      objBase.setExternalIdentifiers_cache(externalIdentifiers);
    }

    for (int i = 0; i < externalIdentifiers.size(); i++)
    {
      if (externalIdentifiers.get(i) != null)
      {
        Element e = getIdentificationScheme((Element) externalIdentifiers.get(i), id);
        // The ref is overwritten on every step, so when nothing matches o ends up holding null.
        if (o != null)
          o.setXmlRef(e);
        if (e != null)
        {
          String val = e.getAttribute("value");
          val = cutQMarkers(objBase, val);
          return val;
        }
      }
    }
    return null;
  }

  /**
   * Gathers the values of every slot named slot_name below the node held in o's ref, or null when
   * none match. o's ref must be set, either to an Element or to a slot list.
   */
  public static ArrayList<String> getAuthorSlotMultiValue(XdsObjBase objBase, XdsValue<?> o, String slot_name)
  {
    ArrayList<Node> slots;

    Object el = o.getXmlRef();
    // On the first call the ref holds a classification element. Its Slot descendants then replace
    // it as the ref, so later calls on the same o reuse that list.
    if (el instanceof Element)
    {
      Element classificationElem = (Element) o.getXmlRef();
      slots = getElementByName(classificationElem, "Slot");
      o.setXmlRef(slots);
    }
    else
    {
      slots = (ArrayList<Node>) el;
    }

    ArrayList<String> values = null;
    for (int i = 0; i < slots.size(); i++)
    {
      if (slots.get(i) != null && slots.get(i).getNodeType() == Node.ELEMENT_NODE)
      {
        Element e = getSpecifiedSlot((Element) slots.get(i), slot_name);
        if (e != null)
        {
          if (values == null)
          {
            // Passing null means the Value text nodes are not recorded on any ref here.
            values = getSlotMultiValue(objBase, null, e);
          }
          else
          {
            values.addAll(getSlotMultiValue(objBase, null, e));
          }
        }
      }
    }
    return values;
  }

  /**
   * Collects the values of all slots with the given name
   * 
   * @param objBase
   * @param o
   * @param slot_name
   * @return the values, or null if no slot with this name exists
   */
  public static ArrayList<String> getSpecifiedSlotMultiValue(XdsObjBase objBase, XdsValue<?> o, String slot_name)
  {
    // Values of all matching slots are joined in slot order. Each Value's text node is appended to
    // o's ref list, so the two lists line up by index.
    ArrayList<Node> slots = objBase.getSlots_cache();
    if (slots == null || slots.size() == 0)
    {
      slots = getElementByName(objBase.getXmlRef(), "Slot");
      objBase.setSlots_cache(slots);
    }

    ArrayList<String> values = null;
    for (int i = 0; i < slots.size(); i++)
    {
      if (slots.get(i) != null)
      {
        Element e = getSpecifiedSlot((Element) slots.get(i), slot_name);
        if (e != null)
        {
          if (values == null)
          {
            values = getSlotMultiValue(objBase, o, e);
          }
          else
          {
            values.addAll(getSlotMultiValue(objBase, o, e));
          }
        }
      }
    }
    return values;
  }

  /**
   * Builds one string list per slot of the object, in cache order, each pointing at its Slot
   * element. The result holds an empty list when the object has no slots.
   */
  public static XdsValueObj<List<XdsValueStringList>> getAllSlots(XdsObjBase objBase)
  {

    XdsValueObj<List<XdsValueStringList>> result = new XdsValueObj<List<XdsValueStringList>>(
        new ArrayList<XdsValueStringList>());

    ArrayList<Node> slots = objBase.getSlots_cache();
    if (slots == null || slots.size() == 0)
    {
      slots = getElementByName(objBase.getXmlRef(), "Slot");
      objBase.setSlots_cache(slots);
    }

    for (int i = 0; i < slots.size(); i++)
    {
      if (slots.get(i) != null)
      {
        ArrayList<String> values = getSlotMultiValue(objBase, null, (Element) slots.get(i));
        XdsValueStringList val = new XdsValueStringList(values);
        val.setXmlRef((Element) slots.get(i));
        result.value().add(val);
      }
    }
    return result;
  }

  /**
   * o must be an XdsValueClassificationList. Each slot value is cut of its ('...') markers and
   * split into entries at commas. Each entry is then split at ^ into code, name and scheme. For
   * example a^Label^S gives code a, name Label and schemas [S], while a lone a gives code a, a
   * null name and no schemas.
   */
  public static XdsValueClassificationList getMultiClassificationFromSlotList(XdsObjBase objBase, XdsValue<?> o, String slot_name) throws Exception
  {
    XdsValueClassificationList list = (XdsValueClassificationList) o;
    ArrayList<String> listSlots = getSpecifiedSlotMultiValue(objBase, o, slot_name);
    list.setXmlRef(o.getXmlRef());

    if (listSlots != null)
    {
      for (int i = 0; i < listSlots.size(); i++)
      {
        String s = listSlots.get(i);
        s = cutQListMarkers(objBase, s);
        // Entries are split at the quotes too, so that ('a','b') gives a and b.
        String[] stra = s.split("'?,'?");
        for (String entry : stra)
        {
          String[] slotValue = entry.split("\\^");

          ArrayList<String> shemas = new ArrayList<String>();
          if (slotValue.length > 2)
          {
            shemas.add(slotValue[2]);
          }

          XdsValueClassification cl = new XdsValueClassification(slotValue.length > 0 ? slotValue[0] : null,
              slotValue.length > 1 ? slotValue[1] : null, shemas);
          // Every entry from the same slot value shares that value's text node, taken at index i
          // from the ref list that getSpecifiedSlotMultiValue filled.
          cl.setXmlRef(((ArrayList<Node>) o.getXmlRef()).get(i));
          list.add(cl);
        }
      }
    }
    return list;
  }

  /**
   * The versionName of the object's own VersionInfo element (not of a nested object's), or null
   * when it has none; o's ref is set to that element.
   */
  public static String getVersionInfoStringValue(Element elem, XdsValueString o, String tag)
  {
    // Only direct children are checked, by local name. getLocalName is null for nodes built
    // without namespace support, so such children never match.
    for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && tag.equals(n.getLocalName()))
      {
        o.setXmlRef(n);
        return ((Element) n).getAttribute("versionName");
      }
    }
    return null;
  }

  /**
   * o's ref becomes the LocalizedString element found, or null when there is none.
   */
  public static String getLocalizedStringValue(Element elem, XdsValue<?> o, String tag)
  {
    Element e = getLocalizedStringValue(elem, tag);
    o.setXmlRef(e);
    if (e != null)
      return e.getAttribute("value");
    return null;
  }

  /**
   * Builds the first Classification whose classificationScheme equals id, or returns null. The
   * cache is rescanned only when it is null.
   */
  public static XdsValueClassification getClassification(XdsObjBase objBase, String id)
  {
    ArrayList<Node> classifications = objBase.getClassificationCache_cache();
    if (classifications == null)
    {
      classifications = getElementByName(objBase.getXmlRef(), "Classification");
      objBase.setClassificationCache_cache(classifications);
    }
    for (int i = 0; i < classifications.size(); i++)
    {
      Node clas = classifications.get(i);
      if (clas != null && ((Element) clas).getAttribute("classificationScheme").equals(id))
      {
        return getClassification(objBase, (Element) clas);
      }
    }

    return null;
  }

  public static XdsValueClassificationList getMultiClassification(XdsObjBase objBase, String id)
  {
    XdsValueClassificationList list = new XdsValueClassificationList();
    ArrayList<Node> classifications = objBase.getClassificationCache_cache();
    ArrayList<Node> xmlRefs = new ArrayList<Node>();
    // The ref list is attached before the loop and ends up holding each matching Classification
    // element, in the same order as the list's entries.
    list.setXmlRef(xmlRefs);
    if (classifications == null)
    {
      classifications = getElementByName(objBase.getXmlRef(), "Classification");
      objBase.setClassificationCache_cache(classifications);
    }
    for (int i = 0; i < classifications.size(); i++)
    {
      Node clas = classifications.get(i);
      if (clas != null && ((Element) clas).getAttribute("classificationScheme").equals(id))
      {
        xmlRefs.add(clas);
        list.add(getClassification(objBase, (Element) clas));
      }
    }

    return list;
  }

  /**
   * Builds every cached Classification regardless of scheme.
   */
  public static XdsValueClassificationList getAllClassifications(XdsObjBase objBase)
  {
    XdsValueClassificationList list = new XdsValueClassificationList();

    ArrayList<Node> classifications = objBase.getClassificationCache_cache();
    if (classifications == null)
    {
      classifications = getElementByName(objBase.getXmlRef(), "Classification");
      objBase.setClassificationCache_cache(classifications);
    }
    for (int i = 0; i < classifications.size(); i++)
    {
      Node clas = classifications.get(i);
      if (clas != null)
      {
        list.add(getClassification(objBase, (Element) clas));
      }
    }

    return list;
  }

  /**
   * Takes the first tag element among all descendants, for example a Name, and returns its first
   * LocalizedString. Because the scan covers all descendants, that tag element may belong to a
   * nested object.
   */
  private static Element getLocalizedStringValue(Element elem, String tag)
  {
    ArrayList<Node> descriptions = getElementByName(elem, tag);

    for (int i = 0; i < descriptions.size(); i++)
    {
      if (descriptions.get(i) != null)
      {
        ArrayList<Node> localizedStrings = getElementByName((Element) descriptions.get(i), "LocalizedString");

        for (int a = 0; a < localizedStrings.size(); a++)
        {
          Node n = localizedStrings.get(a);

          if (n != null && n instanceof Element)
          {
            Element e = (Element) n;
            return e;
          }
        }
        // If that first tag element has no LocalizedString, later tag elements are not tried.
        return null;
      }
    }
    return null;
  }

  /**
   * Turns a Classification element into a value: code from nodeRepresentation, name from its first
   * Name/LocalizedString, schemas from every Value text below it.
   */
  private static XdsValueClassification getClassification(XdsObjBase objBase, Element element)
  {
    String node_repesentation = element.getAttribute("nodeRepresentation");
    if (node_repesentation == null)
      node_repesentation = "";
    String name = null;
    Element elem = getLocalizedStringValue(element, "Name");
    if (elem != null)
      name = elem.getAttribute("value");
    XdsValueClassification xdsClass = new XdsValueClassification(node_repesentation, name, null);
    // The ref list that getSlotMultiValue creates on xdsClass is replaced right after by the
    // element itself.
    ArrayList<String> values = getSlotMultiValue(objBase, xdsClass, element);
    xdsClass.setSchemas(values);
    xdsClass.setXmlRef(element);

    return xdsClass;
  }

  /**
   * Collects the first-child text of each Value descendant and cuts its list markers. A Value with
   * no child is skipped. When o is given, the text nodes are appended to o's existing ref list, or
   * to a new list installed as its ref.
   */
  private static ArrayList<String> getSlotMultiValue(XdsObjBase objBase, XdsValue<?> o, Element element)
  {
    ArrayList<String> vs = new ArrayList<String>();
    ArrayList<Node> values = getElementByName(element, "Value");

    ArrayList<Node> xmlRefs = new ArrayList<Node>();
    if (o != null)
    {
      if (o.getXmlRef() == null)
      {
        o.setXmlRef(xmlRefs);
      }
      else
      {
        xmlRefs = (ArrayList) o.getXmlRef();
      }
    }

    for (int i = 0; i < values.size(); i++)
    {
      Node n = values.get(i);
      if (n != null && n.getNodeName().indexOf("ValueList") == -1)
      {
        Node nl = n.getFirstChild();
        if (nl != null)
        {
          xmlRefs.add(nl);
          String val = (nl.getNodeValue());
          val = cutQListMarkers(objBase, val);
          vs.add(val);
        }
      }
    }
    return vs;
  }

  /**
   * Matches from the first occurrence of nodeName to the end of the node name. For Slot, rim:Slot
   * and Slot both match, but rim:SlotList does not, because the rest is SlotList. The search
   * covers all descendants in document order, not the element itself.
   */
  public static ArrayList<Node> getElementByName(Element element, String nodeName)
  {
    ArrayList<Node> v = new ArrayList<Node>();
    NodeList node_list = element.getElementsByTagName("*");
    int length = node_list.getLength();
    for (int i = 0; i < length; i++)
    {
      Node child = node_list.item(i);
      String node_name = child.getNodeName();
      if (node_name.indexOf(nodeName) != -1)
      {
        String node_name_without_namespace = node_name
            .substring(node_name.indexOf(nodeName), node_name.length());
        if (node_name_without_namespace.equals(nodeName))
        {
          v.add(child);
        }
      }
    }
    return v;
  }

  /**
   * Only the first Value counts. o's ref becomes its text node, or null for an empty Value, in
   * which case null is returned.
   */
  private static String getSlotValue(Element element, XdsValue<?> o)
  {
    ArrayList<Node> values = getElementByName(element, "Value");
    for (int i = 0; i < values.size(); i++)
    {
      Node n = values.get(i);
      if (n != null && n.getNodeName().indexOf("ValueList") == -1)
      {
        Node nl = n.getFirstChild();
        o.setXmlRef(nl);
        if (nl != null)
          return (nl.getNodeValue());
        return null;
      }
    }
    return null;
  }

  /**
   * Works as a filter: it returns the same element when its name attribute equals name, otherwise
   * null.
   */
  public static Element getSpecifiedSlot(Element element, String name)
  {
    if (element.getAttribute("name").equals(name))
    {
      return element;
    }
    else
    {
      return null;
    }
  }

  private static Element getIdentificationScheme(Element element, String id)
  {
    return getSpecifiedNode(element, "identificationScheme", id);
  }

  private static Element getSpecifiedNode(Element element, String item, String id)
  {
    if (element.getAttribute(item).equals(id))
    {
      return element;
    }
    else
    {
      return null;
    }
  }

  /**
   * When the config enables it, removes the first two single quotes wherever they are. 'abc'
   * becomes abc, but O'Brien becomes OBrien.
   */
  private static String cutQMarkers(XdsObjBase objBase, String val)
  {
    if (objBase.getCfg().isCutSQMarkers())
    {
      if (val != null)
      {
        val = val.replaceFirst("'", "");
        val = val.replaceFirst("'", "");
      }
    }
    return val;
  }

  /**
   * Removes the first ( followed by a quote and the first quote followed by ). For example,
   * ('x','y') becomes x','y, which the split in getMultiClassificationFromSlotList then turns into
   * x and y.
   */
  private static String cutQListMarkers(XdsObjBase objBase, String val)
  {
    if (objBase.getCfg().isCutSQMarkers())
    {
      if (val != null)
      {
        val = val.replaceFirst("\\('", "");
        val = val.replaceFirst("'\\)", "");
      }
    }
    return val;
  }
}
