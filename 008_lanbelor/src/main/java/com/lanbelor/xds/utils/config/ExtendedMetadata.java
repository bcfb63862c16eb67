package com.lanbelor.xds.utils.config;

import com.lanbelor.xds.utils.base.IdentC;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Verwaltet extended Metadata.
 */
public class ExtendedMetadata {

  // Im Prinzip koennten hier auch die Strings von Anfang an gleich mit abgespeichert werden,
  // aber wir wollen ja auch weiterhin Config-Reload gewaehrleisten und keine statischen Referenzen
  // auf das alte (veraltete) Config.
  private static Vector<String> allowedQueryIDV = new Vector<String>();

  static {
    // When a queryID is given, only IDs in this list accept extended stored-query arguments.
    allowedQueryIDV.addElement("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d");
    allowedQueryIDV.addElement("urn_uuid_HALLO");
  }

  /**
   * The attribute is re-read on every call, so a configuration reload takes effect without reInit.
   * StringTokenizer drops empty entries, e.g. "a,,b" gives a and b. The elgaFlag slot is always
   * appended, even if the configuration lists other names.
   */
  private static synchronized Vector<String> _readConfig(final IdentC ident) throws Exception {
    final Vector<String> namesV = new Vector<String>();

    String names = ident.getAttrVal(ConfigKeys.extendedSlotNames,
        "studyInstanceUID,accessionNumber,numberStudyRelatedImages,"
        + "numberStudyRelatedInstances,seriesDescription,studyDescription,studyId,referringPhysician");

    final StringTokenizer st = new StringTokenizer(names, ",", false);
    while (st.hasMoreElements()) {
      final String name = (String) st.nextElement();
      namesV.addElement(name);
    }
    namesV.addElement("urn:elga-bes:elgaFlag");
    ident.getStl().debug("namesV:" + namesV);

    return namesV;
  }

  private static synchronized Vector<String> _readSQConfig(final IdentC ident) throws Exception {
    final Vector<String> sqNamesV = new Vector<String>();

    String names = ident.getAttrVal(ConfigKeys.extendedSlotNames,
        "studyInstanceUID,accessionNumber,numberStudyRelatedImages,"
        + "numberStudyRelatedInstances,seriesDescription,studyDescription,studyId,referringPhysician");

    final StringTokenizer st = new StringTokenizer(names, ",", false);
    while (st.hasMoreElements()) {
      String name = (String) st.nextElement();

      final String e = "" + name.charAt(0);
      // Capitalises the first character, e.g. "studyId" becomes "XDSDocumentEntryStudyId".
      name = name.replaceFirst(e, e.toUpperCase());

      sqNamesV.addElement("XDSDocumentEntry" + name); // XDSDocumentEntry wird den Slotnamen
                                                      // vorangestellt
    }
    // Added as a fixed entry, not derived from the configuration.
    sqNamesV.addElement("XDSDocumentEntryUrn:elga-bes:elgaFlag");
    ident.getStl().debug("sqnamesV:" + sqNamesV);

    return sqNamesV;
  }

  /**
   * Reinitialisiert das Config.
   */
  public static void reInit() {
    // Direkt flexibel - nichts zu tun.
  }

  /**
   * @param name
   * @return TRUE, wenn es sich um einen am linken Rand der Query erlaubten ExtendedSlot für nativen
   *         Zugriff handelt.
   * @throws Exception
   */
  public static boolean isExtendedSlotName(final String name, final IdentC ident)
      throws Exception {
    if (name == null) {
      return false;
    }
    final Vector<String> namesV = _readConfig(ident);
    return namesV.contains(name);
  }

  /**
   * @param queryID
   * @param name
   * @return TRUE, wenn es sich um einen am linken Rand der Query erlaubten ExtendedSlot für StoredQuery und
   *         queryID handelt.
   * @throws Exception
   */
  public static boolean isExtendedSQSlotName(final String queryID, String name, final IdentC ident)
      throws Exception {
    if (name == null) {
      return false;
    }
    // A null queryID skips the allowed-ID check.
    if (queryID != null && !allowedQueryIDV.contains(queryID)) {
      // Wird von Stored-Queries angefordert, deren queryID gar nicht in der Liste erlauber
      // Erweiterungs-Queries auftaucht.
      // Dann ist es eben kein erlaubter ExtendedSlot, generell vorerst nicht als Filter von SQs
      // unterstuezten ExtendedSlots.
      ident.getStl().warn("WARNING: Used queryId (" + queryID
          + ") isn't part of the group of queryID's which allow extended query arguments. The "
          + "group of queryID's are:" + allowedQueryIDV);
      return false;
    }

    // In eigenen SQ-Implementierungen sind die Argumentationen teilweise schon mit Dollar ($)
    // angereichert.
    if (name.startsWith("$")) {
      // Only one leading '$' is removed.
      name = name.substring(1);
    }
    final Vector<String> sqNamesV = _readSQConfig(ident);
    final boolean mode = sqNamesV.contains(name);
    // If the exact name is not listed, it is retried as "XDSDocumentEntry" plus the name
    // capitalised. This lets plain attribute names such as "studyId" match.
    if (!mode) {
      // Allgemeine Eigenschaft der StoredQuery Extended-Symbole ist die Verwendung von:
      // XDSDocumentEntry + (Abfrage Attribut mit grossem Anfangsbuchstabe)

      final String e = "" + name.charAt(0);
      final String sname = name.replaceFirst(e, e.toUpperCase());
      if (sqNamesV.contains("XDSDocumentEntry" + sname)) {
        // Nun sollten die erlaubten ExtendedSlots gefunden worden sein.
        return true;
      }
      ident.getStl().warn("WARNING: Used query argument=" + name + " isn't part of the group of "
          + "extended query arguments, which are " + sqNamesV + ".");
    }
    return mode;
  }

  /**
   * @return Liefert eine Liste aller definierten ExtendedSlots.
   * @throws Exception
   */
  public static Vector<String> getExSlotNames(final IdentC ident) throws Exception {
    return _readConfig(ident);
  }

  /**
   * @return Liefert eine Liste aller definierten ExtendedSQSlots.
   * @throws Exception
   */
  public static Vector<String> getExSQSlotNames(final IdentC ident) throws Exception {
    return _readSQConfig(ident);
  }

}
