package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsObjFac;
import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for XDS request parsers. Subclasses set preParsed and isAllParsed to report how far
 * they have got.
 */
public abstract class XdsParser
{
  /**
   * This constructor rejects a null element or factory by throwing an exception.
   */
  XdsParser(XdsObjFac xdsObjFac, Element element, STL l) throws Exception
  {
    this.xdsObjFac = xdsObjFac;
    if (element == null) throw new Exception("XdsParser element to parse == null !!");
    if (xdsObjFac == null) throw new Exception("XdsParser XdsObjFac == null !!");
    this.bodyRootElem = element;
    this.l = l;
  }

  /**
   * This constructor accepts a null element and never sets a factory, so getXdsObjFac returns null
   * for parsers built this way.
   */
  XdsParser(Element element, STL l)
  {
    this.bodyRootElem = element;
    this.l = l;
  }

  /**
   * pre parsing means to extract all objects (AssociationRef, ...) into the caches of the
   * {@link XdsObjFac}
   */
  public abstract void preParseXdsModel() throws Exception;

  /**
   * After this call is all interesting information count
   */
  public abstract void parseAll() throws Exception;

  /**
   * @return true if the parsed request contains anything to process
   */
  public abstract boolean resultFound();

  /**
   * output all XDSobjects
   * 
   * @param cfg: only selected XDSobjects are printed
   * @return
   */
  public abstract String toString(XdsObjToStringCfg cfg);

  @Override
  public abstract String toString();

  public abstract String getPatientID(XdsPatientIDResolver patIdResolver) throws SException;

  /**
   * removes the obj from internal SepArrays and DocumentFac
   * 
   * @param obj: the obj to remove
   */
  public abstract void remove(XdsObjBase obj, Iterator<?> it);

  protected boolean preParsed = false;
  protected boolean isAllParsed = false;
  protected Element bodyRootElem = null;

  protected STL l;

  protected XdsObjFac xdsObjFac;

  /**
   * Overwrite and extend if needed
   * 
   * @return
   */
  public boolean isXdsModelParsed()
  {
    return preParsed;
  }

  public XdsObjFac getXdsObjFac()
  {
    return xdsObjFac;
  }

  public boolean isAllParsed()
  {
    return isAllParsed;
  }

  public boolean isPreParsed()
  {
    return preParsed;
  }

  public Element getBodyRootElem()
  {
    return bodyRootElem;
  }

  public STL stl()
  {
    return l;
  }

  /**
   * Gathers the Value texts of homeCommunityId slots from every rs:3.0 RequestSlotList. Duplicates
   * are kept, quotes are not cut, and an empty list is returned when there are none.
   */
  public static List<String> communitiesFromRequestSlotList(Element body)
  {
    List<String> communities = new ArrayList<>();
    NodeList nl = body.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "RequestSlotList");
    for (int i = 0; nl != null && i < nl.getLength(); i++)
    {
      // get the i-th RequestSlotList
      Element hcBlock = (Element) nl.item(i);
      // Slots are matched by name without regard to namespace, so a Slot nested anywhere below the
      // block is included.
      ArrayList<Node> slots = XdsObjectReader.getElementByName(hcBlock, "Slot");
      for (Node n : slots)
      {
        Element e = XdsObjectReader.getSpecifiedSlot((Element) n, "homeCommunityId");
        if (e != null)
        {
          ArrayList<Node> values = XdsObjectReader.getElementByName((Element) n, "Value");
          for (int a = 0; a < values.size(); a++)
          {
            Node node = values.get(a);
            if (node != null && node.getNodeName().indexOf("ValueList") == -1)
            {
              Node nl1 = node.getFirstChild();
              if (nl1 != null)
              {
                String val = (nl1.getNodeValue());
                communities.add(val);
              }
            }

          }
        }

      }

    }

    return communities;
  }

}
