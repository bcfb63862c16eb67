package com.lanbelor.xds.impl.misc.ebxml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.oasis.ebxml.registry.bindings.rim.IdentifiableType;
import org.oasis.ebxml.registry.bindings.rim.RegistryObjectListType;
import org.w3c.dom.Element;

/**
 * The ebXML RegRep 3.0 bindings of the registry: one JAXB context over the rim, rs, lcm, query and
 * cms packages, and the object factories the registry code builds new objects with.
 */
public class BindingUtility {

	public static final String CONTEXT_PATH = "org.oasis.ebxml.registry.bindings.rim:"
			+ "org.oasis.ebxml.registry.bindings.rs:org.oasis.ebxml.registry.bindings.lcm:"
			+ "org.oasis.ebxml.registry.bindings.query:org.oasis.ebxml.registry.bindings.cms";

	public static final String NS_LCM = "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0";
	public static final String NS_QUERY = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";

	private static BindingUtility instance = null;

	public final org.oasis.ebxml.registry.bindings.rim.ObjectFactory rimFac = new org.oasis.ebxml.registry.bindings.rim.ObjectFactory();
	public final org.oasis.ebxml.registry.bindings.query.ObjectFactory queryFac = new org.oasis.ebxml.registry.bindings.query.ObjectFactory();

	private final JAXBContext jaxbContext;

	private BindingUtility() throws JAXBException {
		jaxbContext = JAXBContext.newInstance(CONTEXT_PATH, BindingUtility.class.getClassLoader());
	}

	/**
	 * The context is built on the first call; a failure there is an error of the installation.
	 */
	public static synchronized BindingUtility getInstance() {
		if (instance == null) {
			try {
				instance = new BindingUtility();
			} catch (JAXBException e) {
				throw new IllegalStateException("Can't create the JAXBContext for " + CONTEXT_PATH, e);
			}
		}
		return instance;
	}

	public JAXBContext getJAXBContext() {
		return jaxbContext;
	}

	/**
	 * The objects of the list (ExtrinsicObject, RegistryPackage, Association, Classification,
	 * ObjectRef ...) in document order, as a new list: objects added to it do not reach the request.
	 */
	public List getRegistryObjectList(RegistryObjectListType objs) {
		List<IdentifiableType> l = new ArrayList<IdentifiableType>();
		if (objs != null) {
			l.addAll(objs.getIdentifiable());
		}
		return l;
	}

	/**
	 * Binds a SubmitObjectsRequest, RemoveObjectsRequest or AdhocQueryRequest element. Any other
	 * element gives null; a request element that does not bind throws.
	 */
	public Object getRequestObject(Element elem) throws JAXBException {
		if (elem == null) {
			return null;
		}
		String ns = elem.getNamespaceURI();
		String name = elem.getLocalName();
		boolean isLcm = NS_LCM.equals(ns) && ("SubmitObjectsRequest".equals(name) || "RemoveObjectsRequest".equals(name));
		boolean isQuery = NS_QUERY.equals(ns) && "AdhocQueryRequest".equals(name);
		if (!isLcm && !isQuery) {
			return null;
		}
		Object o = jaxbContext.createUnmarshaller().unmarshal(elem);
		if (o instanceof JAXBElement) {
			o = ((JAXBElement) o).getValue();
		}
		return o;
	}
}
