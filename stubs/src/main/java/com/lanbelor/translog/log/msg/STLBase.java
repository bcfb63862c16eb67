/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * The one implementation of STL: lines go at once through log4j (logger "STL.<device>.<actor>",
 * so a log4j configuration picks levels and appenders; without one, INFO and up go to stdout),
 * each prefixed with the log's id and the open part; contents are kept and written at commit.
 */
package com.lanbelor.translog.log.msg;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import com.lanbelor.translog.log.obj.ErrorCallBackFilter;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLType;

public class STLBase implements STL
{
	private static final AtomicLong COUNTER = new AtomicLong();

	static
	{
		Logger root = Logger.getRootLogger();
		if (!root.getAllAppenders().hasMoreElements())
		{
			root.addAppender(new ConsoleAppender(new PatternLayout("%d{ISO8601} %-5p %m%n")));
			root.setLevel(Level.INFO);
		}
	}

	protected STLType type;
	protected STLDevice device;
	protected STLActor actor;
	protected STLActorInstance instance;
	protected STLAction action;
	protected STLCurrentThreadPolicy policy;

	private Logger logger;
	private final STLIdent id = new STLIdent("STL-" + COUNTER.incrementAndGet());
	private final Deque<STLPart> parts = new ArrayDeque<STLPart>();
	private final List<STLLevel> contentLevels = new ArrayList<STLLevel>();
	private final List<STLContent> contents = new ArrayList<STLContent>();
	private final Map<String, Object> props = new ConcurrentHashMap<String, Object>();
	private String contextID;

	public STLBase()
	{
		this(null, null, null, null, null, null);
	}

	public STLBase(STLType type, STLDevice device, STLActor actor, STLActorInstance instance, STLAction action,
			STLCurrentThreadPolicy policy)
	{
		init(type, device, actor, instance, action, policy);
	}

	private void init(STLType type, STLDevice device, STLActor actor, STLActorInstance instance, STLAction action,
			STLCurrentThreadPolicy policy)
	{
		this.type = type;
		this.device = device;
		this.actor = actor;
		this.instance = instance;
		this.action = action;
		this.policy = policy;
		logger = Logger.getLogger("STL" + (device != null ? "." + device : "") + (actor != null ? "." + actor : ""));
	}

	/** Takes the identity of another log, for a log that continues it on another thread. */
	protected void initFrom(STLBase other, String partName)
	{
		init(other.type, other.device, other.actor, other.instance, other.action, other.policy);
		contextID = other.contextID();
		startPart(partName, partName);
	}

	private void log(STLLevel level, Object o, Throwable t)
	{
		if (!logger.isEnabledFor(level.log4jLevel()))
		{
			return;
		}
		String text = o instanceof Object[] ? Arrays.toString((Object[]) o) : String.valueOf(o);
		if (t == null && o instanceof Throwable)
		{
			t = (Throwable) o;
		}
		logger.log(level.log4jLevel(), "[" + getActIdent() + "]" + (level == STLLevel.NOTICE ? " NOTICE " : " ") + text, t);
	}

	public void trace(Object o)
	{
		log(STLLevel.TRACE, o, null);
	}

	public void debug(Object o)
	{
		log(STLLevel.DEBUG, o, null);
	}

	public void info(Object o)
	{
		log(STLLevel.INFO, o, null);
	}

	public void notice(Object o)
	{
		log(STLLevel.NOTICE, o, null);
	}

	public void warn(Object o)
	{
		log(STLLevel.WARN, o, null);
	}

	public void alert(Object o)
	{
		log(STLLevel.ALERT, o, null);
	}

	public void error(Object o)
	{
		log(STLLevel.ERROR, o, null);
	}

	public void warn(String s, Throwable t)
	{
		log(STLLevel.WARN, s, t);
	}

	public void error(String s, Throwable t)
	{
		log(STLLevel.ERROR, s, t);
	}

	public void alert(String s, Throwable t)
	{
		log(STLLevel.ALERT, s, t);
	}

	public STLShouldLog shouldLog()
	{
		return new STLShouldLog()
		{
			public boolean trace()
			{
				return logger.isTraceEnabled();
			}

			public boolean debug()
			{
				return logger.isDebugEnabled();
			}

			public boolean traceContent()
			{
				return logger.isTraceEnabled();
			}
		};
	}

	public boolean levelLogged(STLLevel level)
	{
		return logger.isEnabledFor(level.log4jLevel());
	}

	public STLPart startPart(Class<?> c, String name)
	{
		return startPart(c.getSimpleName(), name);
	}

	public synchronized STLPart startPart(String className, String name)
	{
		STLPart part = new STLPart(new STLIdent(getActIdent() + "/" + className + "." + name));
		parts.push(part);
		trace("start part");
		return part;
	}

	public synchronized void stopActPart()
	{
		if (!parts.isEmpty())
		{
			trace("stop part");
			parts.pop();
		}
	}

	/** Closes the part and every part opened inside it. */
	public synchronized void stopPart(STLPart part)
	{
		if (parts.contains(part))
		{
			while (parts.pop() != part)
			{
			}
		}
	}

	public synchronized STLPart getActPart()
	{
		return parts.isEmpty() ? new STLPart(getID()) : parts.peek();
	}

	public STLIdent getActIdent()
	{
		return getActPart().getIdent();
	}

	public STLIdent getID()
	{
		return id;
	}

	public synchronized void addContent(STLLevel level, STLContent content)
	{
		contentLevels.add(level);
		contents.add(content);
		log(level, "added " + content.add(this, level), null);
	}

	public void addIndexIDs(String ids)
	{
		debug("index ids: " + ids);
	}

	public void addIndexText(String text)
	{
		debug("index text: " + text);
	}

	public void addProp(String key, String value)
	{
		props.put(key, value);
	}

	public Object getProp(String key)
	{
		return props.get(key);
	}

	public void addSubTransactionMarker(String id)
	{
		info("sub transaction: " + id);
	}

	public String contextID()
	{
		return contextID;
	}

	public void contextID(String id)
	{
		contextID = id;
		info("context id: " + id);
	}

	public void reInit(STLType type, STLDevice device, STLActor actor, STLActorInstance instance, STLAction action,
			STLCurrentThreadPolicy policy) throws Exception
	{
		init(type != null ? type : this.type, device != null ? device : this.device, actor != null ? actor : this.actor,
				instance != null ? instance : this.instance, action != null ? action : this.action,
				policy != null ? policy : this.policy);
		debug("now " + this.type + " " + this.device + " " + this.actor + " " + this.instance + " " + this.action);
	}

	/** Writes every kept content whose level is logged, then forgets them. */
	public synchronized void commit()
	{
		for (int i = 0; i < contents.size(); i++)
		{
			STLLevel level = contentLevels.get(i);
			if (levelLogged(level))
			{
				STLContent c = contents.get(i);
				log(level, "content '" + c.getDescription() + "':\n" + new String(c.write(this), StandardCharsets.UTF_8), null);
			}
		}
		contents.clear();
		contentLevels.clear();
		debug("commit " + type + " " + device + " " + actor + " " + instance + " " + action);
	}

	public void commitCatched()
	{
		try
		{
			commit();
		}
		catch (RuntimeException e)
		{
			error("commit failed", e);
		}
	}

	public synchronized STLContent getErrorCallBackContentFirstMatching(ErrorCallBackFilter filter)
	{
		for (STLContent c : contents)
		{
			if (filter.matches(c))
			{
				return c;
			}
		}
		return null;
	}
}
