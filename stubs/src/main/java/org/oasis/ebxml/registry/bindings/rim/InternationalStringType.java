/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rim:InternationalStringType (LocalizedString*), the type of Name and
 * Description.
 */
package org.oasis.ebxml.registry.bindings.rim;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InternationalStringType", propOrder = { "localizedString" })
public class InternationalStringType
{
	@XmlElement(name = "LocalizedString", type = LocalizedString.class)
	protected List<LocalizedStringType> localizedString;

	/** The live list of localized strings; its items are {@link LocalizedString}s. */
	public List<LocalizedStringType> getLocalizedString()
	{
		if (localizedString == null)
		{
			localizedString = new ArrayList<LocalizedStringType>();
		}
		return localizedString;
	}
}
