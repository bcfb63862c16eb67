/*
 * Parses a delete request from a SOAP body. The constructor finds the RemoveObjectsRequest
 * element, or uses the body itself, then its ObjectRefList, and collects the id attribute of every
 * ObjectRef into a set. The constructor ends by calling parseAll, so a new instance is already
 * marked fully parsed. The id set then drives resultFound, the text dump and the patient ID
 * lookup.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsDeleteRqParser extends XdsParser
{
  /**
   * Ids of the ObjectRef elements to delete; a repeated id is kept once, and the iteration order
   * is not defined.
   */
  private Set<String> objToRemove = new HashSet<>();

  public XdsDeleteRqParser(Element bodyRoot, STL stl) throws SException
  {
    super(bodyRoot, stl);
    Element removeObjectsRequest;
    try
    {
      // ----- Search for wrapping RemoveObjectsRequest Element -------
      removeObjectsRequest = STLSoapUtil.getSingleElem("urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0", "RemoveObjectsRequest", bodyRoot, true, false);

    }
    catch (Exception e)
    {
      // A failed lookup of either element is wrapped the same way, with the missing-request info
      // and the ident of the current transaction part.
      throw new SException(SExceptionInfoXDS.MissingRemoveObjectsRequestInTransaction,
                           " NO RemoveObjectsRequest found with NS urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0 in SOAP body element",
                           stl.getActPart().getIdent().toString(), e);
    }
    // With no wrapping element, ObjectRefList is searched for directly under the body root.
    if (removeObjectsRequest == null)
      removeObjectsRequest = bodyRoot;

    Element objectRefList;
    try
    {
      // ----- Search for the ObjectRefList Element -------
      objectRefList = STLSoapUtil.getSingleElem("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ObjectRefList", removeObjectsRequest, true, true);

    }
    catch (Exception e)
    {
      throw new SException(SExceptionInfoXDS.MissingRemoveObjectsRequestInTransaction,
                           " NO ObjectRefList found with NS urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0 in removeObjectsRequest",
                           stl.getActPart().getIdent().toString(), e);
    }
    NodeList objs = objectRefList.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ObjectRef");
    int len = objs.getLength();
    for (int i = 0; i < len; i++)
    {
      objToRemove.add(((Element) objs.item(i)).getAttribute("id"));

    }
    stl.debug("found '" + objToRemove.size() + "' RemoveObjectsRequest/ObjectRefList/ObjectRef to delete");
    parseAll();
  }

  @Override
  public void preParseXdsModel() throws Exception
  {
    // noting to do

  }

  @Override
  public void parseAll()
  {
    isAllParsed = true;
  }

  @Override
  public boolean resultFound()
  {
    // An empty ObjectRefList gives false here.
    return objToRemove.size() > 0;
  }

  @Override
  public String toString(XdsObjToStringCfg cfg)
  {
    StringBuffer sb = new StringBuffer("XdsDeleteRequest for '" + objToRemove.size() + "' Objects\n");
    for (String item : objToRemove)
    {
      sb.append("     objUUID :" + item + "\n");
    }
    return sb.toString();
  }

  @Override
  public String toString()
  {
    return toString(null);
  }

  @Override
  public String getPatientID(XdsPatientIDResolver patIdResolver) throws SException
  {
    // The lookup uses whichever id the set's iterator returns first. The tag is the resolver's
    // extra tag, or the id of XdsDoc.T_PatId when the resolver gives none.
    if ((patIdResolver != null) && (objToRemove.size() > 0))
    {
      String extraTag = patIdResolver.extraPatIdTag();
      return patIdResolver
          .getPatientID(this, objToRemove.iterator().next(), extraTag != null ? extraTag : XdsDoc.T_PatId.getId());
    }
    return null;
  }

  @Override
  public void remove(XdsObjBase obj, Iterator<?> it)
  {
    // The iterator removes the entry first so that a running loop over the collection stays valid;
    // then obj removes itself.
    if (it != null)
    {
      it.remove();
    }
    obj.remove(true);
  }

  /**
   * Returns the live set, so a caller's changes show up in resultFound and toString.
   */
  public Set<String> objToRemove()
  {
    return objToRemove;
  }

}
