package com.lanbelor.xds.impl.misc.ebxml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.namespace.QName;

import org.w3c.dom.Node;

/**
 * Turns bound ebXML objects into XML and back, with the context of BindingUtility. Marshalled text
 * is UTF-8, not indented, and begins with exactly
 * {@code <?xml version="1.0" encoding="UTF-8" standalone="yes"?>} (55 bytes, which RegistrySQ cuts
 * off the cached objects).
 */
public class MarshalUnmarshalUtil {

	private final JAXBContext context;

	public MarshalUnmarshalUtil() {
		context = BindingUtility.getInstance().getJAXBContext();
	}

	/**
	 * The bound object of the XML (ExtrinsicObject, RegistryPackage, Association ...).
	 */
	public Object unmarshall(byte[] data) throws Exception {
		Object o = context.createUnmarshaller().unmarshal(new ByteArrayInputStream(data));
		if (o instanceof JAXBElement) {
			o = ((JAXBElement) o).getValue();
		}
		return o;
	}

	public String marshall(Object o) throws Exception {
		return new String(marshallToByte(o), StandardCharsets.UTF_8);
	}

	public byte[] marshallToByte(Object o) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		_createMarshaller().marshal(_asElement(o), bout);
		return bout.toByteArray();
	}

	/**
	 * Appends the object's element to node (a Document without root element, or an Element).
	 */
	public void marshall3(Object o, Node node) throws Exception {
		_createMarshaller().marshal(_asElement(o), node);
	}

	private Marshaller _createMarshaller() throws Exception {
		Marshaller m = context.createMarshaller();
		m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
		return m;
	}

	/**
	 * An object of a type without its own element (RegistryResponseType, ExtrinsicObjectType,
	 * AssociationType1 ...) is wrapped in the element named after the type: the class name without
	 * its "Type"/"Type1" suffix, in the namespace of the class's package.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Object _asElement(Object o) {
		if (o == null || context.createJAXBIntrospector().isElement(o)) {
			return o;
		}
		Class c = o.getClass();
		String name = c.getSimpleName().replaceFirst("Type1?$", "");
		XmlSchema schema = c.getPackage().getAnnotation(XmlSchema.class);
		String ns = schema != null ? schema.namespace() : "";
		return new JAXBElement(new QName(ns, name), c, o);
	}
}
