/*
 * Describes one metadata attribute by id, display name and reader, and reads its value from an
 * XdsObjBase through the subclass's getXValue. read turns any exception from that lookup into
 * SException UnableToReadMetadataAttribute. When mandatory, it also raises
 * MissingMandatoryXdsAttribute. Both messages carry name(id), the object's class and its ID.
 */
package com.lanbelor.xds.parser.tags;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderBase;

public abstract class XdsTagBase {

	public abstract XdsValue<?> getXValue(XdsObjBase obj) throws Exception;
		
	public XdsValue<?> read(XdsObjBase obj, boolean mandatory) throws SException {
		XdsValue<?> value;
		try {
			value = getXValue(obj);
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, this.toString(), "XdsReader-"+obj.getClass().getName()+", ID :"+obj.getId());
		}
		// A null holder and a holder whose inner value is null both count as missing. With
		// mandatory false, null is returned as is.
		if(mandatory && (value==null || value.value()==null )) {
			throw new SException(SExceptionInfoXDS.MissingMandatoryXdsAttribute, this.toString(), "XdsReader-"+obj.getClass().getName()+", ID :"+obj.getId());				
		}
		return value;
	}
	
	private XdsTagReaderBase<?> reader = null;
		
	private String name ;
	private String id =  null ;
		
	public XdsTagBase(String id, String name, XdsTagReaderBase<?> reader) {
		this.reader=reader;
		this.name=name;
		this.id = id;
	}	
	
	public String getName() {
		return name;
	}
	public String getId() {
		return id;
	}	
	public XdsTagReaderBase<?> getReader() {
		return reader;
	}
	
	@Override
	public String toString() {
		return name+"("+id+")";
	}
}
