/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * configured transaction of a service (a SOAP action, a daemon run or an HL7 v2 message type):
 * attribute action (the key when absent) and its ordered handlers (attribute order, else
 * configuration order).
 */
package com.lanbelor.susi.core.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.susi.core.SusiCodeObject;
import com.lanbelor.susi.core.service.handler.SusiHandler;

public class SusiTransaction extends SusiCodeObject
{
	private static final long serialVersionUID = 1L;

	/** The action (wsa:Action, message type ...) this transaction answers. */
	public String action()
	{
		return getAttrVal("action", getKey());
	}

	/** The active handlers, by attribute order (a stable sort). */
	public List<SusiHandler> handlers()
	{
		final List<SusiHandler> l = new ArrayList<SusiHandler>();
		for (CodeObject c : getChilds())
		{
			if (c.isActive() && c instanceof SusiHandler)
			{
				l.add((SusiHandler) c);
			}
		}
		final Map<SusiHandler, Integer> order = new HashMap<SusiHandler, Integer>();
		for (int i = 0; i < l.size(); i++)
		{
			order.put(l.get(i), l.get(i).getAttrValInt("order", i));
		}
		l.sort(Comparator.comparingInt(order::get));
		return l;
	}

	/** The owning service. */
	public SusiService service()
	{
		for (CodeObject o = getParent(); o != null; o = o.getParent())
		{
			if (o instanceof SusiService)
			{
				return (SusiService) o;
			}
		}
		return null;
	}
}
