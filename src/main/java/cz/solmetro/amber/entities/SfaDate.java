/*
 * Holds a calendar date with no time as one long in yyyyMMdd form, so ordering, equality and
 * hashing work directly on that number. Constructors taking a Calendar, a Date or separate fields
 * build the number and validate it. Arithmetic and weekday helpers convert to a Calendar in the
 * default time zone, shift it, and return a new instance, leaving the original unchanged. Static
 * factories derive today and nearby days from the current clock.
 */
package cz.solmetro.amber.entities;

import cz.solmetro.amber.common.date.DateTime;
import cz.solmetro.amber.utils.DateUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class SfaDate implements Serializable, Comparable<SfaDate> {
    private static final long serialVersionUID = -7165606138191052783L;

    /**
     * Both arguments must be non-null. The larger yyyyMMdd number is the later date.
     */
    public static SfaDate max(SfaDate d1, SfaDate d2) {
        return new SfaDate(Math.max(d1.toLong(), d2.toLong()));
    }

    /**
     * The no-argument constructor leaves 0 here without validation, so such an instance reports
     * year, month and day as 0.
     */
    private long _date = 0;

    /**
     * Construct with value yyyyMMdd
     *
     * @param date
     */
    public SfaDate(long date) {
        checkLongIsDate(date);
        this._date = date;
    }

    public SfaDate() {
        // empty
    }


    /**
     * Construct with value year, month from 0 to 11, day From 1 to 31
     *
     * @param year
     * @param month
     * @param day
     */
    public SfaDate(int year, int month, int day) {
        // The month is zero-based here and shifted up by one, so (2013, 11, 31) becomes 20131231.
        this((long) (year * 10000) + (month + 1) * 100 + day);
    }

    public SfaDate(Date date) {
        this(DateUtils.getCalendarFromDate(date));
    }

    /**
     * Reads the calendar's own fields in its time zone and drops the time of day.
     */
    public SfaDate(Calendar cal) {
        this((long) cal.get(Calendar.YEAR) * 10000
                + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH));
    }

    public SfaDate(DateTime dt) throws Exception {
        this(dt.value());
    }

    public static SfaDate getToday() {
        return new SfaDate(getTodayCalendar(0));
    }

    public static SfaDate getTomorow() {
        return new SfaDate(getTodayCalendar(1));
    }

    public static SfaDate getAfterTomorow() {
        return new SfaDate(getTodayCalendar(2));
    }

    public static SfaDate getYesterday() {
        return new SfaDate(getTodayCalendar(-1));
    }

    /**
     * Builds 23:59:59 on the given date in the default time zone; a null date gives null.
     */
    public static Date getEndOfDay(SfaDate date) {
        if (date == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.set(date.getYear(), date.getMonth() - 1, date.getDay(), 23, 59, 59);
        return cal.getTime();
    }

    /**
     * Shifts the current moment by whole days, and Calendar handles the month and year rollover.
     */
    private static Calendar getTodayCalendar(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return cal;
    }

    /**
     * Return next workday
     *
     * @return
     */
    public static SfaDate nextWorkDay(SfaDate date) {
        Calendar cal = date.toCalendar();
        cal.add(Calendar.DAY_OF_MONTH, 1);

        int day = cal.get(Calendar.DAY_OF_WEEK);

        if (day == Calendar.SATURDAY) {
            cal.add(Calendar.DAY_OF_MONTH, 2);
        } else if (day == Calendar.SUNDAY) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return new SfaDate(cal);
    }

    /**
     * Get last date of week containing this date.
     *
     * @param date Date oe the week
     * @return Date of week end
     */
    public static SfaDate getEndOfWeekForDate(SfaDate date) {
        if (isDayOfWeek(date, Calendar.SUNDAY)) {
            return date;
        }

        do {
            Calendar cal = date.toCalendar();
            cal.add(Calendar.DAY_OF_MONTH, 1);
            date = new SfaDate(cal);
            if (isDayOfWeek(date, Calendar.SUNDAY)) {
                return date;
            }
        } while (true);
    }

    public static boolean isDayOfWeek(SfaDate date, int dayOfWeek) {
        return date.toCalendar().get(Calendar.DAY_OF_WEEK) == dayOfWeek;
    }

    public static boolean isWeekend(SfaDate date) {
        int dow = date.toCalendar().get(Calendar.DAY_OF_WEEK);
        return (dow == Calendar.SATURDAY) || (dow == Calendar.SUNDAY);
    }

    public static SfaDate getFirstDayOfThisMonth() {
        SfaDate today = getToday();
        return new SfaDate(today.getYear(), today.getMonth() - 1, 1);
    }

    /**
     * The month length comes from a fresh Calendar for the current month, which matches today's
     * year and month.
     */
    public static SfaDate getLastDayOfThisMonth() {
        SfaDate today = getToday();
        return new SfaDate(today.getYear(), today.getMonth() - 1,
                Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * @return yyyy fe. 2013
     */
    public int getYear() {
        return getYear(_date);
    }

    /**
     * @return 1 to 12
     */
    public int getMonth() {
        return getMonth(_date);
    }

    /**
     * @return 1 to 31
     */
    public int getDay() {
        return getDay(_date);
    }

    public long toLong() {
        return _date;
    }

    /**
     * Starts from the current moment and subtracts its milliseconds, because set() leaves that
     * field untouched. It then sets midnight of the stored date.
     */
    public Date toDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MILLISECOND, -cal.get(Calendar.MILLISECOND));
        cal.set(getYear(), getMonth() - 1, getDay(), 0, 0, 0);
        return cal.getTime();
    }

    public long toTime() {
        return toDate().getTime();
    }

    public Calendar toCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MILLISECOND, -cal.get(Calendar.MILLISECOND));
        cal.set(getYear(), getMonth() - 1, getDay(), 0, 0, 0);
        return cal;
    }

    public boolean before(SfaDate anotherDate) {
        return _date < anotherDate.toLong();
    }

    public boolean before(Date anotherDate) {
        return before(new SfaDate(anotherDate));
    }

    public boolean after(SfaDate anotherDate) {
        return _date > anotherDate.toLong();
    }

    public boolean after(Date anotherDate) {
        return after(new SfaDate(anotherDate));
    }

    @Override
    public int compareTo(SfaDate anotherDate) {
        long ad = anotherDate.toLong();

        if (ad == _date) {
            return 0;
        }
        return ad > _date ? -1 : 1;
    }

    public int compareTo(Date anotherDate) {
        return compareTo(new SfaDate(anotherDate));
    }

    public boolean isSame(SfaDate date2) {
        if (date2 == null) {
            return false;
        }
        return compareTo(date2) == 0;
    }

    /**
     * Calendar.add rolls over the month and year, so 20131231 plus one day gives 20140101.
     */
    public SfaDate addDays(int days) {
        Calendar cal = Calendar.getInstance();
        cal.set(getYear(), getMonth() - 1, getDay());
        cal.add(Calendar.DAY_OF_MONTH, days);
        return new SfaDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Calendar.add keeps the day inside the target month, so 20240131 plus one month gives
     * 20240229. The result is rebuilt through the constructor that takes a zero-based month.
     */
    public SfaDate addMonths(int months) {
        Calendar cal = Calendar.getInstance();
        cal.set(getYear(), getMonth() - 1, getDay());
        cal.add(Calendar.MONTH, months);
        return new SfaDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    public SfaDate addYears(int years) {
        Calendar cal = Calendar.getInstance();
        cal.set(getYear(), getMonth() - 1, getDay());
        cal.add(Calendar.YEAR, years);
        return new SfaDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public int hashCode() {
        return Objects.hash(_date);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SfaDate)) {
            return false;
        }

        return isSame((SfaDate) other);
    }


    @Override
    public String toString() {
        return Long.toString(_date);
    }

    /**
     * Formats with the default locale's date style.
     */
    public String toStringFormatted() {
        return SimpleDateFormat.getDateInstance().format(this.toDate());
    }

    public static String toStringFormattedOrEmpty(SfaDate date) {
        return date != null ? date.toStringFormatted() : "";
    }

    /**
     * First rejects a number whose month or day falls outside the calendar's general bounds. For
     * example, 20131301 gives month index 12, above the maximum. It then checks the day against
     * the actual length of that month in that year. A failure throws IndexOutOfBoundsException out
     * of the constructor.
     */
    private void checkLongIsDate(long date) {
        int year = getYear(date);
        int month = getMonth(date) - 1;
        int day = getDay(date);

        Calendar cal = Calendar.getInstance();

        if (year < cal.getMinimum(Calendar.YEAR) || year > cal.getMaximum(Calendar.YEAR)
                || month < cal.getMinimum(Calendar.MONTH) || month > cal.getMaximum(Calendar.MONTH)
                || day < cal.getMinimum(Calendar.DAY_OF_MONTH) || day > cal.getMaximum(Calendar.DAY_OF_MONTH)) {
            throw new IndexOutOfBoundsException("Long value " + date + " is not rigth date");
        }
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            throw new IndexOutOfBoundsException("Long value " + date + " is not rigth date");
        }
    }

    /**
     * @param date Date in format yyyyMMdd fe. 20131231
     * @return year
     */
    private int getYear(long date) {
        // Integer division drops the last four digits, so 20131231 gives 2013.
        return  (int) (date / 10000);
    }

    /**
     * @param date Date in format yyyyMMdd fe. 20131231
     * @return 1 to 12
     */
    private int getMonth(long date) {
        // Drops the year and then the day: 20131231 % 10000 is 1231, and 1231 / 100 is 12.
        return (int) (date % 10000 / 100);
    }

    /**
     * @param date Date in format yyyyMMdd fe. 20131231
     * @return 1 to 31
     */
    private int getDay(long date) {
        // Keeps the last two digits, so 20131231 gives 31.
        return (int) date % 100;
    }
}
