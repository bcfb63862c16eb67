/*
 * Holds a parsed query object of type A together with the stored query id, name,
 * returnComposedObjects and returnType strings, all stored as given without checks; toString joins
 * these fields and then appends the query's own text.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;

public class XdsQueryRq <A extends XdsObjBase> {
	
	private A qRq = null;
	private String qRqID, qRqName, returnComposedObjects, returnType;
	
	public XdsQueryRq (A qRq, String qRqID,String qRqName, String returnComposedObjects, String returnType) {
		this.qRq = qRq;
		this.qRqID = qRqID;
		this.qRqName = qRqName;
		this.returnComposedObjects= returnComposedObjects;
		this.returnType = returnType;
	}
	
	public A getQuery(){
		return qRq;
	}
	
	public String getStoredQueryID(){
		return qRqID;
	}
	
	public String getStoredQueryName(){
		return qRqName;
	}
	
	public String getReturnComposedObjects(){
		return returnComposedObjects;
	}
	
	public String getReturnType(){
		return returnType;
	}
	
	public String toString(XdsObjToStringCfg cfg){
		String s =  "< XdsQRq > " + qRqName + ", " + 
				    "returnComposedObjects :" + returnComposedObjects + ", " +
				    "returnType :" + returnType;		
		// No separator precedes the query text, and a null query leaves just the header line.
		if(qRq != null){
			s+=qRq.toString(cfg, 0);
		}
		return s;
	}
	
	
	@Override
	public String toString(){
		return toString(null);
	}

}
