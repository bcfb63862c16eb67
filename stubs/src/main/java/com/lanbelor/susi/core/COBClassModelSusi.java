/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves:
 * registers the framework's core configuration type names (services, transactions, handlers,
 * community resources).
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.resource.community.CommunitiesCfgImpl;
import com.lanbelor.susi.core.resource.community.CommunityCfgImpl;
import com.lanbelor.susi.core.resource.community.DomainCfgImpl;
import com.lanbelor.susi.core.resource.community.DomainsCfgImpl;
import com.lanbelor.susi.core.resource.community.XdsISourceCfgImpl;
import com.lanbelor.susi.core.resource.community.XdsRepositoryCfgImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.SusiTransaction;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.http.SusiHttpService;

public final class COBClassModelSusi
{
	private COBClassModelSusi()
	{
	}

	public static void init()
	{
		COBClassModel m = COBClassModel.instance();
		m.addClassDef("SusiService", SusiService.class, "Service");
		m.addClassDef("SusiHttpService", SusiHttpService.class, "HTTP service container");
		m.addClassDef("SusiTransaction", SusiTransaction.class, "Transaction (SOAP action, daemon run, HL7 v2 message type)");
		m.addClassDef("SusiHandler", SusiHandler.class, "Handler of a transaction");
		m.addClassDef("SusiResource", SusiResourceImpl.class, "Resource");
		m.addClassDef("Community", CommunityCfgImpl.class, "XDS community");
		m.addClassDef("Communities", CommunitiesCfgImpl.class, "XDS communities");
		m.addClassDef("XdsRepository", XdsRepositoryCfgImpl.class, "XDS repository of a community");
		m.addClassDef("XdsISource", XdsISourceCfgImpl.class, "XDS integrated source of a community");
		m.addClassDef("Domain", DomainCfgImpl.class, "Patient id domain");
		m.addClassDef("Domains", DomainsCfgImpl.class, "Patient id domains");
	}
}
