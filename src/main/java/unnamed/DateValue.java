package unnamed;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A point in time, held as seconds since 1970-01-01 UTC. Text is written in UTC (format); the
 * calendar fields (month, day, day counts, today) are those of the device's time zone.
 */
public class DateValue extends ComparableObject {

	private static final long SECONDS_PER_DAY = 86400L;

	/**
	 * Text forms read by parse and the String constructor, tried in this order. Forms without a
	 * zone are read in UTC, except the date-only forms, which name a day of the device's calendar.
	 */
	private static final String[] PARSE_PATTERNS = {
		"yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
		"yyyy-MM-dd'T'HH:mm:ssXXX",
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ",
		"yyyy-MM-dd'T'HH:mm:ssZ",
		"yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd HH:mm:ss",
		"yyyy-MM-dd",
		"EEE, dd MMM yyyy HH:mm:ss z",
		"MM/dd/yyyy",
	};

	private final double seconds;

	/**
	 * The current time.
	 */
	public DateValue() {
		this(System.currentTimeMillis() / 1000.0);
	}

	public DateValue(long seconds) {
		this((double) seconds);
	}

	public DateValue(double seconds) {
		this.seconds = seconds;
	}

	/**
	 * @param seconds seconds since 1970-01-01 UTC
	 * @param kind    how the value is given (1: UTC); an epoch value is UTC whatever the kind
	 */
	public DateValue(long seconds, int kind) {
		this((double) seconds);
	}

	public DateValue(Date date, int kind) {
		this(date.getTime() / 1000.0);
	}

	/**
	 * Reads an ISO 8601 date ("2024-03-07T10:00:00Z", "2024-03-07"), "yyyy-MM-dd HH:mm:ss" (UTC),
	 * an HTTP date or "MM/dd/yyyy" (a date alone is the start of that day on the device's
	 * calendar). Text in none of these forms gives the time 0.
	 */
	public DateValue(String text) {
		this(secondsOf(text));
	}

	private static double secondsOf(String text) {
		Date date = parseDate(text);
		return date == null ? 0 : date.getTime() / 1000.0;
	}

	private static Date parseDate(String text) {
		if (text == null) return null;
		String trimmed = text.trim();
		// "Z" as zone is read as an offset of +00:00 by the XXX patterns.
		for (String pattern : PARSE_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			boolean dateOnly = pattern.indexOf('H') < 0;
			format.setTimeZone(dateOnly ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(trimmed, position);
			if (date != null && position.getIndex() == trimmed.length()) return date;
		}
		return null;
	}

	// -------------------------------------------------------------------------
	// Factories
	// -------------------------------------------------------------------------

	public static DateValue now() {
		return new DateValue();
	}

	public static DateValue current() {
		return new DateValue();
	}

	public static DateValue getInstance() {
		return new DateValue();
	}

	/**
	 * The date of a text in one of the forms of DateValue(String), or null.
	 */
	public static DateValue parse(String text) {
		Date date = parseDate(text);
		return date == null ? null : new DateValue(date, 1);
	}

	public static DateValue fromString(String text) {
		return parse(text);
	}

	// -------------------------------------------------------------------------
	// Values
	// -------------------------------------------------------------------------

	/**
	 * Milliseconds since 1970-01-01 UTC.
	 */
	public final long getTime() {
		return (long) (seconds * 1000.0);
	}

	public final double getSeconds() {
		return seconds;
	}

	public final double getTimestamp() {
		return seconds;
	}

	public final double getTimeValue() {
		return seconds;
	}

	public final double toEpochValue() {
		return seconds;
	}

	public final long toLong() {
		return (long) seconds;
	}

	/**
	 * The value itself; a time that is not a finite number of seconds is an error.
	 */
	public final DateValue ensureValid() {
		if (Double.isNaN(seconds) || Double.isInfinite(seconds))
			throw new IllegalStateException("invalid date: " + seconds);
		return this;
	}

	/**
	 * The date in a SimpleDateFormat pattern, in UTC.
	 */
	public final String format(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(getTime()));
	}

	@Override
	public OTString ToOTString() {
		return new OTString(format("yyyy-MM-dd'T'HH:mm:ssZ"));
	}

	@Override
	public boolean IsEqual(ComparableObject other) {
		DateValue date = asType(other, DateValue.class);
		return date != null && date.seconds == seconds;
	}

	@Override
	public long GetHash(long seed) {
		return Double.valueOf(seconds).hashCode() ^ seed;
	}

	// -------------------------------------------------------------------------
	// Calendar (device time zone)
	// -------------------------------------------------------------------------

	private Calendar calendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getTime());
		return calendar;
	}

	/**
	 * The month, 1 to 12.
	 */
	public final int getMonth() {
		return calendar().get(Calendar.MONTH) + 1;
	}

	/**
	 * The day of the month, 1 to 31.
	 */
	public final int getDay() {
		return calendar().get(Calendar.DAY_OF_MONTH);
	}

	public final int getDayOfMonth() {
		return getDay();
	}

	public final DateValue plusDays(int days) {
		Calendar calendar = calendar();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new DateValue(calendar.getTimeInMillis() / 1000.0);
	}

	public final DateValue addDays(int days) {
		return plusDays(days);
	}

	// Days since 1970-01-01 of the calendar day this date falls on.
	private long dayNumber() {
		long millis = getTime();
		long local = millis + TimeZone.getDefault().getOffset(millis);
		return Math.floorDiv(local, SECONDS_PER_DAY * 1000L);
	}

	/**
	 * The number of calendar days from the other date to this one: positive when the other date is
	 * earlier, e.g. today.daysBetween(yesterday) is 1.
	 */
	public final int daysBetween(DateValue other) {
		return (int) (dayNumber() - other.dayNumber());
	}

	public final int daysSince(DateValue other) {
		return daysBetween(other);
	}

	public final boolean isToday() {
		return new DateValue().daysBetween(this) == 0;
	}

	public final boolean isYesterday() {
		return new DateValue().daysBetween(this) == 1;
	}

	/**
	 * The year of the three-year lectionary cycle the date falls in: 0, 1 or 2 for years A, B and
	 * C. A lectionary year starts on the first Sunday of Advent (the fourth Sunday before
	 * Christmas) and is named by the calendar year it ends in; year A is one whose number leaves
	 * 1 when divided by 3 (e.g. Advent 2022 to Advent 2023).
	 */
	public final int getLiturgicalKind() {
		Calendar calendar = calendar();
		int year = calendar.get(Calendar.YEAR);

		// First Sunday of Advent: the Sunday falling on 27 November to 3 December.
		Calendar advent = Calendar.getInstance(calendar.getTimeZone());
		advent.clear();
		advent.set(year, Calendar.NOVEMBER, 27);
		while (advent.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			advent.add(Calendar.DAY_OF_MONTH, 1);
		}

		int lectionaryYear = calendar.before(advent) ? year : year + 1;
		return (lectionaryYear - 1) % 3;
	}
}
