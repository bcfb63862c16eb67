/*
 * Defines the contract the tag readers share: given an object and a tag, return the tag's value as
 * an XdsValue of type A.
 */
package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.tags.XdsTagBase;

public abstract class XdsTagReaderBase<A> {

    public abstract XdsValue<A> readTag(XdsObjBase objBase, XdsTagBase tag) throws Exception;

}
