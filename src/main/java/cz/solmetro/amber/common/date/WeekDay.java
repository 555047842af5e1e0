/*
 * A day of the week numbered 0 for Sunday through 6 for Saturday, read from a Date or given
 * directly. As a segment, it walks a date-time one day at a time, backwards or forwards, until it
 * reaches that weekday, keeping the time of day. If the start already falls on that weekday, the
 * same instant comes back.
 */
package cz.solmetro.amber.common.date;

import cz.solmetro.amber.common.Value;
import cz.solmetro.amber.common.value.IntValue;

import java.util.Calendar;
import java.util.Date;

import static java.util.Calendar.DATE;
import static java.util.Calendar.DAY_OF_WEEK;

public final class WeekDay implements Value<Integer>, DateTimeSegment {

  /**
   * Holds the weekday number, recomputed from its source on each read.
   */
  private final Value<Integer> day;

  public WeekDay() {
    this(new Date());
  }

  public WeekDay(DateTime dateTime) {
    this(new DateValue(dateTime));
  }

  public WeekDay(Date date) {
    this(new DateValue(date));
  }

  public WeekDay(DateValue date) {
    this(new WeekDayNumber(date));
  }

  public WeekDay(int intValue) {
    this(new IntValue(intValue));
  }

  private WeekDay(Value<Integer> day) {
    this.day = day;
  }

  @Override // Value
  public Integer value() throws Exception {
    return day.value();
  }

  @Override // DateTimeSegment
  public DateTime before(DateTime dateTime) throws Exception {
    return changedDateTime(dateTime, -1);
  }

  @Override // DateTimeSegment
  public DateTime after(DateTime dateTime) throws Exception {
    return changedDateTime(dateTime, 1);
  }

  private DateTime changedDateTime(DateTime dateTime, int addToDate) throws Exception {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(dateTime.value());
    // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so subtracting 1 matches the stored number.
    // The value must be 0 to 6, otherwise no day matches and the loop never ends. For example,
    // after with target 1 starting on a Wednesday, numbered 3, steps five days forward.
    while (calendar.get(DAY_OF_WEEK) - 1 != value()) {
      calendar.add(DATE, addToDate);
    }
    return new DateTimeImpl(calendar);
  }

  /**
   * Computes the weekday number of a date, using the same 0-based shift as the loop.
   */
  private static final class WeekDayNumber implements Value<Integer> {

    private final Value<Date> date;

    public WeekDayNumber(DateValue date) {
      this.date = date;
    }

    @Override // Value
    public Integer value() throws Exception {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date.value());
      return calendar.get(DAY_OF_WEEK) - 1;
    }
  }
}
