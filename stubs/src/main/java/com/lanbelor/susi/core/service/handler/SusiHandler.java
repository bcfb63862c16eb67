/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * configuration node of a handler. Attribute class names its callback class, which is made, bound
 * to this node and told classLoaded once, then kept.
 */
package com.lanbelor.susi.core.service.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiCodeObject;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;

public class SusiHandler extends SusiCodeObject
{
	private static final long serialVersionUID = 1L;

	private transient SusiHandlerExecutionCallBack<?> callBack;

	public String callBackClassName()
	{
		return getAttrVal("class");
	}

	/** The callback, made and loaded on first use. */
	public synchronized SusiHandlerExecutionCallBack<?> callBack() throws CodeSystemException
	{
		if (callBack == null)
		{
			String cn = callBackClassName();
			if (cn == null)
			{
				throw new CodeSystemException("handler without attribute class: " + buildCfgHierarchyInfo());
			}
			SusiHandlerExecutionCallBack<?> cb;
			try
			{
				Class<?> c = Class.forName(cn, true, Thread.currentThread().getContextClassLoader() != null
						? Thread.currentThread().getContextClassLoader() : getClass().getClassLoader());
				cb = (SusiHandlerExecutionCallBack<?>) c.getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException | ClassCastException e)
			{
				throw new CodeSystemException("cannot make handler class " + cn + " of " + buildCfgHierarchyInfo(), e);
			}
			cb.bindHandler(this);
			cb.classLoaded();
			callBack = cb;
		}
		return callBack;
	}
}
