/*
 * Stand-in for the maker's HTTPS client (com.lanbelor.security.ssl.ClientHTTPSSocket), which no
 * registry serves: TLS client set-ups kept under an identifier. Connect gives a URL whose
 * connections use that set-up's keys and trust (and reject a server certificate that the CRL, if
 * given, revokes).
 */
package com.lanbelor.security.ssl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ClientHTTPSSocket
{
	private static final Map<String, ClientHTTPSSocket> HANDLERS = new ConcurrentHashMap<String, ClientHTTPSSocket>();

	private final SSLSocketFactory factory;

	private ClientHTTPSSocket(SSLSocketFactory factory)
	{
		this.factory = factory;
	}

	public static void initSSLHandler(String identifier, KeyManager[] km, TrustManager[] tm, X509CRL crl)
			throws Exception
	{
		if (crl != null && tm != null)
		{
			TrustManager[] checked = tm.clone();
			for (int i = 0; i < checked.length; i++)
			{
				if (checked[i] instanceof X509TrustManager)
					checked[i] = new CrlTrustManager((X509TrustManager) checked[i], crl);
			}
			tm = checked;
		}
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(km, tm, null);
		HANDLERS.put(identifier, new ClientHTTPSSocket(ctx.getSocketFactory()));
	}

	/** The handler of the identifier; one that was never set up throws. */
	public static ClientHTTPSSocket getSSLHandler(String identifier)
	{
		ClientHTTPSSocket h = HANDLERS.get(identifier);
		if (h == null)
			throw new IllegalStateException("no SSL handler " + identifier);
		return h;
	}

	public static void delete(String identifier)
	{
		HANDLERS.remove(identifier);
	}

	/** The URL, whose https connections use this handler. */
	public URL Connect(String urlstr) throws IOException
	{
		return new URL(null, urlstr, new URLStreamHandler()
		{
			@Override
			protected URLConnection openConnection(URL u) throws IOException
			{
				HttpURLConnection c = (HttpURLConnection) new URL(u.toExternalForm()).openConnection();
				if (c instanceof HttpsURLConnection)
					((HttpsURLConnection) c).setSSLSocketFactory(factory);
				return c;
			}
		});
	}

	private static final class CrlTrustManager implements X509TrustManager
	{
		private final X509TrustManager tm;
		private final X509CRL crl;

		CrlTrustManager(X509TrustManager tm, X509CRL crl)
		{
			this.tm = tm;
			this.crl = crl;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			tm.checkClientTrusted(chain, authType);
			check(chain);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			tm.checkServerTrusted(chain, authType);
			check(chain);
		}

		private void check(X509Certificate[] chain) throws CertificateException
		{
			for (X509Certificate c : chain)
			{
				if (crl.isRevoked(c))
					throw new CertificateException("certificate revoked: " + c.getSubjectX500Principal());
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			return tm.getAcceptedIssuers();
		}
	}
}
