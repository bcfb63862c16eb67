/*
 * Represents a folder parsed from registry XML, with tags for its unique id, patient id, code list
 * and last update time alongside the shared base tags. Two static maps drive parsing and lookup:
 * readerMap is keyed by tag id and readerNameMap by a short name. registerTags can extend both
 * maps at runtime from a code-system entry. Child documents are reached through iteratorDocChilds,
 * and the owning subset through getSubSetRef.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorDocChilds;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagString;

import java.util.HashMap;

import org.w3c.dom.Element;

public class XdsFolder extends  XdsObjBase {

	//############################################################################################
	//## static Tags infos
	//############################################################################################
	public static final XdsTagString T_UniqueID           = new XdsTagString    ( "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a", "FolderUniqueID"          , XdsTagReaderFac.getTagReaderExtIndentifier() );
	public static final XdsTagString T_PatId              = new XdsTagString    ( "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a", "FolderPatientID"          , XdsTagReaderFac.getTagReaderExtIndentifier() );
	public static final XdsTagClassificationList T_CodeList    = new XdsTagClassificationList    ( "urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5", "FolderCodeList" , XdsTagReaderFac.getTagReaderClassificationList() );
	public static final XdsTagDate   T_LastUpdateTime        = new XdsTagDate    ( "lastUpdateTime", "LastUpdateTime"       , XdsTagReaderFac.getTagReaderSlotDate() );


	//############################################################################################
	//## static Tag Readers
	//############################################################################################
	private static HashMap<String, XdsTagBase> readerMap =  new HashMap<String, XdsTagBase>(); 
	private static HashMap<String, XdsTagBase> readerNameMap =  new HashMap<String, XdsTagBase>(); 
	static{
		readerMap.put( T_ID.getId(), T_ID );
		readerMap.put( T_Home.getId(), T_Home );
		readerMap.put( T_Name.getId(), T_Name );
		readerMap.put( T_Description.getId(), T_Description );
		readerMap.put( T_UniqueID.getId(), T_UniqueID  );
		readerMap.put( T_PatId.getId(), T_PatId  );                          
		readerMap.put( T_CodeList.getId(), T_CodeList  );
		readerMap.put( T_Status.getId(), T_Status  );
		readerMap.put( T_LastUpdateTime.getId(), T_LastUpdateTime  );
		readerMap.put( T_VersionInfo.getId(), T_VersionInfo  );
		
		// Name lookups use short keys that differ from the tag ids: "patId" finds T_PatId even
		// though that tag is keyed by a urn:uuid string in readerMap.
		readerNameMap.put( "patId",  T_PatId );  
		readerNameMap.put( "folderCodeList",  T_CodeList );  
	}


	
	/**
	 * Turns the code entry into a tag via getXdsTagForCode, logs it, and stores it under both its
	 * id and its name. A tag whose id or name is already present replaces the earlier entry,
	 * built-in tags included.
	 */
	public static void registerTags( CodeObject co, STL stl ) throws Exception{
		XdsTagBase tag = getXdsTagForCode( co );
		stl.debug( "add additional XdsFolder tag :"+tag+" of type "+tag.getClass().getName()+" using reader :"+tag.getReader().getClass().getName() );
		readerMap.put(tag.getId(),tag);
		readerNameMap.put( tag.getName(),tag);
	}


	/**
	 * The package-private form parses an XML element; the public one below builds a folder from an
	 * id alone, with no element, and both pass type code 2 to the base.
	 */
	XdsFolder( XdsObjFacCfg objFacCfg, XdsContainerBase<XdsFolder>    container,Element obj             ) throws Exception          { 
		super( objFacCfg, container, obj ,2  ); 
	}
	public XdsFolder( XdsObjFacCfg objFacCfg, String id  ) { 
		super( objFacCfg, id, 2  ); 
	}


	//############################################################################################
	//## Logic 
	//############################################################################################
	public XdsIteratorDocChilds   iteratorDocChilds() {
		// Each call wraps the current child list in a new iterator.
		return new XdsIteratorDocChilds( getChilds() );
	}

	
	//############################################################################################
	//## Getter / Setter,   T O  S T R I N G
	//############################################################################################
	public XdsParent<XdsSubSet>  getSubSetRef( ){ 
		// The cast through raw XdsParent is unchecked, so nothing at runtime verifies that the
		// TYPE_SUBSET parent really is an XdsSubSet.
		return (XdsParent<XdsSubSet>) (XdsParent) getSingleParentRef( TYPE_SUBSET );
	}

	
	public String toString(){
		return toString(null ,0);
	}

	
	//############################################################################################
	//## I M P L .  X D S
	//############################################################################################
	public HashMap<String, XdsTagBase> getReaderMap(){
		return readerMap;
	}
	
	public HashMap<String, XdsTagBase> getReaderNameMap(){
		return readerNameMap;
	}

	public static HashMap<String, XdsTagBase> getReaderMapS(){
		return readerMap;
	}

}
