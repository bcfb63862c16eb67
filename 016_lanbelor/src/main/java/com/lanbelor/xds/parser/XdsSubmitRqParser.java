/*
 * Parses a submission request and requires at construction that it carries exactly one submission
 * set. Callers then read the target repository unique id from the first parsed document. Both
 * constructors run the superclass parse before checkSubSetExists, so the subset list is already
 * filled when it is checked.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjFac;
import com.lanbelor.xds.parser.obj.values.XdsValueString;

import org.w3c.dom.Element;

public class XdsSubmitRqParser extends XdsSubmitRqQueryRspParser
{
	
	public XdsSubmitRqParser(Element ss, STL l) throws Exception
	{
		super(ss, l);
		
		checkSubSetExists();
	}
	
	public XdsSubmitRqParser(Element ss, STL l, XdsObjFac facF, boolean parse) throws Exception
	{
		super(ss, l, facF, parse);
		
		checkSubSetExists();
	}
	
	/**
	 * Strict lookup that uses only the first document. It throws when there are no documents, when
	 * reading the tag fails, or when the value is null or empty.
	 */
	public String repositoryUid() throws SException
	{
		if (getDocs().size() == 0)
		{
			throw new SException(SExceptionInfoXDS.UnableTorReadXdsRepositoryUid, "no documents", l.getActIdent().toString());
		}
		
		XdsValueString repoUid = null;
		try
		{
			repoUid = XdsDoc.T_RepositoryUniqueId.getXValue(getDocs().get(0));
		}
		catch (Exception ec)
		{
			throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, "repositoryUniqueId - "+ec.getMessage(), l.getActIdent().toString());
		}
		
		if ( repoUid == null || repoUid.value() == null || repoUid.value().length() == 0 )
		{
			throw new SException(SExceptionInfoXDS.UnableTorReadXdsRepositoryUid, "repositoryUniqueId is null", l.getActIdent().toString());
		}
		
		return repoUid.value();
	}
	
	/**
	 * With ignoreMissingUid false this is the strict repositoryUid(). With true, having no
	 * documents or no tag yields null instead of an exception, an empty string is returned as it
	 * is, and read errors still throw.
	 */
	public String repositoryUid(boolean ignoreMissingUid) throws SException
	{
		if (!ignoreMissingUid)
		{
			return repositoryUid();
		}
		
		if (getDocs().size() == 0)
		{
			if (ignoreMissingUid)
			{
				return null;
			}
			else
			{
				throw new SException(SExceptionInfoXDS.UnableTorReadXdsRepositoryUid, "no documents", l.getActIdent().toString());
			}
		}
		
		XdsValueString repoUid = null;
		try
		{
			repoUid = XdsDoc.T_RepositoryUniqueId.getXValue(getDocs().get(0));
		}
		catch (Exception ec)
		{
			throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, "repositoryUniqueId - "+ec.getMessage(), l.getActIdent().toString());
		}
		
		if (repoUid == null)
		{
			return null;
		}
		
		return repoUid.value();
	}
	
	/**
	 * Zero subsets and more than one subset raise different exceptions, so a caller can tell the
	 * two cases apart.
	 */
	public void checkSubSetExists() throws SException
	{
		if ( getSubSets().size() == 0 )
		{
			throw new SException(SExceptionInfoXDS.NoSubSetReceived, l.getActIdent().toString());
		}
		
		if ( getSubSets().size() > 1 )
		{
			throw new SException(SExceptionInfoXDS.MultipleSubSetReceived, l.getActIdent().toString());
		}
	}
}
