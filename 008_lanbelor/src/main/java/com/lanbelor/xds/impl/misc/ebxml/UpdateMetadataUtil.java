/*
 * Decides whether a SubmitObjectsRequest is a metadata update and checks that its objects keep the
 * update rules, returning false at once for any other message type. The update flag starts true
 * for the two update actions and also turns true at the first document entry or folder whose lid
 * is set and differs from its id. Document entries, folders, associations and submission sets are
 * checked in that order against this one shared flag. Once the flag is true, any later document
 * entry or folder whose lid is missing or equals its id raises an exception. Associations and
 * submission sets with a differing lid always fail, whatever the flag.
 */
package com.lanbelor.xds.impl.misc.ebxml;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.excpetion.XDSException;

import java.util.List;
import java.util.Vector;

import org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest;
import org.oasis.ebxml.registry.bindings.rim.Association;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.RegistryObjectListType;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;

public class UpdateMetadataUtil
{
  /**
   * Helper that picks document entries, folders, associations and submission sets out of the
   * flattened registry object list.
   */
  private XdsUtil xdsutil = null;

  public UpdateMetadataUtil()
  {
    xdsutil = new XdsUtil();
  }

  /**
   * A null or empty lid passes with no check, since it counts as no update; any other lid must
   * carry the "urn:uuid:" prefix or an XDSException is raised.
   */
  private void _isValidLIDFormat(String lid) throws XDSException
  {
    if (lid == null || lid.length() == 0)
    {
    }
    else if(!lid.startsWith("urn:uuid:"))
    {
      throw new XDSException("LogicalID shall never be submitted in symbolic form. If it is present in a submission it shall have UUID formatting.("+lid+")" ,"XDSRegistryMetadataError" );
    }
  }


  
  
  /**
   * The flag is set as the loops run, so order matters. With a plain action and entries [A with
   * lid A, B with lid X], A passes while the flag is still false, B sets it, and the result is
   * true. With [B, A] the flag is already true at A, which throws a mismatch.
   */
  public boolean isUpdateMetadataRequest(String reqAction, Object message, IdentC ident) throws Exception
  {
    if (! (message instanceof SubmitObjectsRequest))
    {
      return false;
    }
    else
    {
      boolean stat = false;
      
      // Either update action makes every document entry and folder later in the request need a
      // differing lid.
      if("urn:ihe:iti:2010:UpdateDocumentSet".equals(reqAction) ||
          "urn:ihe:iti:2018:RestrictedUpdateDocumentSet".equals(reqAction))
      {
        stat = true;
      }
      
      SubmitObjectsRequest req = (SubmitObjectsRequest) message;
      RegistryObjectListType objs = req.getRegistryObjectList();
      
      // Flattens the request's object list once, so each typed query below reads the same objects.
      List al = BindingUtility.getInstance().getRegistryObjectList(objs);
      
      
      Vector exObjV = xdsutil.getExtrinsicObject(al);
      int cnt = exObjV.size();
      for (int i=0; i<cnt; i++)
      {
        ExtrinsicObject exObj = (ExtrinsicObject) exObjV.elementAt(i);
        String entryUUID = exObj.getId();
        String lid = exObj.getLid();
        
        if (entryUUID == null)
        {
          throw new Exception("Missing ExtrinsicObject.id !!");
        }
        // Runs before the comparison, so a lid in symbolic form fails even when the request is not
        // an update.
        _isValidLIDFormat(lid);
        
        // A missing lid and a lid equal to the id both mean an original entry, not a new version
        // of an existing one.
        if (entryUUID.equals(lid) || lid == null || lid.length() == 0)
        {
          if (stat)
          {
            throw new Exception("1)Doc: Update Metadata Rules Missmatch ! (entryUUID:" + entryUUID + "/Lid:" + lid + ")");
          }
        }
        else
        {
          stat = true;
        }
      }
      
      Vector<RegistryPackage> foldV = xdsutil.getFolder(al);
      for (RegistryPackage obj : foldV)
      {
        String entryUUID = obj.getId();
        String lid = obj.getLid();
        if (entryUUID == null)
        {
          throw new Exception("Missing RegistryPackage.id (Folder)!!");
        }
        _isValidLIDFormat(lid);
        if (entryUUID.equals(lid) || lid == null || lid.length() == 0)
        {
          if (stat)
          {
            throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataUpdateError , "2)Folder: Update Metadata Rules Missmatch ! (entryUUID:" + entryUUID + "/Lid:" + lid + ")" , "");
          }
        }
        else
        {
          stat = true;
        }
      }
      
      // Associations may be part of an update request, but only ones without a differing lid.
      Vector<Association> assocV = xdsutil.getAssociation(al);
      for (Association obj : assocV)
      {
        String entryUUID = obj.getId();
        String lid = obj.getLid();
        if (entryUUID == null)
        {
          throw new Exception("Missing Association.id !!");
        }
        if (entryUUID.equals(lid) || lid == null || lid.length() == 0)
        {
        }
        else
        {
          throw new Exception("3)Assoc not updatable: Update Metadata Rules Missmatch ! (entryUUID:" + entryUUID + "/Lid:" + lid + ")");
        }
      }
      
      // Submission sets are checked the same way as associations and never set the flag.
      Vector<RegistryPackage> subV = xdsutil.getSubmissionSet(al);
      for (RegistryPackage obj : subV)
      {
        String entryUUID = obj.getId();
        String lid = obj.getLid();
        if (entryUUID == null)
        {
          throw new Exception("Missing RegistryPackage.id (Submission)!!");
        }
        if (entryUUID.equals(lid) || lid == null || lid.length() == 0)
        {
        }
        else
        {
          throw new Exception("4)Submission not updatable: Update Metadata Rules Missmatch ! (entryUUID:" + entryUUID + "/Lid:" + lid + ")");
        }
      }
      
      return stat;
    }
  }
  
  
  
  
}
