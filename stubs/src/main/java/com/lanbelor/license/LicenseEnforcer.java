/*
 * Stand-in for the maker's licence client (com.lanbelor.license), which no registry serves. It
 * would ask a licence server; there is none here, so every check is refused (an
 * IllegalStateException). The product calls it only with -Dcom.lanbelor.ELC=true.
 */
package com.lanbelor.license;

import com.lanbelor.license.enforcement.ComponentLimitCallback;
import com.lanbelor.license.values.Component;
import com.lanbelor.license.values.Product;
import com.lanbelor.translog.log.msg.STL;

public final class LicenseEnforcer
{
	private LicenseEnforcer()
	{
	}

	public static void enforceProduct(Product product, STL stl)
	{
		throw refuse("product " + product, stl);
	}

	public static void enforceComponent(Product product, Component component, STL stl)
	{
		throw refuse("product " + product + (component != null ? " component " + component : ""), stl);
	}

	public static void enforceComponentWithLimit(Product product, ComponentLimitCallback limit, STL stl)
	{
		throw refuse("product " + product + " component " + limit.assignedComponent() + " at "
				+ limit.calculateComponentLimit(), stl);
	}

	private static IllegalStateException refuse(String what, STL stl)
	{
		String msg = "licence refused for " + what + ": no licence server is available";
		if (stl != null)
		{
			stl.error(msg);
		}
		return new IllegalStateException(msg);
	}
}
