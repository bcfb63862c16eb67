/*
 * Maps the prefixes lcm and rim to the ebXML registry 3.0 lifecycle-management and
 * information-model namespace URIs and back, as a javax.xml NamespaceContext.
 */
package com.lanbelor.xds.impl.misc.sq;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

public class myNamespaceContext implements NamespaceContext 
{
	public String getNamespaceURI(String prefix)
	{
		if (prefix.equals("lcm"))
		return("urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0");
		if (prefix.equals("rim"))
		return("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0");
		// Any other prefix maps to the empty namespace URI.
		return("");
	}
		
	public String getPrefix(String namespace)
	{
		if (namespace.equals("urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0"))
		return("lcm");
		if (namespace.equals("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0"))
		return("rim");
		return(null);
	}
		
	public Iterator<String> getPrefixes(String namespace) 
	{
		return(null);
	}
}
