/*
 * Holds a classification node as a three-slot Object array: the node representation (code), the
 * display value and a list of schema names, addressed by the constant indexes. The named getters
 * and setters and the index-based accessors all read and write that same array, and the node
 * representation serves as the key object.
 */
package com.lanbelor.xds.parser.obj.values;

import java.util.ArrayList;

/**
 * <p>Value object of a classification node with the 
 * node representation, schemas and name.
 */
public class XdsValueClassification extends XdsValue<Object[]> {

	/**
	 * Slot indexes into the value array; getClassificationValue(int) and setClassificationValue
	 * take them directly.
	 */
	public final static int NODE_REPRESENTATION = 0;
	public final static int VALUE = 1;
	public final static int SCHEMAS = 2;
	
	public XdsValueClassification(String nodeRepresentation, String value, ArrayList<String> schemas) {
		super(new Object[] {nodeRepresentation, value, schemas}, XdsValue.V_TYPE_CLASSIFICATION);
	}
	
	public XdsValueClassification() {
		// Empty instance: blank code and value, with schemas null.
		super(new Object[] {"", "", null}, XdsValue.V_TYPE_CLASSIFICATION);
	}
	
	public String toString() {
		return "( dsp '"+ getValue() +"', code '"+ getNodeRepresentation() +"', schemas '"+ getSchemas() +"' )";
	}
	
	public String getNodeRepresentation() {
		return (String) value()[NODE_REPRESENTATION];
	}

	public void setNodeRepresentation(String nodeRepresentation) {
		value()[NODE_REPRESENTATION] = nodeRepresentation;
	}

	public ArrayList<String> getSchemas() {
		return (ArrayList<String>) value()[SCHEMAS];
	}

	public void setSchemas(ArrayList<String> schemas) {
		value()[SCHEMAS] = schemas;
	}

	public String getValue() {
		return (String) value()[VALUE];
	}

	public void setValue(String value) {
		value()[VALUE] = value;
	}

	/**
	 * Maps the names "code" and "value", ignoring case, to slots 0 and 1; schemas cannot be
	 * reached by name.
	 */
	public String getClassificationValue(String tagName) throws Exception {
		if ("code".equalsIgnoreCase(tagName)) return getNodeRepresentation();
		else if ("value".equalsIgnoreCase(tagName)) return getValue();
		else throw new Exception("XdsValueClassification unknown classification value type ! use: code or value");
	}
	public String getClassificationValue(int tag) {
		return (String) value()[tag];
	}
	
	public void setClassificationValue(int tag, Object value) {
		value()[tag] = value;
	}
	
	@Override
	public Object toExternalObject() {
		return value();
	}
	
	@Override
	public Object toKeyObject() {
		return getNodeRepresentation();
	}
}
