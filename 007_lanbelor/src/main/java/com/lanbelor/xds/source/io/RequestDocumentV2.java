/*
 * Applies the inherited lang and charset removal to the metadata root element and hands back the
 * same Document object, with no version conversion.
 */
package com.lanbelor.xds.source.io;

import com.lanbelor.xds.convert.V3Converter;

import org.w3c.dom.Document;

public class RequestDocumentV2 extends V3Converter {

    public Document createDocument (Document metadata) {
	removeLangAndCharsetAttributeFromLocalizedString(metadata.getDocumentElement());
	return metadata;
    }
}
