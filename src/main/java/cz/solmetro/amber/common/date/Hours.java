/*
 * Hours to shift by, either given or measured between two instants, added through HOUR_OF_DAY.
 */
package cz.solmetro.amber.common.date;

import cz.solmetro.amber.common.Value;

import java.util.Calendar;
import java.util.Date;

public final class Hours extends CalendarDateTimeValue {

  public Hours(int hours) {
    this(() -> hours);
  }

  public Hours(Value<Date> from, Value<Date> to) {
    // Counts whole hours truncated toward zero: 90 minutes gives 1, and a to earlier than from
    // gives a negative count.
    this(() -> Math.toIntExact((to.value().getTime() - from.value().getTime()) / 3600000L));
  }

  public Hours(Value<Integer> value) {
    super(value, Calendar.HOUR_OF_DAY);
  }
}
