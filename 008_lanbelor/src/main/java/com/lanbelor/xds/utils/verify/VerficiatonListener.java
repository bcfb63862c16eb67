package com.lanbelor.xds.utils.verify;

import com.lanbelor.xds.utils.base.IdentC;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * The checks JAXPValidator runs on the values of a request (rim 2.1 or 3.0 elements). Every
 * check method throws when the value is not acceptable.
 */
public interface VerficiatonListener {

  /**
   * uuid is the identificationScheme of an ExternalIdentifier or the classificationScheme (else
   * classificationNode) of a Classification; elementName names which.
   */
  void checkUUID(String uuid, String elementName) throws Exception;

  void checkAssociationTypes(String associationType) throws Exception;

  /**
   * displayName is the Name/LocalizedString value, codingScheme the first value of the
   * classification's codingScheme slot (null without one).
   */
  void checkClassificationScheme(String scheme, String nodeRepresentation, String displayName,
      String codingScheme) throws Exception;

  /**
   * Called for every Slot of the request; values is null for a slot without Value elements.
   */
  void checkSlotName(Element slot, String name, Vector<String> values, String SOAPAction,
      boolean checkNotAllowedSlots, IdentC ident) throws Exception;

  boolean isKnownSlotName(String name, String SOAPAction) throws Exception;
}
