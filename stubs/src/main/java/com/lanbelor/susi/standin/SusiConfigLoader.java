/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: reads
 * one deployable's plain XML configuration into a tree of configuration nodes (CodeObjects), and
 * finds a configuration file by name for SUSICfgAccess.
 *
 * Format: one generic element per node, close to the CodeObject tree.
 *
 *   <susi name="XdsRegistry" impl="com.lanbelor.xds.registry.XdsRegistryServiceCfgImpl">
 *     <object key="SpiritXDSRegistry" type="SpiritXDSRegistry">
 *       <attr name="host" value="127.0.0.1"/>
 *       <attr name="port" value="${xds.registry.http.port:8080}"/>
 *       <object key="XdsRegistryService" type="XdsRegistryService">
 *         <attr name="contextPath" value="/XdsRegistry"/>
 *         <object key="Register" type="SusiTransaction">
 *           <attr name="action" value="urn:ihe:iti:2007:RegisterDocumentSet-b"/>
 *           <object key="Verify" type="SusiHandler">
 *             <attr name="class" value="com.example.VerifyHandler"/>
 *             <attr name="order" value="10"/>
 *           </object>
 *         </object>
 *       </object>
 *     </object>
 *     <object key="XdsDatasourceRead" type="DtoDSService">
 *       <attr name="jdbcUrl" value="${xds.jdbc.url:jdbc:mariadb://127.0.0.1:3306/xdsreg}"/>
 *       <attr name="user" value="xds"/> <attr name="password" value="xds"/>
 *     </object>
 *     <object key="XdsSrv"> <attr name="checkPatientID" value="true"/> </object>
 *   </susi>
 *
 * - susi: the root; name is the configuration's name (the root node's key), impl its SusiCfgImpl
 *   class, loaded first so that its static block registers the type names. attr children give
 *   the root attributes, object children its child nodes.
 * - object: a node; key (required), value (optional), and type (a name registered with
 *   COBClassModel) or class (a class name); with neither, a plain SusiCodeObject. attr children
 *   (name, and value or the element's text) are its attributes, object children its children.
 * - ${name:default} in any value is replaced by the system property name, else the environment
 *   variable name, else default (without ":default" the value must be set).
 *
 * What the host (SusiHost) does with the tree:
 * - a SusiHttpService node: an HTTP server on attributes host (127.0.0.1 only, the default) and
 *   port (0: a free port);
 * - a SusiService node with attribute contextPath: a SOAP context on the server of its nearest
 *   SusiHttpService (itself or an ancestor); its SusiTransaction children (attribute action: the
 *   wsa:Action) hold ordered SusiHandler children (attribute class; order, else their order);
 * - a SusiTransaction with attribute interval (milliseconds): a daemon, run by its service at
 *   that interval (first run one interval after the start);
 * - another SusiService (e.g. type HL7V2Server) with attribute port: an MLLP listener on
 *   127.0.0.1 for HL7 v2; its transactions' actions are message types (ADT^A01, ADT or *).
 * The framework's own type names are always there: SusiService, SusiHttpService,
 * SusiTransaction, SusiHandler, SusiResource, Community(ies) (communityID), XdsRepository
 * (uniqueId, removeUrl), XdsISource, Domain(s) (domain, types), WSE (url), DtoDSService (jdbcUrl,
 * user, password, driver), HL7V2Server.
 *
 * By name (SUSICfgAccess): the file of system property susi.cfg.<name>, else
 * <susi.cfg.dir>/<name>.xml (default directory: the working directory).
 */
package com.lanbelor.susi.standin;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.core.SusiCodeObject;
import com.lanbelor.susi.hl7.v2.srv.COBClassModelHL7V2Server;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.melvitro.dto.susi.COBClassModelDTO;

public final class SusiConfigLoader
{
	private static final Pattern VAR = Pattern.compile("\\$\\{([^}:]+)(?::([^}]*))?\\}");

	private SusiConfigLoader()
	{
	}

	/** Reads a configuration file into a tree whose root is its SusiCfgImpl (not started). */
	public static SusiCfgImpl build(File file) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		Document doc = f.newDocumentBuilder().parse(file);
		Element root = doc.getDocumentElement();
		if (!root.getTagName().equals("susi"))
		{
			throw new CodeSystemException(file + ": root element must be <susi>, not <" + root.getTagName() + ">");
		}
		COBClassModelSoap.init();
		COBClassModelDTO.init();
		COBClassModelHL7V2Server.init();
		String impl = required(root, "impl");
		Class<?> c = Class.forName(impl, true, classLoader());
		if (!SusiCfgImpl.class.isAssignableFrom(c))
		{
			throw new CodeSystemException(file + ": " + impl + " is no SusiCfgImpl");
		}
		SusiCfgImpl cfg = (SusiCfgImpl) c.getDeclaredConstructor().newInstance();
		checkAttributes(root, "name", "impl");
		fill(cfg, root, required(root, "name"), null);
		return cfg;
	}

	/** The file of a configuration name: property susi.cfg.<name>, else <susi.cfg.dir>/<name>.xml. */
	public static File fileFor(String name)
	{
		String path = System.getProperty("susi.cfg." + name);
		return path != null ? new File(path) : new File(System.getProperty("susi.cfg.dir", "."), name + ".xml");
	}

	/** Builds and starts the configuration of a name (the SUSICfgAccess loader; no servers). */
	public static SusiCfgImpl startByName(String name) throws Exception
	{
		File file = fileFor(name);
		if (!file.isFile())
		{
			throw new CodeSystemException("no configuration file for '" + name + "': " + file
					+ " (set -Dsusi.cfg." + name + "=<file> or -Dsusi.cfg.dir=<directory>)");
		}
		SusiCfgImpl cfg = build(file);
		if (!name.equals(cfg.getName()))
		{
			throw new CodeSystemException(file + " holds configuration '" + cfg.getName() + "', not '" + name + "'");
		}
		STL stl = new STLSysOut();
		startCS(cfg, stl);
		stl.info("configuration '" + name + "' started from " + file);
		return cfg;
	}

	/** SusiCfgImpl.startCS, with a Throwable that is no Exception or Error wrapped. */
	static void startCS(SusiCfgImpl cfg, STL stl) throws Exception
	{
		try
		{
			cfg.startCS(stl);
		}
		catch (Exception | Error e)
		{
			throw e;
		}
		catch (Throwable t)
		{
			throw new CodeSystemException("cannot start configuration '" + cfg.getName() + "'", t);
		}
	}

	private static ClassLoader classLoader()
	{
		ClassLoader l = Thread.currentThread().getContextClassLoader();
		return l != null ? l : SusiConfigLoader.class.getClassLoader();
	}

	private static void fill(CodeObject node, Element e, String key, String value) throws Exception
	{
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && ((Element) n).getTagName().equals("attr"))
			{
				Element a = (Element) n;
				checkAttributes(a, "name", "value");
				attrs.put(required(a, "name"), a.hasAttribute("value") ? subst(a.getAttribute("value")) : subst(a.getTextContent()));
			}
		}
		node.init(key, value, attrs);
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element))
			{
				continue;
			}
			Element c = (Element) n;
			if (c.getTagName().equals("object"))
			{
				checkAttributes(c, "key", "type", "class", "value");
				CodeObject child = newNode(c);
				fill(child, c, required(c, "key"), c.hasAttribute("value") ? subst(c.getAttribute("value")) : null);
				node.addChild(child);
			}
			else if (!c.getTagName().equals("attr"))
			{
				throw new CodeSystemException("unknown element <" + c.getTagName() + "> in " + node.buildCfgHierarchyInfo());
			}
		}
	}

	private static CodeObject newNode(Element e) throws Exception
	{
		Class<?> c;
		if (e.hasAttribute("type"))
		{
			c = COBClassModel.instance().classFor(e.getAttribute("type"));
			if (c == null)
			{
				throw new CodeSystemException("unknown type '" + e.getAttribute("type") + "' of object '" + e.getAttribute("key")
						+ "' (not registered by the configuration's impl class)");
			}
		}
		else if (e.hasAttribute("class"))
		{
			c = Class.forName(e.getAttribute("class"), true, classLoader());
		}
		else
		{
			c = SusiCodeObject.class;
		}
		if (!CodeObject.class.isAssignableFrom(c))
		{
			throw new CodeSystemException(c.getName() + " of object '" + e.getAttribute("key") + "' is no CodeObject");
		}
		return (CodeObject) c.getDeclaredConstructor().newInstance();
	}

	private static void checkAttributes(Element e, String... allowed) throws CodeSystemException
	{
		for (int i = 0; i < e.getAttributes().getLength(); i++)
		{
			String n = e.getAttributes().item(i).getNodeName();
			if (!Arrays.asList(allowed).contains(n))
			{
				throw new CodeSystemException("<" + e.getTagName() + "> has unknown attribute " + n + " (allowed: "
						+ String.join(", ", allowed) + ")");
			}
		}
		if (e.hasAttribute("type") && e.hasAttribute("class"))
		{
			throw new CodeSystemException("<" + e.getTagName() + " key=\"" + e.getAttribute("key") + "\"> has both type and class");
		}
	}

	private static String required(Element e, String name) throws CodeSystemException
	{
		if (!e.hasAttribute(name))
		{
			throw new CodeSystemException("<" + e.getTagName() + "> without attribute " + name);
		}
		return subst(e.getAttribute(name));
	}

	/** Replaces ${name:default} by the system property, else the environment variable, else default. */
	static String subst(String s) throws CodeSystemException
	{
		Matcher m = VAR.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String v = System.getProperty(m.group(1));
			if (v == null)
			{
				v = System.getenv(m.group(1));
			}
			if (v == null)
			{
				v = m.group(2);
			}
			if (v == null)
			{
				throw new CodeSystemException("${" + m.group(1) + "} is not set");
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
