package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsObjRef;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>Iterator for parent and childs.
 */
@SuppressWarnings("unchecked")
public class XdsIterator<A extends XdsObjBase> implements Iterator<XdsObjRef<A>> {
	
	/**
	 * remove() deletes from this list, which is the one passed to the constructor, so the caller's
	 * list shrinks too.
	 */
	private ArrayList<XdsObjRef<A>> list = null;
	private int index = 0;
	/**
	 * -1 means there is no element for remove(): nothing was returned yet, or it was already
	 * removed, or reset() ran.
	 */
	private int lastIndex = -1;
	/**
	 * -1 means no filter. Otherwise only entries whose object getObjType() equals this value are
	 * returned.
	 */
	private int type = 0;
	
	/**
	 * Creates a Iterator for filterd List.
	 * @param list the list to iterate
	 * @param type a filter, -1 for no filter
	 */
	XdsIterator(ArrayList list, int type) {
		this.list = (ArrayList<XdsObjRef<A>>) list;
		this.type = type;
	}
	
	public boolean hasNext() {
		// Scans ahead without moving index, so each call can walk the rest of the list.
		if (index >= list.size()) return false;
		if (type == -1) return true;
		for (int i = index; i < list.size(); i++)
			if (list.get(i).getXObj().getObjType() == type) 
				return true;
		return false;
	}

	public XdsObjRef<A> next() {
		// Returns null instead of throwing when nothing is left, so callers must test for null.
		if (index >= list.size()) return null;

		if (type == -1) {
			XdsObjRef<A> o = list.get(index);
			lastIndex = index;
			index++;
			return o;
		}
		else {
			for (int i = index; i < list.size(); i++)
				if (list.get(i).getXObj().getObjType() == type) {
					// Jumps past entries that do not match, so they are not scanned again.
					index = i;
					XdsObjRef<A> o = list.get(index);
					lastIndex = index;
					index++;
					return o;
				}
		}
		return null;
	}
	
	/**
	 * Calculate filterd count of childs.
	 */
	public int calculateCount() {
		// Counts over the whole list, whatever the current index.
		if (type == -1) return list.size();

		int cnt = 0;
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).getXObj().getObjType() == type) cnt++;
		return cnt;
	}	

	/**
	 * Calls next and returns the NEXT child object. No ref - iterator.
	 * @return NEXT child object
	 */
	public A nextXObj() {
		XdsObjRef<A> ref = next(); 
		if (ref != null) return ref.getXObj();
		else return null;
	}
	
	/**
	 * Calls next and returns the NEXT child association. No ref - iterator.
	 * @return NEXT child association
	 */
	public XdsAssoc nextXAssoc() {
		XdsObjRef<A> ref = next(); 
		if (ref != null) return ref.getAssoc();
		else return null;
	}
	
	public void remove() {
		if (lastIndex == -1) throw new IllegalStateException("next must be called bevore remove is called");
		list.remove(lastIndex);
		lastIndex = -1;
		// The list shifted left, so step back. Example: next() returned index 2 and index is 3;
		// after the removal, index is 2, which now holds the former third entry.
		index--;
	}
	
	/**
	 * Resets the iterator. Reset iterator index to 0.
	 */
	public void reset() {
		index = 0;
		lastIndex = -1;
	}

}
