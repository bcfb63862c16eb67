/*
 * Collects XML namespace URIs as public string constants, so code can refer to each namespace by
 * name instead of repeating the literal; the class holds nothing but these fixed values.
 */
package com.lanbelor.xds.parser.util;

public class XdsNamespaceConstants {

    /**
     * Namespaces of the OASIS ebXML Registry 3.0 schemas: registry services, information model,
     * life cycle management and query.
     */
    public static final String EBXML_RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
    public static final String EBXML_RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
    public static final String EBXML_LCM = "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0";
    public static final String EBXML_QUERY = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
    /**
     * IHE IT Infrastructure namespaces by year, plus the XDS-b and DSUB variants.
     */
    public static final String ITI_2007 = "urn:ihe:iti:2007";
    public static final String ITI_2009 = "urn:ihe:iti:2009";
    public static final String ITI_2010 = "urn:ihe:iti:2010";
    public static final String ITI_2011 = "urn:ihe:iti:2011";
    public static final String ITI_XDSB = "urn:ihe:iti:xds-b:2007";
    public static final String ITI_DSUB = "urn:ihe:iti:dsub:2009";
    /**
     * IHE Radiology namespaces, by year and for XDS-I.b.
     */
    public static final String RAD_2009 = "urn:ihe:rad:2009";
    public static final String RAD_2011 = "urn:ihe:rad:2011";
    public static final String RAD_XDSIB_2009 = "urn:ihe:rad:xdsi-b:2009";
    public static final String RAD_XDSIB_2011 = "urn:ihe:rad:xdsi-b:2011";
    /**
     * These three end with a slash, unlike OASIS_WSN, so a name can be appended directly without
     * adding a separator.
     */
    public static final String OASIS_NOTIFICATION_PRODUCER = "http://docs.oasis-open.org/wsn/bw-2/NotificationProducer/";
    public static final String OASIS_NOTIFICATION_CONSUMER = "http://docs.oasis-open.org/wsn/bw-2/NotificationConsumer/";
    public static final String OASIS_SUBSCRIPTION_MANAGER = "http://docs.oasis-open.org/wsn/bw-2/SubscriptionManager/";
    public static final String OASIS_WSN = "http://docs.oasis-open.org/wsn/b-2";
}
