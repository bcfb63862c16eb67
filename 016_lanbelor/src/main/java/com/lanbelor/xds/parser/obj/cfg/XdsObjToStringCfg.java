/*
 * Carries the options for rendering parsed objects as text: an optional nested tag filter, whether
 * that filter is reversed, flags for printing tags, only parsed tags and object types, and a cap
 * on printed value length. The constructors set different subsets, and any field a constructor
 * skips keeps its initializer default.
 */
package com.lanbelor.xds.parser.obj.cfg;

import com.lanbelor.xds.parser.tags.XdsTagBase;

import java.util.HashMap;

public class XdsObjToStringCfg
{
	/**
	 * Stays null unless a constructor or setDoOnlyPrint supplies a map.
	 */
	private HashMap<String, HashMap<String, XdsTagBase>> doOnlyPrint		= null;
	private boolean												printTags			= false;
	private boolean												printOnlyParsedTags = true;
	private boolean												printObjType		= true;
	private boolean												reverseDoOnlyPrint	= false;
	/**
	 * No constructor sets this; it stays true until setPrintToStrObj changes it.
	 */
	private boolean												printToStrObj		= true;
	/**
	 * The two constructors without an int argument leave this at 1000.
	 */
	private int												maxValuePrintLen	= 1000;

	/**
	 * Only constructor that sets reverseDoOnlyPrint; every other one leaves it false.
	 */
	public XdsObjToStringCfg(HashMap<String, HashMap<String, XdsTagBase>> doOnlyPrint, boolean reverseDoOnlyPrint, boolean printTags, boolean printOnlyParsedTags, boolean printValueType, int maxValuePrintLen)
	{
		this.doOnlyPrint = doOnlyPrint;
		this.reverseDoOnlyPrint = reverseDoOnlyPrint;
		this.printTags = printTags;
		this.printOnlyParsedTags = printOnlyParsedTags;
		// The printValueType argument fills printObjType, so isPrintValueType and isPrintObjType
		// return the same value.
		this.printObjType = printValueType;
		this.maxValuePrintLen = maxValuePrintLen;
	}

	public XdsObjToStringCfg(HashMap<String, HashMap<String, XdsTagBase>> doOnlyPrint, boolean printTags, boolean printOnlyParsedTags, boolean printValueType, int maxValuePrintLen)
	{
		this.doOnlyPrint = doOnlyPrint;
		this.printTags = printTags;
		this.printOnlyParsedTags = printOnlyParsedTags;
		this.printObjType = printValueType;
		this.maxValuePrintLen = maxValuePrintLen;
	}

	public XdsObjToStringCfg(boolean printTags, boolean printOnlyParsedTags, boolean printValueType, int maxValuePrintLen)
	{
		this.printTags = printTags;
		this.printOnlyParsedTags = printOnlyParsedTags;
		this.printObjType = printValueType;
		this.maxValuePrintLen = maxValuePrintLen;
	}

	public XdsObjToStringCfg(HashMap<String, HashMap<String, XdsTagBase>> doOnlyPrint, boolean printTags, boolean printOnlyParsedTags, boolean printObjType)
	{
		this.doOnlyPrint = doOnlyPrint;
		this.printTags = printTags;
		this.printOnlyParsedTags = printOnlyParsedTags;
		this.printObjType = printObjType;
	}

	public XdsObjToStringCfg(boolean printTags, boolean printOnlyParsedTags, boolean printObjType)
	{
		this.printTags = printTags;
		this.printOnlyParsedTags = printOnlyParsedTags;
		this.printObjType = printObjType;
	}

	public HashMap<String, HashMap<String, XdsTagBase>> getDoOnlyPrint()
	{
		return doOnlyPrint;
	}

	/**
	 * Keeps the caller's map reference, so later edits to that map are seen through this object.
	 */
	public void setDoOnlyPrint(HashMap<String, HashMap<String, XdsTagBase>> doOnlyPrint)
	{
		this.doOnlyPrint = doOnlyPrint;
	}

	public boolean isPrintTags()
	{
		return printTags;
	}

	public void setPrintTags(boolean printTags)
	{
		this.printTags = printTags;
	}

	public boolean isPrintOnlyParsedTags()
	{
		return printOnlyParsedTags;
	}

	public void setPrintOnlyParsedTags(boolean printOnlyParsedTags)
	{
		this.printOnlyParsedTags = printOnlyParsedTags;
	}

	public boolean isPrintValueType()
	{
		return printObjType;
	}

	public void setPrintObjType(boolean printObjType)
	{
		this.printObjType = printObjType;
	}

	public int getMaxValuePrintLen()
	{
		return maxValuePrintLen;
	}

	public void setMaxValuePrintLen(int maxValuePrintLen)
	{
		this.maxValuePrintLen = maxValuePrintLen;
	}

	public boolean isReverseDoOnlyPrint()
	{
		return reverseDoOnlyPrint;
	}

	public void setReverseDoOnlyPrint(boolean reverseDoOnlyPrint)
	{
		this.reverseDoOnlyPrint = reverseDoOnlyPrint;
	}

	public boolean isPrintToStrObj()
	{
		return printToStrObj;
	}

	public void setPrintToStrObj(boolean printToStrObj)
	{
		this.printToStrObj = printToStrObj;
	}

	public boolean isPrintObjType()
	{
		return printObjType;
	}
}
