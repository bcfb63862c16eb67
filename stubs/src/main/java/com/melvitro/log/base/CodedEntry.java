/*
 * Stand-in for a coded entry of the maker's older audit library (com.melvitro.log.base.CodedEntry),
 * which no registry serves: a fixed DICOM or IHE code (event, event type, audit source type,
 * transaction).
 */
package com.melvitro.log.base;

import generated.atna.dicom95.CodedValueType;

public class CodedEntry extends CodedValueType
{
	public CodedEntry(String code, String codeSystemName, String originalText)
	{
		this.code = code;
		this.codeSystemName = codeSystemName;
		this.originalText = originalText;
	}
}
