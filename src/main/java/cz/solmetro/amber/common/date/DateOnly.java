/*
 * Represents a calendar date as one int laid out as year*10000 + month*100 + day. The int is
 * computed from a Date or given directly. It overwrites the year, month and day of another
 * date-time and keeps that date-time's time of day. Ordering, equality and hashing all read the
 * int, and the Calendar work uses the default time zone.
 */
package cz.solmetro.amber.common.date;

import cz.solmetro.amber.common.Value;
import cz.solmetro.amber.common.value.IntValue;

import java.util.Calendar;
import java.util.Date;

import static java.util.Calendar.DATE;
import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

@SuppressWarnings("Duplicates")
public final class DateOnly implements DateTimePart, Comparable<DateOnly> {

  /**
   * Holds the encoded date, recomputed on each read. Wrapping a Date fixes the instant, so the
   * no-argument constructor keeps the moment of construction.
   */
  private final Value<Integer> date;

  public DateOnly() {
    this(new Date());
  }

  public DateOnly(DateTime dateTime) {
    this(new DateValue(dateTime));
  }

  public DateOnly(Date date) {
    this(new DateValue(date));
  }

  public DateOnly(DateValue date) {
    this(new Value<Integer>() {
      @Override // Value
      public Integer value() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date.value());
        // Calendar months are 0-based, hence the +1 so the stored month runs 1 to 12. Day 9 of
        // month 7 in year Y encodes as Y*10000 + 709.
        return calendar.get(YEAR) * 10000 + (calendar.get(MONTH) + 1) * 100 + calendar.get(DAY_OF_MONTH);
      }
    });
  }

  /**
   * The int is used as given and must follow the same layout for calendarFrom to split it.
   */
  public DateOnly(int intValue) {
    this(new IntValue(intValue));
  }

  private DateOnly(Value<Integer> date) {
    this.date = date;
  }

  @Override // DateTimePart
  public DateTime changedDateTime(DateTime dateTime) throws Exception {
    return new DateTimeImpl(calendarFrom(dateTime));
  }

  @Override // Comparable
  public int compareTo(DateOnly dateOnly) {
    try {
      // Comparing the encoded ints gives chronological order because the year outweighs the month
      // and the month outweighs the day. Failures are rethrown unchecked because Comparable cannot
      // declare checked exceptions.
      return Double.compare(date.value(), dateOnly.date.value());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean equals(Object obj) {
    try {
      return obj != null && obj instanceof DateOnly && date.value().equals(((DateOnly) obj).date.value());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public int hashCode() {
    try {
      return date.value();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String toString() {
    try {
      return String.valueOf(date.value());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Starts from the given instant, so hour, minute, second and millisecond survive, then sets the
   * three date fields. Calendar is lenient by default, so a day past the month's end rolls into
   * the next month.
   */
  private Calendar calendarFrom(DateTime dateTime) throws Exception {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(dateTime.value());
    calendar.set(YEAR,  date.value() / 10000);
    // the stored month is 1-based, Calendar months are 0-based
    calendar.set(MONTH, date.value() % 10000 / 100 - 1);
    calendar.set(DATE,  date.value() % 100);
    return calendar;
  }
}
