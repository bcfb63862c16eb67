/*
 * Checks that DateTimeUtil.calculate turns a digit prefix of a timestamp into the first and last
 * second it covers, both as 14-digit yyyyMMddHHmmss longs, and that fewer than 4 digits give -1
 * for both.
 */
package com.lanbelor.xds.impl.misc.mpq.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.lanbelor.translog.log.msg.STLSysOut;

class DateTimeUtilTest
{
	private static void assertRange(String value, long start, long end)
	{
		// A new DateTimeUtil per value, so no range carries over between cases.
		DateTimeUtil dt = new DateTimeUtil(new STLSysOut()).calculate(value);
		assertEquals(start, dt.getStartTime(), "start of " + value);
		assertEquals(end, dt.getEndTime(), "end of " + value);
		assertEquals(14, String.valueOf(dt.getStartTime()).length(), "digits of the start of " + value);
		assertEquals(14, String.valueOf(dt.getEndTime()).length(), "digits of the end of " + value);
	}

	@Test
	void everyPrefixLengthGivesA14DigitRange()
	{
		assertRange("2024", 20240101000000L, 20241231235959L);
		// February's end depends on the year: 2024 is a leap year and ends on the 29th, while 2023
		// below ends on the 28th.
		assertRange("202402", 20240201000000L, 20240229235959L);
		assertRange("202302", 20230201000000L, 20230228235959L);
		assertRange("20240229", 20240229000000L, 20240229235959L);
		assertRange("2024022913", 20240229130000L, 20240229135959L);
		assertRange("202402291305", 20240229130500L, 20240229130559L);
		assertRange("20240229130530", 20240229130530L, 20240229130530L);
		// odd lengths are cut to the even length below, longer values to 14 digits
		assertRange("20240", 20240101000000L, 20241231235959L);
		assertRange("2024022913053012", 20240229130530L, 20240229130530L);
	}

	@Test
	void tooShortValueLeavesNoRange()
	{
		DateTimeUtil dt = new DateTimeUtil(new STLSysOut()).calculate("202");
		// -1 for both ends marks that no range was found.
		assertEquals(-1, dt.getStartTime());
		assertEquals(-1, dt.getEndTime());
	}
}
