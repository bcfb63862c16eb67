/*
 * Reuses the broker base handler, only overriding it so that no default transaction timeout is
 * set.
 */
package com.lanbelor.xds.dsubdaemon.handler;

import com.lanbelor.xds.impl.misc.dsub.DSubBrokerBaseHandler;

public class DsubNotifyHandler extends DSubBrokerBaseHandler
{
	@Override
	protected int _getDefaultTransationTimeoutSec()
	{
	 return TransationTimeoutSecNotSet;	
	}
}
