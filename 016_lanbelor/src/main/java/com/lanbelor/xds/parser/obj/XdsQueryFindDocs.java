/*
 * Represents a find-documents stored query parsed from XML: its query id plus parameters, each
 * read from a slot named by a $XDSDocumentEntry parameter. Parameters come in four kinds: single
 * strings, multi-valued string lists, classification code lists, and dates that bound a range as
 * From/To pairs. The static readerMap maps each parameter name to its tag so the base class can
 * pull values from the element. toString prints the id and, when asked, every parsed tag. Both
 * constructors pass a null container to the base.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.tags.XdsTagStringList;

import java.util.HashMap;

import org.w3c.dom.Element;

public class XdsQueryFindDocs extends XdsObjBase{

	//############################################################################################
	//## static Tag Readers
	//############################################################################################
	private static HashMap<String, XdsTagBase> readerMap = new HashMap<String, XdsTagBase>();

	/**
	 * Only the query id uses the id reader; every other tag is read from a slot.
	 */
	public static final XdsTagString T_QID                  = new XdsTagString    ( "id"                                    , "QID"                           , XdsTagReaderFac.getTagReaderID() );      
	public static final XdsTagString T_PatId                = new XdsTagString    ( "$XDSDocumentEntryPatientId"            , "FindDocPatientId"           , XdsTagReaderFac.getTagReaderSlot()  );      
	public static final XdsTagString T_SourcePatientId      = new XdsTagString    ( "$XDSDocumentEntrySourcePatientId"     , "FindDocSourcePatientId"     , XdsTagReaderFac.getTagReaderSlot()  );      
	/**
	 * The multi-slot reader lets status, author persons and entry type carry several values in one
	 * parameter.
	 */
	public static final XdsTagStringList T_DocumentStatus      = new XdsTagStringList( "$XDSDocumentEntryStatus"    , "DocumentStatus", XdsTagReaderFac.getTagReaderSlotMulti() );
	/**
	 * Classification-list tags take coded values from slots through the slot classification-list
	 * reader.
	 */
	public static final XdsTagClassificationList    T_FormatCode               = new XdsTagClassificationList   ( "$XDSDocumentEntryFormatCode" , "FormatCode" , XdsTagReaderFac.getTagReaderSlotClassificationList() );
	public static final XdsTagClassificationList    T_ConfidentialityCode      = new XdsTagClassificationList   ( "$XDSDocumentEntryConfidentialityCode" , "ConfidentialityCode" , XdsTagReaderFac.getTagReaderSlotClassificationList() );
	public static final XdsTagClassificationList    T_ClassCode                = new XdsTagClassificationList   ( "$XDSDocumentEntryClassCode" , "ClassCode" , XdsTagReaderFac.getTagReaderSlotClassificationList() );
	public static final XdsTagClassificationList    T_PracticeSettingCode      = new XdsTagClassificationList   ( "$XDSDocumentEntryPracticeSettingCode" , "PracticeSettingCode" , XdsTagReaderFac.getTagReaderSlotClassificationList() );
	public static final XdsTagClassificationList    T_HealthcareFacilityTypeCode = new XdsTagClassificationList   ( "$XDSDocumentEntryHealthcareFacilityTypeCode", "HealthcareFacilityTypeCode" , XdsTagReaderFac.getTagReaderSlotClassificationList() );
	public static final XdsTagClassificationList    T_DocumentEntryTypeCode    = new XdsTagClassificationList ( "$XDSDocumentEntryTypeCode" , "DocumentEntryTypeCode" , XdsTagReaderFac.getTagReaderSlotClassificationList() );
	public static final XdsTagClassificationList    T_EventCode                = new XdsTagClassificationList ( "$XDSDocumentEntryEventCode" , "EventCode" , XdsTagReaderFac.getTagReaderSlotClassificationList() );

 
 	public static final XdsTagStringList T_AuthorPersons       = new XdsTagStringList( "$XDSDocumentEntryAuthorPerson"  ,"AuthorPerson", XdsTagReaderFac.getTagReaderSlotMulti() );  
	/**
	 * Each date bound is its own tag: From is the lower end and To the upper end of the same
	 * range.
	 */
	public static final XdsTagDate   T_CreationTimeFrom             = new XdsTagDate        ( "$XDSDocumentEntryCreationTimeFrom" , "CreationTimeFrom", XdsTagReaderFac.getTagReaderSlotDate() );
	public static final XdsTagDate   T_CreationTimeTo               = new XdsTagDate        ( "$XDSDocumentEntryCreationTimeTo" , "CreationTimeTo", XdsTagReaderFac.getTagReaderSlotDate() );
	public static final XdsTagDate   T_ServiceStartTimeFrom         = new XdsTagDate        ( "$XDSDocumentEntryServiceStartTimeFrom" , "ServiceStartTimeFrom", XdsTagReaderFac.getTagReaderSlotDate() );
	public static final XdsTagDate   T_ServiceStartTimeTo           = new XdsTagDate        ( "$XDSDocumentEntryServiceStartTimeTo" , "ServiceStartTimeTo", XdsTagReaderFac.getTagReaderSlotDate() );
	public static final XdsTagDate   T_ServiceStopTimeFrom          = new XdsTagDate        ( "$XDSDocumentEntryServiceStopTimeFrom" , "ServiceStopTimeFrom", XdsTagReaderFac.getTagReaderSlotDate() );
	public static final XdsTagDate   T_ServiceStopTimeTo            = new XdsTagDate        ( "$XDSDocumentEntryServiceStopTimeTo" , "ServiceStopTimeTo", XdsTagReaderFac.getTagReaderSlotDate() );
	public static final XdsTagStringList T_DocumentEntryType   = new XdsTagStringList   ( "$XDSDocumentEntryType"    , "XDSDocumentEntryType", XdsTagReaderFac.getTagReaderSlotMulti() );
	
	
	
	static{
		readerMap.put( T_QID.getId(), T_QID  );                      
		readerMap.put( T_PatId.getId(), T_PatId  );     
		readerMap.put( T_FormatCode.getId(), T_FormatCode );    
		readerMap.put( T_ConfidentialityCode.getId(), T_ConfidentialityCode  );  
		readerMap.put( T_DocumentStatus.getId(), T_DocumentStatus );
		readerMap.put( T_SourcePatientId.getId(), T_SourcePatientId );
		readerMap.put( T_ClassCode.getId(), T_ClassCode  );                    
		readerMap.put( T_PracticeSettingCode.getId(), T_PracticeSettingCode  );   
		readerMap.put( T_HealthcareFacilityTypeCode.getId(), T_HealthcareFacilityTypeCode  ); 
		readerMap.put( T_DocumentEntryTypeCode.getId(), T_DocumentEntryTypeCode  );          
		readerMap.put( T_EventCode.getId(), T_EventCode  );          
		readerMap.put( T_AuthorPersons.getId(), T_AuthorPersons );
		readerMap.put( T_CreationTimeFrom.getId(), T_CreationTimeFrom );
		readerMap.put( T_CreationTimeTo.getId(), T_CreationTimeTo );
		readerMap.put( T_ServiceStartTimeFrom.getId(), T_ServiceStartTimeFrom );
		readerMap.put( T_ServiceStartTimeTo.getId(), T_ServiceStartTimeTo );
		readerMap.put( T_ServiceStopTimeFrom.getId(), T_ServiceStopTimeFrom );
		readerMap.put( T_ServiceStopTimeTo.getId(), T_ServiceStopTimeTo );                                                        
		readerMap.put( T_DocumentEntryType.getId(), T_DocumentEntryType );         
	}


	//############################################################################################
	//## constructor 
	//############################################################################################

	XdsQueryFindDocs( XdsObjFacCfg factoryCfg, Element obj ) throws Exception    { 
		// Defaults the query type code to 6; the three-argument form lets the caller give another
		// code for a query that uses the same tags.
		super( factoryCfg, null, obj, 6 );
	}
	
	XdsQueryFindDocs( XdsObjFacCfg factoryCfg, Element obj, int qtype) throws Exception    { 
		super( factoryCfg, null, obj, qtype );
	}
	

	

	//############################################################################################
	//## toString 
	//############################################################################################
	public  String toString(XdsObjToStringCfg   cfg            ){
		return toString(cfg,0);
	}
	/**
	 * The header holds only the query id; tags are appended only when cfg is non-null and tag
	 * printing is enabled, and level affects only their indentation.
	 */
	public  String toString(XdsObjToStringCfg   cfg,int level  ){
		String s = "< XdsQFindDocs > "+getId();

		if(cfg!=null && cfg.isPrintTags())
			s+= tagMapToString(cfg,level);
		return s+"\n";
	}

	public  String toString(){
		// With no config, only the header line is produced.
		return toString(null,0);
	}





	/**
	 * Returns the same static map instance as getReaderMap, usable without an object.
	 */
	public static HashMap<String, XdsTagBase> getReaderMapS(){
		return readerMap;
	}

	public HashMap<String, XdsTagBase> getReaderMap(){
		return readerMap;
	}




}
