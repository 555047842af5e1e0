/*
 * Base for an amount added to a date-time along one Calendar field, which the subclass fixes.
 * shiftedDateTime copies the instant into a default-zone Calendar, adds the amount and wraps the
 * result in a new DateTimeImpl. The amount is read again on each call.
 */
package cz.solmetro.amber.common.date;

import cz.solmetro.amber.common.Value;
import cz.solmetro.amber.value.UncheckedValue;

import java.util.Calendar;

abstract class CalendarDateTimeValue implements DateTimeValue {

  private final Value<Integer> value;
  private final int calendarField;

  CalendarDateTimeValue(int value, int calendarField) {
    // Wraps the fixed int in a constant Value so both constructors share one path.
    this(() -> value, calendarField);
  }

  CalendarDateTimeValue(Value<Integer> value, int calendarField) {
    this.value = value;
    this.calendarField = calendarField;
  }

  @Override // DateTimeValue
  public DateTime shiftedDateTime(DateTime dateTime) throws Exception {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(dateTime.value());
    // Calendar.add carries into larger fields, so adding 40 minutes to 10:30 gives 11:10. A
    // negative amount shifts backwards.
    calendar.add(calendarField, value.value());
    return new DateTimeImpl(calendar);
  }

  @Override // DateTimeValue
  public Integer value() throws Exception {
    return value.value();
  }

  @Override
  public String toString() {
    return String.valueOf(new UncheckedValue<>(value::value).value());
  }
}
