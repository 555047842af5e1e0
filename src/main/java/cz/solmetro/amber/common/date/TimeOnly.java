/*
 * Represents a time of day as one int laid out as hour*10000 + minute*100 + second. The int is
 * computed from a Date or given directly. It replaces the time fields of a date-time and keeps
 * that date-time's date. As a segment, it finds the nearest occurrence of its time before or after
 * a date-time, moving by at most one day. Ordering, equality and hashing use the int, so earlier
 * times compare smaller, and the Calendar work uses the default time zone.
 */
package cz.solmetro.amber.common.date;

import cz.solmetro.amber.common.Comparison;
import cz.solmetro.amber.common.Value;
import cz.solmetro.amber.common.value.IntValue;

import java.util.Calendar;
import java.util.Date;

import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.SECOND;

@SuppressWarnings("Duplicates")
public final class TimeOnly implements DateTimePart, DateTimeSegment, Comparable<TimeOnly> {

  /**
   * Holds the encoded time, recomputed on each read from its source.
   */
  private final Value<Integer> time;

  public TimeOnly() {
    this(new Date());
  }

  public TimeOnly(DateTime dateTime) {
    this(new DateValue(dateTime));
  }

  public TimeOnly(Date date) {
    this(new DateValue(date));
  }

  public TimeOnly(DateValue date) {
    this(new Value<Integer>() {
      @Override // Value
      public Integer value() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date.value());
        // Hours run 0 to 23, so 14:05:09 encodes as 140509. Milliseconds are dropped here.
        return calendar.get(HOUR_OF_DAY) * 10000 + calendar.get(MINUTE) * 100 + calendar.get(SECOND);
      }
    });
  }

  /**
   * The int must follow the same layout for calendarFrom to split it; for example, 83000 means
   * 08:30:00.
   */
  public TimeOnly(int intValue) {
    this(new IntValue(intValue));
  }

  private TimeOnly(Value<Integer> time) {
    this.time = time;
  }

  @Override // DateTimePart
  public DateTime changedDateTime(DateTime dateTime) throws Exception {
    return new DateTimeImpl(calendarFrom(dateTime));
  }

  @Override // DateTimeSegment
  public DateTime before(DateTime dateTime) throws Exception {
    Calendar calendar = calendarFrom(dateTime);
    // If this time is later in the day than the given one, the same-day occurrence is still ahead,
    // so it steps back a day. Equal times keep the same day. For example, 22:00 before 10:00 on
    // some day lands at 22:00 on the previous day.
    if (new Comparison<>(this).isGreaterThan(new TimeOnly(dateTime))) {
      calendar.add(Calendar.DATE, -1);
    }
    return new DateTimeImpl(calendar);
  }

  @Override // DateTimeSegment
  public DateTime after(DateTime dateTime) throws Exception {
    Calendar calendar = calendarFrom(dateTime);
    // Mirrors before: a time earlier than the given one has already passed that day, so it moves
    // to the next day. For example, 06:00 after 10:00 lands on the following day.
    if (new Comparison<>(this).isLessThan(new TimeOnly(dateTime))) {
      calendar.add(Calendar.DATE, 1);
    }
    return new DateTimeImpl(calendar);
  }

  @Override // Comparable
  public int compareTo(TimeOnly time) {
    try {
      // Failures while reading either encoded time are rethrown unchecked because Comparable
      // cannot declare checked exceptions.
      return Double.compare(this.time.value(), time.time.value());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean equals(Object obj) {
    try {
      return obj != null && obj instanceof TimeOnly && time.value().equals(((TimeOnly) obj).time.value());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public int hashCode() {
    try {
      return time.value();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String toString() {
    try {
      return String.valueOf(time.value());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Keeps the date and milliseconds of the given instant and overwrites hour, minute and second
   * from the encoded int. 140509 splits into 14, 5 and 9.
   */
  private Calendar calendarFrom(DateTime dateTime) throws Exception {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(dateTime.value());
    calendar.set(HOUR_OF_DAY, time.value() / 10000);
    calendar.set(MINUTE, time.value() % 10000 / 100);
    calendar.set(SECOND, time.value() % 100);
    return calendar;
  }
}
