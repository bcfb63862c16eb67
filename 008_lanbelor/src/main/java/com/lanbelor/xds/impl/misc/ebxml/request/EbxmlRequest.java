/*
 * Handles one incoming ebXML registry request element, from validation to a marshalled response.
 * onMessage rejects duplicate ids and edits the DOM in place. It then binds the DOM to a request
 * object and runs a fixed sequence of XDSRegistry checks. When handleDocIDs reports a replace-only
 * request, a plain success is returned. Otherwise a Request is built and processed, and its
 * response is marshalled to a returned string or into a caller-supplied node, with the caller's id
 * map passed in and replaced afterwards.
 */
package com.lanbelor.xds.impl.misc.ebxml.request;

import com.lanbelor.translog.log.msg.STLPart;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;
import com.lanbelor.xds.impl.misc.ebxml.BindingUtility;
import com.lanbelor.xds.impl.misc.ebxml.MarshalUnmarshalUtil;
import com.lanbelor.xds.impl.misc.ebxml.Request;
import com.lanbelor.xds.impl.misc.ebxml.Response;
import com.lanbelor.xds.impl.misc.ebxml.Utility;
import com.lanbelor.xds.impl.misc.ebxml.XDSRegistry;
import com.lanbelor.xds.impl.misc.ebxml.XdsUtil;
import com.lanbelor.xds.impl.misc.sq.ebxml.IDMapHandl;
import com.lanbelor.xds.impl.misc.sq.ebxml.SqlRows;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.oasis.ebxml.registry.bindings.query.AdhocQueryResponse;
import org.oasis.ebxml.registry.bindings.rs.RegistryResponse;
import org.oasis.ebxml.registry.bindings.rs.RegistryResponseType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EbxmlRequest {

  public void checkDuplicateIDs(Element root, IdentC ident) throws Exception {
    // bsp. root ist SubmitObjectsRequest
    _checkDuplicateIDs(root,new Vector<String>(),ident);
  }
  /**
   * Walks the tree depth-first and records each element's non-empty id after its descendants. A
   * repeated id throws unless the later element's name contains "ObjectRef", in which case it is
   * only logged. Example with siblings: an ExtrinsicObject with id "a" followed by an ObjectRef
   * with id "a" passes. The reverse order throws, because only the later element's name is
   * checked.
   */
  private void _checkDuplicateIDs(Element root, Vector<String> idsV, IdentC ident) throws Exception {
    Node childTag = root.getFirstChild();
    while (childTag != null) {
      if ( childTag instanceof Element ) {
        Element e = (Element) childTag;
        _checkDuplicateIDs(e,idsV,ident);
        String id = e.getAttribute("id");
        if ( id != null && id.length() != 0 ) {
          if ( idsV.contains(id) ) {
            String name = e.getNodeName();
            if ( name.indexOf("ObjectRef") == -1 ) {
              ident.getStl().debug("id:" + id + "idsV:" + idsV);
              throw new Exception ("EntryUUID "+ id + " identifies multiple objects !");
            }
            ident.getStl().debug(name + " -> EntryUUID "+ id + " identifies multiple objects !");
          }
          idsV.addElement(id);
        }
      }
      childTag = childTag.getNextSibling();
    }
  }


  /**
   * Edits msgbody in place. The home id is added only when setHomeId is true (default false), and
   * classifications are always moved. Parent/child ids are verified unless
   * verifyId2ParentIdReleation is false (default true). Returns true on every path shown.
   */
  protected boolean _modifyRequestMessage(Element msgbody, IdentC ident) throws Exception {
    XdsUtil tool = new XdsUtil();
    STLPart part = ident.getStl().startPart(getClass(),"_modifyRequestMessage");
    //
    // SET HOMEID
    //
    boolean tmp = ident.getAttrValBool(ConfigKeys.setHomeId,false);
    if ( !tmp ) {
      ident.getStl().debug("SET HOMEID not configured !! " + ConfigKeys.setHomeId + " = FALSE !!");
    } else {
      String homeid = ident.getXDSRegistryHomeCommunityID();
      tool.addHomeID(msgbody,homeid,ident.getStl());
    }
    tool.moveClassification(msgbody,ident.getStl());
    //
    // Verify parent child ids
    //
    tmp = ident.getAttrValBool(ConfigKeys.verifyId2ParentIdReleation,true);
    if ( !tmp ) {
      ident.getStl().debug("verifyId2ParentIdReleation not configured !! " + ConfigKeys.verifyId2ParentIdReleation + " = FALSE !!");
    } else {
      tool.verifyParentChildIds(msgbody,ident.getStl());
    }

    ident.getStl().addContent(STLLevel.INFO, new STLXmlElemContent(msgbody, "modified Soap"));
    ident.getStl().stopPart(part);
    return true;
  }

  public String onMessage(Element elem, IDMapHandl idmapHandl, IdentC ident, Node queryResultNode, boolean marshalOnlyIdentifiable, String requestAction, List storedQueryParams, SqlRows querycnt) throws Exception {

    return _onMessage(elem,idmapHandl,ident, queryResultNode, marshalOnlyIdentifiable,requestAction, storedQueryParams, querycnt);

  }

  /**
   * Ids are checked and the DOM edited before getRequestObject binds it, so the bound object sees
   * the added home id and moved classifications. A null bound object ends with a null result and
   * no registry checks.
   */
  private String _onMessage(Element elem, IDMapHandl idmapHandl, IdentC ident, Node queryResultNode, boolean marshalOnlyIdentifiable, String requestAction, List storedQueryParams, SqlRows querycnt) throws Exception {
    ident.getStl().debug(elem.getNodeName());
    checkDuplicateIDs(elem,ident);
    _modifyRequestMessage(elem, ident);

    STLPart part = ident.getStl().startPart(getClass(),"create request object");
    Object o =  BindingUtility.getInstance().getRequestObject(elem);
    ident.getStl().debug("BindingUtility.getInstance().getRequestObject:" + o);
    ident.getStl().stopPart(part);
    if ( o == null )
      return null;
    XDSRegistry reg = new XDSRegistry();
    reg.checkRequiredMetadataFields(o,requestAction,ident);
    reg.checkDoubleDocs(o,ident);
    double stt =  System.currentTimeMillis();
    reg.checkIfSubUniqueIDExists(o,ident);
    // When this returns true, a success response is sent without building a Request. No result
    // node is passed, so the answer comes back as a string and querycnt is not touched.
    boolean isOnlyRplc = reg.handleDocIDs(o,ident,requestAction);

    if (isOnlyRplc) {
      RegistryResponse obj = Utility.getInstance().createRegistryResponseSuccess();
      String resp = this._createResponseString(obj, null, false, querycnt);
      return resp;
    }
    //
    // >>> Create Request
    //
    reg.handlePatientIdAndAssocs(o,ident, requestAction);
    reg.updateXMLAndLidCheck(requestAction, o, ident);
    Request request = new Request(o, ident);
    request.getServerRequestContext().setStoredQueryParams(storedQueryParams);
    request.getServerRequestContext().setIdToLidMap(idmapHandl.idMap);
    //
    // ID and errors are done, now we run the action
    //
    String response = this._doResponse(request,ident, queryResultNode, marshalOnlyIdentifiable, querycnt);
    // The id map built during processing replaces the one on idmapHandl, so the caller sees the
    // ids mapped in this request.
    idmapHandl.idMap = (HashMap)request.getServerRequestContext().getIdMap();
    return response;
  }

  private String _doResponse(Request request, IdentC ident, Node queryResultNode, boolean marshalOnlyIdentifiable, SqlRows querycnt) throws Exception  {
    Response response =  request.process();
    String resp = _createResponseString(response, queryResultNode, marshalOnlyIdentifiable,querycnt);
    ident.getStl().debug("Sending Response Mess:" + request.getMessage().getClass() + " stat:" + response.getMessage().getStatus());
    return resp;
  }

  /**
   * Normalises a Response, Throwable or RegistryResponse to a RegistryResponseType; any other type
   * leaves resp null. With queryResultNode null the result is a marshalled string. Otherwise the
   * response is marshalled into that node and null is returned.
   */
  private String _createResponseString(Object obj, Node queryResultNode, boolean marshalOnlyIdentifiable, SqlRows querycnt) throws Exception {
    String respStr = null;
    try {
      RegistryResponseType resp = null;
      if ( obj instanceof Response )
        resp = ((Response)obj).getMessage();
      else if ( obj instanceof Throwable )
        resp =  Utility.getInstance().createRegistryResponseFromThrowable((Throwable)obj, "XDSRegistry", "XDSRegistryError");
      else if ( obj instanceof RegistryResponse )
        resp = (RegistryResponse)obj;
      // For adhoc query responses the count of identifiables is added to querycnt.rows. For
      // example, 3 objects found adds 3, so the count accumulates across calls sharing one
      // SqlRows.
      if ( queryResultNode != null ) {
        if ( resp instanceof AdhocQueryResponse ) {
          List l = ((AdhocQueryResponse)resp).getRegistryObjectList().getIdentifiable();
          if ( l != null )
            querycnt.rows += l.size();
        }

        // Each result object is appended to the node on its own, without the AdhocQueryResponse
        // wrapper. Other response types are appended whole.
        if ( marshalOnlyIdentifiable &&  (resp instanceof AdhocQueryResponse) ) {
          MarshalUnmarshalUtil mu = new MarshalUnmarshalUtil();
          List l = ((AdhocQueryResponse)resp).getRegistryObjectList().getIdentifiable();
          Iterator it = l.iterator();
          while ( it.hasNext() ) {
            Object ob = it.next();
            mu.marshall3(ob, queryResultNode);
          }
        } else
          new MarshalUnmarshalUtil().marshall3(resp, queryResultNode);
      } else {
        respStr = new MarshalUnmarshalUtil().marshall(resp);
      }
      return respStr;
    } catch ( Exception e ) {
      throw e;
    }
  }


}
