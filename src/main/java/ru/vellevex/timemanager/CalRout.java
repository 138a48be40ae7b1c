/*
 * Converts two dates into whole elapsed seconds by truncating each to its clock second before
 * subtracting.
 */
package ru.vellevex.timemanager;

import java.util.Date;

public class CalRout {
	/**
	 * Whole seconds on the clock between the two dates: each is cut to the second first, so
	 * ticks closer than a second still add up to the real elapsed time.
	 */
	public static int getSecondsBetween(Date from, Date to){
		return (int)(to.getTime() / 1000 - from.getTime() / 1000);
	}
}
