/*
 * Represents one association parsed from a registry XML element, linking a source object to a
 * target object under an association type. The static reader map tells the base class which tags
 * to read: id and status, the sourceObject, targetObject and associationType attributes, and the
 * NewStatus and OriginalStatus slots. The resolved source and target objects and an optional
 * owning subset are not read from XML; other code sets them through the setters after parsing. The
 * toString variants print the type, the shortened relation type and both endpoints, and they throw
 * when either endpoint carries the association's own id.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagString;

import java.util.HashMap;

import org.w3c.dom.Element;

public class XdsAssoc extends XdsObjBase{


	//############################################################################################
	//## static Tags infos
	//############################################################################################
	public static final XdsTagString T_SOURCE_OBJECT     = new XdsTagString    ( "sourceObject"     , "SourceObject"     , XdsTagReaderFac.getTagReaderAttribute() );
	public static final XdsTagString T_TARGET_OBJECT     = new XdsTagString    ( "targetObject"     , "TargetObject"     , XdsTagReaderFac.getTagReaderAttribute() );
	public static final XdsTagString T_ASSOC_TYPE        = new XdsTagString    ( "associationType"  , "AssociationType"  , XdsTagReaderFac.getTagReaderAttribute() );
	
	//spezial Slots
	public static final XdsTagString T_NEW_STATUS        = new XdsTagString    ( "NewStatus"        , "NewStatus"        , XdsTagReaderFac.getTagReaderSlot  () );
	public static final XdsTagString T_ORIGINAL_STATUS   = new XdsTagString    ( "OriginalStatus"   , "OriginalStatus"   , XdsTagReaderFac.getTagReaderSlot  () );
	
	
	//############################################################################################
	//## static Tag Readers
	//############################################################################################
	private static HashMap<String, XdsTagBase> readerMap = new HashMap<String, XdsTagBase>();
	static{
		readerMap.put( T_ID           .getId(), T_ID            );
		readerMap.put( T_SOURCE_OBJECT.getId(), T_SOURCE_OBJECT );        
		readerMap.put( T_TARGET_OBJECT.getId(), T_TARGET_OBJECT );        
		readerMap.put( T_ASSOC_TYPE   .getId(), T_ASSOC_TYPE    );        
		readerMap.put( T_Status       .getId(), T_Status        );      
		
		readerMap.put( T_NEW_STATUS     .getId(), T_NEW_STATUS      );   
		readerMap.put( T_ORIGINAL_STATUS.getId(), T_ORIGINAL_STATUS );
	}


	//############################################################################################
	//## Attributes
	//############################################################################################
	private  XdsObjBase     src         = null; //ref on xds-obj
	private  XdsObjBase     target      = null; //ref on xds-obj
	private  XdsSubSet      subSetRef   = null;


	//############################################################################################
	//## constructor 
	//############################################################################################
	XdsAssoc( XdsObjFacCfg objFacCfg, XdsContainerBase<XdsAssoc> container, Element obj             ) throws Exception         { 
		// Package-private, so only code in this package creates associations; TYPE_ASSOC fixes the
		// object type passed to the base.
		super( objFacCfg, container, obj ,TYPE_ASSOC  ); 
	}


	public  void           setSrc     ( XdsObjBase  src    ) { this.src    = src     ; }
	public  void           setTarget  ( XdsObjBase  target ) { this.target = target  ; }
	public  XdsSubSet      getSubSetRef( ){ return subSetRef; }
	public  void           setSubSetRef( XdsSubSet  ref ){ this.subSetRef = ref; }
	public  XdsObjBase     getSrc     (){ return src;    }
	public  XdsObjBase     getTarget  (){ return target ; }



	public String toString(){
		return toString(null,0);
	}
	public String toString(XdsObjToStringCfg   cfg  ){
		return toString(cfg,0);
	}
	/**
	 * A failed relation-type lookup is printed and leaves relType null, so the header shows
	 * 'null'; the header uses ob's type and id rather than this association's, so ob must be
	 * non-null. Endpoints are rendered one level deeper and trimmed: at level 0 the prefix comes
	 * from spaceForLevel(0) and both endpoints print with level 1.
	 */
	protected String toString(XdsObjBase  ob    ,XdsObjToStringCfg cfg, int level ){

		String relType = null;
		try{	relType = this.relationTypeToString();	} 
		catch (Exception e) {
			e.printStackTrace();
		}

		// ebXML does not allow an association to point at itself: with id "a1" and a source whose
		// id is "a1", this throws even though only printing was requested.
		if(src!=null && src.getId()!=null && src.getId().equals( getId() ) )
			throw new IllegalArgumentException ("ebxml Association Error: the value of the assoc.id is equal to the value of assoc.source. (id="+getId()+")"  );
		if(target!=null && target.getId()!=null && target.getId().equals( getId() ) )
			throw new IllegalArgumentException ("ebxml Association Error: the value of the assoc.id is equal to the value of assoc.target. (id="+getId()+")"  );

		String s = ""+"< "+typeToString(ob.getObjType())+", relTypeAssoc '"+relType+"' > "+ob.getId();
		if(cfg!=null && cfg.isPrintTags())
			s+= ob.tagMapToString( cfg,level);

		String tbStr = spaceForLevel( level );
		
		//srcob, targetob
		level++;

		s+= "\n"+tbStr+" < SRC_OBJ_REF > "+(src==null    ? "NULL":src.toString(cfg,level).trim());
		s+= "\n"+tbStr+" < TARGET_OBJ_REF > "+(target==null ? "NULL":target.toString(cfg,level).trim());

		return s+"\n";
	}
	/**
	 * Same layout as the overload above, but unwraps the object through getXObj(); relType starts
	 * as "", so a failed lookup prints an empty label, and the header leaves out the relTypeAssoc
	 * wording.
	 */
	protected String toString(XdsObjRef<XdsObjBase> ob, XdsObjToStringCfg cfg, int level ){

		String relType = "";
		try{	
			relType = relationTypeToString();	
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(src!=null && src.getId()!=null && src.getId().equals( this.getId() ) )
			throw new IllegalArgumentException ("ebxml Association Error: the value of the assoc.id is equal to the value of assoc.source. (id="+getId()+")"  );
		if(target!=null && target.getId()!=null && target.getId().equals( this.getId() ) )
			throw new IllegalArgumentException ("ebxml Association Error: the value of the assoc.id is equal to the value of assoc.target. (id="+getId()+")"  );

		String s = ""+"< "+typeToString(ob.getXObj().getObjType())+","+relType+" > "+ob.getXObj().getId();
		if(cfg!=null && cfg.isPrintTags())
			s+= ob.getXObj().tagMapToString( cfg, level);

		String tbStr = spaceForLevel( level );
		
		//srcob, targetob
		level++;
		
		s+= "\n"+tbStr+" < SRC_OBJ_REF > "+(src==null    ? "NULL":src.toString(cfg,level).trim());
		s+= "\n"+tbStr+" < TARGET_OBJ_REF > "+(target==null ? "NULL":target.toString(cfg,level).trim());

		return s+"\n";
	}




	/**
	 * With false the call does nothing, and src, target and subSetRef stay set either way.
	 */
	public void remove(boolean removeFromXml) {
		if(removeFromXml)
			removeFromXml();

	}   



	public String subSetRefToString (){
		// Returns null rather than the text "null" when no subset is set.
		return (subSetRef==null?null:""+subSetRef.getId());
	}

	public String relationType () throws Exception {
		// Concatenating with "" turns a null value() into the string "null" instead of returning
		// null.
		return ""+getValue( T_ASSOC_TYPE ).value();
	}
	
	public String sourceID () throws Exception {
		return T_SOURCE_OBJECT.getXValue(this).value();
	}

	public String targetID () throws Exception{
		return T_TARGET_OBJECT.getXValue(this).value();
	}

	
	
	/**
	 * Unlike relationType(), this concatenates the tag value object itself, then strips both
	 * association-type prefixes. replaceAll treats them as regular expressions, but they hold no
	 * special characters, so they match literally: "urn:ihe:iti:2007:AssociationType:RPLC" becomes
	 * "RPLC", and an unprefixed value passes through unchanged.
	 */
	public String relationTypeToString () throws Exception{
		String relType = ""+getValue( T_ASSOC_TYPE );
		relType = relType.replaceAll( "urn:oasis:names:tc:ebxml-regrep:AssociationType:", "" );
		relType = relType.replaceAll( "urn:ihe:iti:2007:AssociationType:", "" );
		return relType;
	}
	
	

	//############################################################################################
	//## I M P L  ' X D S 
	//############################################################################################
	@Override
	public HashMap<String, XdsTagBase> getReaderMap(){
		return readerMap;
	}

	public static HashMap<String, XdsTagBase> getReaderMapS(){
		return readerMap;
	}

}
