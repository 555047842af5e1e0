/*
 * Every calendar step goes through Calendar.getInstance in the default time zone.
 * getCalendarFromDate wraps a Date, clearTime cuts it to midnight, and add shifts one field; the
 * public helpers combine these. Server texts go through getDateFromAspJson, which tries the
 * /Date(ms)/ pattern, then bare milliseconds, then ISO 8601 through parseIso.
 * getSfaDateFromAspJson first tries yyyyMMdd and the ISO date part, and only then falls back to
 * getDateFromAspJson. Each call builds its own Calendar and returns a new Date, so no state is
 * shared between calls.
 */
package cz.solmetro.amber.utils;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date arithmetic on java.util.Date in the default time zone, and parsing of the date texts the
 * server sends.
 */
public final class DateUtils {

    /**
     * This is 86,400,000, the length of a day without a daylight saving change.
     */
    private static final long MILLIS_PER_DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * The ASP.NET JSON form, e.g. "/Date(1386028800000)/" or "/Date(1386028800000+0100)/". The
     * number is epoch milliseconds; the offset only says where the value was written.
     */
    private static final Pattern ASP_JSON_DATE = Pattern.compile("^/?Date\\((-?\\d+)([+-]\\d{4})?\\)/?$");

    /**
     * Bare milliseconds, possibly negative. This is tried only after the ASP form has failed.
     */
    private static final Pattern EPOCH_MILLIS = Pattern.compile("^-?\\d+$");

    /**
     * Exactly eight digits, the yyyyMMdd number SfaDate is built from; a longer number is not
     * matched.
     */
    private static final Pattern SFA_DATE = Pattern.compile("^\\d{8}$");

    /**
     * ISO 8601 as written by .NET, e.g. "2013-12-03", "2013-12-03T10:15:30",
     * "2013-12-03T10:15:30.1234567+01:00" or "2013-12-03T10:15:30Z".
     */
    private static final Pattern ISO_DATE = Pattern.compile(
            "^(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?)?(Z|[+-]\\d{2}:?\\d{2})?$");

    private DateUtils() {
    }

    /**
     * Midnight at the start of today.
     */
    public static Date getToday() {
        return getTodayCalendar().getTime();
    }

    /**
     * Midnight at the start of yesterday.
     */
    public static Date getYesterday() {
        Calendar cal = getTodayCalendar();
        // The time is cleared before the day is subtracted, so the result stays at midnight even
        // across a daylight saving change.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return cal.getTime();
    }

    /**
     * A new calendar set to midnight at the start of today.
     */
    public static Calendar getTodayCalendar() {
        Calendar cal = Calendar.getInstance();
        clearTime(cal);
        return cal;
    }

    public static Calendar getCalendarFromDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Midnight at the start of the day of date; null gives null.
     */
    public static Date getDatePart(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = getCalendarFromDate(date);
        clearTime(cal);
        return cal.getTime();
    }

    public static Date addMonths(Date date, int months) {
        // Calendar.add clamps the day to the month's end, so the last day of January plus one
        // month is the last day of February.
        return add(date, Calendar.MONTH, months);
    }

    /**
     * Calendar days, so the time of day is kept across daylight saving changes.
     */
    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addHours(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date addMinutes(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    /**
     * Calendar days from the day of from to the day of to, whatever the times of day; e.g. from
     * yesterday 23:00 to today 01:00 is 1. Negative when to is the earlier day.
     */
    public static long daysBetween(Date from, Date to) {
        // Both ends are cut to midnight first, so yesterday 23:00 to today 01:00 becomes 24 hours,
        // and 24 / 24 gives 1.
        long delta = getDatePart(to).getTime() - getDatePart(from).getTime();
        // Rounding absorbs the hour a daylight saving change adds to or takes from a day.
        return Math.round((double) delta / MILLIS_PER_DAY);
    }

    /**
     * Whole minutes from from to to, e.g. 09:00 to 10:30 gives 90.
     */
    public static long minutesBetween(Date from, Date to) {
        // toMinutes truncates toward zero, so 89 minutes 59 seconds gives 89, and a to before from
        // gives a negative count.
        return TimeUnit.MILLISECONDS.toMinutes(to.getTime() - from.getTime());
    }

    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            // Two nulls count as the same day; a single null does not.
            return date1 == date2;
        }
        Calendar cal1 = getCalendarFromDate(date1);
        Calendar cal2 = getCalendarFromDate(date2);
        // Year and day of year together identify a calendar day in the default zone.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A time of day, or a duration, as minutes, e.g. 01:30 gives 90; null gives null.
     */
    public static Integer getTimeInMinutes(SfaTime time) {
        if (time == null) {
            return null;
        }
        // No wrap at 24 is applied here, so 25 hours and 0 minutes give 1500.
        return time.getHours() * 60 + time.getMinutes();
    }

    /**
     * @param month 0 to 11 as in Calendar
     * @return 28 to 31
     */
    public static int getLastMonthDay(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time fields, so only the year, the month and day 1 decide
        // which month is measured; February of a leap year gives 29.
        cal.clear();
        cal.set(year, month, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Parses a date and time sent by the server: "/Date(ms)/" (with an optional offset), plain
     * epoch milliseconds, or ISO 8601 (local time unless a zone is given). Null, empty and "null"
     * give null.
     *
     * @throws IllegalArgumentException when the text is in none of these forms
     */
    public static Date getDateFromAspJson(String text) {
        if (isEmpty(text)) {
            return null;
        }
        // The text is trimmed so surrounding spaces do not defeat the anchored patterns.
        String value = text.trim();

        Matcher asp = ASP_JSON_DATE.matcher(value);
        if (asp.matches()) {
            return new Date(Long.parseLong(asp.group(1)));
        }
        if (EPOCH_MILLIS.matcher(value).matches()) {
            return new Date(Long.parseLong(value));
        }
        Matcher iso = ISO_DATE.matcher(value);
        if (iso.matches()) {
            return parseIso(iso);
        }
        throw new IllegalArgumentException("Unknown date format: " + text);
    }

    /**
     * Parses a date sent by the server: "yyyyMMdd", "/Date(ms)/" (the day in the default time
     * zone), or ISO 8601 (only the date part is used). Null, empty and "null" give null.
     *
     * @throws IllegalArgumentException when the text is in none of these forms
     */
    public static SfaDate getSfaDateFromAspJson(String text) {
        if (isEmpty(text)) {
            return null;
        }
        String value = text.trim();

        // An eight-digit text is taken as yyyyMMdd here, before getDateFromAspJson could read it
        // as a small epoch value in milliseconds.
        if (SFA_DATE.matcher(value).matches()) {
            return new SfaDate(Long.parseLong(value));
        }
        Matcher iso = ISO_DATE.matcher(value);
        if (iso.matches()) {
            // The month group is reduced by one, as for Calendar.set in parseIso. Time and zone
            // are ignored, so the day written in the text is kept even when the zone would move it
            // to another day.
            return new SfaDate(Integer.parseInt(iso.group(1)), Integer.parseInt(iso.group(2)) - 1,
                    Integer.parseInt(iso.group(3)));
        }
        // Anything else goes through getDateFromAspJson and takes the day in the default zone;
        // that method's IllegalArgumentException passes on unchanged.
        return new SfaDate(getDateFromAspJson(value));
    }

    private static Date parseIso(Matcher iso) {
        // Groups 1 to 3 are the date, 4 to 6 the optional time, 7 the fraction and 8 the zone. "Z"
        // maps to UTC, "+01:00" to the custom ID "GMT+01:00", and a missing zone means the default
        // time zone.
        String zone = iso.group(8);
        Calendar cal = zone == null
                ? Calendar.getInstance()
                : Calendar.getInstance(TimeZone.getTimeZone("Z".equals(zone) ? "UTC" : "GMT" + zone));
        // clear() removes the current milliseconds and other fields, so a missing time means
        // midnight and no stray milliseconds remain.
        cal.clear();
        cal.set(Integer.parseInt(iso.group(1)), Integer.parseInt(iso.group(2)) - 1, Integer.parseInt(iso.group(3)),
                parseOrZero(iso.group(4)), parseOrZero(iso.group(5)), parseOrZero(iso.group(6)));
        String fraction = iso.group(7);
        // Padding with two zeros lets a short fraction still fill three digits: "5" becomes "500",
        // i.e. 500 ms, and "12" becomes 120 ms.
        if (fraction != null) {
            // Only milliseconds are kept: "1234567" gives 123 ms.
            cal.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
        }
        return cal.getTime();
    }

    private static int parseOrZero(String number) {
        return number == null ? 0 : Integer.parseInt(number);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty() || "null".equals(text.trim());
    }

    private static Date add(Date date, int field, int amount) {
        // The work is done on a new Calendar, so the Date passed in is never changed.
        Calendar cal = getCalendarFromDate(date);
        cal.add(field, amount);
        return cal.getTime();
    }

    private static void clearTime(Calendar cal) {
        // HOUR_OF_DAY is used rather than HOUR, so an afternoon time is cleared to midnight and
        // not to noon.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }
}
