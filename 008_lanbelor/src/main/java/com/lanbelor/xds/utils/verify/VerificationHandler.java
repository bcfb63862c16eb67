package com.lanbelor.xds.utils.verify;

import com.lanbelor.xds.utils.base.IdentC;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

/**
 * Hands out schema validators for the message types of JAXPValidator.identifyRequestEbxmlVersion.
 * A Validator is not thread safe, so each one is lent to one caller (checkout) and given back
 * afterwards (checkin); the Schema of a type is built once, from the XSD resources below
 * com/lanbelor/xds/utils/verify/xsd, and shared.
 *
 * The shipped XSDs declare the request root elements of each type with lax content: validation
 * rejects a body whose root element is not a known request of its namespace (V3: ebRS 3.0 lcm,
 * query and rs; WSDL: IHE XDS.b and remove-documents; SUBSCRIBE: WS-BaseNotification).
 */
public class VerificationHandler {

  private static final String XSD_PATH = "/com/lanbelor/xds/utils/verify/xsd/";

  /** validators kept per type; more given back than this are dropped */
  private static final int MAX_POOLED = 16;

  private static final Map<String, String[]> xsdForType = new HashMap<String, String[]>();

  static {
    xsdForType.put("V3", new String[] { "lcm.xsd", "query.xsd", "rs.xsd" });
    xsdForType.put("WSDL", new String[] { "xdsb.xsd", "rmd.xsd" });
    xsdForType.put("SUBSCRIBE", new String[] { "wsnt.xsd" });
  }

  private static final ConcurrentHashMap<String, Schema> schemas = new ConcurrentHashMap<String, Schema>();
  private static final ConcurrentHashMap<String, ConcurrentLinkedQueue<Validator>> pools =
      new ConcurrentHashMap<String, ConcurrentLinkedQueue<Validator>>();

  /**
   * A validator for messtype: a pooled one if there is one, else a new one. Throws for a type
   * without a schema.
   */
  public static Validator checkoutValidatorFor(String messtype, IdentC ident) throws Exception {
    Validator validator = _pool(messtype).poll();
    if (validator != null) {
      return validator;
    }
    ident.getStl().debug("VerificationHandler: new validator for [" + messtype + "].");
    validator = _schema(messtype).newValidator();
    _setPropertyIfSupported(validator, XMLConstants.ACCESS_EXTERNAL_DTD);
    _setPropertyIfSupported(validator, XMLConstants.ACCESS_EXTERNAL_SCHEMA);
    return validator;
  }

  /**
   * Gives a validator back to the pool of messtype after resetting it. A null validator is
   * ignored.
   */
  public static void checkinValidatorFor(String messtype, Validator validator) {
    if (validator == null || messtype == null) {
      return;
    }
    validator.reset();
    _setPropertyIfSupported(validator, XMLConstants.ACCESS_EXTERNAL_DTD);
    _setPropertyIfSupported(validator, XMLConstants.ACCESS_EXTERNAL_SCHEMA);
    ConcurrentLinkedQueue<Validator> pool = pools.get(messtype);
    if (pool != null && pool.size() < MAX_POOLED) {
      pool.offer(validator);
    }
  }

  private static ConcurrentLinkedQueue<Validator> _pool(String messtype) throws Exception {
    if (messtype == null || !xsdForType.containsKey(messtype)) {
      throw new Exception("VerificationHandler: no schema for message type [" + messtype + "].");
    }
    return pools.computeIfAbsent(messtype, k -> new ConcurrentLinkedQueue<Validator>());
  }

  private static Schema _schema(String messtype) throws Exception {
    Schema schema = schemas.get(messtype);
    if (schema != null) {
      return schema;
    }
    String[] names = xsdForType.get(messtype);
    StreamSource[] sources = new StreamSource[names.length];
    try {
      for (int i = 0; i < names.length; i++) {
        URL url = VerificationHandler.class.getResource(XSD_PATH + names[i]);
        if (url == null) {
          throw new Exception("VerificationHandler: missing schema resource " + XSD_PATH + names[i]);
        }
        sources[i] = new StreamSource(url.openStream(), url.toExternalForm());
      }
      SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      schema = factory.newSchema(sources);
    } finally {
      for (StreamSource source : sources) {
        if (source != null) {
          source.getInputStream().close();
        }
      }
    }
    Schema old = schemas.putIfAbsent(messtype, schema);
    return old != null ? old : schema;
  }

  /**
   * Forbids external DTDs and schemas where the implementation knows the JAXP 1.5 properties.
   */
  private static void _setPropertyIfSupported(Validator validator, String property) {
    try {
      validator.setProperty(property, "");
    } catch (Exception e) {
      // an implementation without the JAXP 1.5 properties keeps its defaults
    }
  }
}
