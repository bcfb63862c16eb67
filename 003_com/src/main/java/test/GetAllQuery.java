/*
 * Sends an ebXML AdhocQuery as a SOAP 1.2 request for each patient ID listed in patient.txt,
 * pausing between requests. main reads the IDs and calls doXdsQuery, which puts each one into the
 * SQ template and parses it into a DOM; _sendSOAPMessage wraps that document in an envelope with
 * WS-Addressing headers, posts it to the URL and lets _isRegistryResponseSuccess judge the reply.
 * The first failure ends the program with exit status 1, and one lazily built parser is shared by
 * all queries.
 */
package test;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetAllQuery {

  private static int time = 10;
	private static String fileName="patient.txt";
	private static String url="http://registry.example:8081/SpiritXDSRegistry/Reg1";

	/**
	 * Placeholder NEWPATID sits inside single quotes in the $patientId slot, so patient 123 is
	 * sent as the value '123'; the status slots ask only for Approved or Deprecated entries.
	 */
	private static String SQ="<?xml version='1.0' encoding='UTF-8' standalone='yes'?>"+
	"	<query:AdhocQueryRequest xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0' xmlns:query='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'>"+
	"	<query:ResponseOption returnComposedObjects='true' returnType='LeafClass'></query:ResponseOption>"+
	"		<rim:AdhocQuery  id='urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3'>"+
	"	<rim:Slot name='$XDSSubmissionSetStatus'>"+
	"				  <rim:ValueList>"+
	"					<rim:Value>('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved','urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated')</rim:Value>"+
	"				  </rim:ValueList>"+
	"				</rim:Slot>"+
	"	<rim:Slot name='$XDSDocumentEntryStatus'>"+
	"				  <rim:ValueList>"+
	"					<rim:Value>('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved','urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated')</rim:Value>"+
	"				  </rim:ValueList>"+
	"				</rim:Slot>"+
	"	<rim:Slot name='$XDSFolderStatus'>"+
	"				  <rim:ValueList>"+
	"					<rim:Value>('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved','urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated')</rim:Value>"+
	"				  </rim:ValueList>"+
	"				</rim:Slot>"+
	"	<rim:Slot name='$patientId'>"+
	"				  <rim:ValueList>"+
	"					<rim:Value>'NEWPATID'</rim:Value>"+
	"				  </rim:ValueList>"+
	"				</rim:Slot>"+
	"	<rim:Slot name='$MetadataLevel'>"+
	"				  <rim:ValueList>"+
	"					<rim:Value>2</rim:Value>"+
	"				  </rim:ValueList>"+
	"				</rim:Slot>"+
	"	   </rim:AdhocQuery>"+
	"	</query:AdhocQueryRequest>";
	
	public static void main(String[] args) {
    // Each flag takes the next argument, and -time must be whole seconds because it goes through
    // Integer.parseInt.
    for (int i=0;i<args.length;i++) {
      if (args[i].equals("-time"))
        time= Integer.parseInt(args[i+1]);
      else {
        if (args[i].equals("-url"))
          url=args[i+1];
      }
    }
    File f = new File(fileName);
    System.out.println("Used sleep time:"+time+" sec.");
    System.out.println("Used file:"+fileName);
    System.out.println("Used Url:"+url);
    System.out.println("Used Dir:"+f.getAbsolutePath());
    // The file name is fixed and resolved against the working directory; a missing file exits with
    // status 1 before any request.
    if ( !f.exists() ) {
      System.err.println("Can't find file:"+fileName);
      System.exit(1);
    }
    BufferedReader br=null;
    try {
      br = new BufferedReader(new FileReader(fileName));
      String line;
      // Lines are used untrimmed, so surrounding spaces become part of the patient ID.
      while ((line = br.readLine()) != null) {
         System.out.println("read next patID:"+line+":");
    	   doXdsQuery(url, line);
           Thread.currentThread();
      	   Thread.sleep(time*1000);
      }
    } catch (Exception e) {
        e.printStackTrace();
        System.exit(1);
    }
  	
	}
	
	/**
	 * Created on the first query and reused; DocumentBuilder is not guaranteed thread-safe, and
	 * this static field is shared by every call.
	 */
	private static DocumentBuilder builder=null;
	private static void doXdsQuery(String destUrl, String patID) throws Exception {
  	if (builder==null) {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      dbFactory.setNamespaceAware(true);
      // Namespace awareness keeps the query, rim and default namespaces bound on the parsed
      // elements; the Xerces feature rejects any DOCTYPE declaration with a parse error.
      dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
  	  builder = dbFactory.newDocumentBuilder();
  	}
    // The ID is XML-escaped, so a CX id "id^^^&oid&ISO" gives well-formed XML, and it is taken
    // literally, so "$" or "\" are not read as group references.
    String query = SQ.replaceAll("NEWPATID", java.util.regex.Matcher.quoteReplacement(
        patID.replace("&", "&amp;").replace("<", "&lt;")));
    ByteArrayInputStream bin = new ByteArrayInputStream(query.getBytes("utf-8"));
    Document document = builder.parse(bin);
    _sendSOAPMessage(document, destUrl);
    System.out.println("query patient done:"+patID);
  }
  
   /**
    * Adds To, Action and MessageID in the WS-Addressing namespace, in that order; a null or empty
    * ID becomes "uuid:" plus a random UUID. addChildElement already attaches each element, so
    * appendChild only moves the last child to the end again, leaving the order as is.
    */
   private static void _createAddressing(SOAPHeader soapHeader, String desturl, String action, String messID) throws Exception {
      Element add = soapHeader.addChildElement("To",null,"http://www.w3.org/2005/08/addressing");
      add.setTextContent(desturl);
      soapHeader.appendChild(add);
      add = soapHeader.addChildElement("Action",null,"http://www.w3.org/2005/08/addressing");
      add.setTextContent(action);
      soapHeader.appendChild(add);
      String id = messID;
      if(id==null || id.length()==0){
          id = "uuid:" + UUID.randomUUID();
      }
      add = soapHeader.addChildElement("MessageID",null,"http://www.w3.org/2005/08/addressing");
      add.setTextContent(id);
      soapHeader.appendChild(add);
  }


   private static SOAPMessage _sendSOAPMessage(Document doc, String destUrl) throws Exception {

  String headervalue=" ";
  String messID = null;
  String action = "urn:ihe:iti:2007:RegistryStoredQuery";
  MimeHeaders mheaders = new MimeHeaders();

  SOAPMessage message = null;
  MessageFactory msgFactory_12 = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);
  message = msgFactory_12.createMessage();
  
  _createAddressing(message.getSOAPPart().getEnvelope().getHeader(), destUrl, action, messID);
  
  message.getMimeHeaders().addHeader("Content-Type", "application/soap+xml");
  SOAPBody  soapBody = message.getSOAPPart().getEnvelope().getBody();
  soapBody.addDocument(doc);
  mheaders = message.getMimeHeaders();

  // The action travels in the Content-Type action parameter and the Action header, so SOAPAction
  // carries an empty quoted string.
  String sa = "\"" + "" + "\"";
  mheaders.addHeader("SOAPAction", sa);
  // saveChanges fills in the final MIME headers, so Content-Type is read only afterwards; spaces
  // are removed and the action appended, e.g. a value like application/soap+xml; charset=utf-8
  // becomes application/soap+xml;charset=utf-8;action="urn:ihe:iti:2007:RegistryStoredQuery".
  message.saveChanges();

  String mm=mheaders.getHeader("Content-Type")[0];
  String newmessageType = mm.replace(" ", "");
  newmessageType=newmessageType.concat(";action=\"" + action + "\"");
  mheaders.setHeader("Content-Type", newmessageType);

  SOAPConnectionFactory connFactory = SOAPConnectionFactory.newInstance();
  SOAPConnection conn = connFactory.createConnection();
  // finally closes the connection even when the call or the status check throws.
  try {
  SOAPMessage response = conn.call(message, new URL(destUrl));

  if( !_isRegistryResponseSuccess(response) ) {
    throw new Exception("Failed SQ for url:"+destUrl);
  }
  return response;
  } finally {
    conn.close();
  }

}
/**
 * Looks first for a namespaced AdhocQueryResponse, then for an element whose tag name is exactly
 * RegistryResponse, and reads the first match's status attribute; any value containing Success
 * passes, so one ending in PartialSuccess counts too. A reply with neither element is printed to
 * standard output and raises an exception.
 */
private static boolean _isRegistryResponseSuccess(SOAPMessage mess) throws Exception {
  String nsp="urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
  if (mess==null || mess.getSOAPBody()==null) {
    throw new Exception("Can't find Element RegistryResponse!");
  }
  NodeList nl = mess.getSOAPBody().getElementsByTagNameNS(nsp,"AdhocQueryResponse");

  if (nl==null || nl.getLength()==0) {
    nl = mess.getSOAPBody().getElementsByTagName("RegistryResponse");
  }
  if (nl==null || nl.getLength()==0) {
    mess.writeTo(System.out);
    throw new Exception("Can't find Element RegistryResponse!");
  }
  Element el = (Element)nl.item(0);
  String stat = el.getAttribute("status");
  return stat.indexOf("Success")!=-1;
}

}
