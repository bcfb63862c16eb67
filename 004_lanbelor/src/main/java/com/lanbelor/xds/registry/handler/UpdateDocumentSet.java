package com.lanbelor.xds.registry.handler;

import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.impl.misc.ebxml.UIDTool;
import com.lanbelor.xds.impl.misc.ebxml.request.EbxmlRequest;
import com.lanbelor.xds.impl.misc.sq.ebxml.IDMapHandl;
import com.lanbelor.xds.impl.misc.sq.ebxml.SqlRows;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;

import org.w3c.dom.Element;

/**
 * Runs an update document set request through EbxmlRequest. If IDs were remapped, it rewrites them
 * in the request body, then answers with a success response.
 */
public class UpdateDocumentSet extends XDSSoapHandler {

    @Override
    protected STLActor _getActor() {
        return STLActor.XdsRegistry;
    }

    @Override
    protected int _getDefaultTransationTimeoutSec() {
        // no timeout for update document set
        return TransationTimeoutSecNotSet;
    }

    @Override
    protected HandlerTerminationCondition _executeSOAP(final XdsTransactionInstance trans, final IdentC ident)
            throws Exception {

        // holt den Body
        Element requestBody = trans.data().soapRqBodyRootElem();
        // execute the insert
        EbxmlRequest req = new EbxmlRequest();
        // Collects the ID replacements made while onMessage processes the request.
        IDMapHandl idmapHandl = new IDMapHandl();
        // create the rows to save the ids, even they are just a dummy here.
        req.onMessage(requestBody, idmapHandl, ident, null,
                false, trans.data().soapActionRqStr(), null, new SqlRows());
        // This must run after onMessage, because only then is the map filled. With an empty map
        // the body is left untouched.
        if (idmapHandl.idMap.size() > 0) {
            // modify the request to handle the chagned IDs
            // replace all IDs in the Document
            new UIDTool().replaceIDs(requestBody, idmapHandl.idMap, trans.stl());
        }

        // Success is reported whenever onMessage returned, so failures must surface as exceptions.
        Element rspElem = new XdsRegistryResponseBuilder()
                .createXdsRegistrySuccessElem(trans);

        trans.data()
                .createSetSoapRsp(rspElem, trans.stl());
        return HandlerTerminationCondition.CONTINUE;
    }
}
