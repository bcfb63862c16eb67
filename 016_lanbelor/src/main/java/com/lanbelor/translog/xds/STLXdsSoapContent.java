package com.lanbelor.translog.xds;

import com.lanbelor.xds.parser.XdsParserContainer;

/**
 * must be implemented to have a standard for a SOAP content with parser capabilities
 */
public interface STLXdsSoapContent {

    /**
     * @return the XdsParserContainer that was used for this content to log the content.
     */
    public XdsParserContainer xdsParser();

}
