package velmedex.date;

import java.util.Calendar;

import org.time.calendar.util.CalendarUtils;

/**
 * Immutable-style date and time: the arithmetic methods return new instances and leave this one
 * unchanged. Fields are plain calendar fields with no time zone.
 */
public final class DateTime {
	public DateTime(DateTime paramDate) {
		year = paramDate.year;
		month = paramDate.month;
		day = paramDate.day;
		hour = paramDate.hour;
		minute = paramDate.minute;
		second = paramDate.second;
	}

	/**
	 * Counts forward from 1970-01-01 00:00:00 by the given milliseconds. Milliseconds below one
	 * second are dropped, and the seconds are narrowed to int before stepping.
	 */
	public DateTime(long paramLong) {
		second = 0;
		minute = 0;
		hour = 0;
		month = 1;
		day = 1;
		year = 1970;
		DateTime localDateHm = plusSeconds((int) (paramLong / 1000L));
		year = localDateHm.year;
		month = localDateHm.month;
		day = localDateHm.day;
		hour = localDateHm.hour;
		minute = localDateHm.minute;
		second = localDateHm.second;
	}

	/**
	 * Each setter checks its own range only, so a day such as 31 is accepted for any month.
	 */
	public DateTime(int second, int minute, int hour, int day,
			int month, int year) throws DateException {
		setSecond(second);
		setMinute(minute);
		setHour(hour);
		setDay(day);
		setMonth(month);
		setYear(year);
	}

	// The time arguments are ignored: the result is midnight on the first day of the month.
	public DateTime(int second, int minute, int hour, int month,
			int year) throws DateException {
		setSecond(0);
		setMinute(0);
		setHour(0);
		setDay(1);
		setMonth(month);
		setYear(year);
	}

	/**
	 * Calendar field numbers: 13 second, 12 hour-of-day minute, 11 hour of day, 5 day of month, 2
	 * month, 1 year. Calendar months are zero-based, hence the +1.
	 */
	public DateTime() {
		Calendar c = Calendar.getInstance();
		second = c.get(13);
		minute = c.get(12);
		hour = c.get(11);
		day = c.get(5);
		month = (c.get(2) + 1);
		year = c.get(1);
	}

	public final void setSecond(int paramInt) throws DateException {
		if ((paramInt < 0) || (paramInt >= 60))
			throw new DateException("Secondes incorrectes");
		second = paramInt;
	}

	public final int getSecond() {
		return second;
	}

	public final void setMinute(int paramInt) throws DateException {
		if ((paramInt < 0) || (paramInt >= 60))
			throw new DateException("Minutes incorrectes");
		minute = paramInt;
	}

	public final int getMinute() {
		return minute;
	}

	public final void setHour(int paramInt) throws DateException {
		if ((paramInt < 0) || (paramInt >= 24))
			throw new DateException("Heures incorrectes");
		hour = paramInt;
	}

	public final int getHour() {
		return hour;
	}

	public final void setMonth(int paramInt) throws DateException {
		if ((paramInt <= 0) || (paramInt > 12))
			throw new DateException("Mois incorrect");
		month = paramInt;
	}

	public final int getMonth() {
		return month;
	}

	public final void setDay(int paramInt) throws DateException {
		if ((paramInt <= 0) || (paramInt > 31))
			throw new DateException("Jour incorrect");
		day = paramInt;
	}

	public final int getDay() {
		return day;
	}

	public final void setYear(int paramInt) throws DateException {
		// Only years after 1582 are accepted; 1582 itself is rejected.
		if (paramInt <= 1582) {
			throw new DateException("Année non prise en charge (<1582)");
		}
		year = paramInt;
	}

	public final int getYear() {
		return year;
	}

	/**
	 * Returns 0..6 by counting day shifts year by year from a fixed reference year. A leap year
	 * shifts by two days. Dates in a leap January or February take one less, because the leap day
	 * has not yet passed.
	 */
	public final int dayOfWeek() {
		byte[] arrayOfByte = new byte[12];
		arrayOfByte[0] = 4;
		arrayOfByte[3] = 3;
		arrayOfByte[4] = 5;
		arrayOfByte[5] = 1;
		arrayOfByte[6] = 3;
		arrayOfByte[7] = 6;
		arrayOfByte[8] = 2;
		arrayOfByte[9] = 4;
		arrayOfByte[11] = 2;
		int i = 5;
		int j = 2003;

		while (j < year) {
			i += (CalendarUtils.isLeapYear(++j) ? 2 : 1);
		}
		while (j > year) {
			i -= (CalendarUtils.isLeapYear(j--) ? 2 : 1);
		}
		i += day + arrayOfByte[(this.month - 1)];
		if (((this.month == 1) || (this.month == 2)) && (CalendarUtils.isLeapYear(this.year))) {
			--i;
		}
		return ((i - 1) % 7 + 7) % 7;
	}

	/**
	 * Basic ISO 8601 form without separators, for example 20210315T083005.
	 */
	public final String toIsoString() {
		return this.year
				+ ((new StringBuilder()).append(this.month < 10 ? "0" : "")
						.append(this.month).toString())
				+ ((new StringBuilder()).append(this.day < 10 ? "0" : "")
						.append(this.day).toString())
				+ 'T'
				+ ((new StringBuilder()).append(this.hour < 10 ? "0" : "")
						.append(this.hour).toString())
				+ ((new StringBuilder()).append(this.minute < 10 ? "0" : "")
						.append(this.minute).toString())
				+ ((new StringBuilder()).append(this.second < 10 ? "0" : "")
						.append(this.second).toString());
	}

	/**
	 * Compares field by field from year down to second. Equal dates are neither before nor after.
	 */
	public final boolean isBefore(DateTime paramDate) {
		if (this.year > paramDate.year)
			return false;
		if (this.year < paramDate.year)
			return true;
		if (this.month > paramDate.month)
			return false;
		if (this.month < paramDate.month)
			return true;
		if (this.day > paramDate.day)
			return false;
		if (this.day < paramDate.day)
			return true;
		if (this.hour > paramDate.hour)
			return false;
		if (this.hour < paramDate.hour)
			return true;
		if (this.minute > paramDate.minute)
			return false;
		if (this.minute < paramDate.minute)
			return true;
		if (this.second > paramDate.second)
			return false;
		if (this.second < paramDate.second)
			return true;
		return false;
	}

	public final boolean isAfter(DateTime paramDate) {
		if (this.year < paramDate.year)
			return false;
		if (this.year > paramDate.year)
			return true;
		if (this.month < paramDate.month)
			return false;
		if (this.month > paramDate.month)
			return true;
		if (this.day < paramDate.day)
			return false;
		if (this.day > paramDate.day)
			return true;
		if (this.hour < paramDate.hour)
			return false;
		if (this.hour > paramDate.hour)
			return true;
		if (this.minute < paramDate.minute)
			return false;
		if (this.minute > paramDate.minute)
			return true;
		if (this.second < paramDate.second)
			return false;
		if (this.second > paramDate.second)
			return true;
		return false;
	}

	public final boolean isEqualTo(DateTime paramDate) {
		if (!(paramDate instanceof DateTime))
			return false;
		if ((this.year != paramDate.year) || (this.month != paramDate.month)
				|| (this.day != paramDate.day) || (this.hour != paramDate.hour)
				|| (this.minute != paramDate.minute)
				|| (this.second != paramDate.second)) {
			return false;
		}
		return true;
	}

	/**
	 * Whole years are counted from the earlier date's year: 8784 hours (366 * 24) for a leap year,
	 * 8760 otherwise. The difference of day-of-year and hour is then added. Minutes and seconds
	 * are ignored here. The result is never negative because the dates are ordered first.
	 */
	public final int hoursBetween(DateTime paramDate) {
		DateTime localDateHm1 = this;
		DateTime localDateHm2 = paramDate;
		// Order the two dates so that localDateHm1 is the earlier one
		while (localDateHm1.isAfter(localDateHm2)) {
			DateTime swap = localDateHm2;
			localDateHm2 = localDateHm1;
			localDateHm1 = swap;
		}
		int i = 0;
		int j = localDateHm1.year;
		while (j < localDateHm2.year) {
			if (CalendarUtils.isLeapYear(j))
				i += 8784;
			else
				i += 8760;
			j++;
		}
		return i + (CalendarUtils.dayOfYear(localDateHm2) - CalendarUtils.dayOfYear(localDateHm1)) * 24
				+ (localDateHm2.hour - localDateHm1.hour);
	}

	private int minutesBetween(DateTime paramDate) {
		DateTime localDateHm1 = this;
		DateTime localDateHm2 = paramDate;
		while (localDateHm1.isAfter(localDateHm2)) {
			DateTime swap = localDateHm2;
			localDateHm2 = localDateHm1;
			localDateHm1 = swap;
		}
		return localDateHm1.hoursBetween(localDateHm2) * 60
				+ (localDateHm2.minute - localDateHm1.minute);
	}

	/**
	 * Built in layers: hours, then minutes, then seconds. The order of the arguments does not
	 * affect the result.
	 */
	public final int secondsBetween(DateTime paramDate) {
		DateTime localDateHm1 = this;
		DateTime localDateHm2 = paramDate;
		while (localDateHm1.isAfter(localDateHm2)) {
			DateTime swap = localDateHm2;
			localDateHm2 = localDateHm1;
			localDateHm1 = swap;
		}
		return localDateHm1.minutesBetween(localDateHm2) * 60
				+ (localDateHm2.second - localDateHm1.second);
	}

	public final DateTime addYears(int paramInt) {
		if (paramInt < 0) {
			return minusYears(-paramInt);
		}
		DateTime localDateHm = new DateTime(this);
		localDateHm.year += paramInt;
		return localDateHm;
	}

	public final DateTime minusYears(int paramInt) {
		if (paramInt < 0) {
			return addYears(-paramInt);
		}
		DateTime localDateHm = new DateTime(this);
		localDateHm.year -= paramInt;
		return localDateHm;
	}

	/**
	 * Carries overflow into years. For example, November plus 3 gives month 14, which becomes one
	 * year more and month 2.
	 */
	public final DateTime plusMonths(int paramInt) {
		if (paramInt < 0) {
			return minusMonths(-paramInt);
		}
		DateTime localDateHm = new DateTime(this);
		localDateHm.month += paramInt;
		localDateHm = localDateHm.addYears((localDateHm.month - 1) / 12);
		localDateHm.month = ((localDateHm.month - 1) % 12 + 1);
		return localDateHm;
	}

	public final DateTime minusMonths(int paramInt) {
		if (paramInt < 0) {
			return plusMonths(-paramInt);
		}
		DateTime localDateHm = new DateTime(this);
		localDateHm.month -= paramInt;
		while (localDateHm.month <= 0) {
			localDateHm = localDateHm.minusYears(1);
			localDateHm.month += 12;
		}
		return localDateHm;
	}

	/**
	 * Walks month by month using each month's length, with February at 29 in leap years. Setting
	 * day 0 lets the next pass add the remaining days. For example, Jan 30 + 5: 5 - (31 - 30) = 4
	 * left, so the result is Feb 0 + 4 = Feb 4.
	 */
	public final DateTime plusDays(int paramInt) {
		DateTime localDateHm = this;
		while (paramInt >= 0) {
			int[] arrayOfInt = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30,
					31 };
			if (CalendarUtils.isLeapYear(localDateHm.year)) {
				arrayOfInt[1] = 29;
			}
			DateTime localDateHm2 = new DateTime(localDateHm);
			if (localDateHm2.day + paramInt <= arrayOfInt[(localDateHm.month - 1)]) {
				localDateHm2.day += paramInt;
				return localDateHm2;
			}

			paramInt -= arrayOfInt[(localDateHm.month - 1)] - localDateHm2.day;
			localDateHm2 = localDateHm2.plusMonths(1);
			// Day 0 only exists inside this loop; it is filled in before returning.
			localDateHm2.day = 0;

			localDateHm = localDateHm2;
		}

		return localDateHm.minusDays(-paramInt);
	}

	/**
	 * Steps back a month at a time, landing on the last day of the previous month. For example,
	 * Mar 3 - 5: 2 left, so Feb 28 - 2 = Feb 26.
	 */
	public final DateTime minusDays(int paramInt) {
		DateTime localDateHm1 = this;
		while (paramInt >= 0) {
			int[] arrayOfInt = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30,
					31 };
			if (CalendarUtils.isLeapYear(localDateHm1.year)) {
				arrayOfInt[1] = 29;
			}
			DateTime localDateHm2 = new DateTime(localDateHm1);
			if (paramInt < localDateHm2.day) {
				localDateHm2.day -= paramInt;
				return localDateHm2;
			}
			paramInt -= localDateHm2.day;
			localDateHm2 = localDateHm2.minusMonths(1);
			localDateHm2.day = arrayOfInt[(localDateHm2.month - 1)];
			localDateHm1 = localDateHm2;
		}
		return localDateHm1.plusDays(-paramInt);
	}

	private DateTime plusHours(int paramInt) {
		if (paramInt < 0) {
			return minusHours(-paramInt);
		}
		DateTime localDateHm = new DateTime(this);
		localDateHm.hour += paramInt;
		// Whole days carried from the hour overflow are added before hours are reduced modulo 24.
		localDateHm = localDateHm.plusDays(localDateHm.hour / 24);
		localDateHm.hour %= 24;
		return localDateHm;
	}

	private DateTime minusHours(int paramInt) {
		if (paramInt < 0) {
			return plusHours(-paramInt);
		}
		DateTime localDateHm = new DateTime(this);
		localDateHm.hour -= paramInt;
		int i = 0;
		// Counts how many days to borrow so that the hour ends in 0..23.
		while (localDateHm.hour < 0) {
			i++;
			localDateHm.hour += 24;
		}
		localDateHm = localDateHm.minusDays(i);
		return localDateHm;
	}

	public final DateTime plusMinutes(int paramInt) {
		if (paramInt < 0) {
			return minusMinutes(-paramInt);
		}
		DateTime localDateHm = new DateTime(this);
		localDateHm.minute += paramInt;
		localDateHm = localDateHm.plusHours(localDateHm.minute / 60);
		localDateHm.minute %= 60;
		return localDateHm;
	}

	public final DateTime minusMinutes(int paramInt) {
		if (paramInt < 0) {
			return plusMinutes(-paramInt);
		}
		DateTime localDateHm = new DateTime(this);
		localDateHm.minute -= paramInt;
		int i = 0;
		while (localDateHm.minute < 0) {
			i++;
			localDateHm.minute += 60;
		}
		localDateHm = localDateHm.minusHours(i);
		return localDateHm;
	}

	public final DateTime plusSeconds(int paramInt) {
		if (paramInt < 0) {
			return minusSeconds(-paramInt);
		}
		DateTime localDateHm = new DateTime(this);
		localDateHm.second += paramInt;
		localDateHm = localDateHm.plusMinutes(localDateHm.second / 60);
		localDateHm.second %= 60;
		return localDateHm;
	}

	private DateTime minusSeconds(int paramInt) {
		if (paramInt < 0) {
			return plusSeconds(-paramInt);
		}
		DateTime localDateHm = new DateTime(this);
		localDateHm.second -= paramInt;
		int i = 0;
		while (localDateHm.second < 0) {
			i++;
			localDateHm.second += 60;
		}
		localDateHm = localDateHm.minusMinutes(i);
		return localDateHm;
	}

	/**
	 * Starts from the 25th and moves forward to the next day whose dayOfWeek is 6, on or after
	 * that date. The five-argument constructor yields midnight.
	 */
	public static DateTime daylightSavingStart(int paramInt) throws DateException {
		DateTime localDateHm = new DateTime(0, 0, 2, 25, 3, paramInt);
		return localDateHm.plusDays(6 - localDateHm.dayOfWeek());
	}

	public static DateTime daylightSavingEnd(int paramInt) throws DateException {
		DateTime localDateHm = new DateTime(0, 0, 3, 25, 10, paramInt);
		return localDateHm.plusDays(6 - localDateHm.dayOfWeek());
	}

	/**
	 * Format dd/MM/yyyy HHhmmmn. Each field keeps only its last two (year: four) digits.
	 */
	public final String toString() {
		String str1 = new StringBuilder().append("00").append(this.day)
				.toString();
		str1 = str1.substring(str1.length() - 2);

		String str2 = new StringBuilder().append("00").append(this.month)
				.toString();
		str2 = str2.substring(str2.length() - 2);

		String str3 = new StringBuilder().append("0000").append(this.year)
				.toString();
		str3 = str3.substring(str3.length() - 4);

		String str4 = new StringBuilder().append("00").append(this.hour)
				.toString();
		str4 = str4.substring(str4.length() - 2);

		String str5 = new StringBuilder().append("00").append(this.minute)
				.toString();
		str5 = str5.substring(str5.length() - 2);
		String str6 = new StringBuilder().append("00").append(this.second)
				.toString();
		str6 = str6.substring(str6.length() - 2);
		return (new StringBuilder()).append(str1).append('/').append(str2)
				.append('/').append(str3).append(' ').append(str4).append('h')
				.append(str5).append("mn").toString();
	}

	/**
	 * Unpacks day from bits 0-4, month from bits 5-8, and years since 2000 from bits 9-15. Returns
	 * null if a field is out of range.
	 */
	public static DateTime fromShort(short paramShort) {
		try {
			return new DateTime(0, 0, 0, paramShort & 0x1F,
					paramShort >> 5 & 0xF, 2000 + (paramShort >> 9 & 0x7F));
		} catch (Exception ignore) {
		}
		return null;
	}

	/**
	 * Packs fields as fromShort expects. For example, 15 March 2021 gives 15 + 3*32 + 21*512 =
	 * 10863.
	 */
	public final short toShort() {
		try {
			return (short) (this.day + (this.month << 5) + (this.year % 100 << 9));
		} catch (Exception ignore) {
		}
		return -1;
	}

	/**
	 * Measured from 1970-01-01 00:00:00 using the local fields as they are. Returns 0 if the
	 * reference date cannot be built.
	 */
	public final long toEpochMillis() {
		try {
			DateTime localDateHm = new DateTime(0, 0, 0, 1, 1, 1970);
			long l = localDateHm.secondsBetween(this);
			if (isBefore(localDateHm))
				l = -l;
			return l * 1000L;
		} catch (Exception ignore) {
		}
		return 0;
	}

	/**
	 * Any interruption is swallowed, so the call may return early.
	 */
	public static final void sleep(int paramInt) {
		try {
			Thread.sleep(paramInt);
		} catch (Exception localException) {
		}
	}

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
}
