/*
 * Add and remove operations on a parser's XdsObjBase index; containers receive one through their
 * constructor.
 */
package com.lanbelor.xds.parser.obj;

public interface XdsParserIndexHandler
{
	public XdsObjBase removeFromIndex(XdsObjBase obj);
	public XdsObjBase addToIndex(XdsObjBase obj);
}
