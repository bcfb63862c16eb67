/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.fhir.Document;

public class XDSDocumentManifest {

}
