/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * One log per transaction: lines at a level, nested parts, attached contents, index values and
 * properties; the contents are written out when the log is committed.
 */
package com.lanbelor.translog.log.msg;

import com.lanbelor.translog.log.obj.ErrorCallBackFilter;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLType;

public interface STL
{
	void trace(Object o);

	void debug(Object o);

	void info(Object o);

	void notice(Object o);

	void warn(Object o);

	void alert(Object o);

	void error(Object o);

	void warn(String s, Throwable t);

	void error(String s, Throwable t);

	void alert(String s, Throwable t);

	STLShouldLog shouldLog();

	boolean levelLogged(STLLevel level);

	STLPart startPart(Class<?> c, String name);

	STLPart startPart(String className, String name);

	void stopActPart();

	void stopPart(STLPart part);

	STLPart getActPart();

	STLIdent getActIdent();

	STLIdent getID();

	void addContent(STLLevel level, STLContent content);

	void addIndexIDs(String ids);

	void addIndexText(String text);

	void addProp(String key, String value);

	Object getProp(String key);

	void addSubTransactionMarker(String id);

	String contextID();

	void contextID(String id);

	void reInit(STLType type, STLDevice device, STLActor actor, STLActorInstance instance, STLAction action,
			STLCurrentThreadPolicy policy) throws Exception;

	void commit();

	void commitCatched();

	STLContent getErrorCallBackContentFirstMatching(ErrorCallBackFilter filter);
}
