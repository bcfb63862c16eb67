/*
 * Stand-in for the event identification of the maker's older ATNA client
 * (com.lanbelor.atna.client.objects.EventIdentification), which no registry serves: a view on the
 * EventIdentification element of an audit message.
 */
package com.lanbelor.atna.client.objects;

import org.w3c.dom.Element;

public class EventIdentification
{
	private final Element element;

	EventIdentification(Element element)
	{
		this.element = element;
	}

	/**
	 * "0" success, "4" minor failure, "8" serious failure, "12" major failure.
	 */
	public void setEventOutcomeIndicator(String eventOutcomeIndicator)
	{
		element.setAttribute("EventOutcomeIndicator", eventOutcomeIndicator);
	}
}
