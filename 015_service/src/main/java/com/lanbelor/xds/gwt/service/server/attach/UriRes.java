/*
 * Resolves stylesheet references for XSLT. An href longer than one character is looked up on the
 * classpath under web/xsl/, then with web/xsl/img prefixed directly. A shorter or null href is
 * resolved against base. A null return, on a miss or any exception, leaves resolution to the
 * transformer's default.
 */
package com.lanbelor.xds.gwt.service.server.attach;

import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

public class UriRes 
	implements URIResolver
{

	public Source resolve(String href, String base)
		throws TransformerException 
	{
		try
		{
			URL u = null;
			if ((href != null) && (href.length() > 1))
			{
				u = getClass().getClassLoader().getResource("web/xsl/"+href);
				if (u == null)
					u = getClass().getClassLoader().getResource("web/xsl/img"+href);
			}
			else
			{
				URL context = new URL(base);
				u = new URL(context, href);
				
			}
			System.out.println("HREF:" + href + " base:" + base + " URL:" + u);
			if (u == null)
				return null;
			InputStream in = u.openStream();
			return new StreamSource(in, u.toString());  
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

}
