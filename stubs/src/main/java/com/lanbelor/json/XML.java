/*
 * Stand-in for the maker's JSON library (com.lanbelor.json), which no registry serves: XML to
 * JSON and back. Reading delegates to org.json.XML (values stay text) and then drops namespace
 * prefixes, so the ebXML element <rim:Slot name="x"> becomes the member "Slot" with the member
 * "name"; an element whose namespace differs from its parent's keeps it as the member "xmlns".
 * Writing is the reverse: a plain member whose name begins with a lower-case letter (or is
 * "xmlns") becomes an attribute, "content" becomes text, every other member a child element.
 * That rule holds for ebXML, whose element names begin in upper case and attributes in lower case.
 */
package com.lanbelor.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XML
{
	private XML()
	{
	}

	/**
	 * The XML text as a JSON object keyed by the root element's local name. With removeEmpty,
	 * members holding "" or an empty object are left out.
	 */
	public static JSONObject toJSONObject(String xml, boolean removeEmpty) throws JSONException
	{
		org.json.JSONObject raw;
		try
		{
			raw = org.json.XML.toJSONObject(xml, true);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
		org.json.JSONObject result = (org.json.JSONObject) localNames(raw, new HashMap<>(), null, removeEmpty);
		return new JSONObject(result);
	}

	/**
	 * The object as XML text inside an element of that name (no element when tagName is null).
	 * With removeEmpty, members holding null, "" or an empty object are left out.
	 */
	public static String toString(JSONObject o, String tagName, boolean removeEmpty) throws JSONException
	{
		StringBuilder sb = new StringBuilder();
		if (tagName == null)
		{
			for (String k : o.json.keySet())
			{
				write(sb, k, o.json.opt(k), removeEmpty);
			}
		}
		else
		{
			write(sb, tagName, o.json, removeEmpty);
		}
		return sb.toString();
	}

	/**
	 * Content of an element (or the top level): names lose their prefixes, xmlns declarations
	 * go, and an element in another namespace than its parent's gets an "xmlns" member.
	 */
	private static Object localNames(Object v, Map<String, String> scope, String parentNs, boolean removeEmpty)
	{
		if (v instanceof org.json.JSONArray)
		{
			org.json.JSONArray in = (org.json.JSONArray) v;
			org.json.JSONArray out = new org.json.JSONArray();
			for (int i = 0; i < in.length(); i++)
			{
				out.put(localNames(in.get(i), scope, parentNs, removeEmpty));
			}
			return out;
		}
		if (!(v instanceof org.json.JSONObject))
		{
			return v;
		}
		org.json.JSONObject in = (org.json.JSONObject) v;
		org.json.JSONObject out = new org.json.JSONObject();
		for (String k : new ArrayList<>(in.keySet()))
		{
			Object child = in.get(k);
			if (k.equals("xmlns") || k.startsWith("xmlns:"))
			{
				continue;
			}
			int colon = k.indexOf(':');
			String local = colon < 0 ? k : k.substring(colon + 1);
			if (child instanceof org.json.JSONObject || child instanceof org.json.JSONArray || !isAttribute(local))
			{
				child = element(child, colon < 0 ? "" : k.substring(0, colon), scope, parentNs, removeEmpty);
			}
			if (removeEmpty && isEmpty(child))
			{
				continue;
			}
			Object before = out.opt(local);
			if (before == null)
			{
				out.put(local, child);
			}
			else
			{
				// Two prefixes with one local name: both values go into one list.
				org.json.JSONArray both = before instanceof org.json.JSONArray ? (org.json.JSONArray) before
						: new org.json.JSONArray().put(before);
				if (child instanceof org.json.JSONArray)
				{
					((org.json.JSONArray) child).forEach(both::put);
				}
				else
				{
					both.put(child);
				}
				out.put(local, both);
			}
		}
		return out;
	}

	/** One child element (or a list of them) of the given prefix. */
	private static Object element(Object v, String prefix, Map<String, String> parentScope, String parentNs,
			boolean removeEmpty)
	{
		if (v instanceof org.json.JSONArray)
		{
			org.json.JSONArray in = (org.json.JSONArray) v;
			org.json.JSONArray out = new org.json.JSONArray();
			for (int i = 0; i < in.length(); i++)
			{
				Object e = element(in.get(i), prefix, parentScope, parentNs, removeEmpty);
				if (!(removeEmpty && isEmpty(e)))
				{
					out.put(e);
				}
			}
			return out;
		}
		Map<String, String> scope = parentScope;
		if (v instanceof org.json.JSONObject)
		{
			scope = new HashMap<>(parentScope);
			org.json.JSONObject o = (org.json.JSONObject) v;
			for (String k : o.keySet())
			{
				if (k.equals("xmlns"))
				{
					scope.put("", o.get(k).toString());
				}
				else if (k.startsWith("xmlns:"))
				{
					scope.put(k.substring(6), o.get(k).toString());
				}
			}
		}
		String ns = scope.get(prefix);
		Object content = localNames(v, scope, ns, removeEmpty);
		if (ns != null && !ns.equals(parentNs))
		{
			if (!(content instanceof org.json.JSONObject))
			{
				content = new org.json.JSONObject().put("content", content);
			}
			((org.json.JSONObject) content).put("xmlns", ns);
		}
		return content;
	}

	private static boolean isAttribute(String name)
	{
		return name.equals("xmlns") || (!name.isEmpty() && Character.isLowerCase(name.charAt(0)) && !name.equals("content"));
	}

	private static boolean isEmpty(Object v)
	{
		return v == null || v == org.json.JSONObject.NULL || "".equals(v)
				|| (v instanceof org.json.JSONObject && ((org.json.JSONObject) v).isEmpty());
	}

	private static void write(StringBuilder sb, String name, Object v, boolean removeEmpty)
	{
		if (v instanceof org.json.JSONArray)
		{
			for (Object item : (org.json.JSONArray) v)
			{
				write(sb, name, item, removeEmpty);
			}
			return;
		}
		if (removeEmpty && isEmpty(v))
		{
			return;
		}
		sb.append('<').append(name);
		if (!(v instanceof org.json.JSONObject))
		{
			String text = isEmpty(v) ? "" : v.toString();
			if (text.isEmpty())
			{
				sb.append("/>");
			}
			else
			{
				sb.append('>').append(escape(text, false)).append("</").append(name).append('>');
			}
			return;
		}
		org.json.JSONObject o = (org.json.JSONObject) v;
		List<String> children = new ArrayList<>();
		for (String k : o.keySet())
		{
			Object c = o.opt(k);
			if (isAttribute(k) && !(c instanceof org.json.JSONObject) && !(c instanceof org.json.JSONArray))
			{
				if (!(removeEmpty && isEmpty(c)))
				{
					sb.append(' ').append(k).append("=\"").append(escape(isEmpty(c) ? "" : c.toString(), true)).append('"');
				}
			}
			else
			{
				children.add(k);
			}
		}
		if (children.isEmpty())
		{
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (String k : children)
		{
			Object c = o.opt(k);
			if (k.equals("content"))
			{
				if (c instanceof org.json.JSONArray)
				{
					for (Object part : (org.json.JSONArray) c)
					{
						sb.append(escape(part.toString(), false));
					}
				}
				else if (!isEmpty(c))
				{
					sb.append(escape(c.toString(), false));
				}
			}
			else
			{
				write(sb, k, c, removeEmpty);
			}
		}
		sb.append("</").append(name).append('>');
	}

	private static String escape(String s, boolean attribute)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (char ch : s.toCharArray())
		{
			switch (ch)
			{
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append(attribute ? "&quot;" : "\"");
					break;
				default:
					sb.append(ch);
			}
		}
		return sb.toString();
	}
}
