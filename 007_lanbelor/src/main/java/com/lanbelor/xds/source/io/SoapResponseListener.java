/*
 * Callback contract for the outcome of a SOAP exchange: a success message, an error tied to one
 * document id, or a connection failure that hands back the request document and its items.
 */
package com.lanbelor.xds.source.io;

import com.lanbelor.xds.metadata.SourceDocumentItem;

import org.w3c.dom.Document;

public interface SoapResponseListener {

    public void onSoapSuccessResponse (String message);

    public void onSoapErrorResponse (Exception exception, String document_id);

    public void onSoapConnectionError (Exception exception, Document document, SourceDocumentItem[] data_items);
}
