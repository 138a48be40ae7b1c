/*
 * Checks that each timestamp is truncated separately: 999 ms within one second gives 0, but 500 ms
 * across a boundary gives 1.
 */
package ru.vellevex.timemanager;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class CalRoutTest {
	@Test
	public void countsWholeSecondsOnTheClock() {
		assertEquals(0, CalRout.getSecondsBetween(new Date(5000), new Date(5999)));
		assertEquals(1, CalRout.getSecondsBetween(new Date(5800), new Date(6300)));
	}
}
