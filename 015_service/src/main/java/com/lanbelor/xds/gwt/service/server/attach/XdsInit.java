/*
 * Reads xds_servlet.properties once per instance and answers lookups on prefixed keys. aet_ and
 * repuid_ map to URIs, issoap12_ to a SOAP version flag, registry_url_0, _1 and onward to named
 * registry URLs, and confirm_password to a password. The file comes from the directory named by
 * the jboss.server.config.dir system property, or from the working directory when that is unset.
 * On failure a classpath copy is used, and failing that the properties are empty, so every lookup
 * misses.
 */
package com.lanbelor.xds.gwt.service.server.attach;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class XdsInit {
	private static final String XDS_SERVLET_PROPERTY_FILE_NAME = "xds_servlet.properties";

	private Properties props = null;

	public XdsInit() {
		_init();
	}

	public void _init() {
		loadPropertiesInternal();
	}

	/**
	 * An empty value counts as missing and yields defaultValue.
	 */
	public String getProperty(String key, String defaultValue) {
		String value = props.getProperty(key);
		if ((value == null) || (value.length() == 0))
			return defaultValue;
		return value;
	}

	/**
	 * Writes each map entry as an item element in the map's iteration order, which is sorted by
	 * name for a map from getXdsRegUrl; values pass through _getURI first.
	 */
	public void writeXdsRegistryUrl(Map data, OutputStream out) throws Exception {
		String header = "<?xml version=\"1.0\" ?>\n";
		out.write(header.getBytes());

		header = "<XdsRegistryUrl id=\"XdsRegistryUrl\">\n";
		out.write(header.getBytes());

		Iterator en = data.keySet().iterator();
		while (en.hasNext()) {
			String key = (String) en.next();
			String value = _getURI((String) data.get(key));
			String block = "<item text=\""+key+"\" value=\""+value+"\"></item>\n";
			System.out.println(block);
			out.write(block.getBytes("UTF-8"));
		}

		header = "</XdsRegistryUrl>\n";
		out.write(header.getBytes());
		
		out.flush();
	}
	
	private String _getURI(String val)
	{
		if ((val == null) || (val.length() == 0))
			return val;
		val = val.replaceAll("\u00dc", "UE");
		val = val.replaceAll("\u00d6", "OE");
		val = val.replaceAll("\u00c4", "AE");

		val = val.replaceAll("\u00fc", "ue");
		val = val.replaceAll("\u00f6", "oe");
		val = val.replaceAll("\u00e4", "ae");

		val = val.replaceAll("&", "@_");
		return val;
		
	}

	public boolean getisSOAP12forRepUID(String repuid)  throws Exception {
		System.out.println("search for key: issoap12_" + repuid + "=true or false  to switch the soap-version!");

		String id = "issoap12_" + repuid;

		String value = props.getProperty(id);
		// A missing or empty entry defaults to true, meaning SOAP 1.2; any value other than 'true'
		// in any letter case, such as 'yes', means false.
		if (value == null || value.length() == 0)
		{
			System.out.println("Can't find entry (issoap12_" + repuid + "=true or false) for isSOAP12/repuid mapping (file:" + XDS_SERVLET_PROPERTY_FILE_NAME + ") ! ");
			return true;
		}
		return "true".equalsIgnoreCase(value);
	}

	public String getURIforRepUID(String repuid) throws Exception {
		String id = "repuid_" + repuid;

		String value = props.getProperty(id);
		if (value == null || value.length() == 0)
			throw new Exception("Can't find entry (repuid_" + repuid + ") for URI/repuid mapping (file:" + XDS_SERVLET_PROPERTY_FILE_NAME + ") ! ");
		return value;
	}

	/**
	 * true when url has the protocol, host and port of a repository's URL (repuid_<id>): a
	 * document's URI is read from there only.
	 */
	public boolean isRepositoryURL(URL url) {
		for (String key : props.stringPropertyNames()) {
			if (!key.startsWith("repuid_"))
				continue;
			try {
				URL rep = new URL(props.getProperty(key));
				if (rep.getProtocol().equals(url.getProtocol()) && rep.getAuthority().equals(url.getAuthority()))
					return true;
			} catch (MalformedURLException e) {
				// a repository setting that is no URL
			}
		}
		return false;
	}

	/** true when password is confirm_password of the settings, asked for a delete, a status change or a drop/create. */
	public boolean isConfirmPassword(String password) {
		// When confirm_password is missing or empty, getProperty returns null and no password
		// matches.
		return password != null && password.equals(getProperty("confirm_password", null));
	}

	public String getURIforAET(String aet) throws Exception {
		String id = "aet_" + aet;

		String value = props.getProperty(id);
		if (value == null || value.length() == 0)
			throw new Exception("Can't find entry (aet_" + aet + ") for URI/AET mapping (file:" + XDS_SERVLET_PROPERTY_FILE_NAME + ") ! ");
		return value;
	}

	public Map getXdsRegUrl() {
		String id = "registry_url_";

		// entries have the form "name,url"
		TreeMap data = new TreeMap();
		for (int i=0; i<100; i++)
		{
			String key = id + i;
			String value = props.getProperty(key);
			if (value == null || value.length() == 0)
				break;

			int index = value.indexOf(",");

			String name = value.substring(0, index);
			String url = value.substring(index + 1);
			data.put(name, url);
		}
		return data;
	}

	private void loadPropertiesInternal() {
		try {
			String path = System.getProperty("jboss.server.config.dir", null);
			InputStream is;
			if (path == null)
				is = new FileInputStream(XDS_SERVLET_PROPERTY_FILE_NAME);
			else
				is = new FileInputStream(path + "/" + XDS_SERVLET_PROPERTY_FILE_NAME);
			props = new Properties();
			props.load(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			props = defaultProperties();
		}
	}

	/**
	 * Never returns null: a missing resource or a failed load leaves the returned Properties
	 * empty.
	 */
	private Properties defaultProperties() {
		Properties defaultProps = new Properties();
		try {
			InputStream is = getClass().getClassLoader().getResourceAsStream(XDS_SERVLET_PROPERTY_FILE_NAME);
			if (is == null)
				throw new Exception("Property file " + XDS_SERVLET_PROPERTY_FILE_NAME + " not found in classpath");
			defaultProps.load(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Ignoring " + XDS_SERVLET_PROPERTY_FILE_NAME + " due to exception " + e.toString());
		}
		return defaultProps;
	}

}
