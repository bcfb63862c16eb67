/*
 * Stand-in for the maker's exception framework (com.lanbelor.exception), which no registry serves:
 * one kind of error (level, text, prefix, code, and whether it is a client or server fault that
 * may be returned to the caller as a protocol error).
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

public class SExceptionInfo extends SExceptionInfoBase
{
	public enum ClientServerFault { CLIENT, SERVER }

	public enum ExternalReturnable { YES, NO }

	public enum ProtocolSpecificError { YES, NO }

	public static final SExceptionInfo UnexpectedError = new SExceptionInfo(STLLevel.ERROR, "Unexpected error",
			ExceptionPrefix.GENERAL, "UnexpectedError", ClientServerFault.SERVER, ExternalReturnable.NO,
			ProtocolSpecificError.NO, true);

	private final STLLevel level;
	private final String text;
	private final ExceptionPrefix prefix;
	private final String code;
	private final ClientServerFault clientServerFault;
	private final ExternalReturnable externReturnable;

	public SExceptionInfo(STLLevel level, String text, String code)
	{
		this(level, text, ExceptionPrefix.UNKNOWN, code, ClientServerFault.SERVER, ExternalReturnable.NO,
				ProtocolSpecificError.NO, false);
	}

	public SExceptionInfo(STLLevel level, String text, ExceptionPrefix prefix, String code,
			ClientServerFault clientServerFault, ExternalReturnable externReturnable,
			ProtocolSpecificError protocolSpecificError, boolean register)
	{
		this.level = level;
		this.text = text;
		this.prefix = prefix;
		this.code = code;
		this.clientServerFault = clientServerFault;
		this.externReturnable = externReturnable;
		if (register)
		{
			register(prefix + "." + level.value() + "." + code, this);
		}
	}

	/** Does nothing; calling it makes sure the class and its constants are loaded. */
	public void action()
	{
	}

	@Override
	public String getCode()
	{
		return code;
	}

	@Override
	public String getText()
	{
		return text;
	}

	@Override
	public STLLevel getLevel()
	{
		return level;
	}

	public ClientServerFault getClientServerFault()
	{
		return clientServerFault;
	}

	@Override
	public ExternalReturnable getExternReturnable()
	{
		return externReturnable;
	}

	@Override
	public String toString()
	{
		return prefix + "." + code + " (" + level + ", " + externReturnable + "): " + text;
	}
}
