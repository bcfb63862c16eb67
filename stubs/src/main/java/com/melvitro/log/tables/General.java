/*
 * Stand-in for the general tables of the maker's older audit library
 * (com.melvitro.log.tables.General), which no registry serves: the DICOM EventOutcomeIndicator.
 */
package com.melvitro.log.tables;

public class General
{
	public enum EventOutcomeIndicator
	{
		SUCCESS("0"), MINOR_FAILURE("4"), SERIOUS_FAILURE("8"), MAJOR_FAILURE("12");

		private final String code;

		EventOutcomeIndicator(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}
	}
}
