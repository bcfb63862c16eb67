/*
 * Adds XDS parsing to serialized SOAP content. add lets the base class handle the content first,
 * then, only when the action info is of XDS type and debug logging is on, builds an
 * XdsParserContainer over the message and keeps it. write appends that parser's trace to the base
 * output when the parser exists and content tracing is enabled. xdsParser exposes the kept parser.
 */
package com.lanbelor.translog.xds;

import com.lanbelor.translog.log.cfg.STLActionInfo;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.contents.STLSoapSerializedContent;
import com.lanbelor.xds.parser.XdsParserContainer;
import com.lanbelor.xds.parser.XdsStatusParser;

import java.io.ByteArrayOutputStream;

import javax.xml.soap.SOAPMessage;

/**
 * a serialized soap content with XDS specific parser to get additional information
 */
public class STLXdsSoapSerializedContent extends STLSoapSerializedContent implements STLXdsSoapContent {

    public STLXdsSoapSerializedContent(SOAPMessage content, String description, boolean isRequest) {
        super(content, description, isRequest);
    }

    /**
     * Stays null until add runs with XDS action info and debug enabled; write skips its trace and
     * xdsParser returns null while it is unset.
     */
    private XdsParserContainer xdsParser;

    @Override
    public String add(com.lanbelor.translog.log.msg.STL l, STLLevel level) {
        // The base add always runs first, so the base class handles the content even when XDS
        // parsing is skipped below.
        String action = super.add(l, level);
        try {
            if (getActionInfo() == null || !getActionInfo().type().equals(STLActionInfo.STLActionType.XDS.name())) {
                l.trace("This STLActionInfo is not of type XDS - do not log parse with XDS specific parser");
                // For missing or non-XDS action info the method returns null instead of the base
                // result, and no parser is built.
                return null;
            }
            if (l.shouldLog().debug()) {
                // content holds the SOAPMessage given to the constructor, so the cast matches what
                // was stored.
                xdsParser = new XdsParserContainer((SOAPMessage) content, l);
                if (xdsParser.getUsedParser() != null) {
                    l.debug("Used Xds Object Model Parser is '" + xdsParser.getUsedParser().getClass().getName() + "'");
                }
            }
        } catch (Throwable e) {
            // parser has thrown error we are going on but we log the error.
            e.printStackTrace();
            // Throwable is caught, Errors included, so a parser failure is printed and logged but
            // never stops the add.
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
                // parseAll runs only if the container has not parsed everything yet.
                if (!xdsParser.isAllParsed()) {
                    xdsParser.parseAll();
                }
                out.write(("Xds Object Model Parser ('" + xdsParser.getClass().getName() + "') trace: \n").getBytes());
                // With no matching object model parser, a status parser over the SOAP body
                // supplies the trace instead.
                if (xdsParser.getUsedParser() == null) {
                    out.write(new XdsStatusParser(((SOAPMessage) content).getSOAPBody(), l).toString().getBytes());
                } else {
                    out.write(xdsParser.toString().getBytes());
                }
                // If any step throws, the partly filled buffer is dropped and the plain base bytes
                // are returned.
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
