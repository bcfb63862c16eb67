package com.lanbelor.xds.impl.misc.ebxml;

/**
 * The two ends of an association being checked: the objects (ExtrinsicObject, RegistryPackage or
 * Association, from the request or the database), their kind (1 folder, 2 document, 3 submission
 * set, 4 association, 0 not found yet), object types and status.
 */
public class AssocData {

	Object source = null;
	Object target = null;
	int sourceType = 0;
	int targetType = 0;
	String sourceObjectType = null;
	String targetObjectType = null;
	String sStatus = null;
	String tStatus = null;

	@Override
	public String toString() {
		return "AssocData source[type " + sourceType + ", " + sourceObjectType + ", " + sStatus + "] target[type "
				+ targetType + ", " + targetObjectType + ", " + tStatus + "]";
	}
}
