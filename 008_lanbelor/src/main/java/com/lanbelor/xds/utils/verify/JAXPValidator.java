/*
 * Checks ebXML registry requests in three ways, using the SOAP action, message type and IdentC
 * supplied at construction. validateXML copies the DOM through an identity transform and validates
 * the copy with a schema Validator taken from VerificationHandler for the message type.
 * validateValues walks Slot, ExternalIdentifier, Association and Classification elements in either
 * the rim 2.1 or rim 3.0 namespace and passes their attributes and values to the
 * VerficiatonListener. removeUnknownSlots deletes Slot elements the listener does not recognise,
 * and the static identifyRequestEbxmlVersion classifies a root element by its namespace.
 */
package com.lanbelor.xds.utils.verify;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.utils.base.IdentC;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Validator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JAXPValidator{
  
  private VerficiatonListener listener;
  private String SOAPAction=null;
  private IdentC ident=null;
  private String messtype=null;
  
  /**
   * userarg must be an IdentC or the cast throws here; it supplies the logger used by the checking
   * methods.
   */
  public JAXPValidator( String messtype, VerficiatonListener listener, String SOAPAction,Object userarg)throws Exception {
    this.SOAPAction=SOAPAction;
    this.messtype=messtype;
    this.listener = listener;
    this.ident=(IdentC)userarg;
  }
  
  
  /**
   * Tests run in order, so the two fixed namespaces win before the ":3.0" suffix test; for
   * example, a namespace ending in "query:3.0" returns "V3", and urn:ihe:iti:rmd:2017 also returns
   * "WSDL".
   */
  public static String identifyRequestEbxmlVersion(Element elem, STL sysLog) throws Exception{
    String nodeName= elem.getNodeName();
    String namespace= elem.getNamespaceURI();
    sysLog.debug("identifyRequestEbxmlVersion: NodeName:"+nodeName+" namespace:"+namespace);
    if ("http://docs.oasis-open.org/wsn/b-2".equals(namespace)){
      return "SUBSCRIBE";
    }
    if ("urn:ihe:iti:xds-b:2007".equals(namespace)){
      return "WSDL";
    }
    
    if (namespace.endsWith(":3.0")==true){
      return "V3";
    }
    
    if (namespace.equals("urn:hl7-org:v3")==true){
      return "HL7_V3";
    }
    
    if ("urn:ihe:iti:rmd:2017".equals(namespace)){
      return "WSDL";
    }
    
    throw new Exception("Unknown Namespace:"+namespace+" Node:"+nodeName);
  }
 
  
  
  private void _validateXML(Node XmlDocument)throws Exception{
    // HL7_V3 messages skip schema validation entirely.
    if ("HL7_V3".equals(messtype)) return;
    Validator validator = VerificationHandler.checkoutValidatorFor(messtype,ident);                
    try{                
      Source source = new DOMSource(XmlDocument);                
      validator.validate(source);
    } catch (java.lang.Exception e) {                
      ident.getStl().error("verify failed",e);                
      throw e;                
    }finally{                
      // Handed back in finally, so the validator is returned whether validation passed or threw.
      VerificationHandler.checkinValidatorFor(messtype, validator);                
    }         
  }                	 
 
  
  public void validateXML(Node XmlDocument, boolean xsdverify) throws Exception{
    // With xsdverify false, nothing is checked and no time is logged.
    if (xsdverify==false) return;
    double time= System.currentTimeMillis();
    
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    // A transformer with no stylesheet copies the node into a new DOM tree held by result, and
    // that copy is what gets validated.
    Transformer transformer = transformerFactory.newTransformer();
    Source source = new DOMSource(XmlDocument);
    DOMResult result = new DOMResult();
    transformer.transform(source, result);
    ident.getStl().debug(result.getNode().toString());
    _validateXML(result.getNode());

    ident.getStl().debug("XML Document is valid! -> TIME:"+(System.currentTimeMillis()-time));
  }
  
  public void validateValues( Element elem, boolean checkNotAllowedSlots) throws Exception {
    double time=System.currentTimeMillis();
    _validateValues(elem,checkNotAllowedSlots);
    ident.getStl().debug("validateValues! -> TIME:"+(System.currentTimeMillis()-time));
  }
  
  
  /**
   * Slots are checked first; getElementsByTagNameNS searches all descendants, so this pass covers
   * every Slot under the element, including those inside Classifications, which the loop below
   * checks again.
   */
  private void _validateValues(Element docel,boolean checkNotAllowedSlots)throws Exception{
  // check Slots, ExternalIdentifier, Association and Classification
    
  _getSlotInfo( docel,SOAPAction,checkNotAllowedSlots);
  
  NodeList nl = (_fetchV2orV3_rim_Element(docel,"ExternalIdentifier" ));
  int nodecnt=nl.getLength();
  for (int i = 0; i < nodecnt; i++) {
    Element e = (Element)nl.item(i);
    String identificationScheme= e.getAttribute("identificationScheme");
    listener.checkUUID(identificationScheme,"ExternalIdentifier");
  }
  nl = (_fetchV2orV3_rim_Element(docel,"Association" ));
  nodecnt=nl.getLength();
  for (int i = 0; i < nodecnt; i++) {
    Element e = (Element)nl.item(i);
    String associationType= e.getAttribute("associationType");
    listener.checkAssociationTypes(associationType);
  }
  //Classification
  nl = (_fetchV2orV3_rim_Element(docel,"Classification" ));
  nodecnt=nl.getLength();
  for (int i = 0; i < nodecnt; i++) {
    Element e = (Element)nl.item(i);
    
    String scheme = e.getAttribute("classificationScheme");
    String noderep= e.getAttribute("nodeRepresentation");
    String classificationNode = e.getAttribute("classificationNode");
    
    // An empty classificationScheme falls back to classificationNode for the UUID check, while
    // checkClassificationScheme still gets the empty scheme.
    listener.checkUUID( (((scheme==null) || (scheme.length()==0)) ? classificationNode:scheme),"Classification"); //Classification
    
    // Get codeName
    String display="";
//<Name><LocalizedString value="healthcare facility type code"/></Name>
    NodeList nl1 = (_fetchV2orV3_rim_Element(e,"LocalizedString"));
    // Each LocalizedString overwrites display, so the last one under the Classification wins; with
    // none, display stays empty.
    int nodcn=nl1.getLength();
    for (int ii=0;ii<nodcn;ii++){
      Element e1 = (Element)nl1.item(ii);
      display = e1.getAttribute("value");
    }
    
    Hashtable h=_getSlotInfo(e,SOAPAction,checkNotAllowedSlots );
    String codingScheme=_getSlotValue(h);
    listener.checkClassificationScheme(scheme,noderep,display,codingScheme);
  }
 
 
 }
 
 
  /**
   * Returns the first value collected for the codingScheme slot: a slot with one Value "X" gives
   * "X", and a null map, an absent slot or a slot without values gives null.
   */
  public  String _getSlotValue( Hashtable h){
    if (h==null) return null;
    Vector v= (Vector)h.get("codingScheme");
    if ((v==null) || (v.size()==0) ) return null;
    return (String)v.elementAt(0);
  }
 
 
 /**
  * rim 2.1 elements are preferred; the rim 3.0 namespace is searched only when no 2.1 element with
  * that name exists under md.
  */
 private NodeList _fetchV2orV3_rim_Element( Element md,String key){
   NodeList nl = md. getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1", key);
   // second call on fail
   if ((nl == null) || (nl.getLength() == 0)) {
     nl=md.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", key);
   }
   return nl;
 }
 
 
  
  public  void removeUnknownSlots(Element elements , boolean removeNotAllowedSlots) throws Exception{
    // Acts only for the RegisterDocumentSet-b action and only when removal is requested.
    if (SOAPAction.equals("urn:ihe:iti:2007:RegisterDocumentSet-b")==false) return;
    if (removeNotAllowedSlots==false) return;
    ident.getStl().debug("removeUnknownSlots"); 
    // Matches are collected first because the NodeList is live: removing inside the loop would
    // shift the remaining items and skip some.
    Vector<Element> remsV= new Vector<Element>();
    boolean isKnown=true;
    NodeList nl = _fetchV2orV3_rim_Element(elements,"Slot");
    for (int i = 0; i < nl.getLength(); i++) {
      Element e = (Element) nl.item(i);
      String name = e.getAttribute("name");
      isKnown=listener.isKnownSlotName(name,SOAPAction);
      if (isKnown==false){
        ident.getStl().debug("remove Slot:"+name);
        remsV.add(e);
      }
    } //for
    if (remsV.size()==0) return;
    Enumeration<Element> en=remsV.elements();
    while(en.hasMoreElements()){
      Element el=en.nextElement();
      el.getParentNode().removeChild(el);
    }
  }
  
  /**
   * Maps each slot name to the values of all child nodes of its Value elements; a repeated slot
   * name keeps only the last slot's values, though the listener sees every slot.
   */
  private Hashtable _getSlotInfo(Element elements,String SOAPAction , boolean checkNotAllowedSlots)throws Exception{
    Hashtable<String,Vector> values= new Hashtable<String,Vector>();
    NodeList nl = _fetchV2orV3_rim_Element(elements,"Slot");
    for (int i=0;i<nl.getLength();i++){
      Element e = (Element)nl.item(i);
      String name=e.getAttribute("name");
      Vector<String> v= new Vector<String>();
      values.put(name,v);
      NodeList nl1 =_fetchV2orV3_rim_Element(e,"Value");
      int nl1_size=nl1.getLength();
      for (int ii=0;ii<nl1_size;ii++){
        Element e1= (Element)nl1.item(ii);
        NodeList nl2=e1.getChildNodes();
        for (int iii=0;iii<nl2.getLength();iii++){
          Node node=nl2.item( iii );
          v.addElement( node.getNodeValue());
        }
      }
      // empty slots are checked too
      if (nl1_size<1){
        // A slot without Value elements reaches the listener with null instead of an empty list.
        listener.checkSlotName(e,name,null,SOAPAction,checkNotAllowedSlots,ident);
      }else{
        listener.checkSlotName(e,name,v,SOAPAction,checkNotAllowedSlots,ident);
      }
      
    }
    return values;
 }
  
  
}
