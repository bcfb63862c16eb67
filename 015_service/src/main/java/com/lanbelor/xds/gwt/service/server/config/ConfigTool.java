/*
 * Fetches the list of XDS systems from the local service's "?config" XML reply and answers lookups
 * from a static map shared by all instances. Every public lookup first calls _initXDSConfig, which
 * loads the map only while it is null. deleteXdsConfig drops the map, so the next lookup fetches
 * it again. Each entry maps a system's url attribute to {metaDS, docDS}. Separately,
 * getOrganizations lists names from OrganisationManager.
 */
package com.lanbelor.xds.gwt.service.server.config;

import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.organisation.dataobject.ExtendedOrganisation;
import com.lanbelor.organisation.manager.OrganisationManager;
import com.lanbelor.xds.gwt.service.server.service.XMLTool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigTool
{
	// url -> { metaDS, docDS }
	private static HashMap<String, String[]> xdsMap = null;

	public ConfigTool()
	{
	}

	/**
	 * Keeps only the URLs whose metaDS is non-empty, in the map's iteration order.
	 */
	public String[] getXDSwithMetadataDSUrls(int port) throws Exception
	{
		_initXDSConfig(port);

		Vector<String> dsV = new Vector<String>();
		Iterator<String> it = xdsMap.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();
			String[] ds = xdsMap.get(key);
			if ((ds[0] != null) && (ds[0].length() > 0))
			{
				dsV.addElement(key);
			}
		}
		int len = dsV.size();
		String[] urls = new String[len];
		dsV.copyInto(urls);
		return urls;
	}

	public String[] getXDSUrls(int port) throws Exception {
		_initXDSConfig(port);

		int len = xdsMap.size();
		String[] urls = new String[len];
		Iterator<String> it = xdsMap.keySet().iterator();
		while (it.hasNext())
		{
			// The array is filled from the end: with three keys, the first key met lands in
			// urls[2] and the last in urls[0].
			len--;
			urls[len] = it.next();
		}
		return urls;
	}

	public String getDSforUrl(int port, String url) throws Exception
	{
		_initXDSConfig(port);

		new Vector<String>();

		// url must be a key of the map; for any other value get returns null and ds[0] throws.
		String[] ds = xdsMap.get(url);

		return ds[0];
	}

	/**
	 * Collects each distinct non-empty data source name, metaDS before docDS within an entry.
	 * Entries {A, B} and {A, C} give [A, B, C] when met in that order.
	 */
	public Vector<String> getXdsDS(int port) throws Exception {
		_initXDSConfig(port);

		Vector<String> dsV = new Vector<String>();

		Iterator<String[]> it = xdsMap.values().iterator();
		while (it.hasNext()) {
			String[] ds = it.next();
			if ((ds[0] != null) && (ds[0].length() > 0) && 
					(!dsV.contains(ds[0]))) {
				dsV.addElement(ds[0]);
			}

			if ((ds[1] != null) && (ds[1].length() > 0) && 
					(!dsV.contains(ds[1]))) {
				dsV.addElement(ds[1]);
			}

		}

		return dsV;
	}

	public String[] getOrganizations() throws Exception
	{
		try
		{
			OrganisationManager om = new OrganisationManager();
			Organization[] orgs = om.getOrganisationList(true);
			if ((orgs == null) || (orgs.length == 0)) {
				System.err.println("getOrganizations: no ldap orgs found !");
				return null;
			}

			String[] values = new String[orgs.length];

			for (int i = 0; i < orgs.length; ++i) {
				ExtendedOrganisation eo = new ExtendedOrganisation(orgs[i]);
				eo.getOID();
				// Only the first element of the array from getO() is kept as the name.
				String name = orgs[i].getO()[0];
				values[i] = name;
			}
			return values;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void main(String[] args) {
		try {
			new ConfigTool().getOrganizations();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String _getXDSConfig(String url)
		throws Exception
	{
		HttpURLConnection con = null;
		InputStream result = null;
		try
		{
			System.out.println("_getXDSConfig:" + url);

			URL u = new URL(url + "?config");
			con = (HttpURLConnection)u.openConnection();

			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.getContentLength();
			int stat = con.getResponseCode();

			// A 404 reply carries its body on the error stream, so that body is read and returned
			// like a normal config reply.
			if (stat == 404)
				result = con.getErrorStream();
			else {
				result = con.getInputStream();
			}

			if (result == null) {
				throw new Exception("_getXDSConfig: no response body, status " + stat);
			}

			// The body is copied in 51200-byte chunks until read returns -1. It is then decoded as
			// UTF-8 in one piece, so multi-byte characters split across chunks still decode
			// correctly.
			byte[] result_buffer = new byte[51200];
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			int bytes = 0;
			while ((bytes = result.read(result_buffer)) != -1) {
				response.write(result_buffer, 0, bytes);
			}

			String mess = response.toString("UTF-8");

			System.out.println("_getXDSConfig:" + mess);

			result.close();
			con.disconnect();
			return mess;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage(), e.getCause());
		}
		finally {
			if (result != null) {
				try { result.close(); } catch (Exception ce) { }
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private void _initXDSConfig(int port)
		throws Exception
	{
		// The port matters only for the load. While the map is cached, calls with a different port
		// still see the systems read earlier.
		if (xdsMap == null)
			xdsMap = _readXDSConfig(port);
	}

	public static void deleteXdsConfig()
	{
		xdsMap = null;
	}

	private HashMap<String, String[]> _readXDSConfig(int port)
		throws Exception
	{
		HashMap<String, String[]> map = new HashMap<String, String[]>();

		String localUrl = "http://localhost:" + port + "/XDS3";
		String mess = _getXDSConfig(localUrl);

		Document doc = XMLTool.createDocumentFromString(mess);
		NodeList nl = doc.getElementsByTagName("system");

		if((nl == null) || (nl.getLength() == 0))
		{
			return new HashMap<String, String[]>();
		}

		int cnt = nl.getLength();
		for (int i = 0; i < cnt; ++i) {
			Element e = (Element)nl.item(i);
			// DOM returns an empty string for a missing attribute, which the lookups treat as no
			// data source. A repeated url replaces the earlier entry.
			String up = e.getAttribute("url");
			String docDS = e.getAttribute("docDS");
			String metaDS = e.getAttribute("metaDS");

			map.put(up, new String[] { metaDS, docDS });
		}
		return map;
	}
}
