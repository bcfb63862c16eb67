/*
 * Reads an ebXML registry query request held as a DOM element and turns it into configured
 * stored-query handlers. getQueryHandler is the main path. It reads the paging attributes, then
 * the AdhocQuery id and home. It reads the ResponseOption, then flattens each Slot into a
 * name-to-value string. The map goes through AbstractQuery's code/scheme handling and optional
 * field check before being pushed into every handler that QueryFactory loads for the id.
 * startIndex, maxResults, returnType and returnComposedObjects are instance state set during
 * getQueryHandler, so getReturnType reports only what an earlier call found.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.verify.StoredQueryKeys;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XDS3StoredQueryReader 
{
	/**
	 * The root may be the AdhocQueryRequest, the AdhocQuery or an ancestor of them; each lookup
	 * searches its descendants first and then checks the root's own local name.
	 */
	private Element doc							= null;
	private String returnComposedObjects		= "";
	private String returnType  					= "";
	/**
	 * -1 in startIndex or maxResults means the attribute was absent or could not be parsed.
	 */
	private int startIndex						= -1;
	private int maxResults						= -1;

	public XDS3StoredQueryReader(Element doc)
	{
		this.doc=doc;
	}

	/**
	 * Returns true for slots left out of the parameter map: a null name, $homeCommunityId in any
	 * case, or a name equal, ignoring case, to any value of StoredQueryKeys.CodeAndSchemesH.
	 */
	private boolean _notUsedQueryParameter(String name,IdentC ident)
	{
		ident.getStl().debug("start _notUsedQueryParameter");
		if (name==null) return(true);
		//-- $homeCommunityId is not used as a query parameter
		if ("$homeCommunityId".equalsIgnoreCase(name))
		 return(true);

		StoredQueryKeys.CodeAndSchemesH.keySet();
		
		ident.getStl().debug("check code/scheme for:"+name);

		//-- code/scheme parameters are handled separately
		for (String codeName : StoredQueryKeys.CodeAndSchemesH.values()) 
		{
			if (codeName.equalsIgnoreCase(name)) 
			{
				ident.getStl().debug("found  notUsedQueryParameter for:"+name+" codeName:"+codeName);
				return(true);
			}
		}
			
		return(false);
	}

	
	private void _parseAdhocQueryRequestOptions(Element elroot,IdentC ident)
	{
		try
		{
			/* e.g.:
			 * <AdhocQueryRequest xmlns="urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0" 
			 * startIndex="0" maxResults="10">
			 */
			Element e=null;
			NodeList nl=elroot.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0", "AdhocQueryRequest");
			// getElementsByTagNameNS searches descendants only, so when elroot is itself the
			// request the list is empty and the local-name check picks it up.
			if (nl==null || nl.getLength()==0)
			{
				String name=elroot.getLocalName();
				if ("AdhocQueryRequest".equals(name)==true) {e=elroot;}
			}
			else {e=(Element)nl.item(0);}
			
			if (e==null) return;
			String tmp=null;
			tmp=e.getAttribute("startIndex");
			if (tmp!=null && tmp.length()>0) {startIndex=Integer.parseInt(tmp);}
			
			tmp=e.getAttribute("maxResults");
			if (tmp!=null && tmp.length()>0) {maxResults=Integer.parseInt(tmp);}
		}
		catch (Exception e) {ident.getStl().error(e);startIndex=-1;maxResults=-1;}
		ident.getStl().debug("startIndex:"+startIndex+" maxResults:"+maxResults);
	}
	

	/**
	 * Uses the same AdhocQuery lookup as getQueryHandler but changes no fields; returns the
	 * trimmed id attribute.
	 */
	public String getStoredQueryID()throws Exception
	{
		//-- get AdhocQuery
		Element el=(Element)(doc.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","AdhocQuery").item(0));
		if (el==null) 
		{
			String name=doc.getLocalName();
			if ("AdhocQuery".equals(name)==true) {el=doc;}
		}
		if (el==null) throw (new Exception("Can't find Element AdhocQuery to get attribute id."));
		String queryId=el.getAttribute("id").trim();
		return(queryId);
	}
	
	public AbstractQuery [] getQueryHandler(IdentC ident,boolean checkFieldDefinitaionB,boolean checkCodeAndSchemeFormat)throws Exception
	{
		HashMap<String,String> queryParams=new HashMap<String,String>();
		return(getQueryHandler(queryParams,ident,checkFieldDefinitaionB,checkCodeAndSchemeFormat));
	}
	
	/**
	 * The caller's map receives the raw slot entries; the handlers get whatever map
	 * handlCodeAndScheme returns.
	 */
	public AbstractQuery [] getQueryHandler(HashMap<String,String> queryParams,IdentC ident,boolean checkFieldDefinitaionB,boolean checkCodeAndSchemeFormat)throws Exception
	{
		
		// The numbered debug lines log elapsed milliseconds for each stage.
		double time=System.currentTimeMillis();
		_parseAdhocQueryRequestOptions(doc,ident);
		
		ident.getStl().debug("1) "+(System.currentTimeMillis()-time)+" ms");
		time=System.currentTimeMillis();
				
		
		//-- get AdhocQuery
		Element el=(Element)(doc.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","AdhocQuery").item(0));
		if (el==null) 
		{
			String name=doc.getLocalName();
			ident.getStl().debug("NAME:"+name);
			if ("AdhocQuery".equals(name)==true) {el=doc;}
		}
		if (el==null) throw (new Exception("Can't find Element AdhocQuery."));
		String queryId=el.getAttribute("id").trim();
		String homeId=el.getAttribute("home").trim();
		
		//-- get responseoption
		el=(Element)(doc.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0","ResponseOption").item(0));
		// Without a ResponseOption both fields keep their earlier values, empty strings at first.
		if (el!=null)
		{
			returnComposedObjects=el.getAttribute("returnComposedObjects").trim();
			returnType=el.getAttribute("returnType").trim();
		}
		
		ident.getStl().debug("2) "+(System.currentTimeMillis()-time)+" ms");
		time=System.currentTimeMillis();
		
		//-- get slots
		NodeList list=doc.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","Slot");
		for (int i=0;i<list.getLength();i++)
		{
			el=(Element)list.item(i);
			String name=el.getAttribute("name");
			
			// getAttribute returns an empty string for a missing attribute, so a Slot without a
			// name fails the whole request.
			if (name==null || name.length()==0) 
				throw(new Exception("Found StoredQuery Slot Parameter without name value"));

			// -- check xds overhead parameter
			//---<Slot name="$XDSDocumentEntryEntryUUID"><ValueList><Value>('urn:uuid:ce60ad92-090b-4b7c-b329-acfa22448fc6')</Value></ValueList></Slot>
			if (_notUsedQueryParameter(name,ident)==true) continue;
			
			
			
			String values="";
			NodeList listv=el.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","Value");
			for (int lw=0;lw<listv.getLength();lw++)
			{
				Element elv=(Element)listv.item(lw);
				NodeList li=elv.getChildNodes();
				String oneValue="";
				for (int ii=0;ii<li.getLength();ii++)
				{
					Node n=li.item(ii);
					// Text and CDATA children add their values; element children have a null node
					// value and are skipped, so text split over several nodes is joined.
					if (n.getNodeValue()!=null) {oneValue=oneValue.concat(n.getNodeValue());}
				}
				
				// Each single value is checked before the multi-value unwrapping below.
				AbstractQuery.checkQueryParamValue(queryId,name,oneValue,ident);

				//-- handle multiple value
				if (listv.getLength()>1 && 
					oneValue.startsWith("('") && oneValue.endsWith("')"))
				{oneValue=oneValue.substring(1,oneValue.length()-1);}
				 
				values=values.concat(oneValue);
				if (listv.getLength()>1 && lw+1<listv.getLength()) values=values.concat(",");
			}
			
			if (listv.getLength()>1 && values.startsWith("(")==false) values="("+values;
			if (listv.getLength()>1 && values.endsWith(")")==false) values=values.concat(")");
			// For example, a single Value of "('')" is rejected.
			if (values.equals("()")) 
				throw(new Exception("Missing Value(s) for Parameter:"+name+" -> "+values));
			if (values.equals("('')")) 
				throw(new Exception("Missing Value(s) for Parameter:"+name+" -> "+values));
			
			// Slots with ten or more values are not logged.
			if (listv.getLength()<10) ident.getStl().debug("Key:"+name+" Values:"+values);
			
			//-- repeated parameter names get a "#n#" suffix
			if (queryParams.containsKey(name)==true) 
			{	
				String newname=name;
				for (int z=0;z<10;z++)
				{
					name=newname+"#"+z+"#";
					if (queryParams.containsKey(name)==false) break;
				}
				if (queryParams.containsKey(name)==true)
				{	
					throw(new Exception("Inernal ERROR more than 10 of Parameter ("+newname+") found ! break it"));
				}
			}
			queryParams.put(name,values);
		}
 
		ident.getStl().debug("3) "+(System.currentTimeMillis()-time)+" ms");
		time=System.currentTimeMillis();
		
		
		queryParams=AbstractQuery.handlCodeAndScheme(queryId,queryParams,checkCodeAndSchemeFormat,ident.getStl());
		// Reads $MetadataLevel after code/scheme handling, so it sees the handled map.
		int metadataLevel=_getMetadataLevel(queryParams,ident);
		
		if (checkFieldDefinitaionB==true)
			AbstractQuery.checkFieldDefinitaion(queryId,queryParams,ident);
		
		
		ident.getStl().debug("4) "+(System.currentTimeMillis()-time)+" ms");
		time=System.currentTimeMillis();
		
		// All loaded handlers share the same map instance and response settings.
		AbstractQuery [] absq=QueryFactory.getInstance().loadQuery(queryId,ident);
		for (int i=0;i<absq.length;i++)
		{
			absq[i].setParameters(queryParams);
			absq[i].setMetadataLevel(metadataLevel);
			absq[i].setReturnComposedObjects(returnComposedObjects);
			absq[i].setReturnType(returnType);
			absq[i].setHomeID(homeId);
			
			
			// The paging setters are called only when both attributes parsed; a request with only
			// maxResults leaves both unset.
			if (maxResults!=-1 && startIndex!=-1) 
			{
				absq[i].setMaxResults(maxResults);
				absq[i].setStartIndex(startIndex);
			}
		}
		
		ident.getStl().debug("5) "+(System.currentTimeMillis()-time)+" ms");
		time=System.currentTimeMillis();
		
		
		return(absq);
	}
	

	/**
	 * Returns 2 only when $MetadataLevel is exactly "2"; a missing or any other value gives 1.
	 */
	private int _getMetadataLevel(HashMap<String,String> queryParams,IdentC ident)
	{
		try
		{
			String tmp=queryParams.get("$MetadataLevel");
			if (tmp==null) return(1);
			if ("2".equals(tmp)==true) {return(2);}
			ident.getStl().debug("_getMetadataLevel: $MetadataLevel="+tmp+" return 1");
			return(1);
		}
		catch (Exception e) {ident.getStl().error(e);return(1);}
	}
	
	
	
	//-- query response option
	public String getReturnType() {return(returnType);}
}
