/*
 * Stand-in for the application server's JNDI (the console looks up its datasources by JBoss
 * names such as java:/XdsRegistryDS): an initial context whose lookup answers a MariaDB
 * DataSource for each name bound from the settings; other operations are not supported.
 */
package com.lanbelor.console.standin;

import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import org.mariadb.jdbc.MariaDbDataSource;

public class ConsoleNaming implements InitialContextFactory {
	private static final Map<String, Object> bound = new ConcurrentHashMap<>();

	/** Binds a datasource for the JDBC URL under the name, and makes this the JVM's initial context. */
	public static void bindDataSource(String name, String jdbcUrl) throws SQLException {
		bound.put(name, new MariaDbDataSource(jdbcUrl));
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ConsoleNaming.class.getName());
	}

	public Context getInitialContext(Hashtable<?, ?> env) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
				(proxy, m, args) -> {
					switch (m.getName()) {
					case "lookup":
						Object o = bound.get(String.valueOf(args[0]));
						if (o == null)
							throw new NameNotFoundException(String.valueOf(args[0]));
						return o;
					case "close":
						return null;
					case "toString":
						return "ConsoleNaming" + bound.keySet();
					default:
						throw new OperationNotSupportedException(m.getName());
					}
				});
	}
}
