/*
 * Re-links the documents filed under an old patient identifier pair to a new pair. It validates
 * the four IDs and caches them, plain and in Base64, together with lifecycle codes in the
 * transaction data. It then looks up matching document IDs in the registry database. When
 * documents exist, XPidUtil writes a metadata-update request into a buffer, which is parsed,
 * logged and sent by SOAP with the UpdateDocumentSet action to the configured endpoint. A failed
 * registry status becomes an SException, and every exception from the lookup or send is logged as
 * an alert and rethrown.
 */
package com.lanbelor.xds.impl.misc.xpid;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.susi.soap.SoapRsp;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.contents.STLSoapSerializedContent;
import com.lanbelor.translog.soap.contents.STLXmlDocContent;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xml.reader.XmlReader;

import java.sql.Connection;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * event for linking the documents of an old PatientIdentifier to a new
 * PatientIdentifier by sending a metadata update to the Registry.
 */
public class  XPidEvent {

    public XPidEvent() {


    }

    /** 
     * linkPatient
     *
     * @param newXADPid String
     * @param newSourcePatientID String
     * @param oldXADPid String
     * @param oldSourcePatientID String
     * @param ident IdentC
     * @param trans SusiTransactionInstanceImpl
     * @throws Exception 
     */
    public void linkPatient(
			WSE cfgWse, 
            Element[] assertions,
            String newXADPid, String newSourcePatientID,
            String oldXADPid, String oldSourcePatientID,
            IdentC ident, SusiTransactionInstanceImpl trans
            ) throws Exception {
        ident.getStl().debug("newSourcePatientID:" + newSourcePatientID +
                " newXADPid:" + newXADPid);
        ident.getStl().debug("oldSourcePatientID:" + oldSourcePatientID +
                " oldXADPid:" + oldXADPid);


        // The endpoint configuration is checked before any ID, so a missing configuration is
        // reported even when the IDs are also invalid.
        if( cfgWse == null )
            throw new SException( SExceptionInfoSoap.UnableToLoadWSEFromCfg, ident.buildCfgHierarchyInfo() );
        
        // Each ID must be non-null and non-empty, and the first failing check decides the message.
        if (newXADPid == null || newXADPid.length() == 0) {
            throw new Exception("XADPid: missing new XADPid");
        }

        if (oldSourcePatientID == null || oldSourcePatientID.length() == 0) {
            throw new Exception("XADPid: missing old sourcePatientID");
        }

        if (oldXADPid == null || oldXADPid.length() == 0) {
            throw new Exception("XADPid: missing old XADPid");
        }

        if (newSourcePatientID == null || newSourcePatientID.length() == 0) {
            throw new Exception("XADPid: missing new sourcePatientID");
        }

        // Only a pair where both IDs match is rejected; changing just the XADPid or just the
        // source patient ID is allowed.
        if (newSourcePatientID.equals(oldSourcePatientID) &&
            newXADPid.equals(oldXADPid)) {
            String errorTxt = "Error: Old and New PatientIdentifier are equal. Nothing to change.";
            ident.getStl().error(errorTxt);
            throw new Exception(errorTxt);
        }


        // The values are cached under fixed keys before any registry work, so they stay set even
        // when no documents are found or the update fails.
        trans.data().storeCachedObject("XPID_localPatientId", newSourcePatientID);
        trans.data().storeCachedObject("XPID_subsumedLocalPatientId", oldSourcePatientID);

        trans.data().storeCachedObject("XPID_newPatientId", newXADPid);
        trans.data().storeCachedObject("XPID_previousPatientId", oldXADPid);

        // This is Base64 of the UTF-8 bytes; for example "abc" becomes "YWJj".
        trans.data().storeCachedObject("XPID_localPatientId_B64",
                                   Base64.getEncoder().encodeToString(newSourcePatientID.getBytes("UTF-8")));
        trans.data().storeCachedObject("XPID_subsumedLocalPatientId_B64",
                                   Base64.getEncoder().encodeToString(oldSourcePatientID.getBytes("UTF-8")));

        trans.data().storeCachedObject("XPID_newPatientId_B64",
                                   Base64.getEncoder().encodeToString(newXADPid.getBytes("UTF-8")));
        trans.data().storeCachedObject("XPID_previousPatientId_B64",
                                   Base64.getEncoder().encodeToString	(oldXADPid.getBytes("UTF-8")));

        // Since identical pairs were rejected above, this branch means only the source patient ID
        // changes.
        if (newXADPid.equals(oldXADPid)) {
            // same-same to same-same should be nothing
            trans.data().storeCachedObject("XPID_newPatientId_ParticipantObjectDataLifeCycle", "");
            trans.data().storeCachedObject("XPID_previousPatientId_ParticipantObjectDataLifeCycle", "");

        } else {
            // 1 create
            trans.data().storeCachedObject("XPID_newPatientId_ParticipantObjectDataLifeCycle", "1");
            trans.data().storeCachedObject("XPID_previousPatientId_ParticipantObjectDataLifeCycle", "14");
        }
        Connection conn = null;
        try {
            // The connection comes from ident's registry select source and is handed to XPidUtil
            // for the lookups below.
            conn = ident.getRegistrySelectDBConnection();
            XPidUtil util = new XPidUtil(conn, ident);



            // Without documents for the old pair the method returns quietly: no request is sent
            // and no error is raised, but the cached values above remain.
            Vector<String> v = util.getDocumentID(oldXADPid, oldSourcePatientID);
            if (v == null || v.size() == 0) {
                ident.getStl().debug("No Approved Docs found for oldXADPid:" + oldXADPid +
                                    " oldSourcePatientID:" + oldSourcePatientID);
                return;
            }

            boolean assocprop = false;

            // Association propagation is requested only when the XADPid stays the same.
            if (newXADPid.equals(oldXADPid)) {
                ident.getStl().debug("XPID: newXADPid = oldXADPid -> AssociationPropagation is set to YES.");
                assocprop = true;
            }

            StringBuffer sb = new StringBuffer();
            RegistryPackage sub = util.createMU(sb, ident, v,
                                                newXADPid, assocprop, newSourcePatientID);


            boolean tmp = false;
            String tmpS = "false";
            if ("true".equalsIgnoreCase(tmpS)) tmp = true;

            if (tmp) {
                util.appendMUFolder(sb, sub, ident, v, newXADPid, newSourcePatientID);
            }

            // These closing tags finish the request begun in sb, and the whole string is then
            // parsed, so any imbalance fails at the read below.
            sb.append("\n   </RegistryObjectList>\n" +
                      "  </ns3:SubmitObjectsRequest>");

            String mess = sb.toString();
            ident.getStl().trace("XPID_SubmissionSetId:" + sub.getId());
            // The submission set id is cached before the request is sent, so it is present even if
            // the send fails.
            trans.data().storeCachedObject("XPID_SubmissionSetId", sub.getId());

            XmlReader rr = new XmlReader();
            Document doc = rr.read(mess);

            ident.getStl().addContent(STLLevel.INFO, new STLXmlDocContent(doc, "xpid registry request"));

            String action = "urn:ihe:iti:2010:UpdateDocumentSet";
            
            // The transaction logger is cast to STLSoap, so ident must carry that logger type or a
            // ClassCastException is thrown here.
            SusiSoapClient cl = new SusiSoapClient(cfgWse,assertions,(STLSoap) ident.getStl());
            
            SoapRsp rsp = cl.processSoap( doc.getDocumentElement(), action);

            ident.getStl().debug( new STLSoapSerializedContent( rsp.soap(), "xpid registry response", false) );

            XdsStatusParser status = new XdsStatusParser(rsp.soap().getSOAPBody(), ident.getStl());
            // On failure the first registry error is thrown as is; when the response lists none, a
            // generic SoapProcessingFailed SException is raised instead.
            if( !status.success() ) {
            
                List<SException> errorL = status.registryErrors();

                if( errorL.isEmpty() ) 
                    throw new SException( SExceptionInfoSoap.SoapProcessingFailed, "XPID event failed, the registry response doesn't contain any further information.", ident.buildCfgHierarchyInfo() );
                else
                    throw errorL.get(0);
            }
            
            ident.getStl().debug("--END linkPatient");

            // This summary is logged only after a successful registry response.
            String requestmess = "XADPid link Document: newXADPid:" + newXADPid + " sourcePatientID:" +
                                 oldSourcePatientID + " oldXADPid:" + oldXADPid + " (Docs:" + v + ")";
            ident.getStl().debug(requestmess);

            
        } catch (Exception e) {
            // Failures are logged twice, as an error and as an alert with the IDs. The same
            // exception is then rethrown, so callers see its original type, including SExceptions
            // from the status check.
            ident.getStl().error(e);

            String requestmess = "ERROR: XADPid link Document: newXADPid:" + newXADPid + " sourcePatientID:" +
                                 oldSourcePatientID + " oldXADPid:" + oldXADPid;
            ident.getStl().alert(requestmess, e);

            throw e;
        }
    }

}
