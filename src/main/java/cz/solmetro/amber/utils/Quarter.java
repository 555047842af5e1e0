package cz.solmetro.amber.utils;

import cz.solmetro.amber.entities.SfaDate;

import java.util.Calendar;
import java.util.Date;

public class Quarter {
	/**
	 * Calendar months start at 0, so index 0 is January, which is in quarter 1.
	 */
	public static final int[] MONTH_QUARTERS = { 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4 };
	/**
	 * First and last Calendar month of each quarter, indexed by quarter minus 1.
	 */
	public static final int[] FIRST_MONTHS = { 0, 3, 6, 9 };
	public static final int[] LAST_MONTHS = { 2, 5, 8, 11 };

	private int _year;
	private int _quarter;

	/**
	 * Create new quarter object for current date
	 */
	public Quarter() {
		this(new Date());
	}

	/**
	 * Create new quarter object for date
	 * 
	 * @param date
	 *            Date for quarter calculation
	 */
	public Quarter(final Date date) {
		// Uses the default time zone, so the quarter near a month boundary depends on the device
		// zone.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int month = c.get(Calendar.MONTH);

		_quarter = MONTH_QUARTERS[month];
		_year = c.get(Calendar.YEAR);
	}

	/**
	 * Create new quarter object for year and quarter parameters
	 * 
	 * @param quarter
	 *            Number of quarter
	 * @param year
	 *            Number of year
	 */
	public Quarter(int quarter, int year) {
		// Only 1 through 4 are accepted; other code indexes arrays with quarter minus 1.
		if (quarter < 1 || quarter > 4) {
			throw new IllegalArgumentException("Quarter outside valid range.");
		}
		_year = year;
		_quarter = quarter;
	}

	/**
	 * Gets the number of quarter
	 * 
	 * @return Number of quarter
	 */
	public int getQuarter() {
		return _quarter;
	}

	/**
	 * Gets the number of year
	 * 
	 * @return Number of year
	 */
	public int getYear() {
		return _year;
	}

	/**
	 * Gets the time stamp of first day and time of quarter
	 * 
	 * @return Milliseconds from the epoch (January 1, 1970)
	 */
	public long getFirstMillisecond() {
		// The month is taken from FIRST_MONTHS with the 1-based quarter minus 1; Q2 gives month 3,
		// which is April, and the time is 00:00:00.000 on the 1st.
		int month = FIRST_MONTHS[_quarter - 1];
		Calendar result = Calendar.getInstance();
		result.set(_year, month, 1, 0, 0, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result.getTimeInMillis();
	}

	/**
	 * Gets the time stamp of last day and time of quarter
	 * 
	 * @return Milliseconds from the epoch (January 1, 1970)
	 */
	public long getLastMillisecond() {
		int month = LAST_MONTHS[_quarter - 1];
		Calendar result = Calendar.getInstance();
		// The time is midnight at the start of the last day, not its end, so the last day itself
		// is mostly outside the span.
		result.set(_year, month, DateUtils.getLastMonthDay(_year, month), 0, 0, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result.getTimeInMillis();
	}

	/**
	 * Create date from first time stamp of quarter
	 * 
	 * @see Quarter#getFirstMillisecond()
	 * @return Date of first time stamp of quarter
	 */
	public Date getFirstDate() {
		return new Date(getFirstMillisecond());
	}

	/**
	 * Create date from last time stamp of quarter
	 * 
	 * @see Quarter#getLastMillisecond()
	 * @return Date of last time stamp of quarter
	 */
	public Date getLastDate() {
		return new Date(getLastMillisecond());
	}

	/**
	 * Gets the SFA-date of first day of quarter
	 * 
	 * @return SFA-date of first day of quarter
	 */
	public SfaDate getFirstSfaDate() {
		int month = FIRST_MONTHS[_quarter - 1];
		return new SfaDate(_year, month, 1);
	}

	/**
	 * Gets the SFA-date of last day of quarter
	 * 
	 * @return SFA-date of last day of quarter
	 */
	public SfaDate getLastSfaDate() {
		int month = LAST_MONTHS[_quarter - 1];
		return new SfaDate(_year, month, DateUtils.getLastMonthDay(_year, month));
	}

	/**
	 * Calculates quarter coefficient based on time stamp of quarter (0, 1) and
	 * incoming date.
	 * 
	 * @param dateTo
	 *            The date of quarter calculation
	 * @return Quarter coefficient(0, 1)
	 */
	public double getQuartalCoeficient(final Date dateTo) {
		if (dateTo == null) {
			return 1d;
		}

		// The span runs from the first millisecond to the start of the last day.
		long quartalLength = getLastMillisecond() - getFirstMillisecond();
		long temp = dateTo.getTime() - getFirstMillisecond();

		// Dates at or beyond the end return 1 and dates before the start return 0; otherwise the
		// result is the linear fraction, so about halfway through the quarter gives about 0.5.
		if (temp >= quartalLength) {
			return 1.0d;
		}

		if (temp < 0L) {
			// result is 0 even to "dateTo" in the past
			return 0.0d;
		}
		return (double) temp / (double) quartalLength;
	}

	/**
	 * Returns previous quarter to this quarter. All quarter above year 1900 is
	 * supported.
	 * 
	 * @return previous quarter if any is available
	 */
	public Quarter getPrevious() {
		Quarter result = null;
		// Returns null before Q1 1901; getNext returns null after Q4 9999.
		if (_quarter > 1) {
			result = new Quarter(_quarter - 1, _year);
		} else if (_year > 1900) {
			result = new Quarter(4, _year - 1);
		}
		return result;
	}

	/**
	 * Returns next quarter to this quarter. All quarter below 9999 year is
	 * supported.
	 * 
	 * @return next quarter if any is available
	 */
	public Quarter getNext() {
		Quarter result = null;
		if (_quarter < 4) {
			result = new Quarter(_quarter + 1, _year);
		} else if (_year < 9999) {
			result = new Quarter(1, _year + 1);
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so subclasses are never equal to a Quarter.
		if (!obj.getClass().equals(getClass())) {
			return false;
		}
		Quarter other = (Quarter) obj;
		if (_quarter != other.getQuarter() || _year != other.getYear()) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + _quarter;
		result = 17 * result + _year;
		return result;
	}

	@Override
	public String toString() {
		return "Q" + _quarter + "/" + _year;
	}
}
