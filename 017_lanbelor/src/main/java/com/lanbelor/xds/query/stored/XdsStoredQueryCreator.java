/*
 * Builds namespace-aware DOM documents for ebXML registry stored queries and for a WS-Notification
 * Subscribe request that carries such a query. The createStoredQuery overloads fill in defaults
 * and meet in the six-argument form, which creates the AdhocQueryRequest root, a ResponseOption
 * and an AdhocQuery, then lets addArguments turn each StoredQueryArgument into rim:Slot elements
 * chosen by its runtime type. createDSUBRq reuses the same addArguments path inside a
 * TopicExpression. Custom slots set through setCustomQueryArgument are held on the object and
 * consumed by the next addArguments call, so they apply to a single document.
 */
package com.lanbelor.xds.query.stored;

import com.lanbelor.xds.query.stored.parameter.CustomQueryArgument;
import com.lanbelor.xds.query.stored.parameter.DateTime;
import com.lanbelor.xds.query.stored.parameter.EntryId;
import com.lanbelor.xds.query.stored.parameter.PatientId;
import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XdsStoredQueryCreator 
{
  /**
   * Created once per object in the constructor; each request gets a new DocumentBuilder from it.
   */
  private DocumentBuilderFactory document_factory = null;

  /**
   * Values for ResponseOption's returnType; RETURN_OBJECTREF additionally triggers the sort slot
   * in createStoredQuery.
   */
  public static final String RETURN_LEAFCLASS = "LeafClass";
  public static final String RETURN_OBJECTREF = "ObjectRef";
  public static final String RETURN_LEAFCLASS_REPOSITORYITEM = "LeafClassWithRepositoryItem";
  
  /**
   * Extra single-value slots appended after the regular arguments; null means none, and
   * addArguments clears and drops the list after one use.
   */
  private List <CustomQueryArgument> customSlots = null;
  
  public void setCustomQueryArgument (List <CustomQueryArgument> customSlots)
  {
    // Keeps the caller's list reference, so the clear in addArguments empties that same list.
    this.customSlots = customSlots;
  }
  
  public XdsStoredQueryCreator ()
  {
    document_factory = DocumentBuilderFactory.newInstance();
    // Set before any builder is made; the elements below are created with createElementNS and
    // prefixed names such as rim:Slot.
    document_factory.setNamespaceAware(true);
  }

  /**
   * Defaults to the LeafClass return type, no home community id and no paging.
   */
  public Document createStoredQuery (String query_uid,  
                                     StoredQueryArgument [] arguments)
  throws DOMException, ParserConfigurationException
  {
    return createStoredQuery (query_uid, RETURN_LEAFCLASS, arguments, null, null, null);
  }
  
  public Document createStoredQuery (String query_uid,  
                                     StoredQueryArgument [] arguments,
                                     String home_community_id)
  throws DOMException, ParserConfigurationException
  {
    return createStoredQuery (query_uid, RETURN_LEAFCLASS, arguments, home_community_id, null, null);
  }

  public Document createStoredQuery (String query_uid,  
                                     String return_type,
                                     StoredQueryArgument [] arguments)
  throws DOMException, ParserConfigurationException
  {
    return createStoredQuery (query_uid, return_type, arguments, null, null, null);
  }
  
  public Document createStoredQuery (String query_uid,  
                                     String return_type,
                                     StoredQueryArgument [] arguments,
                                     String home_community_id)
  throws DOMException, ParserConfigurationException
  {
    return createStoredQuery (query_uid, return_type, arguments, home_community_id, null, null);
  }
  
  public Document createStoredQuery (String query_uid,  
                                     String return_type,
                                     StoredQueryArgument [] arguments,
                                     String home_community_id,
                                     String startIndex,
                                     String maxResults)
  throws DOMException, ParserConfigurationException
  {
    // Each call creates a fresh document whose root is query:AdhocQueryRequest in the ebXML query
    // namespace.
    Document AdhocQueryRequest = document_factory.newDocumentBuilder().getDOMImplementation().
                                 createDocument ("urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0", "query:AdhocQueryRequest", null);
    Element root = AdhocQueryRequest.getDocumentElement();
    
    // Paging attributes are written only as a pair; a lone startIndex or maxResults is ignored.
    if (startIndex != null && maxResults != null)
    {
    	root.setAttribute("startIndex", startIndex);
    	root.setAttribute("maxResults", maxResults);
    }
    
    Element ResponseOption = AdhocQueryRequest.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0", "query:ResponseOption");
    // returnComposedObjects is always true; return_type is compared with RETURN_OBJECTREF below
    // via equals, so it must not be null.
    ResponseOption.setAttribute("returnComposedObjects","true");
    ResponseOption.setAttribute("returnType", return_type);
    
    Element AdhocQuery = AdhocQueryRequest.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:AdhocQuery");
    AdhocQuery.setAttribute("id", query_uid);
    
    // An empty home community id is treated like null and no home attribute is set.
    if (home_community_id != null && home_community_id.length() != 0)
    	AdhocQuery.setAttribute("home", home_community_id);
    
    // Slots are appended to AdhocQuery before it is attached to the root, in the order of the
    // arguments array followed by any custom slots.
    addArguments(arguments, AdhocQueryRequest, AdhocQuery, query_uid);
    
    // Object-reference queries get one more slot whose value is written quoted, as
    // 'XDSDocumentEntry.creationTime'.
    if (return_type.equals(RETURN_OBJECTREF))
    {
      appendSingleParameterSlot(AdhocQueryRequest, AdhocQuery, "$sort_desc", "XDSDocumentEntry.creationTime", true);
    }
    
    // ResponseOption is appended before AdhocQuery, fixing that child order under the root.
    root.appendChild(ResponseOption);
    root.appendChild(AdhocQuery);
    return AdhocQueryRequest;
  }
  
  /**
   * Builds a Subscribe document in the b-2 namespace: ConsumerReference holding the consumer
   * address, a Filter whose TopicExpression carries a fixed dialect, fixed text and the
   * AdhocQuery, and an InitialTerminationTime. Pending custom slots are consumed here too.
   */
  public Document createDSUBRq(String query_uid,  
          String consumerUrl, 
          String initialTerminationTime,
          StoredQueryArgument [] arguments)
	throws DOMException, ParserConfigurationException
	{
		String bNS = "http://docs.oasis-open.org/wsn/b-2";
		Document subscribe = document_factory.newDocumentBuilder().getDOMImplementation().
                     createDocument (bNS, "Subscribe", null);
		Element root = subscribe.getDocumentElement();
		
		// Now create elements required by IHE
		Element consumerReference = subscribe.createElementNS(bNS, "ConsumerReference");
		root.appendChild(consumerReference);
		
		Element filter = subscribe.createElementNS(bNS, "Filter");
		root.appendChild(filter);
		
		Element topicExpression = subscribe.createElementNS(bNS, "TopicExpression");
		filter.appendChild(topicExpression);
		topicExpression.setAttribute("Dialect", "urn:ihe:iti:xds-b:pubsub:2008");
		topicExpression.setTextContent("ihe:FullDocumentEntry");
		
		// Only Address uses the addressing namespace; every other element here shares bNS.
		Element address = subscribe.createElementNS("http://www.w3.org/2005/08/addressing", "Address");
		consumerReference.appendChild(address);
		address.setTextContent(consumerUrl);
		
		Element initialTerminationTimeElem = subscribe.createElementNS(bNS, "InitialTerminationTime");
		root.appendChild(initialTerminationTimeElem);
		initialTerminationTimeElem.setTextContent(initialTerminationTime);
		
		// The AdhocQuery is appended inside TopicExpression after its text content, so the topic
		// text and the query share that element.
		Element adhocQuery = subscribe.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:AdhocQuery");
		topicExpression.appendChild(adhocQuery);
		adhocQuery.setAttribute("id", query_uid);
		 
		addArguments(arguments, subscribe, adhocQuery, query_uid);
		
		return subscribe;
	}
  
  private void addArguments(StoredQueryArgument[] arguments,
		Document AdhocQueryRequest, Element AdhocQuery, String query_uid) {
	  
	  // Each argument is dispatched by instanceof: PatientId, DateTime, EntryId and Number get
	  // their own writers, and any other type goes to the multi-value writer.
	  for (int i = 0; i < arguments.length; i++ )
	      if (arguments[i] instanceof PatientId)
	        appendPatientIDSlot(AdhocQueryRequest, AdhocQuery, arguments[i]);
	      else if (arguments[i] instanceof DateTime)
	        appendDateTimeSlot(AdhocQueryRequest, AdhocQuery, arguments[i]);
	      else if (arguments[i] instanceof EntryId)
	      {
	          // For EntryId the query id decides the format: for these three ids every value
	          // becomes its own ('…') Value in one slot, and getFolders passes one of them; for
	          // any other id only the first value is written, quoted.
	          if (query_uid.equals("urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4") ||
	    	      query_uid.equals("urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4") || //GETFOLDERS
	    	      query_uid.equals("urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a"))
	          {
	            appendMultiParameterSlot(AdhocQueryRequest, AdhocQuery, arguments[i]);
	          }
	          else
	            appendSingleParameterSlot (AdhocQueryRequest, AdhocQuery, arguments[i]); //single value from uuid, oid of entry
	      }
	      else if (arguments[i] instanceof com.lanbelor.xds.query.stored.parameter.Number)
	        appendNumber(AdhocQueryRequest, AdhocQuery, arguments[i]);
	      else
	        appendMultiParameterSlot(AdhocQueryRequest, AdhocQuery, arguments[i]);
	    
	    // Custom slots always use the single quoted form and follow the regular arguments;
	    // clearing and nulling the field means a later request built by this object carries none
	    // unless they are set again.
	    if (customSlots != null)
	    {
	      for (CustomQueryArgument customSlot : customSlots)
	        appendSingleParameterSlot(AdhocQueryRequest, AdhocQuery, customSlot);
	      customSlots.clear();
	      customSlots = null;
	    }
	
  }

private void appendPatientIDSlot (Document AdhocQueryRequest, Element AdhocQuery, StoredQueryArgument argument)
  {
    // A null or empty value array produces no slot at all.
    if (argument.getArgumentValues() == null || argument.getArgumentValues().length == 0) return;

    // One value gives a quoted single value such as 'id'; several values go through
    // appendMultiParameterSlot, whose layout depends on the argument's combination.
    if ((argument.getArgumentValues().length == 1))
    {
    	appendSingleParameterSlot (AdhocQueryRequest, AdhocQuery, argument.getArgumentName(), argument.getArgumentValues()[0]);
    }
    else
    {
      appendMultiParameterSlot (AdhocQueryRequest, AdhocQuery, argument);
    }   
  }

  private void appendDateTimeSlot (Document AdhocQueryRequest, 
                                   Element AdhocQuery, 
                                   StoredQueryArgument argument)
    {
	  // Writes only the first value, quoted, and expects at least one value to be present.
	  appendSingleParameterSlot (AdhocQueryRequest, AdhocQuery, argument.getArgumentName(), argument.getArgumentValues()[0]);
    }
  
  private void appendNumber (Document AdhocQueryRequest, 
                                   Element AdhocQuery, 
                                   StoredQueryArgument argument)
  {
	  // Numbers are written without quotes, e.g. metadata level 2 becomes the text 2 rather than
	  // '2'.
	  appendSingleParameterSlot (AdhocQueryRequest, AdhocQuery, argument.getArgumentName(), argument.getArgumentValues()[0], false);
  }
  
  private void appendSingleParameterSlot (Document AdhocQueryRequest, Element AdhocQuery, StoredQueryArgument argument)
  {
	  appendSingleParameterSlot (AdhocQueryRequest, AdhocQuery, argument.getArgumentName(), argument.getArgumentValues()[0]);
  }
  
  private void appendSingleParameterSlot (Document AdhocQueryRequest, Element AdhocQuery, String argument_name, String argument_value)
  {
	  appendSingleParameterSlot(AdhocQueryRequest, AdhocQuery, argument_name, argument_value, true);
  }
  
  /**
   * Builds Slot, then ValueList, then a single Value, and appends the slot to AdhocQuery; with
   * quotes on, value x becomes 'x'.
   */
  private void appendSingleParameterSlot (Document AdhocQueryRequest, Element AdhocQuery, String argument_name, String argument_value, boolean quotes)
  {
	  Element Slot = AdhocQueryRequest.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:Slot");
	  Slot.setAttribute("name", argument_name);
	  Element ValueList = AdhocQueryRequest.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:ValueList");
	  Element Value = AdhocQueryRequest.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:Value");
	  if (quotes) {
	      Value.setTextContent("'" + argument_value + "'");
	  }
	  else {
	      Value.setTextContent(argument_value);
	  }
	  
	  ValueList.appendChild(Value);
	  Slot.appendChild(ValueList);
	  AdhocQuery.appendChild(Slot);
  }
  
  private void appendMultiParameterSlot (Document AdhocQueryRequest, Element AdhocQuery, StoredQueryArgument argument)
  {
    if (argument == null) return;
    // With combination "or" all values share one slot, e.g. {a, b} gives Values ('a') and ('b') in
    // one ValueList; with "and" each value gets its own slot under the same name. Any other
    // combination writes nothing.
    if (argument.getCombination().equals ("or"))
    {
      Element Slot = AdhocQueryRequest.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:Slot");
      Slot.setAttribute("name", argument.getArgumentName());
      
      Element ValueList = AdhocQueryRequest.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:ValueList");

      for (int i = 0; i < argument.getArgumentValues().length; i++)
      {
        Element Value = AdhocQueryRequest.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:Value");
        Value.setTextContent("('" + argument.getArgumentValues()[i] + "')");
      
        ValueList.appendChild(Value);
      }
      Slot.appendChild(ValueList);
      
      AdhocQuery.appendChild(Slot);
    }
    else if (argument.getCombination().equals ("and"))
    {
      for (int i = 0; i < argument.getArgumentValues().length; i++)
      {
        Element Slot = AdhocQueryRequest.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:Slot");
        Slot.setAttribute("name", argument.getArgumentName());
        
        Element ValueList = AdhocQueryRequest.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:ValueList");
        
        Element Value = AdhocQueryRequest.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:Value");
        Value.setTextContent("('" + argument.getArgumentValues()[i] + "')");
 
        ValueList.appendChild(Value);
        Slot.appendChild(ValueList);
      
        AdhocQuery.appendChild(Slot);
      }
    }
  }
  
  /**
   * Maps each entry by substring, checked in the order Submitted, Approved, Deprecated, so
   * "myApproved" maps to the Approved URN. The result has the same length as the input, and an
   * entry matching none of the three stays null.
   */
  protected String[] mapStatus (String [] status)
  {
    String [] mapped = new String[status.length];
    
    for (int i = 0; i < status.length; i++)
    {
      if (status[i].indexOf ("Submitted") != -1)
        mapped[i] = "urn:oasis:names:tc:ebxml-regrep:StatusType:Submitted";
      else if (status[i].indexOf ("Approved") != -1)
        mapped[i] = "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
      else if (status[i].indexOf ("Deprecated") != -1)
        mapped[i] = "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated";
    }
    
    return mapped;
  }
}
