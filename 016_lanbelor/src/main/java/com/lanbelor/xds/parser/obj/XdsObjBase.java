/*
 * Models one registry metadata object, built either from a DOM element or from a bare id, whose
 * values are read on demand through tag definitions. Each subclass supplies a reader map from tag
 * id to XdsTagBase, and getValue hands the tag to its reader together with this object. tagMap
 * holds parsed values; setXdsCacheValue4Object fills it from cached data, and the XML mutators
 * drop entries after editing the DOM. Objects form a graph through child and parent references
 * that each carry an association; remove rewires that graph to missing references, and toString
 * walks it recursively.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorAssocChilds;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorChild;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorParent;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderBase;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassification;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagObject;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.tags.XdsTagStringList;
import com.lanbelor.xds.util.OIDFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for all XDS objects; subclasses decide which tags exist via getReaderMap and how the
 * object prints via toString().
 */
public abstract class XdsObjBase
{
	/**
	 * Object type codes stored in objType; only codes 0 to 6 have a printable name in typeStr.
	 */
	public static final int			TYPE_SUBSET= 0;
	public static final int			TYPE_DOC= 1;
	public static final int			TYPE_FOLDER= 2;
	public static final int			TYPE_ASSOC= 3;
	public static final int			TYPE_EMPTY_REF= 4;
	public static final int			TYPE_QUERY_GET_ALL= 5;
	public static final int			TYPE_QUERY_FIND_DOCS= 6;
	public static final int			TYPE_CLASSIFICATION= 7;
	public static final int			TYPE_QUERY_UNSUPPORTED= -1;
	public static final int			TYPE_QUERY_FindFolders= -8;
	public static final int			TYPE_QUERY_FindSubSets= 9;
	/**
	 * Names indexed by type code, so typeStr[1] is "XdsDoc"; typeToString guards the index.
	 */
	private static final String[] 	typeStr= {"XdsSubSet", "XdsDoc", "XdsFolder","XdsAssoc", "XdsEmptyRef","XdsQueryGetAll","XdsQueryFindDocs"};
	
	/**
	 * Tags shared by every object type; each pairs an attribute or element id with the reader that
	 * extracts it from the XML.
	 */
	public static final XdsTagString T_ID       		= new XdsTagString("id","UUID",XdsTagReaderFac.getTagReaderID());
	public static final XdsTagString T_LID      		= new XdsTagString("lid","LID",XdsTagReaderFac.getTagReaderID());
	public static final XdsTagString T_Name  	 		= new XdsTagString("Name",XdsTagReaderFac.getTagReaderLocalizedString());
	public static final XdsTagString T_Description  	= new XdsTagString("Description",XdsTagReaderFac.getTagReaderLocalizedString());
	public static final XdsTagString T_Home   	 		= new XdsTagString("home","HomeCommunity",XdsTagReaderFac.getTagReaderAttribute());
	public static final XdsTagString T_Status   		= new XdsTagString("status","Status",XdsTagReaderFac.getTagReaderAttribute());
	public static final XdsTagString T_VersionInfo 		= new XdsTagString("VersionInfo","VersionInfo",XdsTagReaderFac.getTagReaderVersionInfo());
	public static final XdsTagClassificationList T_ALL_Classifications   = new XdsTagClassificationList("ALL_Classifications","ALL_Classifications",XdsTagReaderFac.getTagReaderAllClassificationList());
	public static final XdsTagObject<List<XdsValueStringList>> T_ALL_Slots = new XdsTagObject<List<XdsValueStringList>>("ALL_Slots","ALL_Slots",XdsTagReaderFac.getTagReaderAllSlotList());

	/**
	 * Parsed values keyed by tag id; toStringTagMap prints only what is in here.
	 */
	private final HashMap<String,XdsValue<?> > tagMap= new HashMap<String,XdsValue<?> >();
	private Element     						xmlRef= null;
	private XdsValueString 				 		id=null;
	private XdsValueString 				 		lid=null;
	private int 								objType= -1;
	
	/**
	 * Node lists kept between reads of slots, external identifiers and classifications; set from
	 * outside and dropped by clearCacheParserCache or the slot mutators.
	 */
	private ArrayList<Node>                     slots_cache         = null;
	private ArrayList<Node>                     externalIdentifiers_cache = null;
	private ArrayList<Node>                     classificationCache_cache = null;
	
	/**
	 * Outgoing and incoming references of the object graph; each entry points to another object
	 * and the association linking them.
	 */
	private final ArrayList<XdsChild<XdsObjBase>>    	childs		= new ArrayList<XdsChild<XdsObjBase>> ();;
	private final ArrayList<XdsParent<XdsObjBase>>   	parents		= new ArrayList<XdsParent<XdsObjBase>>();
	
	private XdsObjFacCfg cfg= null;
	
	private XdsContainerBase<XdsObjBase>    container= null;
	
	/**
	 * Element constructor: elem must not be null, and id and lid come from its attributes. DOM
	 * getAttribute yields an empty string for a missing attribute, so id and lid are never null
	 * here. Only the id value gets the element as its XML reference.
	 */
	XdsObjBase(XdsObjFacCfg cfg,XdsContainerBase container,Element elem,int objType)
	{
		this.objType  = objType;
		this.xmlRef   = elem;
		this.container= container;
		this.cfg= cfg;
		
		if ( xmlRef == null)
		  throw new IllegalArgumentException("XdsObjBase,elemRef == null ");
		
		this.id=  new XdsValueString(xmlRef.getAttribute(T_ID.getId()));
		this.lid= new XdsValueString(xmlRef.getAttribute(T_LID.getId()));
		this.id.setXmlRef(xmlRef);
	}
	
	/**
	 * Id-only constructor for objects without XML: xmlRef, container and lid stay null, so the
	 * methods that edit XML need setXmlRef first.
	 */
	XdsObjBase(XdsObjFacCfg cfg,String id,int objType)
	{
		this.objType  = objType;
		this.cfg= cfg;
		
		if ( id == null)
		  throw new IllegalArgumentException("XdsObjBase,id == null ");
			
		this.id=  new XdsValueString(id);
	}
	
	abstract public String toString(); 
	
	public Element getXmlRef() {
		return xmlRef;
	}

	public void setXmlRef(Element elemRef) {
		this.xmlRef = elemRef;
	}

	/**
	 * True only for the exact ebRIM Approved status URN.
	 */
	public boolean isApproved() throws SException
	{
		String status = T_Status.read(this, false).value();
		return (status != null) && (status.equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"));
	}

	/**
	 * Case-sensitive exact match on the status attribute; a missing status or any other value
	 * gives false.
	 */
	public boolean isDeprecated() throws SException
	{
		String status = T_Status.read(this, false).value();
		return (status != null) && (status.equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"));
	}

	public XdsValueString getId() {
		return id;
	}
	
	public XdsValueString getLid() {
		return lid;
	}
	
	public int getObjType() {
		return objType;
	}
    
    public String getObjTypeStr() {return typeToString(objType);}
    
    /**
     * One leading space plus four spaces per level, e.g. level 2 gives 9 spaces; a level of 0 or
     * below gives a single space.
     */
    public static String spaceForLevel(int level) 
    {
        String s=" ";
        for (int i=0; i<level; i++)
            s+="    ";
        return s;
    }

	public HashMap<String, XdsValue<?>> getTagMap() {
		return tagMap;
	}
	
	/**
	 * Clears the lists before dropping them, so any caller still holding the same list (the
	 * setters store the given list as is) also sees it emptied.
	 */
	public void clearCacheParserCache()
	{
		if ( slots_cache != null)
		{
			slots_cache.clear();
		}
		slots_cache= null;
		
		if ( externalIdentifiers_cache != null)
		{
			externalIdentifiers_cache.clear();
		}
		externalIdentifiers_cache= null;
		
		if ( classificationCache_cache != null)
		{
			classificationCache_cache.clear();	
		}
		classificationCache_cache= null;
	}

	public ArrayList<Node> getSlots_cache() {
		return slots_cache;
	}

	public void setSlots_cache(ArrayList<Node> slotsCache) {
		slots_cache = slotsCache;
	}
	
	
	public void setExternalIdentifiers_cache(
			ArrayList<Node> externalIdentifiersCache) {
		externalIdentifiers_cache = externalIdentifiersCache;
	}

	public ArrayList<Node> getExternalIdentifiers_cache() {
		return externalIdentifiers_cache;
	}

	public ArrayList<Node> getClassificationCache_cache() {
		return classificationCache_cache;
	}

	public void setClassificationCache_cache(
			ArrayList<Node> classificationCacheCache) {
		classificationCache_cache = classificationCacheCache;
	}

	/**
	 * Like getValue, but an unknown tag id yields the placeholder string "XdsTagNotFound:" plus
	 * the id instead of an exception. It recognises the case by the message prefix thrown in
	 * getTagFromReaderMap, so changing that text breaks this; reader failures are rethrown.
	 */
	public XdsValue<?> getValueIgnoreIfKeyNotFound(String tagId) throws Exception
    {
        try
        {
            XdsTagBase tag      = getTagFromReaderMap(tagId);
            return tag.getReader().readTag(this,tag);
        }catch (Exception e)
        {
            if( e.getMessage() != null && e.getMessage().startsWith("NO XdsTag found for id") )
            {
                return new XdsValueString( "XdsTagNotFound:" + tagId );
            }
            throw e;
        }
    }
    
	/**
	 * Resolves the id through getTagFromReaderMap, so a name known only to getReaderNameMap also
	 * works here.
	 */
	public XdsValue<?> getValue(String tagId) throws Exception
    {
        XdsTagBase tag      = getTagFromReaderMap(tagId);
        return tag.getReader().readTag(this,tag);
    }
	
	public XdsValue<?> getValue(XdsTagBase tag) throws Exception
    {
        return tag.getReader().readTag(this,tag);
    }
    
    /**
     * Reads every tag of the reader map once; values are discarded here and used for their side
     * effects on the object.
     */
    public void parseAll() throws Exception
    {
        HashMap<String,XdsTagBase> tagReaderMap = getReaderMap();
        
        Iterator<String> it = tagReaderMap.keySet().iterator();
        
        while( it.hasNext() )
            getValue(it.next() );
    }
    
    public void parseAll(HashMap<String,XdsTagBase> tagReaderMap) throws Exception
    {   
        Iterator<String> it = tagReaderMap.keySet().iterator();
        
        while( it.hasNext() )
            getValue(it.next() );
    }
    
    public void parseSpecific(XdsTagBase[] tagsToParse) throws Exception
    {
        for( int i=0; i<tagsToParse.length; i++ )
            getValue(tagsToParse[i] );
    }
    
    /**
     * Names are resolved first, so one unknown name throws before the remaining tags are read.
     */
    public void parseSpecific(String[] tagsToParse) throws Exception
    {
        for( int i=0; i<tagsToParse.length; i++ )
            getValue( getTagFromReaderMap(tagsToParse[i] ) );
    }
    
    public abstract HashMap<String,XdsTagBase> getReaderMap();
	
	/**
	 * Optional second lookup table used by getTagFromReaderMap after the reader map misses; null
	 * in the base class.
	 */
	public HashMap<String,XdsTagBase> getReaderNameMap()
	{
		return null;
	}
	
	/**
	 * Looks up the reader map first, then the name map if there is one. The exception message
	 * prefix is matched by getValueIgnoreIfKeyNotFound.
	 */
	public XdsTagBase getTagFromReaderMap(String tagID) throws Exception
	{
		XdsTagBase tag= getReaderMap().get(tagID);
        
        if ( tag == null && getReaderNameMap() != null)
            tag= getReaderNameMap().get(tagID);
        
        if ( tag == null )
            throw new Exception("NO XdsTag found for id :"+tagID + ", class :"+this.getClass().getName());
		
		return tag;
	}
	
	public String toStringTagMap(int level) 
    {
        return tagMapToString(null, level);
	}
    
    /**
     * Prints tagMap entries as lines "< name[:TagClass] > 'value'" indented for level. Unless the
     * config asks for parsed tags only, parseAll runs first so every tag gets read; a parse
     * failure is only printed and the listing continues with whatever was read. A null cfg means
     * no parsing, no filtering and no truncation.
     */
    public String tagMapToString(XdsObjToStringCfg cfg,int level) 
    {
    	if (cfg  != null && !(cfg.isPrintOnlyParsedTags()) )
    	{
    		try
            {
                parseAll();
			}
            catch (Exception e)
            {
                e.printStackTrace();
			}	
    	}
    	
        String s=" < TagMag.size, parsedTags '" + tagMap.size() + "' >\n";
        String space= spaceForLevel(level);
        
        Iterator<String> it= tagMap.keySet().iterator();
        HashMap<String,XdsTagBase> map= getReaderMap();
        
        while ( it.hasNext() )
        {
            String key= it.next().toString();
			XdsTagBase tag= map.get(key);
            
            if ( cfg != null && cfg.getDoOnlyPrint() != null ) //filter on print
            {
            	HashMap<String,XdsTagBase> onlyTags= cfg.getDoOnlyPrint().get(this.getClass().getName());
                
            	// With reverse on, the keys listed for this class are skipped; otherwise the keys
            	// not listed are skipped. Without a list for this class nothing is skipped either
            	// way.
            	if ( ( onlyTags != null && cfg.isReverseDoOnlyPrint() ? onlyTags.containsKey(key) : (onlyTags != null && !onlyTags.containsKey(key)) ))
                    continue;
            }
			
			XdsValue<?> val= tagMap.get(key);
			String value = null;
			
			// Prints the raw value unless the config asks for the value object's own toString; a
			// null cfg uses toString.
			if ( cfg != null && cfg.isPrintToStrObj() == false )
				value= val.value() + "";
			else 
				value= val + "";
			
			// Truncation example: with a maximum of 10 a 15-character value prints its first 10
			// characters followed by "...".
			if ( cfg != null && value.length() > cfg.getMaxValuePrintLen() )
			{
			   value= value.substring(0,cfg.getMaxValuePrintLen() ) + "...";
			}
			
			String xdsValueType= "";
			if ( cfg != null && cfg.isPrintValueType() )
			{
				// Simple class name of the tag, so a tag of class XdsTagString adds
				// ":XdsTagString".
				xdsValueType= ":" + tag.getClass().getName().substring(tag.getClass().getName().lastIndexOf(".")+1);
			}
			
			s+=space + " < " + tag.getName() + xdsValueType + " > '" + value + "'\n";
        }
        
        // trim removes the header's leading space and the last newline, and one space is put back
        // in front.
        return " " + s.trim();
    }
    
    public XdsContainerBase<XdsObjBase> getContainer() {
        return container;
    }
    
    
	public XdsObjFacCfg getCfg() {
		return cfg;
	}

	public ArrayList<XdsChild<XdsObjBase>> getChilds() {
        return childs;
    }

    public ArrayList<XdsParent<XdsObjBase>> getParents() 
    {
        return parents;
    }

    public void addChild(XdsChild<XdsObjBase> child) 
    {
        this.childs.add(child);
    }

    public void addParent(XdsParent<XdsObjBase> parent)
    { 
        this.parents.add(parent);
    }
    
    public XdsIteratorAssocChilds iteratorAssocChilds()
    {
        return new XdsIteratorAssocChilds(getChilds());
    }
    
    public XdsIteratorChild iteratorChilds()
    {
        return new XdsIteratorChild(getChilds());
    }
    
    public XdsIteratorChild iteratorChilds(int type)
    {
        return new XdsIteratorChild(getChilds(),type);
    }
	
	public XdsIteratorParent iteratorParents()
    {
        return new XdsIteratorParent(getParents());
    }
    
    public XdsIteratorParent iteratorParents(int type)
    {
        return new XdsIteratorParent(getParents(),type);
    }
    
    /**
     * Returns the one parent whose object has the given type, or null if there is none. With a
     * single parent its type is checked directly; with several, the typed iterator is used, and a
     * second match raises IllegalStateException.
     */
    public XdsParent<XdsObjBase> getSingleParentRef(int type)
    { 
        if ( getParents().size() == 0 )
        {
            return null;
        }else if ( getParents().size() == 1 )
        {
            if ( getParents().get(0).getXObj().getObjType() == type )
                return getParents().get(0);
            else
                return null;
        }
        
        XdsIteratorParent it= iteratorParents(type);
        
        XdsParent<XdsObjBase> o= it.next();
        
        if ( o == null )
            return null;
        
        if ( it.hasNext() )
            throw new IllegalStateException("XdsObjBase.getSingleParentRef, more than one ref found for type :" + typeToString(type));
        
        return o;
    }
    
    
    /**
     * Codes outside typeStr, such as -1, 7 or 9, give "UNKNOWN_TYPE :" plus the number, e.g.
     * "UNKNOWN_TYPE :7".
     */
    public static String typeToString(int type)
    {
        if ( type >= 0 && type < typeStr.length)
            return typeStr[type];
        
        return "UNKNOWN_TYPE :" + type;
    }
    
    public String toString(XdsObjToStringCfg cfg)
    {
        return toString(this,cfg,0);
    }
    
    public String toString(XdsObjToStringCfg cfg,int level)
    {
        return toString(this,cfg,level);
    }
    
    /**
     * Prints the object header with its id, optional tags, then one indented line per child,
     * recursing one level deeper for each. Iteration relies on next() returning null at the end.
     */
    protected String toString(XdsObjBase ob,XdsObjToStringCfg cfg,int level)
    {
        StringBuffer s= new StringBuffer( "< " + typeToString( ob.getObjType() ) + " > " + ob.getId() );
        
        if ( cfg != null && cfg.isPrintTags() )
            s= s.append(ob.tagMapToString(cfg,level));
        
        String space= spaceForLevel(level);
        
        level++;
        
        XdsIteratorChild childsIt= ob.iteratorChilds();
        XdsChild<XdsObjBase> nextObj= childsIt.next();
        
        while ( nextObj != null )
        {
            // Stops with an IllegalStateException, after a stderr note, if the object equals the
            // child entry.
            if ( ob.equals(nextObj))
            {
                System.err.println("Error " + this.getClass().getSimpleName() + ": child is equal to parent.");
                throw new IllegalStateException("Error " + this.getClass().getSimpleName() + ": child is equal to parent ["+id+"].");
            }
                
            // The child reference itself is passed, so the XdsObjRef overload prints the child
            // together with its association type.
            s.append("\n" + space + " " + nextObj.getXObj().toString(nextObj,cfg,level).trim() );
            
            nextObj= childsIt.next();
        }
        
        return s.append("\n").toString();
    }
    
    
    /**
     * Variant for referenced objects: the header also shows the association type with the common
     * ebRIM and IHE URN prefixes stripped. For example
     * "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember" becomes "HasMember". If reading
     * the type fails, the trace is printed and the type stays empty.
     */
    protected String toString(XdsObjRef<XdsObjBase>  ob,XdsObjToStringCfg cfg,int level)
    {
    	String relType= "";
    	
    	try
		{
    		relType=  ob.getAssoc().getValue(XdsAssoc.T_ASSOC_TYPE).value() + "";
			relType=  relType.replaceAll("urn:oasis:names:tc:ebxml-regrep:AssociationType:","");
			relType=  relType.replaceAll("urn:ihe:iti:2007:AssociationType:","");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
        String s= "< " + typeToString(ob.getXObj().getObjType()) + "," + relType +" > " + ob.getXObj().getId();
        
        if ( cfg != null && cfg.isPrintTags() )
            s= s + ob.getXObj().tagMapToString(cfg, level);
        
        String space= spaceForLevel(level);
        
        level++;
        
        XdsIteratorChild childsIt= ob.getXObj().iteratorChilds();
        XdsObjRef<XdsObjBase> nextObj= childsIt.next();
        
        while ( nextObj != null )
        {
            if ( ob.equals(nextObj))
            {
                System.err.println("Error " + this.getClass().getSimpleName() + ": child is equal to parent.");
                throw new IllegalStateException("Error " + this.getClass().getSimpleName() + ": child is equal to parent ["+id+"].");
            }
                
            s= s + "\n" + space + " " + nextObj.getXObj().toString(nextObj,cfg,level).trim();
            
            nextObj= childsIt.next();
        }
        
        return s+'\n';
    }
    
	/**
	 * Optionally detaches the element from the DOM, then replaces both directions of every
	 * association touching this object with missing references.
	 */
	public void remove(boolean removeFromXml) 
	{
		if (removeFromXml)
			removeFromXml();

		clearParentRefs(this);
		clearChildRefs(this);
	}
	
    /**
     * For each child whose association has this object as source, removes this object from the
     * child's parent list. Each affected association end is swapped for an XdsMissingRef carrying
     * the old id, so the graph keeps the ids but no longer points to this object.
     */
    private void clearChildRefs(XdsObjBase removedObj) 
    {
		XdsIteratorChild childsIt= iteratorChilds();
		XdsChild<XdsObjBase> child= childsIt.next();
		
		while ( child != null )
		{   
			XdsAssoc assoc = child.getAssoc();
			
			if ( assoc != null && removedObj.getId().equals(assoc.getSrc().getId()) )
			{
				XdsIteratorParent parentIt= child.getXObj().iteratorParents();
				XdsParent<XdsObjBase> parent= parentIt.next();
				
				while( parent != null )
				{
					if ( parent.getXObj().getId().equals(removedObj.getId()) )
					{
						// Removing through the iterator keeps the parent list of the child
						// consistent while it is being walked.
						parentIt.remove();
						parent.getAssoc().setTarget(new XdsMissingRef(cfg, parent.getAssoc().getTarget().getId().value() ));
					}
					
					parent= parentIt.next();	
				}

				assoc.setSrc(new XdsMissingRef(cfg, assoc.getSrc().getId().value() ));
			}
			
			child= childsIt.next();
		}
		
	}

	/**
	 * Mirror of clearChildRefs: for parents whose association targets this object, the parent's
	 * child entries for this object are removed. The association ends are replaced by
	 * XdsMissingRef objects with the same ids.
	 */
	private void clearParentRefs(XdsObjBase removedObj)
    {
		XdsIteratorParent parentIt= iteratorParents();
		XdsParent<XdsObjBase> parent= parentIt.next();
		
		while ( parent != null )
		{
			XdsAssoc parentAssoc = parent.getAssoc();
			
			if ( removedObj.getId().equals(parentAssoc.getTarget().getId()) )
			{
				XdsIteratorChild childsIt= parent.getXObj().iteratorChilds();
				XdsChild<XdsObjBase> child= childsIt.next();
				
				while( child != null)
				{
					if ( child.getXObj().getId().equals(removedObj.getId()) )
					{
						childsIt.remove();
						child.getAssoc().setSrc(new XdsMissingRef(cfg,child.getAssoc().getSrc().getId().value()));
					
					}
		
					child= childsIt.next();
				}
				
				parentAssoc.setTarget(new XdsMissingRef(cfg,parentAssoc.getTarget().getId().value()));
			}
			
			parent= parentIt.next();	
		}
		
	}

	/**
	 * Detaches the element from its parent node when there is one, and always leaves xmlRef null,
	 * so later XML edits on this object need a new element.
	 */
	public void removeFromXml()
    {
        if ( this.getXmlRef() != null )
    		this.getXmlRef().getParentNode().removeChild(this.getXmlRef());
        
        this.setXmlRef(null);
    }

	/**
	 * Builds a tag from a code entry: the name defaults to the key, the type to "string", and the
	 * reader name to the type name. readerForName accepts that default only for classification and
	 * classificationlist, so other types need an explicit reader attribute or an SException is
	 * thrown. Type matching ignores case.
	 */
	public static XdsTagBase getXdsTagForCode(CodeObject co) throws SException
	{
		String id = co.getKey();
		String name= co.getAttrVal("name", id);
		String type= co.getAttrVal("type", "string");
		String reader= co.getAttrVal("reader", type);
				
		if ( type.equalsIgnoreCase("string") )
			return new XdsTagString(id,name,readerForName(reader)); 
		else if ( type.equalsIgnoreCase("date") )
			return new XdsTagDate(id,name,readerForName(reader)); 
		else if ( type.equalsIgnoreCase("stringlist") )
			return new XdsTagStringList(id,name,readerForName(reader)); 
		else if ( type.equalsIgnoreCase("classification") )
			return new XdsTagClassification(id,name,readerForName(reader)); 
		else if ( type.equalsIgnoreCase("classificationlist") )
			return new XdsTagClassificationList(id,name,readerForName(reader)); 
	    else	
	    	throw new SException(SExceptionInfoXDS.UnknownTypeForXdsTag, "unknown XDS Tag type :" + type  + ", known types are :String, Date, StringList, Classification, ClassificationList","XdsObjBase");
	}
	
	/**
	 * Maps a reader name, ignoring case, to a shared reader from XdsTagReaderFac; unknown names
	 * raise SException with the list of accepted names.
	 */
	public static XdsTagReaderBase<?> readerForName(String reader) throws SException
	{
        if ( reader.equalsIgnoreCase("slot" ) )
	    	return XdsTagReaderFac.getTagReaderSlot(); 
	    else if ( reader.equalsIgnoreCase("SlotDate" ) )
	    	return XdsTagReaderFac.getTagReaderSlotDate(); 
	    else if ( reader.equalsIgnoreCase("ExternalIdentifier" ) )
	    	return XdsTagReaderFac.getTagReaderExtIndentifier(); 
	    else if ( reader.equalsIgnoreCase("ID" ) )
	    	return XdsTagReaderFac.getTagReaderID(); 
	    else if ( reader.equalsIgnoreCase("Attribute" ) )
	    	return XdsTagReaderFac.getTagReaderAttribute(); 
	    else if ( reader.equalsIgnoreCase("LocalizedString" ) )
	    	return XdsTagReaderFac.getTagReaderLocalizedString(); 
	    else if ( reader.equalsIgnoreCase("SlotList" ) )
	    	return XdsTagReaderFac.getTagReaderSlotMulti();
	    else if ( reader.equalsIgnoreCase("Classification" ) )
	    	return XdsTagReaderFac.getTagReaderClassification(); 
	    else if ( reader.equalsIgnoreCase("ClassificationList" ) )
	    	return XdsTagReaderFac.getTagReaderClassificationList(); 
	    else if ( reader.equalsIgnoreCase("SlotClassificationList" ) )
	    	return XdsTagReaderFac.getTagReaderSlotClassificationList();
		else	
	    	throw new SException(SExceptionInfoXDS.UnknownReaderForXdsTag, "unknown XDS Tag reader :" + reader + ", known readers are :Slot, SlotDate, ExternalIdentifier, ID, Attribute, LocalizedString, SlotList, Classification, ClassificationList, SlotClassificationList","XdsObjBase");
	}

	/**
	 * Stores a value from cached data into tagMap without touching XML; the expected obj type
	 * follows the tag class. Strings for string and date tags, Object[] for a classification,
	 * List<Object[]> for a classification list, List<String> for a string list; other shapes fail
	 * with a ClassCastException. Only the reader map is consulted, and an unknown key returns null
	 * when ignoreUnknownTag is set.
	 */
	public XdsValue<?> setXdsCacheValue4Object(String key,Object obj,boolean ignoreUnknownTag) throws SException
	{
		XdsTagBase tag= getReaderMap().get(key);
		XdsValue<?> value;
		
		if ( tag == null && ignoreUnknownTag == false )
		{
			throw new SException(SExceptionInfoXDS.UnknownXdsTag,key, "XdsObject:" + getClass().getName() +  ", id:" + getId());
		}else if ( tag == null )
		{
			return null;
		}else if ( tag instanceof XdsTagString )
		{
			value= new XdsValueString( (String)obj); 
			getTagMap().put(key,value);
		}else if ( tag instanceof XdsTagDate )
		{
			// The date value starts empty and is filled from its string form.
			value= new XdsValueDate(null);
			((XdsValueDate)value).setValueStr( (String)obj);
			getTagMap().put(key,value);
		}else if ( tag instanceof XdsTagClassification )
		{
			value= new XdsValueClassification();
			((XdsValueClassification)value).setValue( (Object[])obj);
			getTagMap().put(key,value);
		}else if ( tag instanceof XdsTagClassificationList )
		{
			value= new XdsValueClassificationList();
			
			@SuppressWarnings("unchecked")
			List<Object[]> cacheEntries= (List<Object[]> )obj;
			
			for ( Object[] objA : cacheEntries )
			{
				XdsValueClassification c= new XdsValueClassification();
				c.setValue(objA);
				((XdsValueClassificationList)value).add(c);
			}
			
			getTagMap().put(key,value);
		}else if ( tag instanceof XdsTagStringList )
		{
			value= new XdsValueStringList( (List<String>) obj);
			getTagMap().put(key,value);
		}else
	    	throw new SException(SExceptionInfoXDS.UnknownTypeForXdsTag, tag.toString(),"XdsObject:" + getClass().getName() +  ", id:" + getId());
		
		return value;
	}

	/**
	 * Inserts a new single-value Slot as the first child of this element; needs xmlRef set. tagMap
	 * and slots_cache are left as they are; addSlotValue clears them after calling this.
	 */
	public void addSlot(String name,String value)
	{
		//create slot
        Element xml= getXmlRef();
        Element slot= XdsMetadataBuilder.createSlot(xml.getOwnerDocument(), name, value);
		xml.insertBefore(slot,xml.getFirstChild());
        
	}
	
	public void addEventCode(Code code,STL stl) throws SException
	{
		addEventCode(code.getCode(), code.getDisplay(), code.getCodingScheme(),stl);
	}
	
	
	/**
	 * Adds an event code Classification unless one with the same code and the same first coding
	 * scheme exists already, in which case it only logs and returns. Needs xmlRef with a parent
	 * element; schema is compared with equals, so it must not be null when event codes exist.
	 */
	public void addEventCode(String code,String display,String schema,STL l) throws SException
	{
	    Element xml= getXmlRef();
	    l.debug("add Event Code :" + code + ", " + schema + ", " +  display + " => to doc :" + getId());
	    
	    //check if tag already exists 
	    XdsValueClassificationList eventCodes= XdsDoc.T_EventCode.read(this, false);
	    
	    if (eventCodes == null || eventCodes.value() == null || eventCodes.value().size() == 0 )
	    {
	        l.debug("NO event code classification found in document metadata"); //no problem just add it
	    }else
	    {
	        //event code classification found, check for the same code and schema
	        for (XdsValueClassification eventCode : eventCodes.value() )
	        {
	            if ( code.equals(eventCode.getNodeRepresentation() ) && schema.equals( eventCode.getSchemas().get(0) ) )
	            {
	                l.debug("event code with nodeRepresentation '" + code + "' and schema '" + schema + "' already exists - do not add twice");
	                return;
	            }
	        }
	    }
	      	  
        //add an ObjectRef for the event code scheme before the first existing one
        NodeList ObjectRefs= ((Element)getXmlRef().getParentNode()).getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ObjectRef");
        
        // A new ObjectRef for the event code scheme is only inserted when at least one ObjectRef
        // exists under the parent element, and it goes before the first one found.
        if ( ObjectRefs != null && ObjectRefs.getLength() != 0)
        { 
            Element elem= ObjectRefs.item(0).getOwnerDocument().createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ObjectRef"); 
            elem.setAttribute("id","urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4");
            ObjectRefs.item(0).getParentNode().insertBefore(elem,ObjectRefs.item(0));
            l.debug("add ObjectRef for eventCode : urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4");
        }else
            l.debug("ObjectRefs found - do not add for eventCode : urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4");
        
	    //create classification
	    Element classification= xml.getOwnerDocument().createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Classification");
	    
	    classification.setAttribute("classificationScheme","urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4");
	    classification.setAttribute("classifiedObject",getId().toString());
	    // Each added classification gets a fresh id from OIDFactory.
	    classification.setAttribute("id",OIDFactory.getInstance().newOID());
	    classification.setAttribute("nodeRepresentation",code);
	    
	    Element slot= XdsMetadataBuilder.createSlot(xml.getOwnerDocument(), "codingScheme", schema);
	    classification.appendChild(slot);
	    
	    Element name= xml.getOwnerDocument().createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Name");
	    Element localizedString= xml.getOwnerDocument().createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "LocalizedString");
	    name.appendChild(localizedString);
	    
	    localizedString.setAttribute("value",display);
	    classification.appendChild(name);
	 
	    //first classification
	    NodeList classifications= getXmlRef().getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Classification");
	    
	    // Insert before the first Classification in this element; if there is none, DOM
	    // insertBefore with a null reference appends at the end.
	    xml.insertBefore(classification,classifications.item(0));
	    l.debug(new STLXmlElemContent(classification,"addedEventCode_"+display ));
	    l.debug("Event Code added ");
	    // Drops the entry keyed by the event code scheme UUID from the map returned by
	    // getReaderMap.
	    getReaderMap().remove("urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4");
	}

	/**
	 * If the tag already has a value, appends a new rim Value element to the grandparent of the
	 * value's XML node. If the reference is a list, its first node is used, and an empty list or
	 * null node is an SException. Without a value, a new Slot is created instead.
	 */
	public void addSlotValue(XdsTagBase tag,String value,STL stl) throws SException
	{
		XdsValue<?> valueExists= tag.read(this, false);
		
		if (valueExists != null && valueExists.value() != null )
		{
		    if ( stl.shouldLog().trace() )
	            stl.trace("slot found - add slot value to existing valueList  '" + value + "' for tag :" + tag.getId());

		    Node node= null;
            
            Object obj=valueExists.getXmlRef();
            
            if ( obj instanceof ArrayList<?> )
            {
                if ( ((ArrayList<?>)obj).size() == 0 )
                    throw new SException(SExceptionInfoXDS.UnexpectedError,"received slot value with NO value inside - unable to add value",stl.getActIdent().toString());

                node= (Node)((ArrayList<?>)obj).get(0);
            }
            else
            {    
                 node= (Node) valueExists.getXmlRef();
            }
            
            if ( node == null )
                throw new SException(SExceptionInfoXDS.UnexpectedError,"xml ref of slot is null",stl.getActIdent().toString());

            Element valueXml= getXmlRef().getOwnerDocument().createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Value");
            valueXml.setTextContent(value);

            node.getParentNode().getParentNode().appendChild(valueXml);
		}
		else
		{
		    if ( stl.shouldLog().trace() )
		        stl.trace("slot not found - add new Slot '" + value + "' for tag :" + tag.getId());
			addSlot(tag.getId(),value);
		}
		
		// Both paths edit the XML, so the cached tag value and slot node list are dropped to avoid
		// serving the old state.
		getTagMap().remove(tag.getId());
		if ( slots_cache != null )
			slots_cache.clear();
	}

	
	/**
	 * Multi-value version of addSlot; also inserts as the first child and leaves caches alone.
	 */
	public void addSlot(String name,List<String> values)
	{
		//create slot
        Element xml= getXmlRef();
        Element slot= XdsMetadataBuilder.createSlot(xml.getOwnerDocument(), name, values);
		xml.insertBefore(slot,xml.getFirstChild());
        
	}
	
	/**
	 * Removes the whole Slot element holding the tag's value, then drops the cached tag value and
	 * slot nodes. Without a value it only logs at trace level.
	 */
	public void removeSlot(XdsTagBase tag,STL stl) throws SException
	{
	    XdsValue<?> value= tag.read(this, false);
	    
	    if (value != null && value.value() != null )
        {
            
           if ( stl.shouldLog().debug() )
               stl.debug("removeSlot :" + tag);

           Node node= null;
           
           Object obj=value.getXmlRef();
           
           if ( obj instanceof ArrayList<?> )
           {
               if ( ((ArrayList<?>)obj).size() == 0 )
                   throw new SException(SExceptionInfoXDS.UnexpectedError,"received slot value with NO value inside - unable to remove slot value",stl.getActIdent().toString());

               node= (Node)((ArrayList<?>)obj).get(0);
           }
           else
           {    
                node= (Node) value.getXmlRef();
           }
           
           // The Slot is expected two levels above the value node, or three if there is an extra
           // wrapper level; anything else is an SException and nothing is removed.
           Node slot= node.getParentNode().getParentNode();
           
           if ( !slot.getLocalName().equals("Slot"))
               slot= slot.getParentNode();
           
           if ( !slot.getLocalName().equals("Slot"))
               throw new SException(SExceptionInfoXDS.UnexpectedError,"getLocalName of slot is '" + slot.getLocalName() + "' and not not 'Slot' - unable to remove slot value",stl.getActIdent().toString());
           
           slot.getParentNode().removeChild(slot);
           
           getTagMap().remove(tag.getId());
           if ( slots_cache != null )
               slots_cache.clear();
           
        }
        else
        {
            if ( stl.shouldLog().trace() )
                stl.trace("Slot value of :" + tag + ", is null - unable to remove slot");
        }
	}
}
