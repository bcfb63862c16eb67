/*
 * Builds XDS-aware SOAP loggers. The factory constructor passes its classification values to
 * STLFacBase and registers a callback that creates STLSoapXdsImpl objects. Each such logger wraps
 * a logged SOAPMessage in an XDS content object, serialized envelope or text depending on the
 * configuration, and adds it as request or response content. stlForThread creates a fresh logger
 * and binds it to a named thread through createLogForThread.
 */
package com.lanbelor.translog.xds;

import com.lanbelor.translog.log.msg.STLFacBase;
import com.lanbelor.translog.log.msg.STLInstantiateImpl;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLSoapImpl;
import com.lanbelor.translog.soap.contents.STLSoapBaseContent;

import javax.xml.soap.SOAPMessage;

/**
 * Used to get Logger instances for given STLInfo objects.
 */
public class STLFacSoapXds extends STLFacBase<STLSoapXds> {

    /**
     * @param type see {@link STLType}
     * @param device see {@link STLDevice}
     * @param actor see {@link STLActor}
     * @param action see {@link STLAction}
     * @param instance see {@link STLActorInstance}
     * @param addToCurrentThreadPolicy see {@link STLCurrentThreadPolicy}
     */
    public STLFacSoapXds(STLType type, STLDevice device, STLActor actor, STLAction action,
            STLActorInstance instance, STLCurrentThreadPolicy addToCurrentThreadPolicy) {
        // The base constructor takes instance before action, the reverse of this constructor's
        // parameter order, so the two are swapped in this call.
        super(type, device, actor, instance, action, addToCurrentThreadPolicy);
        // STLFacBase receives this callback as its way of creating loggers, so the objects it
        // produces are STLSoapXdsImpl and carry the XDS request and response handling below.
        setInstantiateImpl(new STLInstantiateImpl<STLSoapXds>() {
            @Override
            public STLSoapXds newSTLInstance(STLType type, STLDevice device, STLActor actor, STLActorInstance instance,
                    STLAction action, STLCurrentThreadPolicy addToCurrentThreadPolicy) {
                // Arguments are passed in the base-class order, instance before action.
                return new STLSoapXdsImpl(type, device, actor, instance, action, addToCurrentThreadPolicy);
            }
        });
    }

    /**
     * internal implementation of {@link STLSoapXds} of {@link STLFacSoapXds#instantiate()} returns STLSoapXdsImpl
     * implementation.
     */
    public class STLSoapXdsImpl extends STLSoapImpl implements STLSoapXds {

        /**
         * The inner class is not static, so every logger holds a reference to the factory that
         * created it.
         */
        STLSoapXdsImpl(STLType type, STLDevice device, STLActor actor, STLActorInstance instance, STLAction action,
                STLCurrentThreadPolicy addToCurrentThreadPolicy) {
            super(type, device, actor, instance, action, addToCurrentThreadPolicy);
        }

        /**
         * Leaves the logger without classification values; stlForThread fills them in afterwards
         * through createLogForThread.
         */
        STLSoapXdsImpl() {
            super();
        }

        @Override
        public STLSoapBaseContent addSoapRequest(SOAPMessage soapRq, String contentName) {
            STLSoapBaseContent rq = null;
            // With no configuration the text form is used. Example: logSoapEnv true and
            // contentName null gives an STLXdsSoapSerializedContent named "XdsRequest-Env" flagged
            // as a request.
            if (cfg() != null && cfg().logSoapEnv()) {
                rq = new STLXdsSoapSerializedContent(soapRq, contentName != null ? contentName : "XdsRequest-Env",
                        true);
            } else {
                // The default name "XdsRequest" is what the test class filters on before casting
                // to STLXdsSoapTxtContent, so that lookup depends on this branch being taken.
                rq = new STLXdsSoapTxtContent(soapRq, contentName != null ? contentName : "XdsRequest", true);
            }
            // The content is both added to the log and returned, so the caller keeps a handle, for
            // example to read its parser later.
            addRequestContent(rq);
            return rq;
        }

        @Override
        public STLSoapBaseContent addSoapResponse(SOAPMessage soapRsp, String contentName) {
            STLSoapBaseContent rsp = null;
            // Mirrors addSoapRequest, but passes false as the request flag and uses the
            // "XdsResponse" and "XdsResponse-Env" default names.
            if (cfg() != null && cfg().logSoapEnv()) {
                rsp = new STLXdsSoapSerializedContent(soapRsp,
                        contentName != null ? contentName : "XdsResponse-Env", false);
            } else {
                rsp = new STLXdsSoapTxtContent(soapRsp, contentName != null ? contentName : "XdsResponse", false);
            }
            addResponseContent(rsp);
            return rsp;
        }

        @Override
        public STLSoapXds stlForThread(String className, String threadName) {
            STLSoapXdsImpl soap = new STLSoapXdsImpl();
            createLogForThread(className, threadName, soap);
            return soap;
        }
    }
}
