/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * launcher. Each argument is one deployable's XML configuration file (format: SusiConfigLoader);
 * each is started as a SusiHost, and a shutdown hook stops them all.
 */
package com.lanbelor.susi.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SusiMain
{
	private SusiMain()
	{
	}

	public static void main(String[] args)
	{
		if (args.length == 0)
		{
			System.err.println("usage: java com.lanbelor.susi.standin.SusiMain <config.xml> [<config.xml> ...]");
			System.exit(2);
		}
		final List<SusiHost> hosts = new ArrayList<SusiHost>();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> stopAll(hosts), "susi-shutdown"));
		for (String a : args)
		{
			try
			{
				SusiHost h = SusiHost.start(new File(a));
				synchronized (hosts)
				{
					hosts.add(h);
				}
				System.out.println("started " + h);
			}
			catch (Throwable t)
			{
				System.err.println("cannot start " + a + ": " + t);
				t.printStackTrace();
				System.exit(1);
			}
		}
	}

	private static void stopAll(List<SusiHost> hosts)
	{
		synchronized (hosts)
		{
			for (int i = hosts.size() - 1; i >= 0; i--)
			{
				hosts.get(i).stop();
			}
		}
	}
}
