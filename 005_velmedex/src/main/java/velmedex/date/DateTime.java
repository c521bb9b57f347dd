/*
 * Holds a date and time to the second in six int fields; the constructors check each field through
 * the setters, but arithmetic writes fields directly without those checks. Each plus or minus
 * method returns a new copy. Second, minute and hour arithmetic carry or borrow into the next
 * larger unit, ending in plusDays or minusDays, which walk month by month with a leap-aware table
 * of month lengths. Differences run the other way: hours from whole years and day of year, then
 * corrected by the minute and second differences. Epoch milliseconds, a packed 16-bit form and two
 * text formats convert to and from these fields.
 */
package velmedex.date;

import java.util.Calendar;

import org.time.calendar.util.CalendarUtils;

public final class DateTime {
	public DateTime(DateTime other) {
		year = other.year;
		month = other.month;
		day = other.day;
		hour = other.hour;
		minute = other.minute;
		second = other.second;
	}

	/**
	 * Starts at 00:00:00 on 1 January 1970 and adds millis/1000 seconds, truncated toward zero, so
	 * a negative value goes through minusSeconds. Fields are set directly, so 1970 skips setYear.
	 */
	public DateTime(long millis) {
		second = 0;
		minute = 0;
		hour = 0;
		month = 1;
		day = 1;
		year = 1970;
		DateTime date = plusSeconds((int) (millis / 1000L));
		year = date.year;
		month = date.month;
		day = date.day;
		hour = date.hour;
		minute = date.minute;
		second = date.second;
	}

	/**
	 * A field outside its setter's range aborts construction; the day is only checked against
	 * 1–31, not against the month's length.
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
	 * Calendar months are zero-based, hence the +1.
	 */
	public DateTime() {
		// Calendar.getInstance reads the current time in the default time zone.
		Calendar c = Calendar.getInstance();
		second = c.get(Calendar.SECOND);
		minute = c.get(Calendar.MINUTE);
		hour = c.get(Calendar.HOUR_OF_DAY);
		day = c.get(Calendar.DAY_OF_MONTH);
		month = (c.get(Calendar.MONTH) + 1);
		year = c.get(Calendar.YEAR);
	}

	/**
	 * Setters reject out-of-range values with DateException: second and minute 0–59, hour 0–23,
	 * month 1–12.
	 */
	public final void setSecond(int second) throws DateException {
		if ((second < 0) || (second >= 60))
			throw new DateException("Secondes incorrectes");
		this.second = second;
	}

	public final int getSecond() {
		return second;
	}

	public final void setMinute(int minute) throws DateException {
		if ((minute < 0) || (minute >= 60))
			throw new DateException("Minutes incorrectes");
		this.minute = minute;
	}

	public final int getMinute() {
		return minute;
	}

	public final void setHour(int hour) throws DateException {
		if ((hour < 0) || (hour >= 24))
			throw new DateException("Heures incorrectes");
		this.hour = hour;
	}

	public final int getHour() {
		return hour;
	}

	public final void setMonth(int month) throws DateException {
		if ((month <= 0) || (month > 12))
			throw new DateException("Mois incorrect");
		this.month = month;
	}

	public final int getMonth() {
		return month;
	}

	/**
	 * Accepts 1–31 whatever the month, so 31 February passes.
	 */
	public final void setDay(int day) throws DateException {
		if ((day <= 0) || (day > 31))
			throw new DateException("Jour incorrect");
		this.day = day;
	}

	public final int getDay() {
		return day;
	}

	/**
	 * Only years after 1582 are accepted; 1582 itself is rejected.
	 */
	public final void setYear(int year) throws DateException {
		if (year <= 1582) {
			throw new DateException("Année non prise en charge (<1582)");
		}
		this.year = year;
	}

	public final int getYear() {
		return year;
	}

	/**
	 * Works modulo 7: each year stepped shifts i by 2 for a leap year and 1 otherwise, since 366
	 * and 365 days leave those remainders, then the day and a per-month offset are added.
	 */
	public final int dayOfWeek() {
		byte[] monthOffsets = new byte[12];
		monthOffsets[0] = 4;
		monthOffsets[3] = 3;
		monthOffsets[4] = 5;
		monthOffsets[5] = 1;
		monthOffsets[6] = 3;
		monthOffsets[7] = 6;
		monthOffsets[8] = 2;
		monthOffsets[9] = 4;
		monthOffsets[11] = 2;
		int i = 5;
		int j = 2003;

		while (j < year) {
			// Going forward, the leap test applies to the year being entered; going back, to the
			// year being left, so each year in between counts once.
			i += (CalendarUtils.isLeapYear(++j) ? 2 : 1);
		}
		while (j > year) {
			i -= (CalendarUtils.isLeapYear(j--) ? 2 : 1);
		}
		i += day + monthOffsets[(this.month - 1)];
		// The year steps count a leap year's extra day for the whole year, but January and
		// February come before 29 February, so they move back one.
		if (((this.month == 1) || (this.month == 2)) && (CalendarUtils.isLeapYear(this.year))) {
			--i;
		}
		// Java's % keeps the sign, so adding 7 and taking % again lifts a negative remainder such
		// as −3 to 4, giving 0–6.
		return ((i - 1) % 7 + 7) % 7;
	}

	/**
	 * Basic form yyyyMMddTHHmmss without separators; the other fields are padded to two digits,
	 * the year is printed as is.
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
	 * Compares from year down to second; equal dates give false here and in isAfter.
	 */
	public final boolean isBefore(DateTime other) {
		if (this.year > other.year)
			return false;
		if (this.year < other.year)
			return true;
		if (this.month > other.month)
			return false;
		if (this.month < other.month)
			return true;
		if (this.day > other.day)
			return false;
		if (this.day < other.day)
			return true;
		if (this.hour > other.hour)
			return false;
		if (this.hour < other.hour)
			return true;
		if (this.minute > other.minute)
			return false;
		if (this.minute < other.minute)
			return true;
		if (this.second > other.second)
			return false;
		if (this.second < other.second)
			return true;
		return false;
	}

	public final boolean isAfter(DateTime other) {
		if (this.year < other.year)
			return false;
		if (this.year > other.year)
			return true;
		if (this.month < other.month)
			return false;
		if (this.month > other.month)
			return true;
		if (this.day < other.day)
			return false;
		if (this.day > other.day)
			return true;
		if (this.hour < other.hour)
			return false;
		if (this.hour > other.hour)
			return true;
		if (this.minute < other.minute)
			return false;
		if (this.minute > other.minute)
			return true;
		if (this.second < other.second)
			return false;
		if (this.second > other.second)
			return true;
		return false;
	}

	public final boolean isEqualTo(DateTime other) {
		// Also false for null, since instanceof is false for null.
		if (!(other instanceof DateTime))
			return false;
		if ((this.year != other.year) || (this.month != other.month)
				|| (this.day != other.day) || (this.hour != other.hour)
				|| (this.minute != other.minute)
				|| (this.second != other.second)) {
			return false;
		}
		return true;
	}

	public final int hoursBetween(DateTime other) {
		DateTime earlier = this;
		DateTime later = other;
		// Swap the two dates if needed so that earlier comes first
		while (earlier.isAfter(later)) {
			DateTime swap = later;
			later = earlier;
			earlier = swap;
		}
		int i = 0;
		int j = earlier.year;
		// Adds 8784 (366×24) or 8760 (365×24) hours for each year from earlier.year up to but not
		// including later.year.
		while (j < later.year) {
			if (CalendarUtils.isLeapYear(j))
				i += 8784;
			else
				i += 8760;
			j++;
		}
		// Both differences may be negative; 23:00 to 01:00 the next day gives 24 − 22 = 2. Minutes
		// and seconds are ignored here.
		return i + (CalendarUtils.dayOfYear(later) - CalendarUtils.dayOfYear(earlier)) * 24
				+ (later.hour - earlier.hour);
	}

	private int minutesBetween(DateTime other) {
		DateTime earlier = this;
		DateTime later = other;
		while (earlier.isAfter(later)) {
			DateTime swap = later;
			later = earlier;
			earlier = swap;
		}
		// The minute difference may be negative: 23:59 to 00:01 the next day gives 1 × 60 + (1 −
		// 59) = 2.
		return earlier.hoursBetween(later) * 60
				+ (later.minute - earlier.minute);
	}

	/**
	 * Same result whichever date comes first, never negative; toEpochMillis adds the sign itself.
	 */
	public final long secondsBetween(DateTime other) {
		DateTime earlier = this;
		DateTime later = other;
		while (earlier.isAfter(later)) {
			DateTime swap = later;
			later = earlier;
			earlier = swap;
		}
		return earlier.minutesBetween(later) * 60L
				+ (later.second - earlier.second);
	}

	/**
	 * Changes the year directly, without setYear's check; a negative count goes to minusYears.
	 */
	public final DateTime addYears(int years) {
		if (years < 0) {
			return minusYears(-years);
		}
		DateTime result = new DateTime(this);
		result.year += years;
		return result;
	}

	public final DateTime minusYears(int years) {
		if (years < 0) {
			return addYears(-years);
		}
		DateTime result = new DateTime(this);
		result.year -= years;
		return result;
	}

	public final DateTime plusMonths(int months) {
		if (months < 0) {
			return minusMonths(-months);
		}
		DateTime result = new DateTime(this);
		result.month += months;
		// November plus 3 gives 14, so (14−1)/12 = 1 year is added and (14−1)%12+1 = 2, February.
		// The day is kept and may exceed that month's length.
		result = result.addYears((result.month - 1) / 12);
		result.month = ((result.month - 1) % 12 + 1);
		return result;
	}

	public final DateTime minusMonths(int months) {
		if (months < 0) {
			return plusMonths(-months);
		}
		DateTime result = new DateTime(this);
		result.month -= months;
		// Borrows a year per 12 months: March minus 5 gives −2, then 10 of the year before.
		while (result.month <= 0) {
			result = result.minusYears(1);
			result.month += 12;
		}
		return result;
	}

	public final DateTime plusDays(int days) {
		DateTime date = this;
		while (days >= 0) {
			// Rebuilt each pass because February's length depends on the year reached.
			int[] monthLengths = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30,
					31 };
			if (CalendarUtils.isLeapYear(date.year)) {
				monthLengths[1] = 29;
			}
			DateTime next = new DateTime(date);
			if (next.day + days <= monthLengths[(date.month - 1)]) {
				next.day += days;
				return next;
			}

			// Takes the days left in this month, and day 0 makes the next pass count from just
			// before the 1st: 30 January plus 5 takes 1 here, then 0 + 4 lands on 4 February.
			days -= monthLengths[(date.month - 1)] - next.day;
			next = next.plusMonths(1);
			next.day = 0;

			date = next;
		}

		// Reached only when days started negative.
		return date.minusDays(-days);
	}

	public final DateTime minusDays(int days) {
		DateTime date = this;
		while (days >= 0) {
			int[] monthLengths = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30,
					31 };
			if (CalendarUtils.isLeapYear(date.year)) {
				monthLengths[1] = 29;
			}
			DateTime next = new DateTime(date);
			// Strict < so that removing exactly the day of month lands on the previous month's
			// last day, not day 0; 3 March minus 5 takes 3, reaches the end of February, then
			// removes 2 more.
			if (days < next.day) {
				next.day -= days;
				return next;
			}
			days -= next.day;
			next = next.minusMonths(1);
			// The leap table is from the year before the step back; only a January step changes
			// year, and it lands on December, whose length never changes.
			next.day = monthLengths[(next.month - 1)];
			date = next;
		}
		return date.plusDays(-days);
	}

	private DateTime plusHours(int hours) {
		if (hours < 0) {
			return minusHours(-hours);
		}
		DateTime result = new DateTime(this);
		result.hour += hours;
		// Whole days carry into plusDays; the hour stays in 0–23.
		result = result.plusDays(result.hour / 24);
		result.hour %= 24;
		return result;
	}

	private DateTime minusHours(int hours) {
		if (hours < 0) {
			return plusHours(-hours);
		}
		DateTime result = new DateTime(this);
		result.hour -= hours;
		int i = 0;
		// Counts one borrowed day per 24 hours below zero and removes them in one minusDays call.
		while (result.hour < 0) {
			i++;
			result.hour += 24;
		}
		result = result.minusDays(i);
		return result;
	}

	public final DateTime plusMinutes(int minutes) {
		if (minutes < 0) {
			return minusMinutes(-minutes);
		}
		DateTime result = new DateTime(this);
		result.minute += minutes;
		result = result.plusHours(result.minute / 60);
		result.minute %= 60;
		return result;
	}

	public final DateTime minusMinutes(int minutes) {
		if (minutes < 0) {
			return plusMinutes(-minutes);
		}
		DateTime result = new DateTime(this);
		result.minute -= minutes;
		int i = 0;
		while (result.minute < 0) {
			i++;
			result.minute += 60;
		}
		result = result.minusHours(i);
		return result;
	}

	public final DateTime plusSeconds(int seconds) {
		if (seconds < 0) {
			return minusSeconds(-seconds);
		}
		DateTime result = new DateTime(this);
		result.second += seconds;
		// Overflow cascades through plusMinutes and plusHours to plusDays.
		result = result.plusMinutes(result.second / 60);
		result.second %= 60;
		return result;
	}

	private DateTime minusSeconds(int seconds) {
		if (seconds < 0) {
			return plusSeconds(-seconds);
		}
		DateTime result = new DateTime(this);
		// 10:00:05 minus 70 gives −65, raised twice by 60 to 55, then minusMinutes(2) gives
		// 09:58:55.
		result.second -= seconds;
		int i = 0;
		while (result.second < 0) {
			i++;
			result.second += 60;
		}
		result = result.minusMinutes(i);
		return result;
	}

	/**
	 * From 02:00 on 25 March, moves 6 − dayOfWeek() days, 0 to 6, to the date whose dayOfWeek() is
	 * 6, still within March.
	 */
	public static DateTime daylightSavingStart(int year) throws DateException {
		DateTime date = new DateTime(0, 0, 2, 25, 3, year);
		return date.plusDays(6 - date.dayOfWeek());
	}

	/**
	 * Same rule from 03:00 on 25 October.
	 */
	public static DateTime daylightSavingEnd(int year) throws DateException {
		DateTime date = new DateTime(0, 0, 3, 25, 10, year);
		return date.plusDays(6 - date.dayOfWeek());
	}

	/**
	 * dd/MM/yyyy HHhmmmn with seconds left out; padding keeps the last 2 or 4 characters, so a
	 * longer year keeps only its last four digits.
	 */
	public final String toString() {
		String day = new StringBuilder().append("00").append(this.day)
				.toString();
		day = day.substring(day.length() - 2);

		String month = new StringBuilder().append("00").append(this.month)
				.toString();
		month = month.substring(month.length() - 2);

		String year = new StringBuilder().append("0000").append(this.year)
				.toString();
		year = year.substring(year.length() - 4);

		String hour = new StringBuilder().append("00").append(this.hour)
				.toString();
		hour = hour.substring(hour.length() - 2);

		String minute = new StringBuilder().append("00").append(this.minute)
				.toString();
		minute = minute.substring(minute.length() - 2);
		return (new StringBuilder()).append(day).append('/').append(month)
				.append('/').append(year).append(' ').append(hour).append('h')
				.append(minute).append("mn").toString();
	}

	/**
	 * Bits 0–4 hold the day, 5–8 the month, 9–15 years after 2000; the 0x7F mask drops sign bits
	 * from the shift. A field the constructor rejects, such as day 0 or month 13, gives null.
	 */
	public static DateTime fromShort(short packed) {
		try {
			return new DateTime(0, 0, 0, packed & 0x1F,
					packed >> 5 & 0xF, 2000 + (packed >> 9 & 0x7F));
		} catch (Exception ignore) {
		}
		return null;
	}

	/**
	 * Same layout as fromShort but keeps only year % 100: 15 March 2024 gives 15 + 3·32 + 24·512 =
	 * 12399. From year 64 of a century the top bit is set and the short is negative, which
	 * fromShort's mask still decodes.
	 */
	public final short toShort() {
		try {
			return (short) (this.day + (this.month << 5) + (this.year % 100 << 9));
		} catch (Exception ignore) {
		}
		return -1;
	}

	/**
	 * secondsBetween has no sign, so it is negated before the epoch; if the constructor throws its
	 * declared DateException, 0 is returned.
	 */
	public final long toEpochMillis() {
		try {
			DateTime epoch = new DateTime(0, 0, 0, 1, 1, 1970);
			long l = epoch.secondsBetween(this);
			if (isBefore(epoch))
				l = -l;
			return l * 1000L;
		} catch (Exception ignore) {
		}
		return 0;
	}

	/**
	 * An interruption or other exception ends the wait early and is not rethrown.
	 */
	public static final void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception ignore) {
		}
	}

	/**
	 * Month is 1–12 and year is full; arithmetic writes these fields without the setters' checks.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
}
