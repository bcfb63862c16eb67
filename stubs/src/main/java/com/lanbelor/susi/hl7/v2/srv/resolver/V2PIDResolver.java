/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * patient ids of a message's PID-3, as XDS CX values ("id^^^&OID&ISO"; an id without OID as
 * received).
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

public class V2PIDResolver extends SusiResourceImpl
{
	private static final long serialVersionUID = 1L;

	protected String segment()
	{
		return "PID";
	}

	protected int field()
	{
		return 3;
	}

	/** filter: unused (null). */
	public List<String> resolveValueList(V2TransactionData data, Object filter, STL stl)
	{
		List<String> l = new ArrayList<String>();
		List<String> raw = data.repetitions(segment(), field());
		List<PatID> ids = data.patIDs(segment(), field());
		for (int i = 0; i < ids.size(); i++)
		{
			PatID p = ids.get(i);
			l.add(p.getAssigningAuthority() != null ? ((PatIdImpl) p).createXdsPatId() : raw.get(i));
		}
		if (stl != null)
		{
			stl.debug(segment() + "-" + field() + ": " + l);
		}
		return l;
	}
}
