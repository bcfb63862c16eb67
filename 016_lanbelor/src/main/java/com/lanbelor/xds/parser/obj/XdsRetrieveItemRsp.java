/*
 * Parses one DocumentResponse DOM element in the constructor, keeping the mimeType,
 * RepositoryUniqueId, DocumentUniqueId and optional HomeCommunityId texts together with the
 * elements they came from. When the document arrives as inline base64 text, the constructor
 * decodes it into a byte array and rewrites the element in place to an XOP Include, so the
 * caller's DOM changes as a side effect. Otherwise attachmentForUUID fetches the bytes later from
 * the SOAP message and caches them for getAttachment.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;

import javax.xml.soap.SOAPMessage;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Values read from an XDS.b DocumentResponse element (HomeCommunityId,
 * RepositoryUniqueId, DocumentUniqueId, mimeType and Document).
 */
public class XdsRetrieveItemRsp {
   private String hcID      = null;
   private String mimeType  = null;
   private String repoUid   = null;
   private String docUid    = null;
   private byte[] attachment = null;

   private Element xmlRef = null;

   private Element hcIDref;
   private Element repoUidRef;
   private Element docUidRef;
   private Element mimeTypeRef;

   /**
    * Each lookup uses getElementsByTagNameNS, which matches descendants at any depth, not only
    * direct children. The checks run in a fixed order, so the first failing field among mimeType,
    * RepositoryUniqueId and DocumentUniqueId decides which exception is thrown.
    */
   public XdsRetrieveItemRsp(Element documentResponse, STL log)
         throws SException {
      xmlRef = documentResponse;
      NodeList nl = documentResponse.getElementsByTagNameNS(
            "urn:ihe:iti:xds-b:2007", "mimeType");
      mimeTypeRef = null;
      if(nl != null && nl.getLength() > 0) {
         mimeTypeRef = (Element)nl.item(0);
      }

      if(mimeTypeRef != null) {
         mimeType = mimeTypeRef.getTextContent();
      }

      // Only a missing mimeType element fails here; an element with empty text passes as an empty
      // string.
      if(mimeType == null) {
         throw new SException(SExceptionInfoXDS.MissingMimeTypeInDocumentResponse,
               log.getActPart().getIdent().toString());
      }

      nl = documentResponse.getElementsByTagNameNS(
            "urn:ihe:iti:xds-b:2007", "RepositoryUniqueId");
      int len = nl.getLength();
      if(len > 1) {
         throw new SException(
               SExceptionInfoXDS.MultipleRepositoryUniqueIDsInDocumentResponse,
               "found " + len + " RepositoryUniqueIDs",
               log.getActPart().getIdent().toString());
      }
      if(len == 1) {
         repoUidRef = (Element)nl.item(0);
         repoUid = nl.item(0).getTextContent();
         if(repoUid.trim().length() == 0) {
            repoUid = null;
         }
      }

      if(repoUid == null) {
         throw new SException(
               SExceptionInfoXDS.MissingRepositoryUniqueIDInDocumentResponse,
               log.getActPart().getIdent().toString());
      }

      nl = documentResponse.getElementsByTagNameNS(
            "urn:ihe:iti:xds-b:2007", "DocumentUniqueId");
      len = nl.getLength();
      if(len > 1) {
         throw new SException(
               SExceptionInfoXDS.MultipleDocumentUniqueIDsInDocumentResponse,
               "found " + len + " DocumentUniqueIDs",
               log.getActPart().getIdent().toString());
      }
      if(len == 1) {
         docUid = nl.item(0).getTextContent();
         docUidRef = (Element)nl.item(0);
         if(docUid.trim().length() == 0) {
            docUid = null;
         }
      }
      if(docUid == null) {
         throw new SException(
               SExceptionInfoXDS.MissingDocumentUniqueIDInDocumentResponse,
               log.getActPart().getIdent().toString());
      }

      // HomeCommunityId is optional: no element leaves hcID null without error, but two or more
      // still fail. Blank text also gives null, while hcIDref keeps the element.
      nl = documentResponse.getElementsByTagNameNS(
            "urn:ihe:iti:xds-b:2007", "HomeCommunityId");
      len = nl.getLength();
      if(len > 1) {
         throw new SException(
               SExceptionInfoXDS.MultipleHomeCommunityIDsInDocumentResponse,
               "found " + len + " HomeCommunityId", log.getActPart().getIdent()
                     .toString());
      }
      if(len == 1) {
         hcID = nl.item(0).getTextContent();
         hcIDref = (Element)nl.item(0);
         if(hcID != null && hcID.trim().length() == 0) {
            hcID = null;
         }
      }

      nl = documentResponse.getElementsByTagNameNS(
            "urn:ihe:iti:xds-b:2007", "Document");

      // Zero or several Document elements are skipped without error, leaving attachment null for
      // attachmentForUUID to fill.
      if(nl != null && nl.getLength() == 1) {
         Element documentElement = (Element)nl.item(0);
         nl = documentElement.getElementsByTagNameNS(
               "http://www.w3.org/2004/08/xop/include", "Include");

         // inline base64 content: keep it as attachment and replace it by an XOP include
         if(nl == null || nl.getLength() == 0) {
            String base64Document = documentElement.getTextContent();
            if(base64Document == null || base64Document.isEmpty()) {
               throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument,
                     "found 0 base64 content", log.getActPart().getIdent()
                           .toString());
            }
            attachment = new Base64().decode(base64Document);
            // Clearing the text drops the base64 child nodes first, so the element ends up holding
            // only the new Include.
            documentElement.setTextContent("");
            Element includeElement = documentResponse.getOwnerDocument()
                  .createElementNS("http://www.w3.org/2004/08/xop/include",
                        "Include");
            // The href uses docUid, so the DocumentUniqueId check must stay ahead of this block; a
            // docUid of 1.2.3 gives cid:1.2.3.
            includeElement.setAttribute("href", "cid:" + docUid);
            documentElement.appendChild(includeElement);
         }

      }
   }

   public String hcID() {
      return hcID;
   }

   public String repoUid() {
      return repoUid;
   }

   public String docUid() {
      return docUid;
   }

   public String mimeType() {
      return mimeType;
   }

   public Element hcIDXmlRef() {
      return hcIDref;
   }

   public Element repoUidXmlRef() {
      return repoUidRef;
   }

   public Element docUidXmlRef() {
      return docUidRef;
   }

   public Element mimeTypeXmlRef() {
      return mimeTypeRef;
   }

   /**
    * Replaces the parsed text only; hcIDXmlRef still returns the element found in the response.
    */
   public void hcid(String hcID) {
      this.hcID = hcID;
   }

   /**
    * Returns the inline bytes if the constructor decoded them; otherwise asks XdsDoc for the part
    * matching docUid and caches it, so a null result is looked up again on the next call.
    */
   public byte[] attachmentForUUID(SOAPMessage soap, STL log)
         throws SException {
      if(attachment == null) {
         attachment = (byte[])XdsDoc.attachmentForDocUUID(soap, docUid(), log,
               false);
      }
      return attachment;
   }


   /**
    * Performs no lookup: null until inline content was decoded or attachmentForUUID found a part.
    */
   public byte[] getAttachment() throws SException {
      return attachment;
   }

   public Element xmlRef() {
      return xmlRef;
   }

}
