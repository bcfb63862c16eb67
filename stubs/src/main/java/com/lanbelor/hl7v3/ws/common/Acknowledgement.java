/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * acknowledgement of a message: its type (AA, AE, AR...), the acknowledged message and details.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(propOrder = { "targetMessage", "acknowledgementDetail" })
public class Acknowledgement
{
	@XmlAttribute
	private String typeCode;
	private TargetMessage targetMessage;
	private List<AcknowledgementDetail> acknowledgementDetail = new ArrayList<>();

	public void setTypeCode(String typeCode)
	{
		this.typeCode = typeCode;
	}

	public void setTargetMessage(TargetMessage targetMessage)
	{
		this.targetMessage = targetMessage;
	}

	public List<AcknowledgementDetail> getAcknowledgementDetail()
	{
		return acknowledgementDetail;
	}
}
