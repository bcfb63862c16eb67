/*
 * Holds the classifications read for one tag in a mutable list that starts empty, and builds the
 * external and key forms element by element in list order. classificationsForScheme filters the
 * list by regular expressions tested against each classification's schemes.
 */
package com.lanbelor.xds.parser.obj.values;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class XdsValueClassificationList
      extends
         XdsValue<ArrayList<XdsValueClassification>> {

   public XdsValueClassificationList() {
      super(new ArrayList<XdsValueClassification>(), XdsValue.V_TYPE_CLASSIFICATION_LIST);
   }

   public String toString() {
      return "" + value();
   }

   public boolean add(XdsValueClassification c) {
      return value().add(c);
   }

   public boolean remove(XdsValueClassification c) {
      return value().remove(c);
   }

   @SuppressWarnings("unchecked")
   public ArrayList<Node> getXmlRef() {
      return (ArrayList<Node>)super.getXmlRef();
   }

   @Override
   public Object toExternalObject() {
      List<Object[]> list = new ArrayList<Object[]>();
      for(XdsValueClassification c : value()) {
         list.add(c.value());
      }
      return list;
   }

   @Override
   public Object toKeyObject() {
      List<String> list = new ArrayList<String>();
      for(XdsValueClassification c : value()) {
         list.add(c.getNodeRepresentation());
      }
      return list;
   }

   /**
    * Each pattern must match a whole scheme, per String.matches. A classification is added once,
    * in list order, when any scheme matches any pattern; a null scheme is tested as the text null,
    * and no patterns gives an empty result.
    */
   public List<XdsValueClassification> classificationsForScheme(
         String... schemes) {
      List<XdsValueClassification> list = new ArrayList<XdsValueClassification>();
      for(XdsValueClassification c : value()) {
         for(String schemeCfg : schemes) {
            for(String sch : c.getSchemas()) {
               if(("" + sch).matches(schemeCfg)) {
                  if(!list.contains(c)){
                     list.add(c);
                  }
                  break;
               }
            }
         }
      }
      return list;
   }

}
