package com.lanbelor.xds.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Container Class for the IHE Classification (ebRim Classification)
 */
public class IHEClassification implements Serializable {

	private static final long serialVersionUID = -720764371508028342L;

	/** classification code */
	private String code;
		
	/** string description of classification */
	private String value;
	
	/** code system info */
	private List<String> schema;

	/**
	 * @param code, classification code of the object
	 * @param value, string description of the object
	 * @param schema, Kode-System 
	 */
	public IHEClassification (String code, String value, String schema) {
		// Both constructors go through the setters, so a single schema string is wrapped in a
		// one-element list.
		setNodeRepresentation(code);
		setValue(value);
		setSchema(schema);
	}

	/**
	 * @param code
	 * @param value
	 * @param schema
	 */
	public IHEClassification (String code, String value, List<String> schema) {
		setNodeRepresentation(code);
		setValue(value);
		setSchema(schema);
	}


	/**
	 * get NodeRepresentation
	 * Code of the Classification
	 * @return
	 */
	public String getNodeRepresentation() {
		return code;
	}

	/**
	 * sets the Code of this Object
	 * @param code
	 */
	public void setNodeRepresentation(String code) {
		this.code = code;
	}
	
	public List<String> getSchema() {
		return schema;
	}
	/**
	 * Code System of the classification
	 * if code system list is required, then use setschema(List<String> schema)
	 * @param schema
	 */
	public void setSchema(String schema) {
		// A null schema gives a list holding one null, not a null list.
		List<String> schema_list = new ArrayList<String>();
		schema_list.add(schema);
		setSchema(schema_list);
	}

	/**
	 * @param schema
	 */
	public void setSchema(List<String> schema) {
		this.schema = schema;
	}

	/**
	 * Description of the Classification
	 * @return
	 */
	public String getValue() {
		return value;
	}
	/**
	 * Description of the Classification
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		// Gives the description only, which may be null.
		return getValue();
	}
	
	/**
	 * @param map
	 * @param prefix
	 */
	public void dump(HashMap<String, String>map,String prefix){
		// Writes three entries; e.g. prefix format_code gives format_codeCode, format_codeScheme
		// and format_codeDisplay. Only the first schema entry is written. The schema list must be
		// non-null and non-empty, or get(0) throws.
		map.put(prefix+"Code", getNodeRepresentation());
		map.put(prefix+"Scheme",getSchema().get(0));
		map.put(prefix+"Display", getValue());
	}

}
