package cz.solmetro.amber.utils;

import cz.solmetro.amber.entities.SfaDate;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Immutable year and month pair with the month counted from one (1 to 12), unlike Calendar, which
 * counts from zero.
 */
public class YearMonth implements Serializable, Comparable<YearMonth> {

    private static final long serialVersionUID = 1254205411976774540L;


    private final int _year;

    private final int _month;


    /**
     * Creates new object of YearMonth filled by year and month from given date.
     *
     * @param date
     *            Date to get year month.
     */
    public YearMonth (final SfaDate date) {
        this(date.getYear(), date.getMonth());
    }

    /**
     * Create YearMonth object. Checks parameters and create object and with specified fields.
     *
     * @param year
     *            Year of YearMonth object. Must be in range of calendar.
     * @param month
     *            Month of YearMonth object. Month is counted from one.
     * @throws IllegalArgumentException
     *             Checking of parameters.
     */
    public YearMonth (final int year, final int month) {
        // Rejects out-of-range values, so every instance holds a year within the Calendar range
        // and a month from 1 to 12.
        checkParams(year, month);
        this._year = year;
        this._month = month;
    }

    /**
     * Gets year of object.
     *
     * @return year value.
     */
    public int getYear () {
        return this._year;
    }

    /**
     * Gets month of object. Month is counted from <b>one</b>.
     *
     * @return month value.
     */
    public int getMonth () {
        return this._month;
    }

    /**
     * Checks if specified year month is same. Some object cannot be same a null.
     *
     * @param yearMonth
     *            Year month to compare.
     * @return true - object are same, otherwise false.
     */
    public boolean isSame (final YearMonth yearMonth) {
        if (yearMonth == null)
            return false;
        // Equal year and month give zero, so 3/2020 is the same as 3/2020.
        return (compareTo(yearMonth) == 0);
    }

    /**
     * Checks if this year month object is before given year month object. Some object cannot be before a null.
     *
     * @param yearMonth
     *            Year month to compare.
     * @return true - this object is before to given object, otherwise false.
     */
    public boolean isBefore (final YearMonth yearMonth) {
        return compareTo(yearMonth) < 0;
    }

    /**
     * Checks if this year month object is after given year month object. Some object cannot be after a null.
     *
     * @param yearMonth
     *            Year month to compare.
     * @return true - this object is after a given object, otherwise false.
     */
    public boolean isAfter (final YearMonth yearMonth) {
        return compareTo(yearMonth) > 0;
    }

    /**
     * Gets first {@link SfaDate} of this year-month.
     *
     * @return Date.
     */
    public SfaDate getFirstDay () {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(getYear(), getMonth(), 1);
        return new SfaDate(getYear(), getMonth() - 1, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Gets last {@link SfaDate} of this year-month.
     *
     * @return Date.
     */
    public SfaDate getLastDay () {
        final Calendar calendar = Calendar.getInstance();
        // The calendar index of month starts from 0 !!!
        calendar.set(getYear(), getMonth() - 1, 1);
        // Calendar gives the real month length, for example 29 for February 2024 and 28 for
        // February 2023.
        return new SfaDate(getYear(), getMonth() - 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Gets next year moth object.
     *
     * @return Year month.
     */
    public YearMonth getNext () {
        final Calendar calendar = Calendar.getInstance();

        // Calendar's maximum month index plus one is the last month counted from one, which is 12
        // for the Gregorian calendar.
        final int maxMonthIndex = calendar.getMaximum(Calendar.MONTH) + 1;
        final int minMonthIndex = calendar.getMinimum(Calendar.MONTH);

        int year;
        int month;

        // At December the year rolls over: 12/2020 becomes 1/2021, because the minimum index 0
        // plus 1 gives month 1.
        if (getMonth() == maxMonthIndex) {
            year = getYear() + 1;
            month = minMonthIndex;
        } else {
            year = getYear();
            month = getMonth();
        }
        // In all other months the month is kept here and moved up by one, so 5/2020 becomes
        // 6/2020.
        return new YearMonth(year, month + 1); // The calendar index of month starts from 0 !!!
    }

    @Override
    public int compareTo (final YearMonth yearMonth) {
        // Null sorts after any value, so a non-null year month compares as smaller.
        if (yearMonth == null)
            return -1;

        // The year is compared first and the month only when the years match, so 12/2019 comes
        // before 1/2020.
        if (getYear() == yearMonth.getYear())
            return Double.compare(getMonth(), yearMonth.getMonth());
        else
            return Double.compare(getYear(), yearMonth.getYear());
    }

    @Override
    public int hashCode () {
        // Equal year and month give equal hash codes, which keeps this consistent with equals.
        return (13 + getMonth()) * 13 + getYear();
    }

    @Override
    public boolean equals (final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof YearMonth))
            return false;

        final YearMonth yearMonth = (YearMonth) obj;

        return (this.getYear() == yearMonth.getYear() && this.getMonth() == yearMonth.getMonth());
    }

    @Override
    public String toString () {
        // Formats as month/year without padding, for example 3/2021.
        return getMonth() + "/" + getYear();
    }

    /**
     * Checks the parameters of constructor.
     *
     * @param year
     *            Year to checking.
     * @param month
     *            Month to checking.
     *
     * @throws IllegalArgumentException
     *             If some parameters are not rigth.
     */
    private void checkParams (final int year, final int month) {
        checkYearParam(year);
        checkMonthParam(month);
    }

    /**
     * Checks if given year value is in range of calendar.
     *
     * @param year
     *            Year to check.
     */
    private void checkYearParam (final int year) {
        final Calendar calendar = Calendar.getInstance();
        if ((year < calendar.getMinimum(Calendar.YEAR)) || (year > calendar.getMaximum(Calendar.YEAR)))
            throw new IllegalArgumentException("Value " + year + " is not rigth year");
    }

    /**
     * Checks if given month value is in range of calendar.
     *
     * @param month
     *            Month to check.
     */
    private void checkMonthParam (final int month) {
        // The calendar index of month starts from 0 !!!
        final int monthVal = month - 1;
        final Calendar calendar = Calendar.getInstance();
        // The month is moved to Calendar's zero-based index before the check, so values 1 to 12
        // pass and 0 or 13 throw.
        if ((monthVal < calendar.getMinimum(Calendar.MONTH)) || (monthVal > calendar.getMaximum(Calendar.MONTH)))
            throw new IllegalArgumentException("Value " + month + " is not rigth month");
    }


    /**
     * Comparator of two {@link YearMonth}. Can compare nulls.
     *
     */
    public static class Comparator implements java.util.Comparator<YearMonth> {

        public Comparator () {
        }

        @Override
        public int compare (final YearMonth lhs, final YearMonth rhs) {
            // A null left side always sorts after the right side.
            if (lhs == null)
                return 1;
            else
                return lhs.compareTo(rhs);
        }
    }
}
