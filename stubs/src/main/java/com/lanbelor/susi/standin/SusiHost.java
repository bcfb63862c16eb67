/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * host of one deployable. It builds and starts the configuration (SusiConfigLoader, startCS),
 * then serves SOAP over HTTP at each service's context path, runs the daemon transactions at
 * their interval and listens for HL7 v2 over MLLP; all on 127.0.0.1.
 */
package com.lanbelor.susi.standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.soap.SOAPMessage;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.SusiTransaction;
import com.lanbelor.susi.http.SusiHttpRqInfo;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.soap.SoapMime;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class SusiHost
{
	static final String HOST = "127.0.0.1";

	private final SusiCfgImpl cfg;
	private final STL stl = new STLSysOut();
	private final Map<SusiHttpService, HttpServer> httpServers = new LinkedHashMap<SusiHttpService, HttpServer>();
	private final List<String> contexts = new ArrayList<String>();
	private final List<MllpListener> mllp = new ArrayList<MllpListener>();
	private final List<SusiTransaction> daemons = new ArrayList<SusiTransaction>();
	private ExecutorService httpThreads;
	private ScheduledExecutorService daemonThreads;
	private boolean stopped;

	private SusiHost(SusiCfgImpl cfg)
	{
		this.cfg = cfg;
	}

	/** Builds and starts the configuration of a file, then binds its servers and daemons. */
	public static SusiHost start(File config) throws Exception
	{
		SusiCfgImpl cfg = SusiConfigLoader.build(config);
		SusiHost host = new SusiHost(cfg);
		SusiConfigLoader.startCS(cfg, host.stl);
		try
		{
			host.bind();
		}
		catch (Exception | Error e)
		{
			host.stop();
			throw e;
		}
		host.stl.info("host started: " + host);
		return host;
	}

	/** The started configuration. */
	public SusiCfgImpl cfg()
	{
		return cfg;
	}

	/** The bound port of the (first) HTTP server, or -1 when there is none. */
	public int httpPort()
	{
		return httpServers.isEmpty() ? -1 : httpServers.values().iterator().next().getAddress().getPort();
	}

	/** The bound port of the (first) MLLP listener, or -1 when there is none. */
	public int mllpPort()
	{
		return mllp.isEmpty() ? -1 : mllp.get(0).port();
	}

	/** Stops the daemons, servers and listeners, and the configuration. */
	public synchronized void stop()
	{
		if (stopped)
		{
			return;
		}
		stopped = true;
		if (daemonThreads != null)
		{
			daemonThreads.shutdownNow();
		}
		for (HttpServer s : httpServers.values())
		{
			s.stop(0);
		}
		if (httpThreads != null)
		{
			httpThreads.shutdownNow();
		}
		for (MllpListener l : mllp)
		{
			l.close();
		}
		cfg.stopCS();
		stl.info("host stopped: " + cfg.getName());
	}

	private void bind() throws Exception
	{
		List<CodeObject> nodes = new ArrayList<CodeObject>();
		for (CodeObject o : cfg.allNodes())
		{
			if (activePath(o))
			{
				nodes.add(o);
			}
		}
		httpThreads = Executors.newCachedThreadPool(threads("susi-http-" + cfg.getName()));
		for (CodeObject o : nodes)
		{
			if (o instanceof SusiHttpService)
			{
				checkHost(o);
				HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port(o)), 0);
				s.setExecutor(httpThreads);
				o.setAttrVal("port", String.valueOf(s.getAddress().getPort()));
				httpServers.put((SusiHttpService) o, s);
			}
		}
		for (CodeObject o : nodes)
		{
			if (o instanceof SusiService && o.getAttrVal("contextPath") != null)
			{
				addContext((SusiService) o);
			}
			else if (o instanceof SusiService && !(o instanceof SusiHttpService) && o.getAttrVal("port") != null)
			{
				checkHost(o);
				MllpListener l = new MllpListener((SusiService) o, port(o), stl);
				mllp.add(l);
				o.setAttrVal("port", String.valueOf(l.port()));
			}
			else if (o instanceof SusiTransaction && o.getAttrVal("interval") != null)
			{
				if (((SusiTransaction) o).service() == null)
				{
					throw new CodeSystemException("daemon " + o.buildCfgHierarchyInfo() + " is not under a service");
				}
				daemons.add((SusiTransaction) o);
			}
		}
		for (HttpServer s : httpServers.values())
		{
			s.start();
		}
		for (MllpListener l : mllp)
		{
			l.start();
		}
		if (!daemons.isEmpty())
		{
			daemonThreads = Executors.newScheduledThreadPool(daemons.size(), threads("susi-daemon-" + cfg.getName()));
			for (final SusiTransaction t : daemons)
			{
				long interval = t.getAttrValInt("interval", 0);
				if (interval <= 0)
				{
					throw new CodeSystemException("interval of daemon " + t.buildCfgHierarchyInfo() + " must be > 0 ms");
				}
				daemonThreads.scheduleWithFixedDelay(() -> runDaemon(t), interval, interval, TimeUnit.MILLISECONDS);
			}
		}
	}

	private void runDaemon(SusiTransaction t)
	{
		try
		{
			t.service().runDaemon(t);
		}
		catch (Throwable e)
		{
			stl.error("daemon " + t.buildCfgHierarchyInfo() + " failed", e);
		}
	}

	private void addContext(final SusiService service) throws CodeSystemException
	{
		CodeObject o = service;
		while (o != null && !(o instanceof SusiHttpService))
		{
			o = o.getParent();
		}
		final HttpServer server = o != null ? httpServers.get(o) : null;
		if (server == null)
		{
			throw new CodeSystemException("service " + service.buildCfgHierarchyInfo()
					+ " has a contextPath but is under no active SusiHttpService");
		}
		String path = service.getAttrVal("contextPath");
		path = path.startsWith("/") ? path : "/" + path;
		server.createContext(path, ex -> handleSoap(ex, service, server.getAddress().getPort()));
		contexts.add(path);
	}

	private void handleSoap(HttpExchange ex, SusiService service, int port)
	{
		try
		{
			if (!"POST".equals(ex.getRequestMethod()))
			{
				reply(ex, 405, "text/plain; charset=utf-8", ("SOAP needs POST, not " + ex.getRequestMethod()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> headers = new LinkedHashMap<String, String>();
			for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
			{
				if (!h.getValue().isEmpty())
				{
					headers.put(h.getKey(), h.getValue().get(0));
				}
			}
			SusiHttpRqInfo rq = new SusiHttpRqInfo("http://" + HOST + ":" + port + ex.getRequestURI(), headers,
					ex.getRemoteAddress().getAddress().getHostAddress());
			SOAPMessage msg = SoapMime.read(ex.getRequestHeaders().getFirst("Content-Type"), new ByteArrayInputStream(body));
			SusiSoapTransactionData data = service.processSoap(msg, rq).data();
			SOAPMessage rsp = data.soapRspMessage();
			if (data.emptySoapResponse() || rsp == null)
			{
				ex.sendResponseHeaders(202, -1);
				return;
			}
			SoapMime.Payload p = SoapMime.write(rsp);
			reply(ex, rsp.getSOAPBody().hasFault() ? 500 : 200, p.contentType, p.body);
		}
		catch (Throwable e)
		{
			stl.error("SOAP request to " + ex.getRequestURI() + " failed", e);
			try
			{
				reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			catch (IOException | RuntimeException e2)
			{
				stl.debug("no error reply: " + e2);
			}
		}
		finally
		{
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	private static boolean activePath(CodeObject o)
	{
		for (; o != null; o = o.getParent())
		{
			if (!o.isActive())
			{
				return false;
			}
		}
		return true;
	}

	private static void checkHost(CodeObject o) throws CodeSystemException
	{
		String host = o.getAttrVal("host", HOST);
		if (!HOST.equals(host))
		{
			throw new CodeSystemException("host of " + o.buildCfgHierarchyInfo() + " is " + host + ": only " + HOST
					+ " is allowed");
		}
	}

	private static int port(CodeObject o) throws CodeSystemException
	{
		int port = o.getAttrValInt("port", 0);
		if (port < 0 || port > 65535)
		{
			throw new CodeSystemException("bad port " + port + " of " + o.buildCfgHierarchyInfo());
		}
		return port;
	}

	static ThreadFactory threads(final String prefix)
	{
		final AtomicInteger n = new AtomicInteger();
		return r -> new Thread(r, prefix + "-" + n.incrementAndGet());
	}

	/** The configuration's name and what is bound, e.g. "XdsRegistry: http 127.0.0.1:8080 /XdsRegistry". */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(cfg.getName()).append(':');
		for (HttpServer s : httpServers.values())
		{
			sb.append(" http ").append(HOST).append(':').append(s.getAddress().getPort());
		}
		if (!contexts.isEmpty())
		{
			sb.append(' ').append(String.join(" ", contexts));
		}
		for (MllpListener l : mllp)
		{
			sb.append(", mllp ").append(HOST).append(':').append(l.port());
		}
		if (!daemons.isEmpty())
		{
			sb.append(", ").append(daemons.size()).append(daemons.size() == 1 ? " daemon" : " daemons");
		}
		return sb.toString();
	}
}
