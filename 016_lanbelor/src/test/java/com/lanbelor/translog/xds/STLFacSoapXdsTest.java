/*
 * Builds an XDS SOAP transaction log through STLFacSoapXds with the STL logger raised to DEBUG and
 * adds a sample FindDocuments request. The content found under the XdsRequest error-callback
 * filter must be that same added object, of the XDS text type and parsed as a query request. The
 * logger's earlier level is restored in the finally block, so later tests see it unchanged.
 */
package com.lanbelor.translog.xds;

import static com.lanbelor.xds.parser.Samples.example;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

import com.lanbelor.translog.log.obj.ErrorCallBackFilter;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.contents.STLSoapBaseContent;

class STLFacSoapXdsTest
{
	@Test
	void loggedXdsRequestIsParsedAtDebug() throws Exception
	{
		Logger stlLogger = Logger.getLogger("STL");
		Level before = stlLogger.getLevel();
		stlLogger.setLevel(Level.DEBUG);
		try
		{
			STLSoapXds l = new STLFacSoapXds(STLType.Backend, STLDevice.SpiritProxy, STLActor.XdsRegistryProxy,
					STLAction.initAction_ReceivingHTTP, new STLActorInstance("XdsRegistry 23"),
					STLCurrentThreadPolicy.SingleInstanceOnThread).instantiate();

			STLSoapBaseContent added = l.addSoapRequest(example("FindDocQueryRq.xml"), null);

			STLXdsSoapTxtContent content = assertInstanceOf(STLXdsSoapTxtContent.class,
					l.getErrorCallBackContentFirstMatching(new ErrorCallBackFilter("XdsRequest", null)));
			assertSame(added, content);
			assertTrue(content.xdsParser().isQueryRq());
		}
		finally
		{
			stlLogger.setLevel(before);
		}
	}
}
