package com.lanbelor.xds.handler;

import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**
 * Base of the handlers that work on the XDS transaction as the service hands it over (no database
 * connection, no request verification, unlike 008's XDSHandler): execute(XdsTransactionInstance).
 */
public abstract class XdsHandler extends SusiHandlerExecutionCallBack<XdsTransactionInstance> {
}
