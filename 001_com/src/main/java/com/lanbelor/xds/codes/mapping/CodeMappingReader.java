package com.lanbelor.xds.codes.mapping;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the code-map files (every *.xml file, in name order) of a folder into CodeMaps and resolves
 * their links. A file holds one or more maps:
 * <pre>
 * &lt;codeMaps&gt;
 *   &lt;codeMap name="LVARS"&gt;                      local variables of this file
 *     &lt;codeItem&gt;&lt;code&gt;host&lt;/code&gt;&lt;display&gt;127.0.0.1&lt;/display&gt;&lt;/codeItem&gt;
 *   &lt;/codeMap&gt;
 *   &lt;codeMap name="AT_CFG" group="AT" classScheme="" codeSystem="" codeSystemName=""
 *            ignoreDuplicatesIfFirstIsVariable="false"&gt;
 *     &lt;codeItem overWriteDuplicate="false"&gt;
 *       &lt;code&gt;Proxy&lt;/code&gt;&lt;display&gt;http://${LVARS.host}:8080&lt;/display&gt;
 *       &lt;codeSystem/&gt;&lt;codeSystemName/&gt;&lt;codingScheme/&gt;&lt;classCode/&gt;&lt;classification/&gt;
 *     &lt;/codeItem&gt;
 *   &lt;/codeMap&gt;
 * &lt;/codeMaps&gt;
 * </pre>
 * Attributes and item fields may be left out (null). Texts take $NAME configuration variables
 * (CfgMapper), ${Map.Item[.Code|Value|CodeingScheme|ClassCode|Classification]} links to items of
 * any map, and ${LVARS.x} for item x of the file's own LVARS map, which is kept as map
 * "LVARS&lt;file name without extension, dots as _&gt;". A map named in several files gathers their
 * items (CodeMap.addCodeItem decides on duplicate codes).
 */
public class CodeMappingReader {

	private static final String LVARS = "LVARS";
	private static final int MAX_LINK_DEPTH = 10;

	private static Logger sysLog = Logger.getLogger("spirit.codes.CodeMappingReader");

	public void readAll(File dir, HashMap<String, CodeMap> mapCodes) throws Exception {
		readAll(dir, mapCodes, null);
	}

	/**
	 * Reads into a new map first and then replaces the content of mapCodes, so a failing read
	 * leaves mapCodes as it was.
	 * @param filter regular expression a map's name must match to be kept (null keeps all); the
	 *               files' LVARS maps are always kept
	 */
	public void readAll(File dir, HashMap<String, CodeMap> mapCodes, String filter) throws Exception {
		LinkedHashMap<String, CodeMap> read = new LinkedHashMap<String, CodeMap>();
		File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				readFile(f, read, filter);
			}
		}
		// a link may lead to an item whose own links are not resolved yet: again, until nothing
		// changes (at most MAX_LINK_DEPTH times, so links in a circle end)
		for (int pass = 0; pass < MAX_LINK_DEPTH; pass++) {
			String before = read.toString();
			for (CodeMap cm : read.values()) {
				resolve(cm, read);
			}
			if (before.equals(read.toString())) break;
		}
		synchronized (mapCodes) {
			mapCodes.clear();
			mapCodes.putAll(read);
		}
		sysLog.info("readAll " + dir.getAbsolutePath() + (filter != null ? " (filter " + filter + ")" : "") + " - maps :" + read.keySet());
	}

	private void resolve(CodeMap cm, HashMap<String, CodeMap> all) throws Exception {
		try {
			cm.resolveLinks(all);
		} catch (IllegalArgumentException e) {
			throw new Exception("CodeMap '" + cm.getName() + "' (" + cm.getFullFileName() + "): "
					+ (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()), e);
		}
	}

	private void readFile(File f, HashMap<String, CodeMap> read, String filter) throws Exception {
		NodeList maps;
		try {
			maps = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName("codeMap");
		} catch (Exception e) {
			throw new Exception("cannot read code-map file " + f.getAbsolutePath() + ": " + e.getMessage(), e);
		}
		for (int i = 0; i < maps.getLength(); i++) {
			Element m = (Element) maps.item(i);
			String name = m.getAttribute("name");
			if (LVARS.equals(name)) {
				// the same name CodeItem gives the ${LVARS references of this file
				name = LVARS + f.getName().substring(0, f.getName().lastIndexOf(".")).replaceAll("\\.", "_");
			} else if (filter != null && !name.matches(filter)) {
				continue;
			}
			CodeMap cm = read.get(name);
			if (cm == null) {
				cm = new CodeMap(attr(m, "group"), name, attr(m, "classScheme"), f.getPath(), attr(m, "codeSystem"), attr(m, "codeSystemName"));
				cm.setIgnoreDuplicatesIfFirstIsVariable(Boolean.parseBoolean(m.getAttribute("ignoreDuplicatesIfFirstIsVariable")));
				read.put(name, cm);
			}
			NodeList items = m.getElementsByTagName("codeItem");
			for (int j = 0; j < items.getLength(); j++) {
				Element it = (Element) items.item(j);
				String code = text(it, "code");
				cm.addCodeItem(new CodeItem(code, text(it, "display"), text(it, "codeSystem"), text(it, "codeSystemName"),
						text(it, "codingScheme"), text(it, "classCode"), text(it, "classification"), code,
						Boolean.parseBoolean(it.getAttribute("overWriteDuplicate")), f.getName()));
			}
		}
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}
}
