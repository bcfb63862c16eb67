/*
 * Exercises the XDS SOAP logger end to end. One background thread builds this class ten times.
 * Each construction takes a logger from the shared static factory, logs HTTP request details, adds
 * a SOAP request built from an example file, reads that request's XDS parser to log the patient ID
 * and class codes, adds a SOAP response in a second part, and commits. The request and response
 * messages are built once and cached in static fields that every construction reuses.
 */
package com.lanbelor.translog.xds;

import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.translog.log.obj.ErrorCallBackFilter;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.translog.soap.STLTestUsageSoap;
import com.lanbelor.translog.soap.contents.STLHttpRqContent;
import com.lanbelor.xds.parser.XdsParserContainer;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.parser.obj.XdsQueryFindDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;

import javax.xml.soap.SOAPMessage;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;

/**
 * main class for testing purpose.
 */
public class STLTestUsageSoapXds extends STLTestUsageSoap {

    static {
        // The static block runs before lFac is initialised, so log4j reads STLlog4j.xml from the
        // working directory before the factory exists, then rechecks the file every 60000 ms (1000
        // * 60).
        DOMConfigurator.configureAndWatch("STLlog4j.xml", 1000 * 60);
    }

    /**
     * One factory is shared by every construction and thread; each call to instantiate in the
     * constructor takes its logger from it.
     */
    private static final STLFacSoapXds lFac = new STLFacSoapXds(STLType.Backend, STLDevice.SpiritProxy,
            STLActor.XdsRegistryProxy, STLAction.initAction_ReceivingHTTP,
            new STLActorInstance("XdsRegistry 23"), STLCurrentThreadPolicy.SingleInstanceOnThread);

    public static void main(String[] args) throws Exception {
        // The bound of 1 starts exactly one thread; raising it starts more threads sharing lFac
        // and the cached messages.
        for (int i = 0; i < 1; i++) {
            Thread td = new Thread() {
                @Override
                public void run() {
                    long stopAll = System.currentTimeMillis();
                    // Ten constructions per thread; an exception in one is printed and the loop
                    // moves on to the next.
                    for (int i = 0; i < 10; i++) {
                        try {
                            @SuppressWarnings("unused")
                            long stop = System.currentTimeMillis();
                            new STLTestUsageSoapXds();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Prints the total milliseconds taken by all ten constructions on this thread.
                    System.out.println("ALL DONE IN :" + (System.currentTimeMillis() - stopAll));
                }
            };
            td.start();
        }
    }

    STLTestUsageSoapXds() throws Exception {
        // The try/finally makes commit run even when a later step throws.
        STLSoapXds l = lFac.instantiate();
        try {
            // multiple soaps as of Spirit Soap with parts (soap request, soap
            // response, thread calls...) request to registry ...
            l.debug("start to init HTTP request");
            // initHttpRq comes from the superclass; its protocol, method and URL are only written
            // to the debug log.
            STLHttpRqContent httpRqContent = initHttpRq();
            l.debug("end HTTP request :" + httpRqContent.getProtocol() + " - " + httpRqContent.getHttpMethod() + " - "
                    + httpRqContent.getRequestURL());
            l.debug("start to initSOAP request");
            // creation of this can take time dependent on the file size
            SOAPMessage soapRq = getSoapRq(new File("SOAPExamples/FindDocQueryRq.xml"),
                    "urn:ihe:iti:2007:RegistryStoredQuery");
            l.debug("end initSOAP request");
            // Passing null lets the logger choose the default name "XdsRequest", or
            // "XdsRequest-Env" when envelope logging is configured.
            l.addSoapRequest(soapRq, null);

            // e.g. processing plain
            l.startPart(this.getClass(), "requestProcessing");
            l.info("some processing ...");
            l.debug("more processing ...");
            l.trace("even more processing ...");
            // Looks up the first content named "XdsRequest" and casts it to the text content
            // class. The parser is the one stored when that content was added, so this depends on
            // the text branch being used and on the XDS and debug conditions in add having been
            // met.
            XdsParserContainer es = ((STLXdsSoapTxtContent) l
                    .getErrorCallBackContentFirstMatching(new ErrorCallBackFilter("XdsRequest", null))).xdsParser();
            if (es.isQueryRq()) {
                XdsQueryRqParser queryParser = es.getQueryRqParser();
                // patID is first read through the generic query value, then overwritten by the
                // typed FindDocs accessor when the query is a FindDocs query.
                String patID = queryParser.getQueryRq().getQuery().getValue(XdsQueryFindDocs.T_PatId).toString();
                if (queryParser.getQueryRq().getQuery() instanceof XdsQueryFindDocs) {
                    XdsQueryFindDocs findDocParser = queryParser.getFindDocsRq();
                    patID = XdsQueryFindDocs.T_PatId.getXValue(findDocParser).value();
                    XdsValueClassificationList classCodes = XdsQueryFindDocs.T_ClassCode.getXValue(findDocParser);
                    l.info("Query for patient :" + patID);
                    l.info("and classCodes :" + classCodes);
                }
            }
            l.trace("end request processing .. ...");
            // Closes the part opened by startPart; each startPart here is matched by a stopActPart
            // before the next part begins.
            l.stopActPart();

            l.startPart(this.getClass(), "processResopnse");
            l.debug("start to initSOAP response");
            SOAPMessage soapRsp = getSoapRsp(new File("SOAPExamples/7-Docs-RegistryStoredQuery_GetAllRsp.xml"),
                    "urn:ihe:iti:2007:RegistryStoredQueryResponse");
            l.debug("end initSOAP response");
            // With null the response gets the default name "XdsResponse" or "XdsResponse-Env".
            l.addSoapResponse(soapRsp, null);
            l.stopActPart();
        } finally {
            l.commit();
        }
    }

    /**
     * The cache is shared by all instances and threads; once set it is never cleared.
     */
    private static SOAPMessage rq = null;

    /**
     * Creates the soap request once with {@link SoapMessageCreator}.
     * @param f
     *            the file that has the xml structure representing the body of the soap
     * @param rqAction
     *            the action for the soap rq...
     * @return the soap message .
     * @throws Exception Throwable.
     */
    public synchronized SOAPMessage getSoapRq(File f, String rqAction) throws Exception {
        // Only the first call reads the file; later calls return the cached message whatever f and
        // rqAction they pass.
        if (rq == null) {
            Document doc = new XmlReader().read(f);
            // Builds SOAP 1.2 parameters with fixed message ID and replyTo literals and the given
            // action.
            SoapParameter soapParams = new SoapParameter(new SoapEndpoint("dummy......", "SOAP 1.2 Protocol"), rqAction,
                    "msgID", null, "replyTo", null);
            // The single body root element of the file's document is re-read into its own Document
            // and wrapped in a new SOAP envelope.
            rq = new SoapMessageCreator().createSoap(soapParams,
                    new XmlReader().read(STLSoapUtil.getSingleBodyRootElem(doc.getDocumentElement(), true)));
        }
        return rq;
    }

    private static SOAPMessage rsp = null;

    /**
     * Creates the soap response once with {@link SoapMessageCreator}.
     * @param f
     *            the file that has the xml structure representing the body of the soap
     * @param rqAction
     *            the action for the soap rsp...
     * @return the soap message .
     * @throws Exception Throwable.
     */
    public synchronized SOAPMessage getSoapRsp(File f, String rqAction) throws Exception {
        // Same caching as getSoapRq: the first call's file and action decide the response returned
        // to all later callers.
        if (rsp == null) {
            Document doc = new XmlReader().read(f);
            SoapParameter soapParams = new SoapParameter(new SoapEndpoint("dummy......", "SOAP 1.2 Protocol"), rqAction,
                    "msgID", null, "replyTo", null);
            rsp = new SoapMessageCreator().createSoap(soapParams,
                    new XmlReader().read(STLSoapUtil.getSingleBodyRootElem(doc.getDocumentElement(), true)));
        }
        return rsp;
    }

}
