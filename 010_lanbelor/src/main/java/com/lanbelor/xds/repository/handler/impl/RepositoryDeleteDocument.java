/*
 * Deletes the documents named in a remove request. It reads every DocumentRequest element, trying
 * the XDS-b namespace first and then the RMD one, and keeps the namespace that matched for all
 * later lookups. For each request it logs the ids, checks the repository id against the local one,
 * and calls _deleteOneDoc. That method finds the storage data, deletes the stored file and,
 * outside integrated source repository mode, the metadata.
 */
package com.lanbelor.xds.repository.handler.impl;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.repository.handler.impl.misc.persist.PersistenceHandler;
import com.lanbelor.xds.repository.handler.impl.misc.store.StorageFactory;
import com.lanbelor.xds.repository.handler.impl.misc.store.StoreData;
import com.lanbelor.xds.utils.base.IdentC;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RepositoryDeleteDocument {

	private NodeList  _fetchITI_NodeList(String ns, Element md, final String key)
	{
		NodeList nl=md.getElementsByTagNameNS(ns, key);
		return nl;
	}
	
	private Element  _fetchITI_Element(String ns, Element md, final String key)
	{
		NodeList nl=_fetchITI_NodeList(ns,md,key);
		// getElementsByTagNameNS searches all descendants in document order, so the first match
		// may lie deeper than a direct child.
		if(nl==null||nl.getLength()==0)
			return null;
		
		return (Element)nl.item(0);
	}
	
	private String _fetchITI_NodeText(String ns, Element md, final String NodeName)
	{
		Element el=_fetchITI_Element(ns,md,NodeName);
		if(el==null)
			return null;
		if(el.getFirstChild()==null)
			return null;
		
		// Only the first child's value is returned: for <DocumentUniqueId>1.2.3</DocumentUniqueId>
		// that is "1.2.3", and an element with no children gives null.
		return el.getFirstChild().getNodeValue();
	}
	
	
	public void delete(Element requestBody, IdentC ident,String myLocalrepositoryUniqueID) throws SException
	{
		String uniqueID=null;
		String repositotyUID=null;
		
		// Read once before the loop, so every request in the message takes the same lookup and
		// delete path.
		boolean isIntegratedSourceRepository=StorageFactory.isIntegratedSourceRepository(ident);
		
		
		try
		{
		
			String ns="urn:ihe:iti:xds-b:2007";
		
			NodeList nl=_fetchITI_NodeList(ns,requestBody,"DocumentRequest");
			
			if(nl==null||nl.getLength()==0)
			{
				//fall back to the RMD namespace
				ns="urn:ihe:iti:rmd:2017";
				nl=_fetchITI_NodeList(ns,requestBody,"DocumentRequest");
			}

			
			if(nl==null||nl.getLength()==0)
			{
				throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError,"Can't find Element DocumentRequest.",ident.buildCfgHierarchyInfo());
			}
			
			for(int i=0;i<nl.getLength();i++)
			{
				Element requestdoc=(Element)nl.item(i);		
				uniqueID=null;
				repositotyUID=null;
			
							
				uniqueID=this._fetchITI_NodeText(ns,requestdoc, "DocumentUniqueId");
				repositotyUID=this._fetchITI_NodeText(ns,requestdoc, "RepositoryUniqueId");
				//transaction log
				ident.getStl().addIndexText(uniqueID);
				ident.getStl().addIndexText(repositotyUID);
				
				// A missing RepositoryUniqueId gives null, which never matches, so it is rejected
				// too; documents from earlier requests in the loop are already deleted when a
				// later one fails here.
				if(!(myLocalrepositoryUniqueID.equalsIgnoreCase(repositotyUID)))
				{
					throw new SException(SExceptionInfoXDS.IHE_XDSUnknownRepositoryId, ident.buildCfgHierarchyInfo());
				}
				
				
				_deleteOneDoc(uniqueID,  repositotyUID, ident,isIntegratedSourceRepository);
				
			}
			
		}
		catch(SException e)
		{
			// Rethrown unchanged so that specific codes such as the unknown repository id are not
			// replaced by the generic repository error below.
			throw e;
		}
		catch(Exception e)
		{
			throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, ident.buildCfgHierarchyInfo(), e);
		}
	}

		
	private void _deleteOneDoc(String uniqueID,String repositotyUID, IdentC ident, boolean isIntegratedSourceRepository) throws SException,Exception
	{
		
		
		RepUriData repdata=null;


		if(!isIntegratedSourceRepository)
		{
			PersistenceHandler<?> h=PersistenceHandler.getPersistHandler(ident);
			repdata=h.fetchRepData(uniqueID, repositotyUID);
		}
		else
		{
			StoreData std=StorageFactory.createStorageHandl(ident);
			repdata=std.createIntegratedSourceRepositoryData(uniqueID, repositotyUID);
		}
		
		
		// An unknown document is only logged as a warning, and the loop goes on with the next
		// request.
		if(repdata==null)
		{
			ident.getStl().warn("Can't find Document with UID:"+uniqueID+" and RepUID:"+repositotyUID+" !");
			return;
		}
		
		// This handler is created from the document's own storage data, unlike the one built from
		// ident alone in the integrated branch above.
		StoreData std=StorageFactory.createStorageHandl(ident,repdata);
		
		//Delete file
		std.delete(repdata);
		
		//Delete Metadata
		if(!isIntegratedSourceRepository)
		{
			PersistenceHandler<?> h=PersistenceHandler.getPersistHandler(ident);
			h.delete(uniqueID, repositotyUID);
		}
	}
	
	
}
