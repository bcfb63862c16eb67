/*
 * Holds XML namespace URIs as public string constants for ebXML registry messages, IHE ITI, RAD
 * and Pharm profiles, and OASIS WS-Notification. The class has no state and no methods, so its
 * values are meant to be read directly by name.
 */
package com.lanbelor.xds.namespace;

public class NamespaceConstants
{
	/*
	 * ebXML
	 */
	public static final String EBXML_RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";

	/**
	 * RS, RIM, LCM and QUERY differ only in the schema segment before the shared 3.0 suffix.
	 */
	public static final String EBXML_RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	public static final String EBXML_LCM = "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0";

	public static final String EBXML_QUERY = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	
	/*
	 * IHE ITI
	 */
	
	public static final String ITI_2007 = "urn:ihe:iti:2007";
	
	/**
	 * The plain ITI constants differ only in their year.
	 */
	public static final String ITI_2009 = "urn:ihe:iti:2009";
	
	public static final String ITI_2010 = "urn:ihe:iti:2010";

	public static final String ITI_2011 = "urn:ihe:iti:2011";
	
	public static final String ITI_2017 = "urn:ihe:iti:2017";
	
	public static final String ITI_2018 = "urn:ihe:iti:2018";
	
	/**
	 * These profile URIs put the profile name between iti and the year.
	 */
	public static final String ITI_XDSB = "urn:ihe:iti:xds-b:2007";
	
	public static final String ITI_DSUB = "urn:ihe:iti:dsub:2009";

	public static final String ITI_XDR = "urn:ihe:iti:xdr:2014";
	
	public static final String ITI_RMD = "urn:ihe:iti:rmd:2017";
	/*
	 * IHE RAD
	 */

	public static final String RAD_2009 = "urn:ihe:rad:2009";

	public static final String RAD_2011 = "urn:ihe:rad:2011";

	//RAD XDS-I.b 2009
	public static final String RAD_XDSIB_2009 = "urn:ihe:rad:xdsi-b:2009";
	
	//RAD XDS-I.b 2011
	public static final String RAD_XDSIB_2011 = "urn:ihe:rad:xdsi-b:2011";

	/*
	 * IHE Pharm
	 */
	
	public static final String PHARM_CMPD = "urn:ihe:pharm:cmpd:2010";
	
	/*
	 * OASIS
	 */
	
	public static final String OASIS_NOTIFICATION_PRODUCER = "http://docs.oasis-open.org/wsn/bw-2/NotificationProducer/";
	
	/**
	 * The three service URIs end with a slash and OASIS_WSN does not, so appending a path gives
	 * different shapes.
	 */
	public static final String OASIS_NOTIFICATION_CONSUMER = "http://docs.oasis-open.org/wsn/bw-2/NotificationConsumer/";
	
	public static final String OASIS_SUBSCRIPTION_MANAGER = "http://docs.oasis-open.org/wsn/bw-2/SubscriptionManager/";

	public static final String OASIS_WSN = "http://docs.oasis-open.org/wsn/b-2";
	
}
