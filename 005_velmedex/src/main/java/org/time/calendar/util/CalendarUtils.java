package org.time.calendar.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

import velmedex.date.DateTime;

/**
 * Calendrier grégorien : années bissextiles et quantième.
 */
public final class CalendarUtils {

	private CalendarUtils() {
	}

	public static boolean isLeapYear(int year) {
		return new GregorianCalendar().isLeapYear(year);
	}

	/**
	 * Quantième de la date, 1 pour le 1er janvier.
	 */
	public static int dayOfYear(DateTime date) {
		return new GregorianCalendar(date.getYear(), date.getMonth() - 1, date.getDay()).get(Calendar.DAY_OF_YEAR);
	}
}
