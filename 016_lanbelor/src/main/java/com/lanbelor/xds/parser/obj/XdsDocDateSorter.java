/*
 * Comparator over the creation-time tag of two documents. Read failures are rethrown unchecked
 * because compare cannot declare SException.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;

import java.util.Comparator;

/**
 * order documents from latest to oldest creation time
 * 
 */
public class XdsDocDateSorter implements Comparator<XdsDoc>
{
	@Override
	public int compare(XdsDoc v1, XdsDoc v2)
	{
		// A missing time counts as 0, so an undated document sorts after any document dated after
		// the epoch.
		Long o1 = new Long(0), o2 = new Long(0);
		XdsValueDate vd1, vd2;

		try { vd1=XdsDoc.T_CreationTime.read(v1, false); vd2=XdsDoc.T_CreationTime.read(v2, false); }
		catch (SException se) { throw new RuntimeException(se); }
		
		if ( vd1 != null && vd1.value() != null ) { o1 = vd1.value().getTime(); }
		if ( vd2 != null && vd2.value() != null ) { o2 = vd2.value().getTime(); }
		
		// Negating the comparison gives descending order: times 1000 and 2000 compare to -1, which
		// becomes 1, so the 2000 document comes first.
		return o1.compareTo(o2) * -1;
	}
}
