/*
 * Stand-in for the maker's value-set model (com.lanbelor.valueset), which no registry serves: a code
 * system read from the plain code-map files (*.xml) of one folder: each
 * <codeMap name="..."> is a scheme set, each <codeItem> in it a code with the child elements
 * <code>, <display> and <codingScheme>.
 */
package com.lanbelor.valueset.model.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

public class SchemeSetSystemImpl implements SchemeSetSystem
{
	private final String name;
	private final Map<String, SchemeSet> sets = new HashMap<>();

	public SchemeSetSystemImpl(String name, File dir) throws CodeSystemException
	{
		this.name = name;
		File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
		for (File f : files == null ? new File[0] : files)
		{
			try
			{
				NodeList maps = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f)
						.getElementsByTagName("codeMap");
				for (int i = 0; i < maps.getLength(); i++)
				{
					Element m = (Element) maps.item(i);
					Map<String, Code> codes = new HashMap<>();
					NodeList items = m.getElementsByTagName("codeItem");
					for (int j = 0; j < items.getLength(); j++)
					{
						Element it = (Element) items.item(j);
						CodeImpl c = new CodeImpl(text(it, "code"), text(it, "display"), text(it, "codingScheme"));
						codes.put(c.code, c);
					}
					sets.put(m.getAttribute("name"), codes::get);
				}
			}
			catch (Exception e)
			{
				throw new CodeSystemException("cannot read code system file " + f.getAbsolutePath(), e);
			}
		}
	}

	@Override
	public SchemeSet schemeSetNN(String setName) throws CodeSystemException
	{
		SchemeSet s = sets.get(setName);
		if (s == null)
			throw new CodeSystemException("SchemeSet '" + setName + "' not found in CodeSystem '" + name + "'");
		return s;
	}

	@Override
	public SchemeSet schemeSetNN(SchemeSetDefinition def) throws CodeSystemException
	{
		return schemeSetNN(def.name());
	}

	private static String text(Element e, String tag)
	{
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}

	private static class CodeImpl implements Code
	{
		final String code, display, codingScheme;

		CodeImpl(String code, String display, String codingScheme)
		{
			this.code = code;
			this.display = display;
			this.codingScheme = codingScheme;
		}

		public String getCode() { return code; }

		public String getDisplay() { return display; }

		public String getCodingScheme() { return codingScheme; }

		@Override
		public String toString() { return code + " (" + display + ")"; }
	}
}
