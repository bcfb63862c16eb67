/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * servlet context of an in-process SOAP call, carrying the init parameters SUSI_CS, CS_IMPL,
 * susiJoinPath and susiURLPattern. Parameters, attributes, versions and logging work; the
 * container features nobody calls (dispatchers, registrations, sessions ...) throw
 * UnsupportedOperationException.
 */
package com.lanbelor.susi.http.mocks;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jakarta.servlet.ServletContext;

public class SusiServletContext implements ServletContext
{
	private final Map<String, String> initParams = new LinkedHashMap<String, String>();
	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

	public SusiServletContext(String susiCs, String csImpl, String susiJoinPath, String susiURLPattern)
	{
		put("SUSI_CS", susiCs);
		put("CS_IMPL", csImpl);
		put("susiJoinPath", susiJoinPath);
		put("susiURLPattern", susiURLPattern);
	}

	private void put(String k, String v)
	{
		if (v != null)
		{
			initParams.put(k, v);
		}
	}

	/**
	 * A container returns null for an unknown MIME type, resource or real path; this stub throws
	 * this exception from those methods and from the other container features.
	 */
	private static UnsupportedOperationException unsupported(String what)
	{
		return new UnsupportedOperationException("SusiServletContext." + what + " is not supported in-process");
	}

	/**
	 * The susiURLPattern init parameter or "", where a container gives the application's context
	 * path.
	 */
	public String getContextPath()
	{
		String p = initParams.get("susiURLPattern");
		return p != null ? p : "";
	}

	/**
	 * Fixed at 6.0 here, as is the effective version; a container reports the Servlet version it
	 * implements and the one its deployment descriptor declares.
	 */
	public int getMajorVersion()
	{
		return 6;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public int getEffectiveMajorVersion()
	{
		return 6;
	}

	public int getEffectiveMinorVersion()
	{
		return 0;
	}

	/**
	 * Goes to standard output, prefixed with the SUSI_CS parameter, not to a container's servlet
	 * log.
	 */
	public void log(String msg)
	{
		System.out.println("[" + getServletContextName() + "] " + msg);
	}

	public void log(String msg, Throwable t)
	{
		log(msg);
		t.printStackTrace(System.out);
	}

	public String getServerInfo()
	{
		return "SUSI in-process stand-in";
	}

	public String getInitParameter(String name)
	{
		return initParams.get(name);
	}

	public Enumeration<String> getInitParameterNames()
	{
		return Collections.enumeration(initParams.keySet());
	}

	/**
	 * A container throws IllegalStateException once the context is initialized; this stub accepts
	 * new names at any time, while an existing name still gives false.
	 */
	public boolean setInitParameter(String name, String value)
	{
		return initParams.putIfAbsent(name, value) == null;
	}

	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	public Enumeration<String> getAttributeNames()
	{
		return Collections.enumeration(attributes.keySet());
	}

	public void setAttribute(String name, Object o)
	{
		if (o == null)
		{
			attributes.remove(name);
		}
		else
		{
			attributes.put(name, o);
		}
	}

	public void removeAttribute(String name)
	{
		attributes.remove(name);
	}

	/**
	 * The SUSI_CS init parameter, where a container gives the deployment descriptor's display
	 * name.
	 */
	public String getServletContextName()
	{
		return initParams.get("SUSI_CS");
	}

	public ClassLoader getClassLoader()
	{
		return getClass().getClassLoader();
	}

	public jakarta.servlet.ServletContext getContext(java.lang.String a0)
	{
		throw unsupported("getContext");
	}

	public java.lang.String getMimeType(java.lang.String a0)
	{
		throw unsupported("getMimeType");
	}

	public java.util.Set<java.lang.String> getResourcePaths(java.lang.String a0)
	{
		throw unsupported("getResourcePaths");
	}

	public java.net.URL getResource(java.lang.String a0) throws java.net.MalformedURLException
	{
		throw unsupported("getResource");
	}

	public java.io.InputStream getResourceAsStream(java.lang.String a0)
	{
		throw unsupported("getResourceAsStream");
	}

	public jakarta.servlet.RequestDispatcher getRequestDispatcher(java.lang.String a0)
	{
		throw unsupported("getRequestDispatcher");
	}

	public jakarta.servlet.RequestDispatcher getNamedDispatcher(java.lang.String a0)
	{
		throw unsupported("getNamedDispatcher");
	}

	public java.lang.String getRealPath(java.lang.String a0)
	{
		throw unsupported("getRealPath");
	}

	public jakarta.servlet.ServletRegistration.Dynamic addServlet(java.lang.String a0, java.lang.String a1)
	{
		throw unsupported("addServlet");
	}

	public jakarta.servlet.ServletRegistration.Dynamic addServlet(java.lang.String a0, jakarta.servlet.Servlet a1)
	{
		throw unsupported("addServlet");
	}

	public jakarta.servlet.ServletRegistration.Dynamic addServlet(java.lang.String a0, java.lang.Class<? extends jakarta.servlet.Servlet> a1)
	{
		throw unsupported("addServlet");
	}

	public jakarta.servlet.ServletRegistration.Dynamic addJspFile(java.lang.String a0, java.lang.String a1)
	{
		throw unsupported("addJspFile");
	}

	public <T extends jakarta.servlet.Servlet> T createServlet(java.lang.Class<T> a0) throws jakarta.servlet.ServletException
	{
		throw unsupported("createServlet");
	}

	public jakarta.servlet.ServletRegistration getServletRegistration(java.lang.String a0)
	{
		throw unsupported("getServletRegistration");
	}

	public java.util.Map<java.lang.String, ? extends jakarta.servlet.ServletRegistration> getServletRegistrations()
	{
		throw unsupported("getServletRegistrations");
	}

	public jakarta.servlet.FilterRegistration.Dynamic addFilter(java.lang.String a0, java.lang.String a1)
	{
		throw unsupported("addFilter");
	}

	public jakarta.servlet.FilterRegistration.Dynamic addFilter(java.lang.String a0, jakarta.servlet.Filter a1)
	{
		throw unsupported("addFilter");
	}

	public jakarta.servlet.FilterRegistration.Dynamic addFilter(java.lang.String a0, java.lang.Class<? extends jakarta.servlet.Filter> a1)
	{
		throw unsupported("addFilter");
	}

	public <T extends jakarta.servlet.Filter> T createFilter(java.lang.Class<T> a0) throws jakarta.servlet.ServletException
	{
		throw unsupported("createFilter");
	}

	public jakarta.servlet.FilterRegistration getFilterRegistration(java.lang.String a0)
	{
		throw unsupported("getFilterRegistration");
	}

	public java.util.Map<java.lang.String, ? extends jakarta.servlet.FilterRegistration> getFilterRegistrations()
	{
		throw unsupported("getFilterRegistrations");
	}

	public jakarta.servlet.SessionCookieConfig getSessionCookieConfig()
	{
		throw unsupported("getSessionCookieConfig");
	}

	public void setSessionTrackingModes(java.util.Set<jakarta.servlet.SessionTrackingMode> a0)
	{
		throw unsupported("setSessionTrackingModes");
	}

	public java.util.Set<jakarta.servlet.SessionTrackingMode> getDefaultSessionTrackingModes()
	{
		throw unsupported("getDefaultSessionTrackingModes");
	}

	public java.util.Set<jakarta.servlet.SessionTrackingMode> getEffectiveSessionTrackingModes()
	{
		throw unsupported("getEffectiveSessionTrackingModes");
	}

	public void addListener(java.lang.String a0)
	{
		throw unsupported("addListener");
	}

	public <T extends java.util.EventListener> void addListener(T a0)
	{
		throw unsupported("addListener");
	}

	public void addListener(java.lang.Class<? extends java.util.EventListener> a0)
	{
		throw unsupported("addListener");
	}

	public <T extends java.util.EventListener> T createListener(java.lang.Class<T> a0) throws jakarta.servlet.ServletException
	{
		throw unsupported("createListener");
	}

	public jakarta.servlet.descriptor.JspConfigDescriptor getJspConfigDescriptor()
	{
		throw unsupported("getJspConfigDescriptor");
	}

	public void declareRoles(java.lang.String... a0)
	{
		throw unsupported("declareRoles");
	}

	public java.lang.String getVirtualServerName()
	{
		throw unsupported("getVirtualServerName");
	}

	public int getSessionTimeout()
	{
		throw unsupported("getSessionTimeout");
	}

	public void setSessionTimeout(int a0)
	{
		throw unsupported("setSessionTimeout");
	}

	public java.lang.String getRequestCharacterEncoding()
	{
		throw unsupported("getRequestCharacterEncoding");
	}

	public void setRequestCharacterEncoding(java.lang.String a0)
	{
		throw unsupported("setRequestCharacterEncoding");
	}

	public java.lang.String getResponseCharacterEncoding()
	{
		throw unsupported("getResponseCharacterEncoding");
	}

	public void setResponseCharacterEncoding(java.lang.String a0)
	{
		throw unsupported("setResponseCharacterEncoding");
	}
}
