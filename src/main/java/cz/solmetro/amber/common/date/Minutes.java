/*
 * Minutes to shift by, either given or measured between two instants, added through MINUTE.
 */
package cz.solmetro.amber.common.date;

import cz.solmetro.amber.common.Value;

import java.util.Calendar;
import java.util.Date;

public final class Minutes extends CalendarDateTimeValue {

  public Minutes(int minutes) {
    this(() -> minutes);
  }

  public Minutes(Value<Date> from, Value<Date> to) {
    // Counts whole minutes truncated toward zero: 150 seconds gives 2, and a to earlier than from
    // gives a negative count.
    this(() -> Math.toIntExact((to.value().getTime() - from.value().getTime()) / 60000L));
  }

  public Minutes(Value<Integer> value) {
    super(value, Calendar.MINUTE);
  }
}
