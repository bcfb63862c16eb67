/*
 * Holds one kind of parsed XDS object in list order and mirrors additions and removals into a
 * shared index handler. Use addXObj and removeXObj rather than plain add and remove so that the
 * list and the index stay in step. The lookup helpers scan the list linearly, and sort reorders it
 * in place by the value of any tag.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * named list of {@link XdsObjBase} objects, kept in sync with the index of the parser
 * 
 * @param <A>
 */
public class XdsContainerBase<A extends XdsObjBase> extends ArrayList<A>
{
	private static final long serialVersionUID = -6648964881930176631L;

	private String name = null;
	/**
	 * Transient, so it is not written when the container is serialized.
	 */
	private transient XdsParserIndexHandler parser = null;

	public XdsContainerBase(String name, XdsParserIndexHandler parser)
	{
		this.parser = parser;
		this.name = name;
	}
	
	public String toString(XdsObjToStringCfg cfg)
	{
		StringBuffer s = new StringBuffer("######################## "+name+" size '"+size()+"' ########################\n");
		for (int i=0; i<size(); i++)
		{
			s.append("\n"+get(i).toString(cfg, 0));
		}
		return s.toString();
	}
	
	@Override
	public String toString()
	{
		return toString(null);
	}
	
	public void parseAllTags() throws Exception
	{
		for (int i=0; i<size(); i++)
		{
			get(i).parseAll();
		}
	}

	public XdsParserIndexHandler getParser()
	{
		return parser;
	}

	/**
	 * Detaches the object from its element when removeFromXml is set and drops it from this list.
	 * It then returns whatever the index handler hands back for it, cast to the element type.
	 */
	public A removeXObj(XdsObjBase d, boolean removeFromXml)
	{
		d.remove(removeFromXml);
		remove(d);
		return (A) getParser().removeFromIndex(d);
	}

	/**
	 * Indexes the object before appending it, so the handler already knows it when it appears in
	 * the list.
	 */
	public void addXObj(A d)
	{
		getParser().addToIndex(d);
		add(d);
	}

	public String getName()
	{
		return name;
	}
	
	/**
	 * Returns the first object whose id equals uid, or null when none does.
	 */
	public XdsObjBase objForID(String uid)
	{
		for (XdsObjBase obj : this)
		{
			if (obj.getId().value().equals(uid)) return obj;
		}
		
		return null;
	}
	
	/**
	 * Collects the objects whose tag value fits equalsValue. Objects that lack the tag are
	 * skipped, and value types other than String or List throw.
	 */
	public List<XdsObjBase> objsFor(XdsTagBase tag, String equalsValue) throws Exception
	{
		List<XdsObjBase> objs = new ArrayList<XdsObjBase>();
		
		for (XdsObjBase obj : this)
		{
			XdsValue<?> value = tag.getXValue(obj);
			
			if ( value == null || value.value() == null ) continue; //if tag has not been found in tested x object it will be skipped
			
			if ( value.value() instanceof String )
			{
				// String.matches treats equalsValue as a regular expression over the whole value,
				// so "urn:.*" matches "urn:a" while "urn" does not.
				if ( ((String)value.value()).matches(equalsValue) )
				{
					objs.add(obj);
				}
				continue;
			}
			
			if ( value.value() instanceof List )
			{
				if ( ((List)value.value()).size() > 0 )
				{
					if ( ((List)value.value()).get(0) instanceof String )
					{
						System.out.println("tag is string");
						
						// A list is compared only by its first entry, using exact equality rather
						// than a pattern; an empty list never matches.
						if ( ((List)value.value()).get(0).toString().equals(equalsValue) )
						{
							objs.add(obj);
						}
					}
					else
					{
						throw new Exception("only string supported in list for objsFor");
					}
				}
				continue;
			}
			
			throw new Exception("only string and list supported for objsFor");
		}
		
		return objs;
	}
	
	public void sort(final XdsTagBase tag2Sort, final boolean descending)
	{
		Collections.sort(this, new Comparator<XdsObjBase>()
			{
				@Override
				public int compare(XdsObjBase obj1, XdsObjBase obj2)
				{
					XdsValue<?> v1, v2;
					// A Comparator cannot throw checked exceptions, so a failed tag read surfaces
					// as a RuntimeException out of Collections.sort.
					try { v1 = tag2Sort.getXValue(obj1);  v2 = tag2Sort.getXValue(obj2); }
					catch (Exception ecte) { throw new RuntimeException(ecte); }

					Object o1 = null;
					Object o2 = null;
					
					if (v1 != null) { o1 = v1.value(); }
					if (v2 != null) { o2 = v2.value(); }

					if ( o1 == null && o2 == null)
					{
						return 0;
					}
					
					// A missing value on one side becomes the string "0" against String values,
					// and orders before any other value.
					if ( o1 == null && o2 instanceof String ) o1 = "0";
					if ( o2 == null && o1 instanceof String ) o2 = "0";
					
					int i = 0;
					
					// only values of the same comparable type are ordered
					if ( o1 == null ) i = -1;
					else if ( o2 == null ) i = 1;
					else if ( o1 instanceof Comparable && o1.getClass().isInstance(o2) )
					{
						i = ((Comparable) o1).compareTo(o2);
					} else return 0;

					if (descending)
					{
						return i * -1;
					}
					else return i;
				}
			});
	}
}
