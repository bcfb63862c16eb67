/*
 * Matches one submitted registry request against stored subscriptions and builds a WS-Notification
 * Notify document for each subscription that matches. `filter` picks candidate subscriptions in
 * one of two ways: through the subscription definitions when those are in use, or else by the
 * patient, folder and recipient values of the submission plus the marker "MPQ". For each candidate
 * it turns the stored query into XPath filters through `createFilter` and tests them against the
 * submitted ExtrinsicObject or RegistryPackage elements. `createFilter` also checks that the topic
 * carries a required parameter and derives the single ID used for indexing. Expired subscriptions
 * are set aside during the loop and deleted from both stores only after all matching has finished.
 */
package com.lanbelor.xds.impl.misc.dsub;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.impl.misc.dsub.SQLSubscribeHandl.ihesubsC;
import com.lanbelor.xds.impl.misc.dsub.subscription.DsubModifySubscriptionEntries;
import com.lanbelor.xds.impl.misc.dsub.subscription.DsubSelectSubscriptions;
import com.lanbelor.xds.impl.misc.dsub.subscription.DsubSubscriptionDefinition;
import com.lanbelor.xds.impl.misc.sq.AbstractQuery;
import com.lanbelor.xds.impl.misc.sq.XDS3StoredQueryReader;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.XdsSubSets;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.excpetion.XDSException;
import com.lanbelor.xml.writer.XmlDumpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SubscribeFilter
{
 /**
  * Supplies the logger, the subscription handlers' context and the document builder used for the
  * notification.
  */
 private IdentC Ident;
 private STL log;
 public SubscribeFilter(IdentC ident) throws Exception
 {
  super();
  Ident=ident;
  log=ident.getStl();
 }
 /**
  * Returns true when the subscription has expired, meaning the current time is strictly later than
  * the parsed xsd:dateTime. EQUAL, LESSER and INDETERMINATE all give false. A termination time
  * that cannot be parsed is logged and also gives false, so such a subscription is kept and
  * matched.
  */
 private boolean _checkTerminationTime(String terminationTime)
 {
  try
  {
   XMLGregorianCalendar cal = DatatypeFactory.newInstance().newXMLGregorianCalendar(terminationTime);
   GregorianCalendar gcal= new GregorianCalendar();
   XMLGregorianCalendar actcal= DatatypeFactory.newInstance().newXMLGregorianCalendar(gcal);
   // `actcal` is the current time, so GREATER means now lies after the termination time.
   int stat=actcal.compare(cal);
   if (stat!=DatatypeConstants.GREATER) return false;
   return true;
  }
  catch (Exception e)
  {
   log.error(e);
   return false;
  }
  
 }
 /**
  * Builds a new reader on each call, so every caller parses the stored query element again.
  */
 public String getStoredQueryID(Element adquery)  throws Exception
 {
  XDS3StoredQueryReader stq=new XDS3StoredQueryReader(adquery);
  return stq.getStoredQueryID();
 }  
 /**
  * Appends the XPath expressions of every query handler to the caller's vector and validates the
  * topic's parameters. It returns the one ID found, or "MPQ" when none is usable. An unsuitable
  * topic throws an XDSException with the code "InvalidTopicExpressionFault". The parameter map
  * starts empty, and the checks below read parameter names from it after `getQueryHandler` has
  * run.
  */
 public String createFilter(STL stl,Element adquery, Vector<XPathExpression> xPathexpV,String topicExpression) throws Exception
 {
  XDS3StoredQueryReader stq=new XDS3StoredQueryReader(adquery);
  HashMap queryParams = new HashMap();
  AbstractQuery absqh[]=stq.getQueryHandler(queryParams,Ident,false,true);
  for (int lw=0; lw<absqh.length;lw++)
  {
   AbstractQuery queryHanlder=absqh[lw];
   // ---- create xpath filters 
   XPathExpression[] exp = queryHanlder.getXPathExpression(null);
   // A handler that returns no expression array adds nothing instead of failing.
   for (int ii=0;exp!=null && ii<exp.length;ii++)
   {
    xPathexpV.addElement(exp[ii]);
   }  
  }
  stl.addIndexText(topicExpression);
  String queryID=stq.getStoredQueryID();
  stl.addIndexIDs(queryID);
  log.debug("topicExpression:"+topicExpression+" filter:"+queryParams);
  boolean containsit=false;
  // The document-entry topics are compared case-sensitively and the folder and submission-set
  // topics ignoring case. Any other topic passes with no parameter check. The document-entry check
  // is waived for the one listed stored query ID.
  if ("ihe:FullDocumentEntry".equals(topicExpression) || "ihe:MinimalDocumentEntry".equals(topicExpression))
  {
   containsit=  queryParams.containsKey("$XDSDocumentEntryPatientId");
   if (containsit==false && queryID.equals("urn:uuid:742790e0-aba6-43d6-9f1f-e43ed9790b79")==false)
   {
    throw new XDSException("The given topicExpression " +topicExpression+ " doesn't contain one of the required filter expressions ($XDSDocumentEntryPatientId, ....).", "InvalidTopicExpressionFault");
   }
  }
  
  else if ("ihe:FolderMetadata".equalsIgnoreCase(topicExpression))
  {
   containsit=  queryParams.containsKey("$XDSFolderUniqueId");
   if (containsit==false) containsit=  queryParams.containsKey("$XDSFolderPatientId");
   if (containsit==false) 
   {
    throw new XDSException("The given topicExpression " +topicExpression+ " doesn't contain one of the required filter expressions ($XDSFolderUniqueId,$XDSFolderPatientId).", "InvalidTopicExpressionFault");
   }
  }
  
  else if ("ihe:SubmissionSetMetadata".equalsIgnoreCase(topicExpression))
  {
   containsit=  queryParams.containsKey("$XDSSubmissionSetPatientId");
   if (containsit==false) containsit=  queryParams.containsKey("$XDSSubmissionSetSourceId");
   if (containsit==false)  containsit=  queryParams.containsKey("$XDSSubmissionSetIntendedRecipient");
   
   if (containsit==false) 
   {
    throw new XDSException("The given topicExpression " +topicExpression+ " doesn't contain one of the required filter expressions ($XDSSubmissionSetPatientId,$XDSSubmissionSetSourceId, $XDSSubmissionSetIntendedRecipient).", "InvalidTopicExpressionFault");
   }   
  }  
  
  
  // The candidate keys are tried in a fixed priority order: folder unique ID, then document-entry
  // patient, folder patient, submission-set patient, and last the intended recipient.
  String patientID=null; 
  if (patientID==null) patientID=(String)queryParams.get("$XDSFolderUniqueId");
  if (patientID==null) patientID=(String)queryParams.get("$XDSDocumentEntryPatientId");
  if (patientID==null) patientID=(String)queryParams.get("$XDSFolderPatientId");
  if (patientID==null) patientID=(String)queryParams.get("$XDSSubmissionSetPatientId");
  if (patientID==null) 
  {
   patientID=(String)queryParams.get("$XDSSubmissionSetIntendedRecipient");
   if (patientID!=null)
   {
    // If the parameter map also holds the key with the "#0#" suffix, the recipient is not taken as
    // a single ID and is dropped. A value containing '%' is dropped as well.
    String skey="$XDSSubmissionSetIntendedRecipient#0#";
    String tmp=(String)queryParams.get(skey);
    log.debug("$XDSSubmissionSetIntendedRecipient - > "+patientID+" multiSlot[1]:"+tmp);
    if (tmp!=null)patientID=null;
   }
   if (patientID!=null && patientID.indexOf("%")!=-1) patientID=null;
  }  
  if (patientID!=null)
  {
   // Trims the value and strips quotes and parentheses. For example, " ('abc') " becomes
   // "('abc')", then "(abc)", then "abc". A list like "('a','b')" becomes "a,b" and is kept. Only
   // a value containing '*' is rejected.
   patientID=patientID.trim().replaceAll("'", "");
   patientID=patientID.replace("(","");
   patientID=patientID.replace(")","");
   if (patientID.indexOf("*")!=-1) patientID=null;
  }
  if (patientID!=null) stl.debug("patientID for query :"+patientID);
  // no single usable ID -> multi patient query
  if (patientID==null) return "MPQ";
  // Only a single usable ID is added to the index; the "MPQ" case returns before reaching this
  // line.
  stl.addIndexIDs(patientID);
  return patientID;
 } 
 /**
  * Searches the whole subtree for rim 3.0 ExternalIdentifiers and falls back to the rim 2.1
  * namespace only when 3.0 finds none. It returns the value of the first identifier, in document
  * order, whose scheme equals the listed UUID ignoring case. The result is null when nothing
  * matches.
  */
 private String _fetchFolderID(Element elem) throws Exception
 {
  if (elem==null) return null;
  NodeList nl=elem.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","ExternalIdentifier");
  if (nl==null || nl.getLength()==0)
  {
   nl=elem.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1","ExternalIdentifier");
   if (nl==null) return null;
  }
  int len=nl.getLength();
  for (int i=0;i<len;i++)
  {
   Element el=(Element)nl.item(i);
   String scheme=el.getAttribute("identificationScheme");
   if (scheme!=null && "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a".equalsIgnoreCase(scheme))
   {
    return el.getAttribute("value");
   }
  }    
  return null;
 }
 /**
  * Uses the same lookup as `_fetchFolderID` but accepts any of three schemes. The first matching
  * identifier in document order wins, so with several present only one value is returned.
  */
 private String _fetchPatientID(Element elem) throws Exception
 {
  if (elem==null) return null;
  NodeList nl=elem.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","ExternalIdentifier");
  if (nl==null || nl.getLength()==0)
  {
   nl=elem.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1","ExternalIdentifier");
   if (nl==null) return null;
  }
  int len=nl.getLength();
  for (int i=0;i<len;i++)
  {
   Element el=(Element)nl.item(i);
   String scheme=el.getAttribute("identificationScheme");
   if (scheme!=null && ("urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a".equalsIgnoreCase(scheme)
     ||  "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427".equalsIgnoreCase(scheme)
     ||  "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446".equalsIgnoreCase(scheme)))
   {
    return el.getAttribute("value");
   }
  }    
  return null;
 }
 /**
  * Reads the recipients from the transaction's parsed query response and uses only the first
  * submission set. It returns null when the parser, the sets or the value list is missing.
  */
 private List<String> _fetchSubmissionSetIntendedRecipient(XdsTransactionInstance  trans,Element submitrequest) throws Exception
 {
  XdsQueryRspParser parser=trans.dsubQueryResponseParser();
  trans.stl().debug("_fetchSubmissionSetIntendedRecipient parser:"+parser);
  if (parser==null) return null;
  XdsSubSets subs=parser.getSubSets();
  trans.stl().debug("_fetchSubmissionSetIntendedRecipient subs:"+subs);
  if (subs==null || subs.size()==0) return null;
  XdsSubSet sub=subs.get(0);
  
  List<String> list=XdsSubSet.T_IntendedRecipient.getXValue(sub).value();
  if (list==null) return null;
  trans.stl().debug("_fetchSubmissionSetIntendedRecipient:"+list);
  return list;
 }
 public boolean isSubmitObjectsRequest(Element submitrequest)
 {
  String name=submitrequest.getLocalName();
  // This is a substring test on the local name, so any element whose local name contains
  // "SubmitObjectsRequest" counts.
  return (name.indexOf("SubmitObjectsRequest")!=-1);
 } 
 /**
  * Serializes only the first RegistryObjectList in the rim 3.0 namespace and returns null when
  * there is none.
  */
 private byte[]_getRegistryObjectList(Element submitrequest) throws Exception
 {
  NodeList nl=submitrequest.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","RegistryObjectList");
  if (nl==null || nl.getLength()==0) return null;
  Element e= (Element) nl.item(0);
  ByteArrayOutputStream foundelements=new ByteArrayOutputStream();
  byte[]data=XmlDumpUtil.elemToByteATransformer(e,true);
  return data;
 }
 // escapes a value for use as XML text content
 private static String _escapeXml(String value)
 {
  // Null becomes the literal text "null". As an example, "a<b&c" becomes "a&lt;b&amp;c". Because
  // quotes are escaped too, the result also fits inside attribute values.
  if (value==null) return "null";
  StringBuffer sb=new StringBuffer();
  for (int i=0;i<value.length();i++)
  {
   char c=value.charAt(i);
   switch (c)
   {
    case '&': sb.append("&amp;"); break;
    case '<': sb.append("&lt;"); break;
    case '>': sb.append("&gt;"); break;
    case '\'': sb.append("&apos;"); break;
    case '"': sb.append("&quot;"); break;
    default: sb.append(c);
   }
  }
  return sb.toString();
 }
 /**
  * Returns one clone per matching subscription, with `notifE` holding the parsed Notify element.
  * The vector is empty when nothing matches or when the submission carries no selectable value.
  */
 public Vector<ihesubsC> filter(XdsTransactionInstance trans,Element submitrequest,String producerReference) throws Exception
 {
  Vector<ihesubsC>foundsV=new Vector<ihesubsC>();
  Vector<ihesubsC> subFilterV=null;
  if(DsubSubscriptionDefinition.inUse(Ident))
  {
	  DsubSelectSubscriptions subcSelector= new DsubSelectSubscriptions(trans.stl());
	  List<String> subsIdL= subcSelector.selectDocumentSubscriptions(submitrequest,Ident);
	  List<String> subsIdL2= subcSelector.selectSubmissionSubscriptions(submitrequest,Ident);
	  // The document-subscription list is expected to be non-null here, since the
	  // submission-subscription IDs are appended to it.
	  if(subsIdL2 != null && subsIdL2.size()>0)
	  {
		  subsIdL.addAll(subsIdL2);
	  }
	  subFilterV=new SQLSubscribeHandl(Ident).selectSubscribionsByID(subsIdL);	  	  
  }
  else
  {	 
	  List<String>  submissionSetIntendedRecipientL=_fetchSubmissionSetIntendedRecipient(trans,submitrequest);
	  String folderID=_fetchFolderID(submitrequest);
	  String patID=_fetchPatientID(submitrequest);	  
	  // Without a patient ID, a folder ID or any intended recipient no subscription can match, so
	  // the method returns the empty vector at once.
	  if ((patID==null || patID.length()==0) && (folderID==null || folderID.length()==0)
			  && (submissionSetIntendedRecipientL==null || submissionSetIntendedRecipientL.size()==0))
	  {
		  log.debug("No patient ID / folder ID / submissionSetIntendedRecipient in submission found -> no dsub !");
		  return foundsV;
	  }
	  ArrayList<String> values=new ArrayList<String>();
	  if (patID!=null) values.add(patID);
	  if (folderID!=null) values.add(folderID);
	  if (submissionSetIntendedRecipientL!=null) values.addAll(submissionSetIntendedRecipientL);
	  // "MPQ" is always added, so subscriptions stored under that marker by `createFilter` are
	  // candidates for every submission.
	  values.add("MPQ");
	  subFilterV=new SQLSubscribeHandl(Ident).selectSubscribions(values);	  
  }
  
  
  trans.stl().debug("Found "+subFilterV.size()+ " Subscriptions. Start checking SQ arguments with XPath.");
  // Serialized once and reused for every FullMetadata subscription below.
  byte[] submitData=_getRegistryObjectList(submitrequest);
  Vector <ihesubsC>deleteV=new Vector <ihesubsC>();
  Enumeration<ihesubsC> en=subFilterV.elements();
  while (en.hasMoreElements())
  {
   ihesubsC sub=en.nextElement();
   // Needs a fresh vector for each subscription because `createFilter` only appends.
   sub.xPathexpV=new Vector <XPathExpression>();
   if (_checkTerminationTime(sub.terminationTime)==true)
   {
    log.debug("Time is over for :"+sub.subscribeID+ " TerminationTime:"+sub.terminationTime);
	// Delete Subscription
    deleteV.addElement(sub);
	continue;
   }
   // An XDSException from an invalid topic is not caught here. It aborts the whole call, including
   // the pending deletions.
   createFilter(trans.stl(),sub.adquery,sub.xPathexpV,sub.topicExpression);
   String queryID=getStoredQueryID(sub.adquery);
   // Any query ID not listed keeps the default ExtrinsicObject. The listed package queries switch
   // to RegistryPackage.
   String elementName="ExtrinsicObject";
   if ("urn:uuid:aa2332d0-f8fe-11e0-be50-0800200c9a66".equals(queryID) ||
    "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d".equals(queryID) ||  
    "urn:uuid:742790e0-aba6-43d6-9f1f-e43ed9790b79".equals(queryID) )
   {
    elementName="ExtrinsicObject";
   }
   else if ("urn:uuid:9376254e-da05-41f5-9af3-ac56d63d8ebd".equals(queryID))
   {
    elementName="RegistryPackage";
   }
   else if ("urn:uuid:fbede94e-dbdc-4f6b-bc1f-d730e677cece".equals(queryID) ||
   		    "urn:uuid:868cad3d-ec09-4565-b66c-1be10d034399".equals(queryID) )
   {
   elementName="RegistryPackage";
   }
   NodeList nl=submitrequest.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0",elementName);
   // A subscription with no element of the chosen type in the rim 3.0 namespace produces no
   // notification.
   if (nl==null || nl.getLength()==0) continue;
   ByteArrayOutputStream bout=new ByteArrayOutputStream();
   int len=nl.getLength();
   for (int i=0;i<len;i++ )
   {
	 Element exelement= (Element)nl.item(i);
	 // For the first listed package query, only packages carrying the folder identifier are
	 // tested. For the other two, packages carrying it are skipped, which leaves the remaining
	 // packages.
	 if ("urn:uuid:9376254e-da05-41f5-9af3-ac56d63d8ebd".equals(queryID))
	 { 
		 String tmp=_fetchFolderID(exelement);
		 if (tmp==null || tmp.length()==0)continue;
	 }
	 else if ("urn:uuid:fbede94e-dbdc-4f6b-bc1f-d730e677cece".equals(queryID) ||
		    "urn:uuid:868cad3d-ec09-4565-b66c-1be10d034399".equals(queryID))
	 { 
		 String tmp=_fetchFolderID(exelement);
		 if (tmp!=null && tmp.length()>0) continue;
	 }
	 
	 Boolean found=false;
	 log.debug("now start with XPath Filter, xpath-filterelements found "+sub.xPathexpV.size()  );
	 // With no expressions, every element matches. Otherwise all expressions must hold, and
	 // evaluation stops at the first false result.
	 if (sub.xPathexpV.size()==0) found=true;
	 
     Enumeration <XPathExpression> expren=sub.xPathexpV.elements();
     int  tmplw=1;	 
     while (expren.hasMoreElements())
     {
       XPathExpression expr=expren.nextElement();
       found=(Boolean)expr.evaluate(exelement,XPathConstants.BOOLEAN);
       log.debug((tmplw++)+". xpath filter result value:"+found );
       if (found==false)break;
     }   
	 if (found==true )
	 {
	  // The serialized matching elements are concatenated, so one notification can carry several
	  // elements.
	  byte[]data=XmlDumpUtil.elemToByteATransformer(exelement,true);
	  bout.write(data);
	  bout.flush();
	 }
   }
   byte[] foundelements=bout.toByteArray();
   // At most one notification is built per subscription, however many elements matched.
   if (foundelements.length>0)
   {
   // `notifE` is assigned to the object returned by `sub.clone()`, and that object is what gets
   // returned.
   ihesubsC subclone=sub.clone();
   log.debug("Create DSUB order:"+subclone.clNotifyUrl+ " producerReference:"+producerReference+":");
   StringBuffer sb=new StringBuffer();
   sb.append("<wsnt:Notify xmlns:wsnt='http://docs.oasis-open.org/wsn/b-2' xmlns:ihe='urn:ihe:iti:dsub:2009'>");
   	sb.append(" <wsnt:NotificationMessage>");
	sb.append("    <wsnt:SubscriptionReference>");
	// Values are escaped because they are inserted into the markup as text.
	sb.append("        <a:Address xmlns:a='http://www.w3.org/2005/08/addressing'>"+_escapeXml(sub.notifChangeUrl)+"</a:Address>");
	sb.append("    </wsnt:SubscriptionReference>");
	sb.append("    <wsnt:Topic Dialect='http://docs.oasis-open.org/wsn/t-1/TopicExpression/Simple'>"+_escapeXml(sub.topicExpression)+"</wsnt:Topic>");
	sb.append("    <wsnt:ProducerReference> ");
	sb.append("       <a:Address xmlns:a='http://www.w3.org/2005/08/addressing'>"+_escapeXml(producerReference)+"</a:Address>");
	sb.append("    </wsnt:ProducerReference>");
	sb.append("    <wsnt:Message>");
	sb.append("<lcm:SubmitObjectsRequest xmlns:lcm='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0'>");
    // This is a case-sensitive substring test. Matching topics embed the whole original
    // RegistryObjectList, while others wrap only the matched elements in a new list that declares
    // the rim namespace.
    if (sub.topicExpression.indexOf("FullMetadata")!=-1)
    { // the complete Metadata  1:1
     sb.append(new String(submitData,"UTF-8"));	
    }
    else
    {
	 sb.append("<rim:RegistryObjectList xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'>");
     sb.append(new String(foundelements,"UTF-8"));
	 sb.append("</rim:RegistryObjectList>");
	}
	sb.append("</lcm:SubmitObjectsRequest>");
	sb.append(" </wsnt:Message>");
	sb.append(" </wsnt:NotificationMessage>");
	sb.append(" </wsnt:Notify>");
	// The assembled text is encoded as UTF-8 and parsed with the shared builder. A parse error
	// throws and stops all remaining work.
	ByteArrayInputStream bin=new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
  	DocumentBuilder builder=Ident.getDocumentBuilder();
    Document document = builder.parse(bin);
    subclone.notifE=document.getDocumentElement();
    foundsV.addElement(subclone);
   }
  }
  Enumeration<ihesubsC> edelen=deleteV.elements();
  while (edelen.hasMoreElements())
  {
   ihesubsC sub=edelen.nextElement();
   // Each expired subscription is removed through `SQLSubscribeHandl` and then through the
   // subscription-entry store.
   new SQLSubscribeHandl(Ident).delete(sub.subscribeID);
   _handleDeleteSubscriptionDB(sub.subscribeID,log);
  }
  log.debug("Found notificaton Nodes: "+foundsV  );
  return foundsV;
 }
 
 /**
  * Deletes the subscription ID from the entry store, using a new `DsubModifySubscriptionEntries`
  * on each call.
  */
 private void _handleDeleteSubscriptionDB(String subID,STL stl) throws Exception
 {  
	 DsubModifySubscriptionEntries db=new DsubModifySubscriptionEntries(stl);
	 db.deleteFromDB(subID, Ident);
 }
}
