/*
 * Applies the same lang and charset removal to the root element, then returns the result of
 * convertToV3; XdsSourceRequest uses this for every outgoing request body.
 */
package com.lanbelor.xds.source.io;

import com.lanbelor.xds.convert.V3Converter;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class RequestDocumentV3 extends V3Converter {
    
    public Document createDocument (Document metadata) throws ParserConfigurationException {
	removeLangAndCharsetAttributeFromLocalizedString(metadata.getDocumentElement());
	return convertToV3(metadata);
    }
}
