/*
 * Two factory methods that hand out fresh Calendar objects in the default time zone and locale:
 * one for the present moment and one for midnight of a month's first day.
 */
package zte.lib.calendar;

import java.util.Calendar;

/**
 * Calendars that the widget reads its months from.
 */
public class CalendarUtils {

	/**
	 * Now: callers read YEAR, MONTH and DATE, and DATE is today.
	 */
	public static Calendar getCalendarOfCurrentMonth() {
		return Calendar.getInstance();
	}

	/**
	 * Midnight of the first day of the month, so DAY_OF_WEEK is the weekday of the month's first
	 * day. month is 0-based, as in java.util.Calendar.
	 */
	public static Calendar getCalendarOfSpecifyMonth(int year, int month) {
		Calendar ca = Calendar.getInstance();
		// clear() drops the current time of day, so only the year, the month and day 1 are set.
		ca.clear();
		ca.set(year, month, 1);
		return ca;
	}
}
