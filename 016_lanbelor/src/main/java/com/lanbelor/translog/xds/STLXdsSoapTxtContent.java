/*
 * Adds XDS parsing to text SOAP content. add first lets the base class take the content, then
 * builds and keeps an XdsParserContainer only for XDS-type action info at debug level. write
 * extends the base output with the parser's trace when a parser exists and content tracing is on,
 * and xdsParser returns the kept parser for callers such as the test class.
 */
package com.lanbelor.translog.xds;

import com.lanbelor.translog.log.cfg.STLActionInfo;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.contents.STLSoapTxtContent;
import com.lanbelor.xds.parser.XdsParserContainer;
import com.lanbelor.xds.parser.XdsStatusParser;

import java.io.ByteArrayOutputStream;

import javax.xml.soap.SOAPMessage;

/**
 * a txt soap content with XDS specific parser to get additional information
 */
public class STLXdsSoapTxtContent extends STLSoapTxtContent implements STLXdsSoapContent {

    public STLXdsSoapTxtContent(SOAPMessage content, String description, boolean isRequest) {
        super(content, description, isRequest);
    }

    /**
     * Null until add builds it; the test class reads it through xdsParser after looking up this
     * content by name.
     */
    private XdsParserContainer xdsParser;

    @Override
    public String add(com.lanbelor.translog.log.msg.STL l, STLLevel level) {
        // The base add runs unconditionally before any XDS check.
        String action = super.add(l, level);
        try {
            if (getActionInfo() == null || !getActionInfo().type().equals(STLActionInfo.STLActionType.XDS.name())) {
                l.trace("This STLActionInfo is not of type XDS - do not log parse with XDS specific parser");
                // Returns null rather than the base result when the action info is missing or not
                // of XDS type.
                return null;
            }
            if (l.shouldLog().debug()) {
                // Parsing cost is only paid when debug logging is enabled; otherwise the field
                // stays null.
                xdsParser = new XdsParserContainer((SOAPMessage) content, l);
                if (xdsParser.getUsedParser() != null) {
                    l.debug("Used Xds Object Model Parser is '" + xdsParser.getUsedParser().getClass().getName() + "'");
                }
            }
        } catch (Throwable e) {
            // parser has thrown error we are going on but we log the error.
            e.printStackTrace();
            // Any Throwable from parsing is printed and logged, and the base result is still
            // returned.
            l.error(e);
        }
        return action;
    }

    @Override
    public byte[] write(STL l) {
        byte[] b = super.write(l);
        // here we add XDS trace print if we have xdsParser and are in trace level.
        if (xdsParser != null && l.shouldLog().traceContent()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                out.write(b);
                // Parses the remaining message parts only when the container reports that not
                // everything has been parsed yet.
                if (!xdsParser.isAllParsed()) {
                    xdsParser.parseAll();
                }
                // Unlike the serialized form, the header starts with a newline so the trace begins
                // on its own line after the text content.
                out.write(("\nXds Object Model Parser ('" + xdsParser.getClass().getName() + "') trace: \n").getBytes());
                if (xdsParser.getUsedParser() == null) {
                    // Falls back to a status parser over the SOAP body when no object model parser
                    // was matched.
                    out.write(new XdsStatusParser(((SOAPMessage) content).getSOAPBody(), l).toString().getBytes());
                } else {
                    out.write(xdsParser.toString().getBytes());
                }
                // On an exception the partial buffer is discarded and the unchanged base bytes are
                // returned.
                return out.toByteArray();
            } catch (Exception e) {
                // we avoid throwing error only put in log
                l.error(e);
            }
        }
        return b;
    }

    /*
     * (non-Javadoc)
     * @see com.lanbelor.translog.xds.STLXdsSoapContent#xdsParser()
     */
    @Override
    public XdsParserContainer xdsParser() {
        return xdsParser;
    }

}
