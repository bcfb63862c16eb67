/*
 * Base for typed XDS values: holds a value of type A, a type code from the V_TYPE constants fixed
 * at construction, and an untyped reference to the XML it was read from. Subclasses supply the
 * external and key forms.
 */
package com.lanbelor.xds.parser.obj.values;

public abstract class XdsValue<A> {
   private int valueType   = -1;

   public static final int V_TYPE_STRING                  = 0;
   public static final int V_TYPE_DATE                    = 1;
   public static final int V_TYPE_STRING_LIST             = 2;
   public static final int V_TYPE_CLASSIFICATION          = 3;
   public static final int V_TYPE_CLASSIFICATION_LIST     = 4;
   public static final int V_TYPE_GENERIC_OBJ             = 5;

   private A               value     = null;
   private Object          xmlRef    = null;

   public XdsValue(A value, int valueType) {
      this.value = value;
      this.valueType = valueType;
   }

   public A value() {
      return value;
   }

   public Object getXmlRef() {
      return xmlRef;
   }

   public void setXmlRef(Object xmlRef) {
      this.xmlRef = xmlRef;
   }

   public void setValue(A value) {
      this.value = value;
   }

   /**
    * A null value prints as the text null, because it is concatenated onto an empty string.
    */
   public String toString() {
      return "" + value;
   }

   public int getValueType() {
      return valueType;
   }

   public abstract Object toExternalObject();

   public abstract Object toKeyObject();


}
